/*
 * Updates a miner in place as a staged progress dialog, where each process call runs one stage and
 * returns the label of the next. In order, it moves the installed miner folder into a backup tree,
 * downloads the release archive into the installation folder, extracts it and renames its top
 * folder, then deletes the archive. Subclasses give the names, the download address and the OS
 * suffix and extension, and getArchiver picks the archive format from the same OS value.
 */
package com.galnero.easyminer;

import com.galnero.easyminer.tasks.AbstractCheckVersionTask;
import com.galnero.easyminer.util.Constants;
import com.galnero.easyminer.util.Helper;
import com.galnero.easyminer.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.eclipse.swt.widgets.Shell;
import org.rauschig.jarchivelib.ArchiveFormat;
import org.rauschig.jarchivelib.Archiver;
import org.rauschig.jarchivelib.ArchiverFactory;
import org.rauschig.jarchivelib.CompressionType;

public abstract class AbstractUpdateDialog extends ProgressBarDialog {
	/**
	 * Every stage works under this folder: the miner folder, the downloaded archive, the extracted
	 * folder and the backup tree.
	 */
	private static final File CURRENT_DIRECTORY = new File(Helper.getInstallationFolder());

	protected final AbstractCheckVersionTask.Version currentVersion;
	protected final AbstractCheckVersionTask.Version newVersion;
	protected final Constants.OSVersion osVersion;

	public AbstractUpdateDialog(Shell parent, AbstractCheckVersionTask.Version currentVersion, AbstractCheckVersionTask.Version newVersion, Constants.OSVersion osVersion)
	{
		super(parent);

		this.currentVersion = currentVersion;
		this.newVersion     = newVersion;
		this.osVersion      = osVersion;
	}

	protected abstract String getMinerName();
	protected abstract String getMinerFolderName();
	protected abstract String getMinerArchiveFolderName();

	public void initGauge() {
		setExecuteTime(4);
		setMayCancel(true);
		setProcessMessage("Please wait....");
		setShellTitle(getMinerName() + " Update in progress");
	}

	@Override
	protected String process(int stageID) throws IOException {
		// getStage maps IDs to enum positions, 0 START through 4 DONE, and throws outside that
		// range; START matches no case and only yields the next label.
		UpdateStage currentStage = UpdateStage.getStage(stageID);
		switch ( currentStage ) {
		case BACKING_UP:
			// Matches directories whose names start with the miner name, ignoring case, so a
			// folder such as cgminer-old counts for cgminer.
			File[] minerFolders = CURRENT_DIRECTORY.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					if ( file.isDirectory() && file.getName().toLowerCase().startsWith(getMinerName().toLowerCase()) ) {
						return true;
					} else {
						return false;
					}
				}
			});
			// Only the first match is handled, and deleteFolder runs only if backupFolder returned
			// without throwing.
			if ( minerFolders.length > 0 ) {
				backupFolder(minerFolders[0].getName());
				deleteFolder(minerFolders[0]);
			}
			break;
		case DOWNLOADING:
			downloadVersion(new File(CURRENT_DIRECTORY, getArchiveFileName()));
			break;
		case UNPACKING:
			unpackArchive(new File(CURRENT_DIRECTORY, getArchiveFileName()), CURRENT_DIRECTORY);
			// the archive holds one folder named after the release; mining starts the miner in the
			// miner's own folder
			new File(CURRENT_DIRECTORY, getMinerArchiveFolderName()).renameTo(new File(CURRENT_DIRECTORY, getMinerFolderName()));
			break;
		case DONE:
			// Sets the inherited result flag in this final stage only, then removes the archive
			// that was just unpacked.
			result = true;
			cleanUp();
			break;
		}

		// Returns the label of the following stage, e.g. stage 2 (DOWNLOADING) returns "Unpacking
		// new version".
		return UpdateStage.getStage(stageID + 1).toString();
	}

	/**
	 * DOWNLOADING, UNPACKING and cleanUp all build this same name, e.g. cgminer-V-windows.zip for
	 * the Windows cgminer dialog when the version prints as V.
	 */
	private String getArchiveFileName() {
		return String.format("%s-%s%s.%s",
				getMinerFolderName(),
				newVersion,
				getVersionNameSuffix(),
				getVersionExtension()
		);
	}

	@Override
	protected void cleanUp() {
		(new File(CURRENT_DIRECTORY, getArchiveFileName())).delete();
	}

	private void backupFolder(String folderName) throws IOException {
		// The backup goes into the folder of the current version, or into the "unknown" folder
		// without a known one; a folder that cannot be moved there is not deleted
		String versionFolder = currentVersion == null ? "unknown" : currentVersion.toString();
		(new File(String.format("%s/backup/%s/%s", CURRENT_DIRECTORY, getMinerName(), versionFolder))).mkdirs();
		// renameTo moves the whole folder in one step; a false result becomes an IOException that
		// stops the update before the delete in BACKING_UP.
		if ( ! (new File(String.format("%s/%s", CURRENT_DIRECTORY, folderName)))
				.renameTo(new File(String.format("%s/backup/%s/%s/%s", CURRENT_DIRECTORY, getMinerName(), versionFolder, folderName))) )
			throw new IOException(folderName + " could not be backed up");
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory; listFiles gives
	 * null for a non-directory or a read error, and then only the folder itself is tried.
	 */
	private void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if ( files != null ) {
			for ( File f : files ) {
				if ( f.isDirectory() ) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}

		folder.delete();
	}

	protected abstract String getUpdateURL();

	protected abstract String getVersionNameSuffix();
	protected abstract String getVersionExtension();

	// a failed download throws, which ends the update before the archive is unpacked
	private void downloadVersion(File zip) throws IOException {
		System.out.println("Starting download from " + getUpdateURL() + " to " + zip.getCanonicalPath());

		InputStream in = new BufferedInputStream(HttpUtil.getRemoteDataAsStream(getUpdateURL()),
				1024);
		OutputStream out = null;
		try {
			// The finally block closes both streams and only prints close errors, so a copy
			// failure is the exception that reaches the caller.
			out = new BufferedOutputStream(new FileOutputStream(zip));
			IOUtils.copy(in, out);
			out.flush();
		} finally {
			if ( out != null )
				try {
					out.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			if ( in != null )
				try {
					in.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Fails with an IOException when the archive is missing; returns the archive file, not the
	 * extracted folder.
	 */
	protected File unpackArchive(File archiveFile, File targetFolder) throws IOException {
		if ( ! archiveFile.exists() )
			throw new IOException(archiveFile.getAbsolutePath() + " does not exist");

		Archiver archiver = getArchiver();

		archiver.extract(archiveFile, targetFolder);

		return archiveFile;
	}

	/**
	 * ZIP for Windows and bzip2-compressed tar for Linux, matching the subclasses' extensions; any
	 * other OS value throws.
	 */
	protected Archiver getArchiver() {
		switch (osVersion) {
			case WINDOWS:
				return ArchiverFactory.createArchiver(ArchiveFormat.ZIP);
			case LINUX:
				return ArchiverFactory.createArchiver(ArchiveFormat.TAR, CompressionType.BZIP2);
		}
		throw new IllegalStateException("Unsupported version");
	}

	private static boolean buildDirectory(File file) {
		if (!file.exists()) {
			if (!file.mkdirs()) { return false; }
		}
		return true;
	}

	private static enum UpdateStage {
		START       ("Starting up"),
		BACKING_UP  ("Backing up"),
		DOWNLOADING ("Downloading"),
		UNPACKING   ("Unpacking new version"),
		DONE        ("Done");

		private String description;
		private UpdateStage(String description) {
			this.description = description;
		}
		public String toString() {
			return this.description;
		}

		private static UpdateStage getStage(int id) {
			if ( id < 0 || id >= UpdateStage.values().length )
				throw new IllegalArgumentException(String.format("Index out of bounds. There is no stage with the id %d", id));

			int i = 0;
			for ( UpdateStage updateStage : UpdateStage.values() ) {
				if ( i == id )
					return updateStage;
				i++;
			}

			return DONE;
		}
	}
}
