/*
 * Lists five time spans, from one day to six months.
 */
package com.galnero.easyminer.util;

public enum Intervals {
	ONE_DAY,
	ONE_WEEK,
	ONE_MONTH,
	TWO_MONTHS,
	SIX_MONTHS
}
