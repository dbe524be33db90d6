/*
 * Checks reading the first number out of text and telling Windows from Linux by the os.name
 * property.
 */
package com.galnero.easyminer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTest {

	@Test
	public void firstNumberOfTheText() {
		assertEquals(47.5, Helper.getFirstDoubleFromString("47.50"), 0);
		// A number may start at its decimal point, and text after it, a unit or a newline, is
		// ignored.
		assertEquals(0.006, Helper.getFirstDoubleFromString(".006 GHS"), 0);
		assertEquals(832.1, Helper.getFirstDoubleFromString("832.1 MHS"), 0);
		assertEquals(2193847870.2995, Helper.getFirstDoubleFromString("2193847870.2995\n"), 0);
		// Only the first number counts: 3, not 4.
		assertEquals(3.0, Helper.getFirstDoubleFromString("Temp 3C of 4"), 0);
	}

	@Test(expected = NumberFormatException.class)
	public void textWithoutNumber() {
		Helper.getFirstDoubleFromString("N/A");
	}

	@Test
	public void windowsOrElseLinux() {
		String os = System.getProperty("os.name");
		try {
			// os.name is shared by the whole JVM, so its value is put back in finally.
			System.setProperty("os.name", "Windows 7");
			assertEquals(Constants.OSVersion.WINDOWS, Helper.getOSVersion());
			System.setProperty("os.name", "Linux");
			assertEquals(Constants.OSVersion.LINUX, Helper.getOSVersion());
		} finally {
			System.setProperty("os.name", os);
		}
	}
}
