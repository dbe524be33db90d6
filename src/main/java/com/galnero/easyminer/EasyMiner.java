package com.galnero.easyminer;

import com.galnero.easyminer.util.API;
import com.galnero.easyminer.util.TaskUtils;

import java.io.File;
import java.net.ConnectException;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class activates the application.
 */
public class EasyMiner implements IApplication {
	/**
	 * Start the frame main.
	 */
	public Object start(IApplicationContext context) {
		// The workbench owns this display; it is disposed in the finally block below only if the
		// close event has not already done so.
		Display display = PlatformUI.createDisplay();
		try {
			// Blocks until the workbench exits, so the cleanup in finally runs once the UI has
			// shut down.
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			// the frame 'close' event will dispose the
			// display resources, check if the display
			// is disposed before attempting to dispose
			if (!display.isDisposed()) {
				display.dispose();
			}

			// Cleanup runs on every exit path, and its failures are caught so they never replace
			// the exit code being returned.
			try {
				File tmpDir = new File(System.getProperty("java.io.tmpdir"));
				// listFiles() returns null if the temp directory cannot be read; the resulting
				// exception lands in the generic catch below.
				for (File f : tmpDir.listFiles()) {
					// Only files with these prefixes are deleted; any other temp files are left
					// alone.
					if (f.getName().startsWith("ftd2xx")
							|| f.getName().startsWith("startMiner")
							|| f.getName().startsWith("invis")
							|| f.getName().startsWith("jna")
							|| f.getName().startsWith("mininglog")) {
						f.delete();
					}
				}

				API api = new API("quit");
				System.out.println(api.getResult());
				// A reply without "BYE" means the miner did not accept the quit command, so its
				// process is killed instead.
				if (!api.getResult().contains("BYE"))
					TaskUtils.executeKillingMinerRoutine();
			} catch (ConnectException e) {
				// the connection will not be available if miner is not started
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stop frame main and dispose os resources
	 */
	public void stop() {
		// Nothing needs shutting down if the workbench never started or has already closed.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		System.out.println("Miner not started or was already stopped!");
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// Runs synchronously on the UI thread, because the workbench and its display may only be
		// touched there.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				try {
				
					API api = new API("quit");
					System.out.println(api.getResult());
					if (!api.getResult().contains("BYE"))
						TaskUtils.executeKillingMinerRoutine();
				} catch (ConnectException e) {
					// the connection will not be available if miner is not started
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Closing is skipped when the display is already gone, since the workbench cannot
				// be closed after that.
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
