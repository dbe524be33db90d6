package com.galnero.easyminer.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A float that threads can share, held as its bits in an AtomicInteger.
 */
public class AtomicFloat {

	private final AtomicInteger bits;

	public AtomicFloat(float value) {
		// Each get and set is one atomic int access, so no lock is needed.
		bits = new AtomicInteger(Float.floatToIntBits(value));
	}

	public float get() {
		return Float.intBitsToFloat(bits.get());
	}

	public void set(float value) {
		bits.set(Float.floatToIntBits(value));
	}
}
