/*
 * Checks that the miner-killing routine ends processes named bfgminer and cgminer, leaves another
 * running, and that the running-process check sees the change.
 */
package com.galnero.easyminer.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The kill routine with the Windows programs' stand-ins (stubs/bin on the PATH of the test JVM). */
public class TaskUtilsTest {

	private static Process process(String name) throws Exception {
		// Each program is a copy of /bin/sleep under the wanted file name, so its process runs
		// under that name, sleeping 60 seconds unless killed.
		File program = new File(Files.createTempDirectory("tasks").toFile(), name);
		Files.copy(new File("/bin/sleep").toPath(), program.toPath());
		return new ProcessBuilder(program.getPath(), "60").start();
	}

	@Test
	public void killRoutineEndsTheMinersAndOnlyThem() throws Exception {
		Process bfgminer = process("bfgminer");
		Process cgminer = process("cgminer");
		// sgminer2 also contains "miner" but must survive the routine.
		Process other = process("sgminer2");
		try {
			Thread.sleep(200);
			assertTrue(TaskUtils.isProcessRunning("bfgminer"));
			TaskUtils.executeKillingMinerRoutine();
			assertTrue(bfgminer.waitFor(5, TimeUnit.SECONDS));
			assertTrue(cgminer.waitFor(5, TimeUnit.SECONDS));
			assertTrue(other.isAlive());
			assertFalse(TaskUtils.isProcessRunning("bfgminer"));
		} finally {
			// Destroying all three leaves no sleeper running after a failed assertion.
			bfgminer.destroy();
			cgminer.destroy();
			other.destroy();
		}
	}
}
