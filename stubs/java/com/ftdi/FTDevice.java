/*
 * Stand-in for the FTDI D2XX driver's FTDevice (FTD2xxJ, which no registry here serves) and the
 * devices attached to it: the devices are the non-blank lines of the file named by the system
 * property ftdi.devices. No property or no file means no devices.
 */
package com.ftdi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FTDevice {

	private FTDevice() {
	}

	public static List<FTDevice> getDevices(boolean isIncludeAllDevices) throws IOException {
		List<FTDevice> devices = new ArrayList<FTDevice>();
		String path = System.getProperty("ftdi.devices");
		if (path != null && new File(path).isFile()) {
			for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					devices.add(new FTDevice());
				}
			}
		}
		return devices;
	}
}
