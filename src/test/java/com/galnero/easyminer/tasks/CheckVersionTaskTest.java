/*
 * Checks version comparison, how the bfgminer and cgminer checks pick the newest release from a
 * release page served by a web fixture, and when a check reports an update. The fixture is shared
 * by the class and not reset, so each test puts or removes the release pages it relies on. The
 * last test fixes the installed version through a subclass so that call() compares it with the
 * release found.
 */
package com.galnero.easyminer.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnero.easyminer.WebFixture;

import org.junit.ClassRule;
import org.junit.Test;

/** The newest release from the miners' release pages (a local web fixture), and whether it is newer. */
public class CheckVersionTaskTest {

	private static final String BFG = "http://miner-downloads.example/programs/bitcoin/files/bfgminer";
	private static final String CG = "http://miner-releases.example/apps/cgminer";
	@ClassRule
	public static final WebFixture web = new WebFixture();

	private static AbstractCheckVersionTask.Version version(String text) {
		return new AbstractCheckVersionTask.Version(text);
	}

	@Test
	public void versionsCompareByMajorMinorAndBuild() {
		// Parts compare as numbers, not text: 10 is above 9, so 3.10.0 is newer than 3.9.9.
		assertTrue(version("3.10.0").compareTo(version("3.9.9")) > 0);
		assertTrue(version("3.9.9").compareTo(version("4.0.0")) < 0);
		assertTrue(version("3.10.1").compareTo(version("3.10.0")) > 0);
		assertEquals(0, version("3.10.0").compareTo(version("3.10.0")));
	}

	@Test
	public void bfgminerTakesTheNewestReleaseWhoseArchiveIsThere() {
		web.answers.put(BFG, "<html>\n<a href=\"3.9.0/\">3.9.0</a>\n<a href=\"3.11.0/\">3.11.0</a>\n"
				+ "<a href=\"3.12.0/\">3.12.0</a>\n<a href=\"4.0.0/\">4.0.0</a>\n");
		web.answers.put(BFG + "/3.11.0/bfgminer-3.11.0.tbz2", "archive");
		web.answers.put(BFG + "/3.12.0/bfgminer-3.12.0.tbz2", "archive");
		assertEquals("3.12.0", new BfgMinerCheckVersionTask().getLatestVersion().toString());
		// 4.0.0 is the newest listed and its archive was asked for with a HEAD request but has no
		// answer, so the result is 3.12.0, the newest whose archive answers; the fixture records
		// each request as method and address.
		assertTrue(web.requests.contains("HEAD " + BFG + "/4.0.0/bfgminer-4.0.0.tbz2"));
	}

	@Test
	public void cgminerTakesTheNewestReleaseBuiltForThisSystem() {
		web.answers.put(CG, "<a href=\"cgminer-3.12.3-x86_64-built.tar.bz2\">x</a>\n"
				+ "<a href=\"cgminer-3.13.0-x86_64-built.tar.bz2\">x</a>\n<a href=\"cgminer-3.14.0-windows.zip\">x</a>\n");
		// 3.14.0 is the newest version but is listed only as a windows zip, and the result is
		// 3.13.0 from the x86_64-built archives.
		assertEquals("3.13.0", new CgMinerCheckVersionTask().getLatestVersion().toString());
	}

	@Test
	public void noReleasePageNoVersion() {
		web.answers.remove(CG);
		assertNull(new CgMinerCheckVersionTask().getLatestVersion());
	}

	/** A check where the installed version is given instead of read from the install folder. */
	private static AbstractCheckVersionTask installed(String current) {
		return new CgMinerCheckVersionTask() {
			@Override
			public Version getCurrentVersion() {
				// A null installed version stands for nothing installed.
				return current == null ? null : new Version(current);
			}
		};
	}

	@Test
	public void updateOnlyWhenTheReleaseIsNewerOrNothingIsInstalled() throws Exception {
		web.answers.put(CG, "<a href=\"cgminer-3.13.0-x86_64-built.tar.bz2\">x</a>\n");
		// call() returns the release when it is newer than the installed one or nothing is
		// installed, and null when the installed version is the same or newer, as 4.0.0 is here.
		assertEquals("3.13.0", installed("3.12.0").call().toString());
		assertEquals("3.13.0", installed(null).call().toString());
		assertNull(installed("3.13.0").call());
		assertNull(installed("4.0.0").call());
	}
}
