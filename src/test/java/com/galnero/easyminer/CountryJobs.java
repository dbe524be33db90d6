package com.galnero.easyminer;

import static com.galnero.easyminer.Program.click;
import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.setField;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static com.galnero.easyminer.Program.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pool servers follow the continent of the country the web stand-in reports (here DE), once
 * the settings were saved. Mining goes on when the program is closed: ProgramIT checks that the
 * miner ends with it.
 */
public class CountryJobs {

	@Test
	public void minerStartsWithTheServerOfTheCountrysContinentFirst() {
		View view = view();
		// DE puts the European server first.
		assertEquals("DE", field(view, "countryCode"));
		click(view.btnPoolMiningOnOff);
		waitFor("the European server first", 40, () -> MiningJobs.logs(view)
				.contains("Pool 0: stratum+tcp://eu.eclipsemc.com:3333\n"));
		waitFor("mining", 30, () -> Program.text(view.lblMiningStatus).equals("Mining"));
	}

	@Test
	public void serverOrderRules() {
		View view = view();
		// The worker option follows each server, framed by spaces.
		String worker = " -O " + SettingsJobs.WORKER + " ";
		try {
			assertTrue(pools(view, "JP", 2, 0).startsWith(" -o stratum+tcp://pacrim.eclipsemc.com:3333 " + worker));
			// Lower-case codes map like upper-case ones.
			assertTrue(pools(view, "au", 2, 0).startsWith(" -o stratum+tcp://pacrim.eclipsemc.com:3333 "));
			assertTrue(pools(view, "FR", 2, 0).startsWith(" -o stratum+tcp://eu.eclipsemc.com:3333 "));
			// other continents, unknown and missing countries: the three US servers first, in any order
			for (String country : new String[] { "BR", "XX", "", null }) {
				String pools = pools(view, country, 2, 0);
				assertTrue(pools, pools.matches(" -o stratum\\+tcp://us[123]\\.eclipsemc\\.com:3333 .*"));
				// Whatever the US order, the pacrim server comes last.
				assertTrue(pools, pools.endsWith(" -o stratum+tcp://pacrim.eclipsemc.com:3333 " + worker));
			}
			// other payment options add the second pool last
			assertTrue(pools(view, "DE", 3, 1).endsWith(" -o stratum+tcp://stratum.mining.eligius.st:3334 " + worker));
			// the pool worker option with another first pool lists no server
			assertEquals("", pools(view, "DE", 2, 1));
		} finally {
			// Restores DE so later tests see the country the view started with.
			setField(view, "countryCode", "DE");
		}
	}

	/**
	 * Sets the country field and returns the pool options the view generates for the given payment
	 * option and first pool.
	 */
	private static String pools(View view, String country, int paymentOption, int firstPool) {
		setField(view, "countryCode", country);
		return ui(() -> {
			StringBuffer buffer = new StringBuffer();
			view.generatePoolFromSettings(buffer, paymentOption, firstPool, 1);
			return buffer.toString();
		});
	}
}
