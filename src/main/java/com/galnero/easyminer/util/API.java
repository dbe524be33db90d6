package com.galnero.easyminer.util;

import com.galnero.easyminer.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the miner's API (bfgminer / cgminer, started with --api-listen): sends one command to
 * 127.0.0.1:4028 and reads the reply until the miner closes the socket.
 */
public class API {

	private static final String API_HOST = "127.0.0.1";
	private static final int API_PORT = 4028;

	private final String result;

	/**
	 * Sends the command, e.g. "devs" or "pgaidentify|0". A miner that is not running refuses the
	 * connection with a ConnectException.
	 */
	public API(String command) throws IOException {
		Socket socket = new Socket(API_HOST, API_PORT);
		try {
			OutputStream out = socket.getOutputStream();
			// Sent without a line end; the miner answers once and closes the socket, which ends
			// the read loop below.
			out.write(command.getBytes(StandardCharsets.US_ASCII));
			out.flush();

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			// the reply ends with a NUL character
			result = View.trimNulls(new String(reply.toByteArray(),
					StandardCharsets.US_ASCII));
		} finally {
			// Closed also when writing or reading fails.
			socket.close();
		}
	}

	public String getResult() {
		return result;
	}

	/**
	 * Sends params[0] as the command and prints the reply; failures are printed, never thrown.
	 */
	public static void execute(String[] params) {
		try {
			// Any further params are ignored.
			System.out.println(new API(params[0]).getResult());
		} catch (Exception e) {
			System.out.println("Miner API command " + params[0] + " failed: " + e);
		}
	}
}
