package com.galnero.easyminer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the built program as users do (start.sh: the Equinox launcher, the stand-ins of stubs/) and
 * runs *Jobs test classes inside it, which drive its view while it runs; then the program is closed.
 */
public class ProgramIT {

	/**
	 * Defaults to the parent of the working directory. Made canonical, so the scripts get absolute
	 * paths.
	 */
	private static final File ROOT = canonical(new File(System.getProperty("root.dir", "..")));
	private static final File HOMES = new File(ROOT, "target/it");

	@Test
	public void startSettingsMiningChartsThenSettingsAtTheNextStart() throws Exception {
		File home = home("main");
		// a miner left running from before: the program ends it at start
		File leftover = new File(home, "leftover/bfgminer");
		leftover.getParentFile().mkdirs();
		Files.copy(new File("/bin/sleep").toPath(), leftover.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Process oldMiner = new ProcessBuilder(leftover.getPath(), "600").start();
		try {
			session(home, new HashMap<>(), StartJobs.class, ChartJobs.class, SettingsJobs.class, MiningJobs.class);
			assertFalse("the leftover miner was ended", oldMiner.isAlive());
		} finally {
			// Runs even when a check fails, so no sleep process is left.
			oldMiner.destroyForcibly();
		}
		String web = new String(Files.readAllBytes(new File(home, "web/web.log").toPath()), "UTF-8");
		assertTrue("newer miners were looked up", web.contains("GET http://miner-downloads.example/programs/bitcoin/files/bfgminer")
				&& web.contains("GET http://miner-releases.example/apps/cgminer"));

		File germany = new File(home, "country.txt");
		Files.write(germany.toPath(), "DE\n".getBytes());
		Map<String, String> env = new HashMap<>();
		env.put("EASYMINER_WEB_VMARGS", "-Dweb.country=" + germany);
		session(home, env, SettingsRestoredJobs.class, CountryJobs.class);
		// closed while mining: the miner ended and the temp files went with the program
		try (Socket api = new Socket("127.0.0.1", 4028)) {
			// This AssertionError is not caught by the ConnectException catch below.
			assertTrue("the miner still answers", false);
		} catch (java.net.ConnectException e) {
			// ended
		}
		// Only these three prefixes count; other files may stay in tmp.
		String[] left = new File(home, "tmp").list((folder, name) -> name.startsWith("startMiner")
				|| name.startsWith("mininglog") || name.startsWith("invis"));
		assertArrayEquals(new String[0], left);
	}

	/** In a home whose path, and so the temp folder's, holds a space. */
	@Test
	public void updatesOfferedAtStartThenTheCancelledOneAndANewerOne() throws Exception {
		// The space also reaches the JVM options through the home path.
		File home = home("update session");
		release(home, "bfgminer", "3.11.0");
		release(home, "cgminer", "3.13.0");
		session(home, new HashMap<>(), UpdateJobs.class);
		// Added on top of 3.11.0, so the next start sees a newer bfgminer.
		release(home, "bfgminer", "3.12.0");
		session(home, new HashMap<>(), UpdateAgainJobs.class);
	}

	private static void release(File home, String miner, String version) throws Exception {
		ProcessBuilder make = new ProcessBuilder(new File(ROOT, "stubs/release.sh").getPath(), miner, version);
		make.environment().put("EASYMINER_HOME", home.getPath());
		assertTrue(make.inheritIO().start().waitFor() == 0);
	}

	private static File home(String name) throws Exception {
		File home = new File(HOMES, name);
		if (home.exists()) {
			// Each test starts from an empty home; rm's exit status is not checked.
			new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
		}
		home.mkdirs();
		return home;
	}

	/**
	 * Runs the job classes in one start of the program with that home and two devices; it ends when
	 * they are done.
	 */
	private static void session(File home, Map<String, String> env, Class<?>... jobs) throws Exception {
		// outside the home: the JVM options that name it are split at spaces
		File report = new File(HOMES, home.getName().replace(' ', '-') + "-report.txt");
		// Removed first, so a report from an earlier run cannot pass this session.
		report.delete();
		Files.write(new File(home, "devices.txt").toPath(), MiningJobs.TWO_DEVICES.getBytes());
		Properties config = new Properties();
		try (Reader in = new FileReader(new File(ROOT, "target/rcp/configuration/config.ini"))) {
			config.load(in);
		}
		// the tests are a fragment of the bundle (bundle/target/test-classes), with JUnit as a bundle
		String bundles = config.getProperty("osgi.bundles") + ",reference:file:"
				+ new File(ROOT, "bundle/target/test-classes") + "/,reference:file:"
				+ new File(ROOT, "bundle/target/test-plugins/org.apache.servicemix.bundles.junit.jar");
		// Comma separated, e.g. "com.galnero.easyminer.StartJobs,com.galnero.easyminer.ChartJobs".
		StringBuilder names = new StringBuilder();
		for (Class<?> job : jobs) {
			names.append(names.length() == 0 ? "" : ",").append(job.getName());
		}
		ProcessBuilder start = new ProcessBuilder(new File(ROOT, "start.sh").getPath());
		start.environment().putAll(env);
		start.environment().put("EASYMINER_HOME", home.getPath());
		start.environment().put("FTDI_DEVICES", new File(home, "devices.txt").getPath());
		start.environment().put("EASYMINER_PROXY_PORT", String.valueOf(freePort()));
		// These options are split at spaces, so ROOT and the report path must hold none.
		start.environment().put("EASYMINER_VMARGS", "-Dosgi.bundles=" + bundles + " -Deasyminer.jobs=" + names
				+ " -Deasyminer.report=" + report);
		// Appended, so one console.log keeps every session of a test.
		start.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(home, "console.log")));
		Process program = start.start();
		try {
			// The report decides the outcome, not whether the program ended in time. The program
			// then gets 30 s more to end.
			program.waitFor(10, TimeUnit.MINUTES);
			String outcome = report.exists() ? new String(Files.readAllBytes(report.toPath()), "UTF-8") : "no report";
			assertTrue(home.getName() + ": " + outcome, outcome.startsWith("OK"));
			assertTrue("the program ended", program.waitFor(30, TimeUnit.SECONDS));
		} finally {
			// Descendants go first: once start.sh is gone, its children can no longer be reached
			// through it.
			program.descendants().forEach(ProcessHandle::destroyForcibly);
			program.destroyForcibly();
		}
	}

	private static File canonical(File file) {
		try {
			return file.getCanonicalFile();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
