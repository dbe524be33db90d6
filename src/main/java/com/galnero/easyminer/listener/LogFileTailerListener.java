/*
 * Callback contract with one method that receives a single line of log text.
 */
package com.galnero.easyminer.listener;

public interface LogFileTailerListener {
	public abstract void newLogFileLine(String line);
}
