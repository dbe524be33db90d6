package com.galnero.easyminer;

import static com.galnero.easyminer.Program.chart;
import static com.galnero.easyminer.Program.click;
import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.recordChart;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static com.galnero.easyminer.Program.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

/**
 * The price and network hash-rate charts: each span hands its chart page the points of the web
 * stand-in's history for that span (sample data: prices for 200 days, hash rates for 420 days).
 */
public class ChartJobs {

	/**
	 * Chart x values are Date.UTC milliseconds; this is one day of them.
	 */
	private static final double DAY = 86_400_000;

	@Test
	public void generatedPriceChartPageHoldsTheLastDay() throws Exception {
		View view = view();
		String page = new String(Files.readAllBytes(new File(new URI(ui(() -> view.bitcoinPriceBrowser.getUrl()))).toPath()),
				"UTF-8");
		// one-minute rows of the last 24 hours: the second row and every 15th line
		assertEquals(97, page.split("\\[Date\\.UTC\\(", -1).length - 1);
	}

	@Test
	public void priceSpansHandTheirPointsToTheChart() {
		View view = view();
		// Arguments: fewest days, most days, fewest points; a week may span up to 8 days.
		assertSpan(view.bitcoinPriceBrowser, view.pb_1w, 7, 8, 150);
		assertSpan(view.bitcoinPriceBrowser, view.pb_1m, 30, 30, 31);
		assertSpan(view.bitcoinPriceBrowser, view.pb_6m, 180, 180, 181);
		assertSpan(view.bitcoinPriceBrowser, view.pb_1d, 1, 1, 97);
	}

	@Test
	public void hashRateSpansHandTheirPointsToTheChart() {
		View view = view();
		Browser browser = view.networkHashRateBrowser;
		assertSpan(browser, field(view, "nh_2m"), 60, 60, 61);
		assertSpan(browser, field(view, "nh_6m"), 180, 180, 181);
		// a year asks for 365 days of the longer sample history
		assertSpan(browser, field(view, "nh_1y"), 365, 365, 366);
		assertSpan(browser, field(view, "nh_1m"), 30, 30, 31);
		// hash rates in TH/s: the sample history ends near 22,300,000 GH/s
		double last = (Double) chart(browser, "window.chart.series[0].data[window.chart.series[0].data.length - 1][1]");
		// 22,300,000 GH/s is 22,300 TH/s, inside these bounds.
		assertTrue(String.valueOf(last), last > 15_000 && last < 30_000);
	}

	/** Clicks the span label and checks the points the page received: their days and count. */
	private static void assertSpan(Browser browser, Label span, int minDays, int maxDays, int minPoints) {
		recordChart(browser, true);
		click(span);
		waitFor("points for " + Program.text(span).trim(), 30,
				() -> ((Double) chart(browser, "window.chart.series[0].data.length")) > 0);
		int points = ((Double) chart(browser, "window.chart.series[0].data.length")).intValue();
		double first = (Double) chart(browser, "window.chart.series[0].data[0][0]");
		double last = (Double) chart(browser, "window.chart.series[0].data[" + (points - 1) + "][0]");
		double days = (last - first) / DAY;
		String what = Program.text(span).trim() + ": " + points + " points over " + days + " days";
		// 0.05 day is 72 minutes of slack: for a week the span must lie between 6.95 and 8.05
		// days.
		assertTrue(what, points >= minPoints && days > minDays - 0.05 && days < maxDays + 0.05);
		// the y axis spans the points
		double min = (Double) chart(browser, "Math.min.apply(null, window.chart.series[0].data.map(function(p) { return p[1]; }))");
		double max = (Double) chart(browser, "Math.max.apply(null, window.chart.series[0].data.map(function(p) { return p[1]; }))");
		// The stored extremes must equal the points' own minimum and maximum.
		assertEquals(what, min, (Double) chart(browser, "window.extremes[0]"), 1e-9);
		assertEquals(what, max, (Double) chart(browser, "window.extremes[1]"), 1e-9);
	}
}
