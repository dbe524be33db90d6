package com.galnero.easyminer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the running program from a test thread inside it: finds its view and acts on its widgets
 * on the UI thread, as a user's clicks and keys would.
 */
class Program {

	/**
	 * Set by JobsRunner; every UI call below goes through this display.
	 */
	static Display display() {
		return JobsRunner.display;
	}

	/**
	 * Polls for up to 90 s, since the workbench and its view come up after start. It never returns
	 * null: on timeout the wait fails.
	 */
	static View view() {
		Display display = display();
		AtomicReference<View> view = new AtomicReference<>();
		waitFor("the view", 90, () -> {
			display.syncExec(() -> {
				// getWorkbench fails before the workbench exists, so this check lets the poll go
				// on instead of ending it.
				IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
				IViewPart part = window == null || window.getActivePage() == null ? null
						: window.getActivePage().findView(View.ID);
				view.set((View) part);
			});
			return view.get() != null;
		});
		return view.get();
	}

	/** The value computed on the UI thread. */
	static <T> T ui(Callable<T> value) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		display().syncExec(() -> {
			try {
				result.set(value.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return result.get();
	}

	/** A field of the view that its class keeps private. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(name, e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(name, e);
		}
	}

	/** Selects the widget as a click does: a radio button or a check box changes state first. */
	static void click(Widget widget) {
		ui(() -> {
			// Setting a radio button programmatically does not clear the others in its group, so
			// every radio sibling is set here as a click would.
			if (widget instanceof Button && (widget.getStyle() & SWT.RADIO) != 0) {
				for (Control sibling : ((Button) widget).getParent().getChildren()) {
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
						((Button) sibling).setSelection(sibling == widget);
					}
				}
			} else if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0) {
				((Button) widget).setSelection(!((Button) widget).getSelection());
			}
			// Buttons get Selection. Other widgets, such as the chart-page labels, get MouseDown.
			widget.notifyListeners(widget instanceof Button ? SWT.Selection : SWT.MouseDown, new Event());
			return null;
		});
	}

	/**
	 * Waits for the dialog with that title, checks its message and presses the button, as a user
	 * answers the program's question.
	 */
	static void answer(String title, String message, String button) {
		// Returns false until the dialog is visible. A dialog found with the wrong message fails
		// at once rather than being retried.
		waitFor("the dialog " + title, 90, () -> ui(() -> {
			for (Shell shell : display().getShells()) {
				// Only visible shells with exactly this title count; the main window is skipped.
				if (shell.isVisible() && title.equals(shell.getText())) {
					String texts = texts(shell);
					assertTrue(texts, texts.contains(message));
					for (Control control : all(shell)) {
						if (control instanceof Button && button.equals(((Button) control).getText())) {
							control.notifyListeners(SWT.Selection, new Event());
							return true;
						}
					}
				}
			}
			return false;
		}));
	}

	private static String texts(Composite parent) {
		StringBuilder texts = new StringBuilder();
		for (Control control : all(parent)) {
			if (control instanceof Label) {
				texts.append(((Label) control).getText()).append('\n');
			}
		}
		return texts.toString();
	}

	/**
	 * Depth first, each control before its children.
	 */
	private static List<Control> all(Composite parent) {
		List<Control> controls = new ArrayList<>();
		for (Control control : parent.getChildren()) {
			controls.add(control);
			if (control instanceof Composite) {
				controls.addAll(all((Composite) control));
			}
		}
		return controls;
	}

	static String text(Object widget) {
		// Reflection, because Label, Text, Button and Combo share no getText interface.
		return ui(() -> (String) widget.getClass().getMethod("getText").invoke(widget));
	}

	static void waitFor(String what, int seconds, Callable<Boolean> condition) {
		waitFor(what, seconds, condition, () -> "");
	}

	/** Waits for the condition; the failure shows what the state was. */
	static void waitFor(String what, int seconds, Callable<Boolean> condition, Callable<String> state) {
		// The condition is checked before any sleep, so one already true returns at once. Polls
		// every 250 ms: 90 s gives about 360 checks. An exception from the condition ends the wait
		// at once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("waited " + seconds + " s for " + what + " " + state.call());
				}
				Thread.sleep(250);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/**
	 * The pattern is a regex over the whole text. The message shows the text as it was when the
	 * wait began.
	 */
	static void waitForText(Object widget, String pattern, int seconds) {
		waitFor(pattern + " (now \"" + text(widget) + "\")", seconds, () -> text(widget).matches(pattern));
	}

	/**
	 * Puts a recording chart in the page in place of the charting script, which cannot load here:
	 * its series keep the points the program hands the page.
	 */
	static void recordChart(Browser browser, boolean withFirstSeries) {
		// With withFirstSeries the page starts with one empty series. setExtremes only records its
		// bounds in window.extremes.
		ui(() -> browser.evaluate("function recorder(data) { return { data: data || [],"
				+ " setData: function(d) { this.data = d; }, addPoint: function(p) { this.data.push(p); } }; }"
				+ "window.chart = { series: [], yAxis: [{ setExtremes: function(min, max) { window.extremes = [min, max]; } }],"
				+ " addSeries: function(s) { this.series.push(recorder(s.data)); } };"
				+ (withFirstSeries ? "window.chart.series.push(recorder([]));" : "") + "return true;"));
	}

	static Object chart(Browser browser, String expression) {
		// The expression is JavaScript; evaluate hands numbers back as Double.
		return ui(() -> browser.evaluate("return " + expression + ";"));
	}

	static File tempFolder() {
		// The shared system temp folder, not one per home.
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
