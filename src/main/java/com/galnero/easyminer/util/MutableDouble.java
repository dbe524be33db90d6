package com.galnero.easyminer.util;

/**
 * The value is a plain field with no synchronization.
 */
public class MutableDouble {

	private double value;

	public MutableDouble(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
