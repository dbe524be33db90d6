package com.galnero.easyminer.util;

/**
 * The ticker's figures that the program uses: the last trade price in USD.
 */
public class MtGoxTickerData {

	/**
	 * Fixed at construction; a new ticker read makes a new object.
	 */
	private final double last;

	public MtGoxTickerData(double last) {
		this.last = last;
	}

	public double getLast() {
		return last;
	}
}
