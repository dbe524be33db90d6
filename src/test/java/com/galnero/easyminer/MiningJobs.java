package com.galnero.easyminer;

import static com.galnero.easyminer.Program.chart;
import static com.galnero.easyminer.Program.click;
import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.recordChart;
import static com.galnero.easyminer.Program.tempFolder;
import static com.galnero.easyminer.Program.text;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static com.galnero.easyminer.Program.waitFor;
import static com.galnero.easyminer.Program.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galnero.easyminer.util.API;
import com.galnero.easyminer.util.Constants;
import com.galnero.easyminer.util.EarningProfitabilityCalculator;
import com.galnero.easyminer.util.Helper;
import com.galnero.easyminer.util.HttpUtil;
import com.galnero.easyminer.util.RateService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mining with the stand-in miner on the devices of the file named by -Dftdi.devices, after
 * SettingsJobs chose the pool worker option and cgminer. The steps run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiningJobs {

	/**
	 * One device per line: type, index, temperature; the two temperatures average 49.25.
	 */
	static final String TWO_DEVICES = "BFL 0 47.5\nBFL 1 51.0\n";

	/** The total speeds the view has shown while mining, as the earnings read them. */
	private static final Set<String> speedsShown = ConcurrentHashMap.newKeySet();
	/**
	 * Cleared by the earnings step to end the sampler.
	 */
	private static volatile boolean sampling = true;

	@Test
	public void a_startMiningRunsTheMinerAndShowsItsDevices() {
		View view = view();
		recordChart(view.hardwareSpeedBrowser, false);
		recordChart(view.hardwareTempBrowser, false);
		// Samples the speed label every 100 ms, as the speed keeps changing and the earnings must
		// match one value that was shown.
		Thread speeds = new Thread(() -> {
			while (sampling) {
				speedsShown.add(text(view.lblHardwareSpeedValue));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		speeds.setDaemon(true);
		speeds.start();
		click(view.btnPoolMiningOnOff);
		// Status and button change at once on the click, before the miner is up.
		assertEquals("Starting Miner...", text(view.lblMiningStatus));
		assertEquals("STOP MINING", text(view.btnPoolMiningOnOff));
		waitForText(view.lblMiningStatus, "Mining", 40);

		TreeItem processors = field(view, "activeProcessorsTreeRoot");
		waitForText(processors, "Active Processors: 2", 30);
		// rows drops the speed figures, so only the unit is compared.
		assertEquals("[BFL 0|Speed: GHS|Temp: 47.5 \u00b0C, BFL 1|Speed: GHS|Temp: 51.0 \u00b0C]", rows(processors));
		assertTrue(text(view.lblHardwareSpeedValue), text(view.lblHardwareSpeedValue).matches("[0-9]*\\.[0-9]+ GHS"));
		// (47.5 + 51.0) / 2 = 49.25.
		assertEquals("49.25", text(view.lblHardwareTempValue));

		// the miner runs with the pools and the worker of the settings
		waitFor("the miner's log", 20, () -> logs(view).contains("cgminer 3.12.0 started: -o stratum+tcp://"));
		assertTrue(logs(view), logs(view).contains("Pool 0 user: " + SettingsJobs.WORKER));

		String time = text(view.lblMiningTimeDurationValue);
		assertTrue(time, time.matches("[0-9]+ sec"));
		// The shown duration must move on within the wait.
		waitFor("the mining time to count", 5, () -> !text(view.lblMiningTimeDurationValue).equals(time));

		// chart page 2: a series per device and one for the average, then points every 10 s
		assertEquals(3.0, chart(view.hardwareSpeedBrowser, "window.chart.series.length"));
		assertEquals(3.0, chart(view.hardwareTempBrowser, "window.chart.series.length"));
		// Series 2 of the temperature chart is the average.
		waitFor("hardware points", 30, () -> (Double) chart(view.hardwareSpeedBrowser, "window.chart.series[0].data.length") > 1
				&& (Double) chart(view.hardwareTempBrowser, "window.chart.series[2].data.length") > 1);
	}

	@Test
	public void b_earningsFollowTheSpeedTheDifficultyAndThePrice() throws Exception {
		View view = view();
		TreeItem[] rows = { field(view, "dailyRevenue"), field(view, "weeklyRevenue"), field(view, "monthlyRevenue") };
		// The month row is complete once its bitcoin column shows the ฿ sign.
		waitFor("earnings", 30, () -> text(rows[2]).equals("Month") && ui(() -> rows[2].getText(1)).startsWith("\u0e3f"));

		double price = RateService.MTGOX.parseJSON(new JSONObject(HttpUtil.readJsonFromUrl(RateService.MTGOX.getTickerUrl())))
				.getLast();
		double difficulty = Helper.getFirstDoubleFromString(HttpUtil.readJsonFromUrl(Constants.DIFFICULTY_URL));
		List<String> figures = new ArrayList<>();
		for (TreeItem row : rows) {
			// substring(1) drops the leading currency sign.
			double btc = Double.parseDouble(ui(() -> row.getText(1)).substring(1));
			double usd = Double.parseDouble(ui(() -> row.getText(2)).substring(1));
			// Dollars are bitcoins times the price, rounded to cents: 0.01234 BTC at 100.0 gives
			// $1.23.
			assertEquals("$" + usd, Math.round(btc * price * 100) / 100.0, usd, 1e-9);
			figures.add(String.valueOf(btc));
		}
		// the figures the calculator gives for one of the speeds shown, per day, week and month
		List<String> expected = new ArrayList<>();
		for (String speed : speedsShown) {
			if (!speed.equals("N/A")) {
				// GHS as shown, times 1000, is the MH/s the calculator takes: 1.5 GHS gives 1500.
				double megaHashes = Helper.getFirstDoubleFromString(speed) * 1000;
				// Each entry is the speed text and then the day, week and month figures; the
				// list's text ends the entry, so endsWith matches the figures exactly.
				expected.add(speed + " " + Arrays.asList(String.valueOf(EarningProfitabilityCalculator.EarnBTC(megaHashes, difficulty, 1)),
						String.valueOf(EarningProfitabilityCalculator.EarnBTC(megaHashes, difficulty, 7)),
						String.valueOf(EarningProfitabilityCalculator.EarnBTC(megaHashes, difficulty, 30))));
			}
		}
		// Sampling stops before the assertion, whatever its outcome.
		sampling = false;
		assertTrue(figures + " in " + expected, expected.stream().anyMatch(e -> e.endsWith(" " + figures)));
	}

	@Test
	public void c_blinkDeviceAsksTheMinerToIdentifyIt() {
		View view = view();
		Tree tree = field(view, "processorsTree");
		TreeItem processors = field(view, "activeProcessorsTreeRoot");
		String id = ui(() -> {
			// Row 1 is the second device; MenuDetect stands in for a right click on the selected
			// row.
			TreeItem row = processors.getItem(1);
			tree.setSelection(row);
			tree.notifyListeners(SWT.MenuDetect, new Event());
			return (String) row.getData("id");
		});
		Menu menu = ((MenuManager) field(view, "menuMgr")).getMenu();
		waitFor("the context menu", 10, () -> ui(() -> menu.getItemCount() > 0));
		assertEquals("Blink device BFL " + id, ui(() -> menu.getItem(0).getText()));
		ui(() -> {
			menu.setVisible(false);
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		waitFor("the identify in the log", 20, () -> logs(view).contains("PGA " + id + ": BFL " + id + " identify"));
	}

	@Test
	public void d_logsTabShowsTheLast40LinesOfTheMinersLog() throws Exception {
		View view = view();
		File log = null;
		for (File file : tempFolder().listFiles()) {
			// The newest mininglog file is the log of the running miner.
			if (file.getName().startsWith("mininglog") && (log == null || file.lastModified() > log.lastModified())) {
				log = file;
			}
		}
		// Appended, as the miner would write.
		try (FileWriter out = new FileWriter(log, true)) {
			for (int i = 1; i <= 50; i++) {
				out.write("line " + i + " of 50\n");
			}
		}
		waitFor("the last line", 20, () -> logs(view).contains("line 50 of 50"));
		// \R splits on any line break.
		String[] lines = logs(view).split("\\R");
		assertEquals(40, lines.length);
		assertFalse(logs(view).contains("line 10 of 50"));
	}

	@Test
	public void e_addedDeviceRestartsTheMiner() throws Exception {
		View view = view();
		// Adds a third device while mining.
		Files.write(new File(System.getProperty("ftdi.devices")).toPath(), (TWO_DEVICES + "BFL 2 55.0\n").getBytes());
		waitForText(view.lblNumberOfDevices, "3", 20);
		TreeItem processors = field(view, "activeProcessorsTreeRoot");
		waitForText(processors, "Active Processors: 3", 40);
		assertTrue(rows(processors), rows(processors).contains("BFL 2|Speed: GHS|Temp: 55.0 \u00b0C"));
		// After the restart the status returns to Mining.
		waitForText(view.lblMiningStatus, "Mining", 5);
	}

	@Test
	public void f_stopMiningAsksTheMinerToQuit() {
		View view = view();
		click(view.btnPoolMiningOnOff);
		assertEquals("START MINING", text(view.btnPoolMiningOnOff));
		assertEquals("Mining Stopped", text(view.lblMiningStatus));
		assertEquals("N/A", text(view.lblHardwareSpeedValue));
		TreeItem processors = field(view, "activeProcessorsTreeRoot");
		assertEquals("Active Processors: 0", text(processors));
		assertEquals(0, (int) ui(() -> processors.getItemCount()));
		// The labels above change at once; the miner's end is polled.
		waitFor("the miner to end", 10, MiningJobs::minerGone);
	}

	@Test
	public void g_withoutDevicesAllDevicesAreDisabled() throws Exception {
		View view = view();
		// An empty devices file means no devices.
		Files.write(new File(System.getProperty("ftdi.devices")).toPath(), new byte[0]);
		waitForText(view.lblNumberOfDevices, "0", 20);
		waitForText(view.lblMiningStatus, "No Devices", 5);
		click(view.btnPoolMiningOnOff);
		waitFor("all devices disabled", 30, () -> logs(view).contains("All devices disabled, cannot mine"), () -> logs(view));
		waitForText(view.lblMiningStatus, "Mining Stopped", 5);
		assertEquals("START MINING", text(view.btnPoolMiningOnOff));
	}

	@Test
	public void h_removedDevicesStopMining() throws Exception {
		View view = view();
		File devices = new File(System.getProperty("ftdi.devices"));
		Files.write(devices.toPath(), TWO_DEVICES.getBytes());
		waitForText(view.lblNumberOfDevices, "2", 20);
		click(view.btnPoolMiningOnOff);
		waitForText(field(view, "activeProcessorsTreeRoot"), "Active Processors: 2", 40);

		// Emptying the file while mining ends the miner.
		Files.write(devices.toPath(), new byte[0]);
		waitForText(view.lblNumberOfDevices, "0", 20);
		waitFor("the miner to end", 10, MiningJobs::minerGone);
		waitForText(view.lblMiningStatus, "No Devices", 20);
		assertNotEquals("Active Processors: 2", text(field(view, "activeProcessorsTreeRoot")));
	}

	static String logs(View view) {
		return text((StyledText) field(view, "mLogs"));
	}

	/** The processor rows, sorted, with the speed's figure left out. */
	static String rows(TreeItem processors) {
		List<String> rows = ui(() -> {
			List<String> texts = new ArrayList<>();
			for (TreeItem row : processors.getItems()) {
				// "Speed: 12.3 GHS" becomes "Speed: GHS"; the temperature column is kept whole.
				texts.add(row.getText(0) + "|" + row.getText(1).replaceAll("[0-9.]+ ", "") + "|" + row.getText(2));
			}
			return texts;
		});
		// Sorted, so the tree's order does not matter.
		Collections.sort(rows);
		return rows.toString();
	}

	static boolean minerGone() {
		try {
			// A refused connection means nothing listens; other I/O errors count as the miner
			// still ending.
			new API("devs");
			return false;
		} catch (ConnectException e) {
			return true;
		} catch (IOException e) {
			// ending
			return false;
		}
	}
}
