/*
 * Accepts one update offer and cancels the other, then checks installed and backup folders by the
 * first line of NEWS.txt. Finally it mines with the Pool Worker setting, waits for the log to name
 * the updated bfgminer, and stops mining again. UpdateAgainJobs relies on the state this leaves.
 */
package com.galnero.easyminer;

import static com.galnero.easyminer.Program.answer;
import static com.galnero.easyminer.Program.click;
import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static com.galnero.easyminer.Program.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galnero.easyminer.util.Helper;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Newer releases are served (bfgminer 3.11.0, cgminer 3.13.0) over the installed 3.10.0 and 3.12.0:
 * the start offers both; bfgminer is updated, cgminer's update is cancelled.
 */
public class UpdateJobs {

	@Test
	public void acceptedUpdateIsInstalledAndMinedWithCancelledOneLeavesTheMiner() throws Exception {
		answer("New version of BFGMiner", "A newer version (3.11.0) for BFGMiner is available.", "OK");
		// Cancelling keeps cgminer 3.12.0 and makes no backup, so the next start offers 3.13.0
		// again.
		answer("New version of CGMiner", "A newer version (3.13.0) for CGMiner is available.", "Cancel");
		View view = view();
		waitFor("the update to end", 60, () -> ui(() -> view.btnPoolMiningOnOff.getEnabled()));

		File install = new File(Helper.getInstallationFolder());
		assertEquals("BFGMiner Version 3.10.0", version(new File(install, "backup/bfgminer/3.10.0/bfgminer")));
		assertEquals("BFGMiner Version 3.11.0", version(new File(install, "bfgminer")));
		// The archive of the accepted update is removed once installed.
		assertFalse(new File(install, "bfgminer-3.11.0.tbz2").exists());
		assertEquals("CGMiner Version 3.12.0", version(new File(install, "cgminer")));
		assertFalse(new File(install, "backup/cgminer").exists());

		// mining runs the new bfgminer
		click(view.mPoolWorkerRadioButton);
		Text worker = field(view, "mPoolWorkerAccountNumber");
		// FocusIn comes first, as with a user, so the field's hint is out of the way before the
		// text is set.
		ui(() -> {
			worker.notifyListeners(SWT.FocusIn, new Event());
			worker.setText("updated.1:x");
			return null;
		});
		// The same button starts mining here and stops it on the second click.
		click(view.btnPoolMiningOnOff);
		waitFor("the new miner", 40, () -> MiningJobs.logs(view).contains("bfgminer 3.11.0 started"));
		click(view.btnPoolMiningOnOff);
		waitFor("the miner to end", 10, MiningJobs::minerGone);
	}

	/**
	 * Returns the first line of NEWS.txt. It throws if the file is missing, and throws
	 * IndexOutOfBoundsException if the file is empty.
	 */
	static String version(File minerFolder) throws Exception {
		return Files.readAllLines(new File(minerFolder, "NEWS.txt").toPath()).get(0);
	}
}
