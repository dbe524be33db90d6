/*
 * Callback contract with one no-argument method that is invoked on restart.
 */
package com.galnero.easyminer.listener;

public interface OnRestartListener {
	public abstract void onRestart();
}
