/*
 * Checks the price and network hash-rate chart generators against a web fixture shared by the
 * whole class; answers put by one test stay for the others, so each test puts the addresses it
 * needs. The day and week price series come from CSV text that csv() builds relative to the
 * current time, and the month and hash-rate series from blockchain.info JSON. Results are checked
 * by counting points and by looking for a point's value text, each point ending as "), value],"
 * and a newline.
 */
package com.galnero.easyminer.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnero.easyminer.WebFixture;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;

/** The chart data the price and hash-rate charts fetch, from a local web fixture. */
public class ChartEnginesTest {

	private static final String DAY_CSV = "http://api.bitcoinaverage.com/history/USD/per_minute_24h_sliding_window.csv";
	private static final String MONTH_CSV = "http://api.bitcoinaverage.com/history/USD/per_hour_monthly_sliding_window.csv";
	@ClassRule
	public static final WebFixture web = new WebFixture();

	/** A header, then one row a step back from now: price 100 + row number. */
	private static String csv(int rows, long stepMillis) {
		// Times are written in the JVM's default time zone, with no zone in the text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		StringBuilder csv = new StringBuilder("datetime,average\n");
		long now = System.currentTimeMillis();
		for (int row = 0; row < rows; row++) {
			// Row r is (rows - 1 - r) steps old, so the last row is dated now; with 50 rows a
			// minute apart, row 0 is 49 minutes old at price 100 and row 49 is now at price 149.
			csv.append(format.format(now - (rows - 1 - row) * stepMillis)).append(',').append(100 + row).append('\n');
		}
		return csv.toString();
	}

	private static int points(String data) {
		// Counts the "[Date.UTC(" markers: limit -1 keeps a trailing empty piece, so n markers
		// give n + 1 pieces, e.g. two points split into three.
		return data.split("\\[Date\\.UTC\\(", -1).length - 1;
	}

	@Test
	public void dayKeepsTheSecondLineAndEvery15th() {
		web.answers.put(DAY_CSV, csv(50, 60_000));
		BitcoinPrice price = new BitcoinPrice();
		String data = price.generateData(BitcoinPriceIntervals.ONE_DAY);
		// lines 1, 15, 30 and 45: rows 0, 14, 29 and 44
		assertEquals(4, points(data));
		// Row 49 at 149 is the newest but not on a kept line, so the series ends at 144, and the
		// minimum and maximum come from the kept rows only.
		assertTrue(data, data.endsWith("), 144.0],\n"));
		assertEquals(100.0, price.getMinY(), 0);
		assertEquals(144.0, price.getMaxY(), 0);
		// without an interval the series is the day's
		assertTrue(new BitcoinPrice().generateSeries().contains("), 144.0],\n"));
	}

	@Test
	public void weekKeepsTheRowsOfTheLastSevenDays() {
		// 720 hourly rows span 30 days; rows 0 to 191 hours old make 192 points, and the row 192
		// hours old is left out.
		web.answers.put(MONTH_CSV, csv(30 * 24, 3_600_000));
		String data = new BitcoinPrice().generateData(BitcoinPriceIntervals.ONE_WEEK);
		// whole days count: rows less than eight days old
		assertEquals(8 * 24, points(data));
	}

	@Test
	public void blockchainChartsRoundAndScaleTheValues() {
		web.answers.put("http://blockchain.info/en/charts/market-price?timespan=30days&daysAverageString=1&format=json",
				"{\"values\":[{\"x\":1391472000,\"y\":812.46},{\"x\":1391558400,\"y\":790.04}]}");
		BitcoinPrice price = new BitcoinPrice();
		String data = price.generateData(BitcoinPriceIntervals.ONE_MONTH);
		assertEquals(2, points(data));
		// Values are rounded to one decimal, 812.46 to 812.5 and 790.04 to 790.0, and the extremes
		// are the smallest and largest of these.
		assertTrue(data, data.contains("), 812.5],\n") && data.contains("), 790.0],\n"));
		assertEquals("window.chart.yAxis[0].setExtremes(790.0,812.5);", price.generateChartExtremes());

		// a year asks for 365 days; hash rates come in GH/s and are shown in TH/s
		web.answers.put("http://blockchain.info/en/charts/hash-rate?timespan=365days&daysAverageString=14&format=json",
				"{\"values\":[{\"x\":1391472000,\"y\":22317258.0}]}");
		NetworkHashRate hashRate = new NetworkHashRate(NetworkHashrateIntervals.ONE_YEAR);
		// 22317258.0 GH/s divided by 1000 is 22317.258 TH/s, shown as 22317.3.
		assertTrue(hashRate.generateSeries().contains("), 22317.3],\n"));
		// The full chart text from HighChartBuilder carries the same series.
		assertTrue(new HighChartBuilder<NetworkHashRate>().generateChart(hashRate).contains("), 22317.3],\n"));
		// without an interval the series is the month's
		web.answers.put("http://blockchain.info/en/charts/hash-rate?timespan=30days&daysAverageString=7&format=json",
				"{\"values\":[{\"x\":1391472000,\"y\":21000000.0}]}");
		assertTrue(new NetworkHashRate().generateSeries().contains("), 21000.0],\n"));
	}

	@Test
	public void answerThatIsNotJsonOrMissingGivesAnEmptyChart() {
		web.answers.put("http://blockchain.info/en/charts/hash-rate?timespan=60days&daysAverageString=7&format=json",
				"<html>Maintenance</html>");
		// A sixty-day body that is not JSON gives an empty string, and six months, whose address
		// has no answer in the fixture, gives one as well.
		assertEquals("", new NetworkHashRate().generateData(NetworkHashrateIntervals.TWO_MONTHS));
		assertEquals("", new NetworkHashRate().generateData(NetworkHashrateIntervals.SIX_MONTHS));
	}
}
