package com.galnero.easyminer.util;

import com.galnero.easyminer.listener.LogFileTailerListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows a log file: every sampleInterval milliseconds the lines appended since the last look are
 * handed to the listeners, one call per line. A file that shrinks is read again from its start.
 */
public class LogFileTailer extends Thread {

	private final File file;
	private final long sampleInterval;
	private final boolean startAtBeginning;
	/**
	 * Copy-on-write lets listeners be added while the thread is handing out lines.
	 */
	private final List<LogFileTailerListener> listeners = new CopyOnWriteArrayList<LogFileTailerListener>();

	public LogFileTailer(File file, long sampleInterval, boolean startAtBeginning) {
		super("LogFileTailer " + file.getName());
		this.file = file;
		this.sampleInterval = sampleInterval;
		this.startAtBeginning = startAtBeginning;
		setDaemon(true);
	}

	public void addLogFileTailerListener(LogFileTailerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void run() {
		long position = startAtBeginning ? 0 : file.length();
		try {
			while (!isInterrupted()) {
				// A missing file reads as length 0, so the tailer waits for it; a truncated one is
				// read from its start.
				if (file.length() < position) {
					position = 0;
				}
				if (file.length() > position) {
					RandomAccessFile reader = new RandomAccessFile(file, "r");
					try {
						reader.seek(position);
						String line;
						// only whole lines are handed on; a line still being written waits
						long lineStart = reader.getFilePointer();
						while ((line = reader.readLine()) != null) {
							// readLine has consumed the line end; the byte before the pointer
							// shows whether it was a newline, so an unfinished last line is read
							// again next pass.
							reader.seek(reader.getFilePointer() - 1);
							if (reader.read() != '\n') {
								break;
							}
							for (LogFileTailerListener listener : listeners) {
								listener.newLogFileLine(line);
							}
							lineStart = reader.getFilePointer();
						}
						position = lineStart;
					} finally {
						reader.close();
					}
				}
				Thread.sleep(sampleInterval);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
