/*
 * Time ranges that BitcoinPrice maps to a data source and URL.
 */
package com.galnero.easyminer.generator;

public enum BitcoinPriceIntervals {
	ONE_DAY, ONE_WEEK, ONE_MONTH, SIX_MONTHS
}
