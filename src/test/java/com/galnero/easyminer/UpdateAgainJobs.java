/*
 * Answers both update dialogs with OK, waits until the start button is enabled, then reads the
 * first NEWS.txt line in each installed and backed-up miner folder to confirm versions.
 */
package com.galnero.easyminer;

import static com.galnero.easyminer.Program.answer;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static com.galnero.easyminer.Program.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galnero.easyminer.util.Helper;

import java.io.File;

import org.junit.Test;

/**
 * The start after UpdateJobs, with bfgminer 3.12.0 served too: the newer bfgminer is offered over
 * 3.11.0 and the cancelled cgminer update again; both are accepted, and each backup keeps its version.
 */
public class UpdateAgainJobs {

	@Test
	public void secondUpdateKeepsBothBackupsAndTheCancelledUpdateIsOfferedAgain() throws Exception {
		// The answers are made in turn, so the CGMiner dialog is looked for only after this one
		// has been answered; each wait is up to 90 s.
		answer("New version of BFGMiner", "A newer version (3.12.0) for BFGMiner is available.", "OK");
		answer("New version of CGMiner", "A newer version (3.13.0) for CGMiner is available.", "OK");
		View view = view();
		// The start button being enabled is taken as the sign that both updates ended.
		waitFor("the update to end", 60, () -> ui(() -> view.btnPoolMiningOnOff.getEnabled()));

		File install = new File(Helper.getInstallationFolder());
		// The replaced cgminer 3.12.0 goes under a backup folder named by its version.
		assertEquals("CGMiner Version 3.12.0", UpdateJobs.version(new File(install, "backup/cgminer/3.12.0/cgminer")));
		assertEquals("CGMiner Version 3.13.0", UpdateJobs.version(new File(install, "cgminer")));
		// The downloaded archive is removed after installing.
		assertFalse(new File(install, "cgminer-3.13.0-x86_64-built.tar.bz2").exists());
		assertEquals("BFGMiner Version 3.12.0", UpdateJobs.version(new File(install, "bfgminer")));
		assertEquals("BFGMiner Version 3.11.0", UpdateJobs.version(new File(install, "backup/bfgminer/3.11.0/bfgminer")));
		// The backup made by UpdateJobs stays next to the new one.
		assertEquals("BFGMiner Version 3.10.0", UpdateJobs.version(new File(install, "backup/bfgminer/3.10.0/bfgminer")));
	}
}
