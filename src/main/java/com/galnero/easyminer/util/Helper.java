package com.galnero.easyminer.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;

public class Helper {

	/**
	 * Matches "12", "12.", ".5" and "-3.25"; there is no exponent, so "1e5" yields 1.
	 */
	private static final Pattern FIRST_DOUBLE = Pattern
			.compile("-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)");

	/**
	 * The folder the program is installed in, where the miners' folders are.
	 */
	public static String getInstallationFolder() {
		return new File(Platform.getInstallLocation().getURL().getPath())
				.getAbsolutePath();
	}

	public static Constants.OSVersion getOSVersion() {
		// Every system whose name does not start with Windows, macOS included, counts as Linux.
		return System.getProperty("os.name").toLowerCase().startsWith("windows") ? Constants.OSVersion.WINDOWS
				: Constants.OSVersion.LINUX;
	}

	/**
	 * The first decimal number in the text, e.g. 47.5 for "Temp 47.5C"; throws
	 * NumberFormatException when the text holds none.
	 */
	public static double getFirstDoubleFromString(String text) {
		Matcher matcher = FIRST_DOUBLE.matcher(text);
		if (!matcher.find()) {
			throw new NumberFormatException("No number in \"" + text + "\"");
		}
		// The match always parses: it holds only digits, at most one dot and a sign.
		return Double.parseDouble(matcher.group());
	}
}
