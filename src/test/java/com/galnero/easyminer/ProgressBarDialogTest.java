/*
 * Tests ProgressBarDialog through a Steps subclass. Its process method logs each step and the
 * thread it ran on, and its cleanUp logs the label text. Each test opens the dialog with four
 * steps and compares the log, with a failing or cancelling step chosen by index. One Display lives
 * for the whole class and backs every dialog's shell.
 */
package com.galnero.easyminer;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The update dialog's base: its steps, their texts, Cancel and failures (needs a display). */
public class ProgressBarDialogTest {

	/**
	 * Shared by each Steps shell; control and cleanUp find widgets through it.
	 */
	private static Display display;

	@BeforeClass
	public static void createDisplay() {
		display = new Display();
	}

	@AfterClass
	public static void disposeDisplay() {
		display.dispose();
	}

	private static class Steps extends ProgressBarDialog {
		/**
		 * Entries come from the step thread and, inside syncExec, from the UI thread, so the list
		 * must take concurrent adds.
		 */
		final List<String> log = new CopyOnWriteArrayList<>();
		/**
		 * -1 matches no step index, since steps count from 0, so by default no step fails or
		 * cancels.
		 */
		int failAt = -1;
		int cancelAt = -1;

		Steps() {
			super(new Shell(display));
			setShellTitle("Steps");
			setProcessMessage("Please wait");
		}

		@Override
		protected String process(int step) throws IOException {
			// The suffix is added only when Display.getCurrent is non-null; the tests expect bare
			// numbers, so each step must run off the UI thread.
			log.add(step + (Display.getCurrent() == null ? "" : " on the UI thread"));
			if (step == failAt) {
				throw new IOException("step failed");
			}
			if (step == cancelAt) {
				// From the step thread the widgets are reached through syncExec; the first Button
				// among the shell's direct children is the one pressed as Cancel.
				display.syncExec(() -> control(Button.class).notifyListeners(SWT.Selection, new Event()));
			}
			// Set only when a step completes; the first test expects open to return 3, the last of
			// steps 0 to 3.
			result = step;
			return "after step " + step;
		}

		@Override
		protected void cleanUp() {
			// Records which step's returned text the label last showed when cleanUp ran.
			display.syncExec(() -> log.add("cleanUp, showing " + ((Label) control(Label.class)).getText()));
		}

		/**
		 * Looks only at direct children of the shell titled Steps and returns the first of that
		 * type, failing if there is none.
		 */
		private Control control(Class<?> type) {
			for (Shell shell : display.getShells()) {
				if ("Steps".equals(shell.getText())) {
					for (Control control : shell.getChildren()) {
						if (type.isInstance(control)) {
							return control;
						}
					}
				}
			}
			throw new AssertionError("no " + type);
		}
	}

	@Test
	public void stepsRunInOrderOffTheUiThreadShowingTheirTextsThenCleanUp() {
		Steps steps = new Steps();
		steps.setExecuteTime(4);
		assertEquals(3, steps.open());
		assertEquals("[0, 1, 2, 3, cleanUp, showing after step 3]", steps.log.toString());
	}

	@Test
	public void cancelStopsTheStepsAndCleansUp() {
		Steps steps = new Steps();
		steps.setExecuteTime(4);
		steps.setMayCancel(true);
		steps.cancelAt = 1;
		steps.open();
		assertEquals("[0, 1, cleanUp, showing after step 1]", steps.log.toString());
	}

	@Test
	public void failedStepEndsTheStepsAndCleansUp() {
		Steps steps = new Steps();
		steps.setExecuteTime(4);
		steps.failAt = 2;
		steps.open();
		// Step 2 is logged before it throws, but it returns no text, so the label still shows step
		// 1's text.
		assertEquals("[0, 1, 2, cleanUp, showing after step 1]", steps.log.toString());
	}
}
