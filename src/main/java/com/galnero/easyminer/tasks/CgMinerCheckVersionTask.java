/*
 * Finds the newest cgminer release by scanning the page at the update URL for hrefs to
 * cgminer-x.y.z-<suffix> archives and keeping the highest. Unlike the bfgminer task, it does not
 * check that the archive responds. The OS suffix is built into the pattern before any line is
 * read.
 */
package com.galnero.easyminer.tasks;

import com.galnero.easyminer.util.HttpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class CgMinerCheckVersionTask extends AbstractCheckVersionTask {
	@Override
	protected String getUpdateURL() {
		return "http://miner-releases.example/apps/cgminer";
	}

	@Override
	protected String getFolderName() {
		return "cgminer";
	}

	@Override
	protected Version getLatestVersion() {
		Version latestVersion = null;
		InputStream content = HttpUtil
				.getRemoteDataAsStream(getUpdateURL());
		if (content != null) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content, Charset.forName("UTF-8")));
			// On Windows this matches a line containing href="cgminer-3.7.2-windows.zip and
			// captures 3.7.2.
			Pattern pattern = Pattern.compile(String.format("\\w.*href=\"cgminer-(([0-9]+\\.){2}[0-9]+)-%s.*", getNameSuffix()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					Version version = getVersionFromString(pattern, line);
					// Non-matching lines give null, so latestVersion stays null until the first
					// match, which replaces it.
					if (latestVersion == null) {
						latestVersion = version;
					} else if (version != null
							&& latestVersion.compareTo(version) < 0) {
						latestVersion = version;
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return latestVersion;
	}

	private String getNameSuffix() {
		switch (osVersion) {
		case WINDOWS:
			return "windows.zip";
		case LINUX:
			return "x86_64-built.tar.bz2";
		default:
			// Thrown while building the pattern once the page has been fetched, whether or not any
			// release is listed.
			throw new IllegalStateException(
					"Unsupported OS version");
		}
	}

}
