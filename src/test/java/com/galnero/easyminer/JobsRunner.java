package com.galnero.easyminer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the test classes named by -Deasyminer.jobs inside the program, while it runs as started by
 * start.sh, writes the outcome to -Deasyminer.report and then closes the workbench. The test
 * fragment registers it as a model processor, so it starts before the view is created.
 */
public class JobsRunner {

	/** The program's display: the processor runs on its thread. */
	static Display display;

	@Execute
	public void start() {
		final String jobs = System.getProperty("easyminer.jobs");
		// Without the property the program runs as usual.
		if (jobs == null) {
			return;
		}
		display = Display.getCurrent();
		// Tests run off the UI thread, so the program keeps handling the events they wait for.
		Thread runner = new Thread(() -> {
			StringBuilder report = new StringBuilder();
			try {
				List<Class<?>> classes = new ArrayList<>();
				// Fully qualified names, comma-separated, without spaces.
				for (String name : jobs.split(",")) {
					classes.add(Class.forName(name));
				}
				Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
				report.append(result.wasSuccessful() ? "OK " : "FAILED ").append(result.getRunCount()).append('\n');
				for (Failure failure : result.getFailures()) {
					report.append(failure.getTestHeader()).append('\n').append(failure.getTrace()).append('\n');
				}
			} catch (Throwable e) {
				report.append("FAILED ").append(e).append('\n');
			}
			try (PrintWriter out = new PrintWriter(System.getProperty("easyminer.report"), "UTF-8")) {
				out.print(report);
			} catch (Exception e) {
				e.printStackTrace();
			}
			display.asyncExec(() -> PlatformUI.getWorkbench().close());
		}, "EasyMiner jobs");
		// Daemon, so a test left hanging does not keep the JVM alive once the workbench closes.
		runner.setDaemon(true);
		runner.start();
	}
}
