/*
 * Checks the miner API client by binding a server socket to port 4028 on the loopback address, the
 * port the client is expected to reach, and answering as a miner does; binding fails if another
 * program already listens there.
 */
package com.galnero.easyminer.util;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/** The miner API client against a local socket on the API's port, as the miner answers. */
public class APITest {

	/** Answers one connection with the reply and closes it; completes with the command received. */
	private static CompletableFuture<String> miner(ServerSocket api, String reply) {
		return CompletableFuture.supplyAsync(() -> {
			// One read of up to 100 bytes takes the command, so it must arrive in one piece;
			// closing the socket after the reply ends the exchange.
			try (Socket client = api.accept()) {
				byte[] command = new byte[100];
				InputStream in = client.getInputStream();
				int read = in.read(command);
				client.getOutputStream().write((reply + "\0").getBytes(StandardCharsets.US_ASCII));
				return new String(command, 0, read, StandardCharsets.US_ASCII);
			} catch (Exception e) {
				// Checked exceptions cannot leave a Supplier, so they are wrapped and get() then
				// throws ExecutionException.
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void sendsTheCommandAndReadsTheWholeReplyWithoutItsNul() throws Exception {
		// 200 sections of about 48 characters make a reply of over 9,600 characters, all of which
		// getResult() must return without the closing NUL.
		StringBuilder reply = new StringBuilder("STATUS=S,When=1,Code=9,Msg=2 PGA(s)|");
		for (int i = 0; i < 200; i++) {
			reply.append("PGA=").append(i).append(",Name=BFL,ID=").append(i).append(",Enabled=Y,MHS av=832.100|");
		}
		try (ServerSocket api = new ServerSocket(4028, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> command = miner(api, reply.toString());
			assertEquals(reply.toString(), new API("devs").getResult());
			assertEquals("devs", command.get());

			command = miner(api, "STATUS=I,Msg=Identify command sent to PGA1|");
			// execute sends its argument as the command; only the command received is checked, not
			// what execute does with the reply.
			API.execute(new String[] { "pgaidentify|1" });
			assertEquals("pgaidentify|1", command.get());
		}
	}

	@Test(expected = ConnectException.class)
	public void noMinerRefusesTheConnection() throws Exception {
		// With nothing listening on 4028 the constructor itself fails to connect.
		new API("quit");
	}

	@Test
	public void executeWithoutMinerDoesNotThrow() {
		// execute handles the failed connection itself instead of throwing.
		API.execute(new String[] { "restart" });
	}
}
