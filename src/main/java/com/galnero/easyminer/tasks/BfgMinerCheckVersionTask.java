/*
 * Finds the newest bfgminer release by reading the listing page at the update URL line by line. It
 * takes any version written right after href=" and keeps the highest one whose OS-specific archive
 * answers a HEAD request with 200. The installed copy is looked for in folders that start with
 * "bfgminer".
 */
package com.galnero.easyminer.tasks;

import com.galnero.easyminer.util.HttpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class BfgMinerCheckVersionTask extends AbstractCheckVersionTask {
	@Override
	protected String getUpdateURL() {
		return "http://miner-downloads.example/programs/bitcoin/files/bfgminer";
	}

	@Override
	protected String getFolderName() {
		return "bfgminer";
	}

	@Override
	protected Version getLatestVersion() {
		Version latestVersion = null;
		InputStream content = HttpUtil
				.getRemoteDataAsStream(getUpdateURL());
		if (content != null) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content, Charset.forName("UTF-8")));
			Pattern pattern = Pattern
					.compile("\\w.*href=\"(([0-9]+\\.){2}[0-9]+).*");
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// With version 5.1.0 on Linux, the existence check asks for "<update
					// URL>/5.1.0/bfgminer-5.1.0.tbz2". Because of short-circuiting, it runs only
					// for versions above the current best.
					Version version = getVersionFromString(pattern, line);
					// only take the first or a newer version if its download for this OS is present
					if (version != null
							&& (latestVersion == null || latestVersion.compareTo(version) < 0)
							&& exists(String.format("%s/%2$s/bfgminer-%2$s%3$s", getUpdateURL(), version, getNameSuffix()))) {
						latestVersion = version;
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the page could not be fetched or no listed version had an archive present.
		return latestVersion;
	}

	private String getNameSuffix() {
		// Any OS other than Windows or Linux throws, but only once a version has been found.
		switch (osVersion) {
		case WINDOWS:
			return "-win32.zip";
		case LINUX:
			return ".tbz2";
		default:
			throw new IllegalStateException(
					"Unsupported OS version");
		}
	}

}
