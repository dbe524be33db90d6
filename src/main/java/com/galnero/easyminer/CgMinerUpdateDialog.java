/*
 * Supplies the cgminer names and download address to the update dialog, with the file suffix and
 * extension chosen by OS.
 */
package com.galnero.easyminer;

import com.galnero.easyminer.tasks.AbstractCheckVersionTask;
import com.galnero.easyminer.util.Constants;

import org.eclipse.swt.widgets.Shell;

public class CgMinerUpdateDialog extends AbstractUpdateDialog {

	public CgMinerUpdateDialog(Shell parent, final AbstractCheckVersionTask.Version currentVersion, AbstractCheckVersionTask.Version latestVersion, Constants.OSVersion osVersion) {
		super(parent, currentVersion, latestVersion, osVersion);
	}

	@Override
	protected String getMinerName() { return "cgminer"; }
	@Override
	protected String getMinerFolderName() {
		return "cgminer";
	}

	protected String getUpdateURL() {
		// The file sits directly under the base path, e.g. cgminer-V-x86_64-built.tar.bz2 on Linux
		// for a version printing as V.
		return String.format("%s/cgminer-%s%s.%s",
                             "http://downloads-b.example/apps/cgminer",
                             newVersion,
                             getVersionNameSuffix(),
                             getVersionExtension());
	}

	@Override
	protected String getMinerArchiveFolderName() {
		// Must match the archive's top folder, e.g. cgminer-V-windows on Windows, because
		// UNPACKING renames exactly this path to cgminer.
		return String.format("%s-%s%s",
		                     getMinerFolderName(),
		                     newVersion,
		                     getVersionNameSuffix()
		);
	}

	@Override
	protected String getVersionNameSuffix() {
		// Windows and Linux are the only OS values handled; any other value throws.
		switch (osVersion) {
		case WINDOWS:
			return "-windows";
		case LINUX:
			return "-x86_64-built";
		}
		throw new IllegalStateException("Unsupported version");
	}

	@Override
	protected String getVersionExtension() {
		switch (osVersion) {
		case WINDOWS:
			return "zip";
		case LINUX:
			return "tar.bz2";
		}
		throw new IllegalStateException("Unsupported version");
	}
}
