/*
 * Serves canned HTTP answers through a proxy socket. before builds the TLS context, binds a
 * loopback port, sets the proxy properties and starts a daemon accept thread that serves each
 * connection on its own thread. serve reads the request line and skips the headers; plain requests
 * are answered at once. A CONNECT gets 200, then the same socket is wrapped in server-side TLS and
 * the inner request is answered under an https address. Every answered request is logged in
 * requests; after closes the server socket, which ends the accept loop.
 */
package com.galnero.easyminer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.rules.ExternalResource;

/**
 * The web for the tests: a proxy on 127.0.0.1 that the JVM's proxy settings point at, so the
 * program's fixed addresses reach it. It answers the addresses given to it (https ones over TLS
 * after CONNECT, with a key made for the test) and 404 to any other. A test class holds it as its
 * class rule.
 */
public class WebFixture extends ExternalResource {

	/** Answers by address, e.g. "http://ip-api.com/json". */
	public final Map<String, String> answers = new ConcurrentHashMap<>();
	/** The requests received: method and address. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Set in before; use reads its port, and the accept loop stops once it is closed.
	 */
	private ServerSocket server;
	/**
	 * Built once in before and used to wrap each CONNECT tunnel.
	 */
	private SSLContext tls;

	@Override
	protected void before() throws Exception {
		tls = tls();
		// Port 0 picks a free port; the socket listens on loopback only, with a backlog of 50.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Must follow the bind, since use reads the bound port.
		use();
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					// After close, accept throws; the exception is swallowed and the loop test
					// sees the socket closed and stops.
					Socket client = server.accept();
					// One thread per client, so a slow client does not hold up accept.
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		// A daemon thread does not keep the JVM alive.
		accept.setDaemon(true);
		accept.start();
	}

	/** Points the JVM's proxy settings at this fixture. */
	public void use() {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
		}
	}

	/** A proxy port where nothing listens: every address is unreachable. */
	public static void unreachable() throws IOException {
		int port;
		// The port is released when this socket closes at the end of the try, so the http proxy
		// points at a port the fixture no longer holds.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	protected void after() {
		try {
			// Closing makes the pending accept throw.
			server.close();
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			String[] request = line(socket.getInputStream()).split(" ");
			// Headers are read and dropped up to the blank line; no request body is read.
			while (!line(socket.getInputStream()).isEmpty()) {
				// headers
			}
			if (!request[0].equals("CONNECT")) {
				answer(request[0], request[1], socket.getOutputStream());
				return;
			}
			// After this reply the client starts TLS on the same connection.
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			// The host is the part before the first colon; the port is dropped.
			String host = request[1].substring(0, request[1].indexOf(':'));
			// autoClose is true, so closing the TLS socket also closes the underlying one.
			try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true)) {
				// The fixture takes the server side of the handshake.
				secure.setUseClientMode(false);
				String[] inner = line(secure.getInputStream()).split(" ");
				while (!line(secure.getInputStream()).isEmpty()) {
					// headers
				}
				// The inner request line holds only a path such as "/json", so the host is put in
				// front to form the key looked up in answers.
				answer(inner[0], "https://" + host + inner[1], secure.getOutputStream());
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private void answer(String method, String address, OutputStream out) throws IOException {
		requests.add(method + " " + address);
		// The address must equal a key exactly, query included; no match gives a 404.
		String body = answers.get(address);
		byte[] bytes = (body == null ? "not here" : body).getBytes(StandardCharsets.UTF_8);
		// Content-Length is the UTF-8 byte count; Connection: close fits the one request served
		// per connection.
		out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		// HEAD gets the headers, with the body's length, but no body.
		if (!method.equals("HEAD")) {
			out.write(bytes);
		}
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads up to a newline and drops CRs. At end of stream it returns what was read, so a
		// closed connection yields "" and ends the header loops.
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("US-ASCII");
	}

	/** A key made with keytool for the fixture, and clients that trust it. */
	private static SSLContext tls() throws Exception {
		// A fresh temp folder on each call keeps keytool from meeting an existing store.
		File keys = new File(Files.createTempDirectory("webfixture").toFile(), "keys.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "web",
				"-keyalg", "RSA", "-dname", "CN=web", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass",
				"changeit").inheritIO().start();
		// A non-zero keytool exit fails before is called and the fixture never starts.
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, "changeit".toCharArray());
		}
		// Key managers built from the generated store present that key to clients.
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		return context;
	}
}
