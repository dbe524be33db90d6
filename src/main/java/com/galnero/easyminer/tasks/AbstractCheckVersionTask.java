/*
 * Checks for a newer miner release as a Callable. call reads the installed version from the first
 * line of NEWS.txt or NEWS in the first folder, under the installation folder, whose name starts
 * with the subclass's folder prefix. It then compares that with the latest version the subclass
 * reports. It returns the latest version only when it is newer or when nothing is installed, and
 * null otherwise. Subclasses supply the folder prefix, the update URL and the latest-version
 * lookup, and they reuse the exists and getVersionFromString helpers.
 */
package com.galnero.easyminer.tasks;

import com.galnero.easyminer.util.Constants;
import com.galnero.easyminer.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCheckVersionTask implements
		Callable<AbstractCheckVersionTask.Version> {
	public static class Version implements Comparable<Version> {
		public Version(String version) {
			// Needs at least three dot-separated integers: fewer parts throw
			// ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and any
			// extra parts are ignored. For example, "3.10.0" gives 3, 10 and 0.
			String versionParts[] = version.split("\\.");
			major = Integer.parseInt(versionParts[0]);
			minor = Integer.parseInt(versionParts[1]);
			build = Integer.parseInt(versionParts[2]);

		}

		private int major;
		private int minor;
		private int build;

		@Override
		public int compareTo(Version that) {
			// Compares major, then minor, then build as numbers, so 3.9.5 is less than 3.10.0
			// because 9 < 10.
			if (this.major < that.major
					|| (this.major == that.major && this.minor < that.minor)
					|| (this.major == that.major && this.minor == that.minor && this.build < that.build)) {
				return -1;
			} else if (this.major == that.major && this.minor == that.minor
					&& this.build == that.build) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public String toString() {
			return String.format("%d.%d.%d", major, minor, build);
		}
	}

	/**
	 * The OS is detected once per task instance; subclasses choose archive suffixes from it.
	 */
	protected final Constants.OSVersion osVersion = Helper.getOSVersion();

	@Override
	public Version call() throws Exception {
		Version currentVersion = getCurrentVersion();
		Version latestVersion = getLatestVersion();
		// && binds tighter than ||, so the latest version is returned when both versions are known
		// and the current one is older, or when nothing is installed but a latest version exists.
		if (currentVersion != null && latestVersion != null
				&& currentVersion.compareTo(latestVersion) < 0
				|| currentVersion == null && latestVersion != null) {
			return latestVersion;
		}
		return null;
	}

	protected abstract Version getLatestVersion();

	public static boolean exists(String URLName) {
		try {
			// setFollowRedirects is static, so it turns off redirect following for every later
			// HttpURLConnection in the JVM, and a redirect status here counts as not found.
			HttpURLConnection.setFollowRedirects(false);

			HttpURLConnection con = (HttpURLConnection) new URL(URLName)
					.openConnection();

			// HEAD fetches only the status. Any status other than 200, or any exception, yields
			// false.
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Version getCurrentVersion() {
		BufferedReader reader = null;
		try {
			File currentDirectory = new File(Helper.getInstallationFolder());

			System.out.println(currentDirectory.getCanonicalPath());
			// Matches directory names by a case-insensitive prefix. listFiles returns null if the
			// folder cannot be listed, which the check below handles.
			File[] minerFolders = currentDirectory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory()
							&& pathname.getName().toLowerCase()
									.startsWith(getFolderName().toLowerCase())) {
						return true;
					}
					return false;
				}
			});

			if (minerFolders == null || minerFolders.length == 0) {
				System.out
						.println(getClass() + " no previous installation found");
				return null;
			}

			// When several folders match, the first one in listing order is used, and
			// File.listFiles does not guarantee any order.
			File versionFile = new File(minerFolders[0].getCanonicalPath()
					+ "/NEWS.txt");

			if (!versionFile.exists()) {
				versionFile = new File(minerFolders[0].getCanonicalPath()
						+ "/NEWS");
			}

			if (versionFile.exists()) {
				System.out.println(versionFile.getCanonicalPath());
				reader = new BufferedReader(new FileReader(versionFile));

				Pattern pattern = Pattern
						.compile("\\w.*(([0-9]+\\.){2}[0-9]+).*");
				String line;
				// Only the first line is read. An empty file, a missing file or a line with no
				// match returns null, which call treats as no installation.
				if ((line = reader.readLine()) != null) {
					System.out.println(getClass() + " read " + line);
					return getVersionFromString(pattern, line);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed whether parsing returned a value or threw.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Uses find rather than matches, so the pattern can sit anywhere in the line; group 1 must
	 * hold the dotted version.
	 */
	protected static Version getVersionFromString(Pattern pattern, String string) {
		Matcher matcher = pattern.matcher(string);
		if (matcher.find()) {
			return new Version(matcher.group(1));
		}
		return null;
	}

	protected abstract String getUpdateURL();

	/**
	 * Prefix of the installation folder name, compared case-insensitively.
	 */
	protected abstract String getFolderName();
}
