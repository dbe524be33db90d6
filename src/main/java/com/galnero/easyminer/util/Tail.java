package com.galnero.easyminer.util;

import com.galnero.easyminer.View;
import com.galnero.easyminer.listener.LogFileTailerListener;

import java.io.File;

public class Tail implements LogFileTailerListener {

	private LogFileTailer tailer;
	/**
	 * View this tailer belongs to
	 */
	private View view;
	
	public Tail(View view, File file) {
		/*
		 * Create a new Tailer
		 */
		tailer = new LogFileTailer( file, 5000, true );
		tailer.addLogFileTailerListener(this);
		// The listener is registered before start so no line read by the tailer is missed.
		tailer.start();
		this.view = view;
	}

	@Override
	public void newLogFileLine(String line) {
		// New lines are ignored
	}
}
