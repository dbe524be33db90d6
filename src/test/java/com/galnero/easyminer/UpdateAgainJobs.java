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

/** The start after UpdateJobs: bfgminer is current, the cancelled cgminer update is offered again. */
public class UpdateAgainJobs {

	@Test
	public void onlyTheCancelledUpdateIsOfferedAgain() throws Exception {
		// bfgminer is checked first: had it been offered, its question would come before this one
		answer("New version of CGMiner", "A newer version (3.13.0) for CGMiner is available.", "OK");
		View view = view();
		waitFor("the update to end", 60, () -> ui(() -> view.btnPoolMiningOnOff.getEnabled()));

		File install = new File(Helper.getInstallationFolder());
		assertEquals("CGMiner Version 3.12.0", UpdateJobs.version(new File(install, "backup/cgminer/cgminer")));
		assertEquals("CGMiner Version 3.13.0", UpdateJobs.version(new File(install, "cgminer")));
		assertFalse(new File(install, "cgminer-3.13.0-x86_64-built.tar.bz2").exists());
		assertEquals("BFGMiner Version 3.11.0", UpdateJobs.version(new File(install, "bfgminer")));
	}
}
