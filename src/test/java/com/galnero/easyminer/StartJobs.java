/*
 * Checks the window as it first appears and the two chart pages shown by clicking the chart
 * labels. Widgets are read on the UI thread through Program, and view() waits up to 90 s for the
 * view. Device counts are waited for, up to 30 s each, because detection may finish after the
 * window shows.
 */
package com.galnero.easyminer;

import static com.galnero.easyminer.Program.click;
import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.text;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static com.galnero.easyminer.Program.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

/** The window at start, device detection and the chart pages, in the running program. */
public class StartJobs {

	@Test
	public void windowShowsLogoTabsChartsAndDetectedDevices() {
		View view = view();
		assertEquals("EasyMiner", ui(() -> view.getSite().getShell().getText()));
		assertNotNull(ui(() -> ((Label) field(view, "galneRoLogo")).getImage()));
		// Names are trimmed and each is followed by a slash, so four tabs give a string ending in
		// "/".
		String tabs = ui(() -> {
			StringBuilder names = new StringBuilder();
			for (CTabItem item : ((CTabFolder) field(view, "tabFolder")).getItems()) {
				names.append(item.getText().trim()).append('/');
			}
			return names.toString();
		});
		assertEquals("Pool Mining/Settings/Logs/Terms/", tabs);
		assertEquals("Bitcoin Price - $", text(view.lblBitcoinPrice));
		assertEquals("START MINING", text(view.btnPoolMiningOnOff));
		// the devices file of this start holds two devices
		waitForText(view.lblNumberOfDevices, "2", 30);
		waitForText(view.lblMiningStatus, "2 devices connected", 30);
	}

	@Test
	public void chartPagesSwitchBetweenMarketAndHardwareCharts() {
		View view = view();
		// This is a label, so Program.click sends MouseDown; the same two title labels then carry
		// the hardware chart titles.
		click(view.lblSecondCharts);
		assertEquals("Hardware Speed - GH/s", text(view.lblBitcoinPrice));
		assertEquals("Hardware Temp - C", text(view.lblNetworkHashingRate));
		assertTrue(ui(() -> view.hardwareSpeedBrowser.getVisible() && view.hardwareTempBrowser.getVisible()));
		// The market page's browser and pb_1d must be hidden on this page.
		assertFalse(ui(() -> view.bitcoinPriceBrowser.getVisible() || view.pb_1d.getVisible()));

		// Clicking the first label returns both titles and browsers to the market charts.
		click(view.lblFirstCharts);
		assertEquals("Bitcoin Price - $", text(view.lblBitcoinPrice));
		assertEquals("Network Hashing Rate - TH/s", text(view.lblNetworkHashingRate));
		assertTrue(ui(() -> view.bitcoinPriceBrowser.getVisible() && view.networkHashRateBrowser.getVisible()));
		assertFalse(ui(() -> view.hardwareSpeedBrowser.getVisible()));
	}
}
