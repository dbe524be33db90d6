/*
 * Checks the earnings task, the location task and HttpUtil's fetches against a web fixture that
 * the whole class shares, whose answers map each test fills with the body for each address. Before
 * each test the map is reset to the ticker and the first difficulty service, and tests then remove
 * or replace entries to make a service fail. Each earnings result is turned into the list text of
 * its six figures and compared with the same figures computed directly by
 * EarningProfitabilityCalculator, so what is checked is the speed, price and difficulty the task
 * passes in.
 */
package com.galnero.easyminer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnero.easyminer.util.EarningProfitabilityCalculator;
import com.galnero.easyminer.util.HttpUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The location and earnings tasks fetch through the program's HttpUtil from a local web fixture. */
public class WebTasksTest {

	private static final String TICKER = "https://data.mtgox.com/api/2/BTCUSD/money/ticker";
	private static final String DIFFICULTY = "http://blockchain.info/q/getdifficulty";
	@ClassRule
	public static final WebFixture web = new WebFixture();

	@Before
	public void ticker() {
		// The fixture outlives each test, so entries a test removed or replaced must be put back
		// here.
		web.answers.clear();
		web.answers.put(TICKER, "{\"result\":\"success\",\"data\":{\"last\":{\"value\":\"812.50000\",\"currency\":\"USD\"}}}");
		web.answers.put(DIFFICULTY, "2000\n");
	}

	private static String figures(EarningsBean earnings) {
		// The getters' values, bitcoins then dollars, each for day, week and month, joined by
		// List.toString as "[a, b, c, d, e, f]".
		return Arrays.asList(earnings.getmBitcoinsPerDay(), earnings.getmBitcoinsPerWeek(), earnings.getmBitcoinsPerMonth(),
				earnings.getmUSDPerDay(), earnings.getmUSDPerWeek(), earnings.getmUSDPerMonth()).toString();
	}

	/**
	 * Builds that same text from the calculator with the price 812.5 that the ticker's "812.50000"
	 * gives; each bitcoin figure gets a prefix character and each dollar figure a $.
	 */
	private static String expected(double megaHashes, double difficulty) {
		StringBuilder figures = new StringBuilder("[");
		for (int days : new int[] { 1, 7, 30 }) {
			figures.append("\u0e3f").append(EarningProfitabilityCalculator.EarnBTC(megaHashes, difficulty, days)).append(", ");
		}
		for (int days : new int[] { 1, 7, 30 }) {
			figures.append("$").append(EarningProfitabilityCalculator.EarnUSD(megaHashes, difficulty, 812.5, days))
					.append(days == 30 ? "]" : ", ");
		}
		return figures.toString();
	}

	@Test
	public void earningsForTheSpeedInEachUnit() throws Exception {
		// The speed text is turned into MH/s before the calculation: 1.5 GHS gives 1500, 700 MHS
		// gives 700 and 500 KHS gives 0.5.
		assertEquals(expected(1500, 2000), figures(new EarningStatisticsTask("1.5 GHS").call()));
		assertEquals(expected(700, 2000), figures(new EarningStatisticsTask("700 MHS").call()));
		assertEquals(expected(0.5, 2000), figures(new EarningStatisticsTask("500 KHS").call()));
	}

	@Test
	public void difficultyFromTheSecondServiceWhenTheFirstFails() throws Exception {
		web.answers.remove(DIFFICULTY);
		web.answers.put("http://blockexplorer.com/q/getdifficulty", "4000");
		assertEquals(expected(1500, 4000), figures(new EarningStatisticsTask("1.5 GHS").call()));
	}

	@Test
	public void noEarningsWithoutSpeedOrDifficulty() throws Exception {
		// No number in the speed, a speed of zero or no difficulty answer gives no result, while a
		// difficulty answer holding no number gives a result whose six figures are each N/A.
		assertNull(new EarningStatisticsTask("N/A").call());
		assertNull(new EarningStatisticsTask(".0 KHS").call());
		web.answers.remove(DIFFICULTY);
		assertNull(new EarningStatisticsTask("1.5 GHS").call());
		web.answers.put(DIFFICULTY, "unknown");
		assertEquals("[N/A, N/A, N/A, N/A, N/A, N/A]", figures(new EarningStatisticsTask("1.5 GHS").call()));
	}

	@Test(expected = JSONException.class)
	public void tickerThatIsNotJson() throws Exception {
		web.answers.put(TICKER, "<html>down for maintenance</html>");
		// A ticker body that is not JSON is not caught, so the JSONException leaves call().
		new EarningStatisticsTask("1.5 GHS").call();
	}

	@Test
	public void countryOfThisMachine() throws Exception {
		web.answers.put("http://ip-api.com/json", "{\"status\":\"success\",\"country\":\"Japan\",\"countryCode\":\"JP\"}");
		assertEquals("JP", new DownloadLocationTask().call());
	}

	@Test(expected = JSONException.class)
	public void locationAnswerThatIsNotJson() throws Exception {
		web.answers.put("http://ip-api.com/json", "Too many requests");
		new DownloadLocationTask().call();
	}

	@Test
	public void missingOrUnreachableAddressGivesNull() throws Exception {
		// The body comes back as served, trailing newline included.
		assertEquals("2000\n", HttpUtil.readJsonFromUrl(DIFFICULTY));
		assertNull(HttpUtil.readJsonFromUrl("http://blockchain.info/q/nothing"));
		assertNull(HttpUtil.getRemoteDataAsStream("http://blockchain.info/q/nothing"));
		try {
			WebFixture.unreachable();
			assertNull(HttpUtil.readJsonFromUrl(DIFFICULTY));
		} finally {
			// Undoes unreachable() in finally, since the rest of the class shares the fixture.
			web.use();
		}
	}
}
