/*
 * Supplies the bfgminer names and download address to the update dialog, with the file suffix and
 * extension chosen by OS.
 */
package com.galnero.easyminer;

import com.galnero.easyminer.tasks.AbstractCheckVersionTask;
import com.galnero.easyminer.util.Constants;

import org.eclipse.swt.widgets.Shell;

public class BfgMinerUpdateDialog extends AbstractUpdateDialog {

	public BfgMinerUpdateDialog(Shell parent, final AbstractCheckVersionTask.Version currentVersion, AbstractCheckVersionTask.Version newVersion, Constants.OSVersion osVersion) {
		super(parent, currentVersion, newVersion, osVersion);
	}

	@Override
	protected String getMinerName() { return "bfgminer"; }
	@Override
	protected String getMinerFolderName() {
		return "bfgminer";
	}

	protected String getUpdateURL() {
		// The version is used twice through the %2$s index, as a folder and in the file name, e.g.
		// on Linux with a version printing as V: <base>/V/bfgminer-V.tbz2.
		return String.format("%s/%2$s/bfgminer-%2$s%3$s.%4$s",
				"http://downloads-a.example/programs/bitcoin/files/bfgminer",
				newVersion,
				getVersionNameSuffix(),
				getVersionExtension());
	}

	@Override
	protected String getMinerArchiveFolderName() {
		// Top folder inside the archive, bfgminer-V-win32 on Windows and bfgminer-V on Linux;
		// UNPACKING renames it to bfgminer.
		return String.format("%s-%s%s",
				getMinerFolderName(),
				newVersion,
				getVersionNameSuffix()
		);
	}

	@Override
	protected String getVersionNameSuffix() {
		switch (osVersion) {
		case WINDOWS:
			return "-win32";
		case LINUX:
			return "";
		}
		throw new IllegalStateException("Unsupported version");
	}

	@Override
	protected String getVersionExtension() {
		switch (osVersion) {
		case WINDOWS:
			return "zip";
		case LINUX:
			return "tbz2";
		}
		throw new IllegalStateException("Unsupported version");
	}
}
