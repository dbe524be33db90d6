/*
 * Checks the country-to-continent lookup for every country code the JDK's Locale lists and for
 * codes that are no country.
 */
package com.galnero.easyminer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class LocationUtilsTest {

	@Test
	public void everyIsoCountryHasItsContinent() {
		List<String> continents = Arrays.asList("AF", "AN", "AS", "EU", "NA", "OC", "SA");
		for (String country : Locale.getISOCountries()) {
			// Each code must map to one of the seven continent codes; the list comes from the
			// running JDK, so its countries can vary with the JDK.
			assertTrue(country, continents.contains(LocationUtils.getContinentCode(country)));
		}
		assertEquals("EU", LocationUtils.getContinentCode("DE"));
		assertEquals("AS", LocationUtils.getContinentCode("JP"));
		// Lower-case codes are accepted.
		assertEquals("OC", LocationUtils.getContinentCode("au"));
		assertEquals("NA", LocationUtils.getContinentCode("US"));
		assertEquals("SA", LocationUtils.getContinentCode("BR"));
		assertEquals("AF", LocationUtils.getContinentCode("ZA"));
		assertEquals("AN", LocationUtils.getContinentCode("AQ"));
	}

	@Test
	public void unknownCountryHasNoContinent() {
		// An unknown or empty code gives the empty string, not null or an exception.
		assertEquals("", LocationUtils.getContinentCode("XX"));
		assertEquals("", LocationUtils.getContinentCode(""));
	}
}
