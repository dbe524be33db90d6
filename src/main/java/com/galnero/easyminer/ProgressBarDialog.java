package com.galnero.easyminer;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog with a progress bar of executeTime steps. open() runs process(step) for the steps
 * 0 to executeTime - 1 on a worker thread, shows the text each step returns, runs cleanUp() once the
 * steps end (all done, cancelled or failed) and then closes.
 */
public abstract class ProgressBarDialog extends Dialog {

	protected Object result;

	private int executeTime = 1;
	private boolean mayCancel = true;
	private String processMessage = "";
	private String shellTitle = "";
	/**
	 * Written on the UI thread and read by the worker; volatile makes a cancel visible before the
	 * next step.
	 */
	private volatile boolean cancelled;

	public ProgressBarDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}

	public void setExecuteTime(int executeTime) {
		this.executeTime = executeTime;
	}

	public void setMayCancel(boolean mayCancel) {
		this.mayCancel = mayCancel;
	}

	public void setProcessMessage(String processMessage) {
		this.processMessage = processMessage;
	}

	public void setShellTitle(String shellTitle) {
		this.shellTitle = shellTitle;
	}

	/**
	 * Runs on the worker thread, so it must not touch widgets; an IOException ends the remaining
	 * steps.
	 */
	protected abstract String process(int step) throws IOException;

	/**
	 * Runs on the worker thread before the dialog is disposed, also after a cancel or a failure.
	 */
	protected void cleanUp() {
	}

	public Object open() {
		final Shell shell = new Shell(getParent(), getStyle());
		shell.setText(shellTitle);
		shell.setLayout(new GridLayout(1, false));
		final Label message = new Label(shell, SWT.NONE);
		message.setText(processMessage);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final ProgressBar progressBar = new ProgressBar(shell, SWT.SMOOTH);
		// Steps 0 to executeTime - 1 each report step + 1, so the bar is full after the last step.
		progressBar.setMaximum(executeTime);
		progressBar.setLayoutData(new GridData(320, SWT.DEFAULT));
		if (mayCancel) {
			Button cancel = new Button(shell, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			cancel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					cancelled = true;
				}
			});
		}
		// Closing the window stops the steps the same way, when stopping is allowed.
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// When cancelling is not allowed, the close is refused and the steps go on.
				cancelled = mayCancel;
				event.doit = mayCancel;
			}
		});
		shell.pack();
		shell.open();

		final Display display = shell.getDisplay();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A cancel is seen only between steps; a step under way runs to its end.
					for (int step = 0; step < executeTime && !cancelled; step++) {
						final String text = process(step);
						final int done = step + 1;
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								// The dialog may already be disposed when this runs.
								if (!shell.isDisposed()) {
									message.setText(text);
									progressBar.setSelection(done);
								}
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					cleanUp();
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!shell.isDisposed()) {
								shell.dispose();
							}
						}
					});
				}
			}
		}, shellTitle).start();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
}
