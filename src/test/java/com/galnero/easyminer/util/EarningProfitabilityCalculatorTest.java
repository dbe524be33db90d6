/*
 * Checks that earnings grow with days, shrink with difficulty and scale with the dollar price.
 */
package com.galnero.easyminer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EarningProfitabilityCalculatorTest {

	/** MH/s at which difficulty 1 finds one block (25 bitcoins) a day. */
	private static final double BLOCK_A_DAY = Math.pow(2, 32) / 86400 / 1e6;

	@Test
	public void bitcoinsAndDollarsOverTheDays() {
		// 25 a day makes 175 in 7 days and 25 × 30 / 60 = 12.5, while 25 / 2000 = 0.0125 is
		// expected as 0.01, kept to two decimals.
		assertEquals(25.0, EarningProfitabilityCalculator.EarnBTC(BLOCK_A_DAY, 1, 1), 1e-9);
		assertEquals(175.0, EarningProfitabilityCalculator.EarnBTC(BLOCK_A_DAY, 1, 7), 1e-9);
		assertEquals(12.5, EarningProfitabilityCalculator.EarnBTC(BLOCK_A_DAY, 60, 30), 1e-9);
		assertEquals(0.01, EarningProfitabilityCalculator.EarnBTC(BLOCK_A_DAY, 2000, 1), 1e-9);
		// Dollars are bitcoins times price: 25 × 812.5 = 20312.5.
		assertEquals(20312.5, EarningProfitabilityCalculator.EarnUSD(BLOCK_A_DAY, 1, 812.5, 1), 1e-9);
	}
}
