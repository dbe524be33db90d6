/*
 * Checks that the log tailer hands each completed line to its listener in order, starting at the
 * file's beginning or end, and reads a truncated file again from its start. Timing relies on
 * sleeps and polling, since the tailer runs on its own thread.
 */
package com.galnero.easyminer.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LogFileTailerTest {

	/**
	 * Filled on the tailer's thread and read on the test thread, hence a copy-on-write list.
	 */
	private final List<String> lines = new CopyOnWriteArrayList<>();

	private LogFileTailer tail(File file, boolean startAtBeginning) throws Exception {
		LogFileTailer tailer = new LogFileTailer(file, 20, startAtBeginning);
		tailer.addLogFileTailerListener(lines::add);
		tailer.start();
		// Gives the tailer time to take its starting position before the test writes more.
		Thread.sleep(200);
		return tailer;
	}

	private static void append(File file, String text) throws Exception {
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(text);
		}
	}

	private void waitForLines(int count) throws Exception {
		for (int i = 0; i < 100 && lines.size() < count; i++) {
			// Polls up to 100 × 20 ms, two seconds, for the lines to arrive.
			Thread.sleep(20);
		}
		// The extra wait lets any surplus line arrive, so the exact comparison that follows would
		// catch it.
		Thread.sleep(100);
	}

	@Test
	public void handsOnWholeNewLinesInOrder() throws Exception {
		File log = File.createTempFile("tailer", ".log");
		append(log, "old\n");
		LogFileTailer tailer = tail(log, true);
		append(log, "first\nsecond\nthi");
		waitForLines(3);
		// "thi" has no newline yet, so it is held back until "rd" and a newline complete it.
		assertEquals("[old, first, second]", lines.toString());
		append(log, "rd\n");
		waitForLines(4);
		assertEquals("[old, first, second, third]", lines.toString());
		tailer.interrupt();
	}

	@Test
	public void startsAtTheEndAndReadsAShrunkFileFromItsStart() throws Exception {
		File log = File.createTempFile("tailer", ".log");
		append(log, "before the start\nmore before\n");
		LogFileTailer tailer = tail(log, false);
		append(log, "new\n");
		waitForLines(1);
		assertEquals("[new]", lines.toString());
		// A writer opened without append truncates the file to zero length.
		new FileWriter(log).close();
		append(log, "again\n");
		waitForLines(2);
		assertEquals("[new, again]", lines.toString());
		tailer.interrupt();
	}
}
