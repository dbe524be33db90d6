package com.galnero.easyminer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches web resources through java.net.URL connections, so the JVM's proxy settings apply.
 */
public class HttpUtil {

	/**
	 * The body as text, or null when it cannot be had.
	 */
	public static String readJsonFromUrl(String url) {
		InputStream in = getRemoteDataAsStream(url);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A failed read gives null, the same as an unreachable URL.
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The body as a stream, or null when it cannot be opened.
	 */
	public static InputStream getRemoteDataAsStream(String url) {
		try {
			// Any I/O failure, an unknown host or an HTTP error status included, yields null.
			return new URL(url).openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
