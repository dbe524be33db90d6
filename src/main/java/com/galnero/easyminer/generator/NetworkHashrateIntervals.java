/*
 * Time spans that the hash rate chart can query, from one month to one year.
 */
package com.galnero.easyminer.generator;

public enum NetworkHashrateIntervals {
	ONE_MONTH, TWO_MONTHS, SIX_MONTHS, ONE_YEAR
}
