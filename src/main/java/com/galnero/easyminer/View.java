/*
 * Builds and runs an Eclipse workbench view that starts an external miner, watches it and charts
 * what it reports. Pressing start writes a temporary batch file with the miner's arguments and a
 * helper script that runs it without a window, then launches that script with wscript.exe. A log
 * thread tails the miner's stderr file into the static messages deque. A self-rescheduling task
 * asks the miner API for "devs" every 10 seconds and pushes per-processor speed and temperature
 * into the tree, labels and chart browsers. A second scheduler counts FTDevice devices every 10
 * seconds and, when the count changes while mining, hands a restart or quit to a single-thread
 * executor and waits on a counter and monitor pair until the display thread signals it is done.
 * The mining flag, counterRestart, messages and mProcessorBeans are shared between these threads;
 * settings are stored in secure preferences by saveState and read back in createPartControl before
 * the charts are built.
 */
package com.galnero.easyminer;

import com.galnero.easyminer.bean.ProcessorBean;
import com.galnero.easyminer.generator.BitcoinPrice;
import com.galnero.easyminer.generator.BitcoinPriceIntervals;
import com.galnero.easyminer.generator.ChartEngine;
import com.galnero.easyminer.generator.HardwareSpeed;
import com.galnero.easyminer.generator.HardwareTemp;
import com.galnero.easyminer.generator.HighChartBuilder;
import com.galnero.easyminer.generator.NetworkHashRate;
import com.galnero.easyminer.generator.NetworkHashrateIntervals;
import com.galnero.easyminer.tasks.AbstractCheckVersionTask;
import com.galnero.easyminer.tasks.BfgMinerCheckVersionTask;
import com.galnero.easyminer.tasks.CgMinerCheckVersionTask;
import com.galnero.easyminer.util.API;
import com.galnero.easyminer.util.AtomicFloat;
import com.galnero.easyminer.util.Constants;
import com.galnero.easyminer.util.Helper;
import com.galnero.easyminer.util.LocationUtils;
import com.galnero.easyminer.util.MutableDouble;
import com.galnero.easyminer.util.TaskUtils;
import com.ftdi.FTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * SWT widgets may only be touched on the display thread, so every background task below reaches
 * the widgets through Display asyncExec or syncExec and checks isDisposed first, because the view
 * can close while a task is still queued.
 */
public class View extends ViewPart {

	/**
	 * Width hints given to the FormData of separators and composites; SEPARATOR_WIDTH is used for
	 * the lower separators and the tree, WINDOW_WIDTH for the top separator and the full-width
	 * composites.
	 */
	private static final int SEPARATOR_WIDTH = 570;
	private static final int WINDOW_WIDTH = 660;

	/**
	 * Chart titles; the page labels "1" and "2" under the charts swap lblBitcoinPrice and
	 * lblNetworkHashingRate between these texts and the two hardware titles.
	 */
	private static final String BITCOIN_PRICE_$ = "Bitcoin Price - $";
	private static final String NETWORK_HASHING_RATE_TH_S = "Network Hashing Rate - TH/s";
	

	private static final String HARDWARE_SPEED_GH_S = "Hardware Speed - GH/s";
	private static final String HARDWARE_TEMP_C = "Hardware Temp - C";

	private FormToolkit toolkit;

	/* Settings input */
	private Text mManualMiningArguments;
	private Text mPoolWorkerAccountNumber;
	private Text mBitcoinWallet;

	/* Logs */
	private StyledText mLogs;

	/* Pool Mining Input */
	Button btnPoolMiningOnOff;
	Button mManualMiningRadioButton;
	Button mPoolWorkerRadioButton;
	Button mBitcoinRadioButton;
	Button mHoldFundsAtPoolRadioButton;
	Button checkButtonLoadBalancePoolServers;
	Button checkButtonEnableGPUMining;
	Button mBfgminerRadioButton; // Miner kernel preferences
	Button mCgminerRadioButton; // Miner kernel preferences
	Combo firstPoolPriorityCombo;
	Combo secondPoolPriorityCombo;
	Combo thirdPoolPriorityCombo;

	/* Tabs */
	private CTabItem mPoolMiningTab;

	private CTabFolder tabFolder;

	/* Tree elements */

	Label lblHardwareSpeed;
	Text lblHardwareSpeedValue;
	Label lblHardwareTemp;
	Label lblHardwareTempValue;
	Label lblMiningStatus;
	Label lblPoolMiningOption;
	Label lblNumberOfDevices;
	Label lblPutPaymentToValue;

	Label lblMiningTimeDuration;
	Label lblMiningTimeDurationValue;

	Label lblNetworkHashingRate;

	Label lblFirstCharts;
	Label lblSecondCharts;

	/* Charts */
	Label lblBitcoinPrice;
	Browser bitcoinPriceBrowser;
	Label pb_1d;
	Label pb_1w;
	Label pb_1m;
	Label pb_6m;
	/**
	 * Period labels of the price chart in display order; changeColorForLabels takes this list so
	 * it can clear every other label when one is picked.
	 */
	List<Label> bitcoinPriceLabels;
	/** The price chart's refresh for the period chosen last. */
	private volatile Callable<Void> bitcoinPriceChartUpdate;

	Browser networkHashRateBrowser;

	private Label nh_1m;
	private Label nh_2m;
	private Label nh_6m;
	private Label nh_1y;
	List<Label> networkHashRateLabels;
	/** The hash rate chart's refresh for the period chosen last. */
	private volatile Callable<Void> networkHashRateChartUpdate;

	Browser hardwareSpeedBrowser;
	/**
	 * Running bounds of the speed chart. Max starts at Float.MIN_VALUE, the smallest positive
	 * float, and min at the largest float, so the first positive sample replaces both;
	 * refreshActiveProcessorsLabels resets them each time it rebuilds the series.
	 */
	private AtomicFloat minHardwareSpeed = new AtomicFloat(Float.MAX_VALUE);
	private AtomicFloat maxHardwareSpeed = new AtomicFloat(Float.MIN_VALUE);


	Browser hardwareTempBrowser;
	/**
	 * Running bounds of the temperature chart, kept and reset the same way as the speed bounds and
	 * passed with every point sent to the temperature page.
	 */
	private AtomicFloat minHardwareTemp = new AtomicFloat(Float.MAX_VALUE);
	private AtomicFloat maxHardwareTemp = new AtomicFloat(Float.MIN_VALUE);

	private Label separator0;

	private Composite poolMiningComposite;

	private ScrolledComposite poolMiningScrolledComposite;
	private static final String HINT_MANUAL_MINING = "(e.g -o pool:port -u test_worker -p password)";
	private static final String HINT_POOL_WORKER = "(Pool Worker)";
	private static final String HINT_BITCOIN_WALLET = "(Bitcoin Wallet Number)";

	/**
	 * Passed to the miner as its -O argument when the hold-funds-at-pool option is selected (see
	 * getMinerArguments).
	 */
	private static final String DEFAULT_WALLET_NUMBER = "1H1SGY9TQhzWHVd3yyYybWMXnyKyJW8yWj";

	/**
	 * True from the moment startMining has launched the miner until a stop, a quit or the "All
	 * devices disabled" log line; the log thread, the processor poller, the earnings refresh and
	 * the mining timer all check it before doing work.
	 */
	private AtomicBoolean mining = new AtomicBoolean(false);

	private AtomicBoolean isEasyMinerLoadedComplete = new AtomicBoolean(true);

	private AtomicBoolean ftdiDeviceConnected = new AtomicBoolean(false);

	/**
	 * Last device count seen by deviceDetectionRunnable; a difference from the fresh count while
	 * mining triggers a restart or quit, and updateLogs only treats the disabled-devices line as a
	 * stop when this is zero.
	 */
	private AtomicInteger numberOfDevices = new AtomicInteger(0);
	/**
	 * One thread shared by the processor poll, both chart refreshes and the earnings refresh; each
	 * task reschedules itself in a finally block, so a slow task delays the others instead of
	 * overlapping them.
	 */
	private ScheduledExecutorService updateScheduler = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Own thread for device detection, because deviceDetectionRunnable blocks in wait() during a
	 * restart or quit handshake and must not hold up the shared updateScheduler.
	 */
	private ScheduledExecutorService ftdiDeviceDetectionScheduler = Executors
			.newSingleThreadScheduledExecutor();
	// this thread pool is used to restart the miner.
	private ExecutorService restartExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * Runs quitRunnable so the detection thread can block on signalQuit while the quit work is
	 * carried out elsewhere.
	 */
	private ExecutorService quitExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Static, bounded buffer of the most recent miner log lines: the log thread appends, drops the
	 * oldest once the size passes MAX_MESSAGES_IN_DEQUE, and updateLogs renders the whole deque;
	 * resetHardwareInfo empties it.
	 */
	private static final LinkedBlockingDeque<String> messages = new LinkedBlockingDeque<String>();
	private static final int MAX_MESSAGES_IN_DEQUE = 40;
	/**
	 * A run of digits and dots directly followed by C, for a reading such as "45.5C"; the
	 * alternatives cover a leading number, a leading dot and plain digits.
	 */
	public static final String TEMP_REGULAR_EXPRESSION = "(([0-9]+.[0-9]*)|([0-9]*.[0-9]+)|([0-9]+))C";
	protected static final Pattern pattern = Pattern
			.compile(TEMP_REGULAR_EXPRESSION);
	/**
	 * Captures everything from the first word character up to the temperature as group 1, with the
	 * reading itself in the following groups of TEMP_REGULAR_EXPRESSION.
	 */
	protected static final Pattern patternProcessorNameAndTemperature = Pattern
			.compile("(\\w.*)" + TEMP_REGULAR_EXPRESSION);
	/**
	 * Processors currently on screen; position i matches child row i of activeProcessorsTreeRoot
	 * and series i of both hardware charts. Clearing it makes the next
	 * refreshActiveProcessorsLabels rebuild rows and series from scratch.
	 */
	public static final List<ProcessorBean> mProcessorBeans = Collections
			.synchronizedList(new ArrayList<ProcessorBean>());
	/**
	 * Makes the earnings refresh chain start only once per view: the speed label's ModifyListener
	 * starts it on the first real reading and then sets this flag.
	 */
	private AtomicBoolean isEarningCalculatorStarted = new AtomicBoolean(false);

	/**
	 * Chart descriptions used only to write the initial HTML pages of the two hardware browsers;
	 * later points arrive as JavaScript calls from refreshActiveProcessorsLabels.
	 */
	private HardwareSpeed hardwareSpeed = new HardwareSpeed();
	private HardwareTemp hardwareTemp = new HardwareTemp();

	private static final String PAYMENT_HOLD_FUNDS_AT_POOL = "Hold Funds at Pool";
	private static final String PAYMENT_MANUAL = "Manual";
	private static final String PAYMENT_BITCOIN_WALLET = "Bitcoin Wallet";
	private static final String PAYMENT_POOL_WORKER = "Pool Worker";

	/**
	 * Items of all three priority combos; generatePoolFromSettings maps index 0 and 1 to server
	 * URLs and sends any other index, including the last item and -1 for no selection, to its
	 * default case.
	 */
	private static final String[] POOLS = { "ECLIPSE MC", "ELIGIUS", "OTHERS" };
	/**
	 * Monitor on which the detection thread waits for counterRestart to drop back to zero;
	 * syncRestartWithUI decrements and notifies under the same lock.
	 */
	Object signalRestart = new Object();
	Object signalStarted = new Object();

	/**
	 * Nonzero while a restart is pending; the log thread and the processor poll test it for zero
	 * before reading, so they stay off the miner during a restart.
	 */
	AtomicInteger counterRestart = new AtomicInteger(0);
	AtomicInteger counterQuit = new AtomicInteger(0);

	/**
	 * Used only as the lock and wait object of the quit handshake; the pending count itself lives
	 * in counterQuit.
	 */
	AtomicInteger signalQuit = new AtomicInteger(0);

	private Label galneRoLogo;

	private FormData fd_chartsComposite;

	private FormData fd_tabFolder;

	private Composite chartsComposite;

	/**
	 * Wall-clock start of the current mining run in milliseconds, read once per second by the
	 * mining timer to compute the elapsed time.
	 */
	private AtomicLong mLastTimeMinerStarted = new AtomicLong();
	/**
	 * Replaced by a fresh executor on every start, because shutdownNow in stop paths leaves an
	 * executor unable to accept the next schedule.
	 */
	private ScheduledExecutorService miningTimeUpdateScheduler = Executors
			.newSingleThreadScheduledExecutor();
	Future<?> miningTimeUpdateUpdateFutures;
	private Tree processorsTree;
	/**
	 * Top-level tree row whose children are one row per processor, in mProcessorBeans order; the
	 * context menu is offered only for those children.
	 */
	private TreeItem activeProcessorsTreeRoot;

	/**
	 * Earnings rows: column 1 holds the BTC figure and column 2 the USD figure written by
	 * setupEarningStatisticsRefresh; each starts as "N/A".
	 */
	private TreeItem dailyRevenue;

	private TreeItem weeklyRevenue;

	private TreeItem monthlyRevenue;

	/**
	 * Set by loadCountryCode from DownloadLocationTask; null or empty makes
	 * generateEclipseMCMultiPool use its default server order.
	 */
	private String countryCode;

	/**
	 * Counts UI refreshes since the last startUpdatingProcessors; static, so it is shared by every
	 * instance of the view.
	 */
	private static final AtomicInteger numberOfDataPoints = new AtomicInteger();
	/**
	 * Up to this many refreshes each new point is sent with pushData, after it with pointAddition;
	 * at one refresh per 10-second poll, 2160 refreshes come to about six hours.
	 */
	private static final int MAX_DATA_ALLOWED = 2160;

	private MenuManager menuMgr = new MenuManager();
	
	/**
	 * Sends "pgaidentify|" with the id stored on the selected tree row by
	 * refreshActiveProcessorsLabels; the menu listener offers it only when a processor row is
	 * selected, so getSelection()[0] is present here.
	 */
	private Action blinkAction = new Action() {
		public void run() {
			API.execute(new String[] { "pgaidentify|"
					+ processorsTree.getSelection()[0].getData("id") });
		}
	};

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.galnero.easyminer.view";

	/**
	 * The constructor.
	 */
	public View() {

	}

	/**
	 * Called by the workbench when the view closes; the three schedulers are stopped before the
	 * toolkit and the part are disposed, so no queued refresh keeps rescheduling itself
	 * afterwards.
	 */
	public void dispose() {
		// the view's polling and refreshes end with it
		updateScheduler.shutdownNow();
		ftdiDeviceDetectionScheduler.shutdownNow();
		miningTimeUpdateScheduler.shutdownNow();
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Left-justifies s to width n with a format such as "%1$-5s": padRight("ab", 5) gives "ab"
	 * followed by three spaces, and a longer string is returned whole; n must be positive.
	 */
	public static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s);
	}

	/**
	 * Queues a rebuild of the logs text on the display thread; the whole deque is rendered each
	 * time, so the widget always shows at most the last 40 lines and never needs appending.
	 */
	public void updateLogs() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!messages.isEmpty()) {
					StringBuffer buffer = new StringBuffer();
					Iterator<String> iterator = messages.iterator();
					String line;
					while (iterator.hasNext()) {
						line = iterator.next();

						// The miner's disabled-devices line counts as a stop only when detection
						// has also seen zero devices; clearing mining then also ends the log
						// thread and makes the poller skip its work.
						if (line != null
								&& line.contains("All devices disabled, cannot mine")
								&& numberOfDevices.get() == 0) {
							if (!mLogs.isDisposed()) {
								mining.set(false);
								buffer.append(line).append(System.getProperty("line.separator"));
								mLogs.setText(buffer.toString());
								btnPoolMiningOnOff.setText("START MINING");
								lblMiningStatus.setText("Mining Stopped");
								// The timer is shut down here and startUpdatingMiningTimeDuration
								// creates a new one on the next start.
								miningTimeUpdateScheduler.shutdownNow();
							}

							// Lines after the stop message are left out of this render, and the
							// text set just above is final for it.
							break;
						} else if (line == null) {
							break;
						}

						buffer.append(line).append(System.getProperty("line.separator"));
					}
					// The view may have closed between queueing this runnable and running it.
					if (!mLogs.isDisposed()) {
						mLogs.setText(buffer.toString());
					}

				}

			}
		});

	}

	// processors: all processors running
	public void updateUIForProcessors(final List<ProcessorBean> processors) {

		// Each call counts as one data point toward MAX_DATA_ALLOWED, and all widget work is
		// posted to the display thread because the caller runs on updateScheduler.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				numberOfDataPoints.incrementAndGet();
				if (!activeProcessorsTreeRoot.isDisposed()) {
					activeProcessorsTreeRoot.setText(String.format(
							"Active processors: %s",
							String.valueOf(processors.size())));
				}

				if (!processorsTree.isDisposed()) {
					activeProcessorsTreeRoot.setText("Active Processors: "
							+ processors.size());
					// Runs before the totals so that mProcessorBeans, which
					// updateTotalSpeedAndAverageTemperature reads, already holds this poll's
					// values.
					refreshActiveProcessorsLabels(processors);

					// The status turns to "Mining" only once at least one processor has been
					// reported, so "Starting Miner..." stays until the first readings arrive.
					if (processors.size() != 0
							&& !lblMiningStatus.isDisposed()) {
						lblMiningStatus.setText("Mining");
					}
					updateTotalSpeedAndAverageTemperature();

				}

			}
		});

	}

	/**
	 * Sums speed over all processors and averages temperature over those whose reading is not
	 * "N/A", each processor's own temperature being totalTemp divided by its count of readings.
	 * Example: beans with temps 60/1 and 100/2 and speeds 1.2 and 0.8 give (60 + 50) / 2 = 55 for
	 * temperature and 2.000 GHS for speed.
	 */
	private void updateTotalSpeedAndAverageTemperature() {
		if (!mProcessorBeans.isEmpty()) {
			try {
				MutableDouble avgTemperature = new MutableDouble(0);
				AtomicInteger numberOfValidTemps = new AtomicInteger(0);
				MutableDouble totalHardwareSpeed = new MutableDouble(0);
				for (ProcessorBean processorBean : mProcessorBeans) {
					if (!processorBean.getTemperatureValue().equalsIgnoreCase(
							"N/A")) {
						avgTemperature.setValue(avgTemperature.getValue()
								+ processorBean.getTotalTemp()
								/ processorBean.getNumberOfValidTemps());
						numberOfValidTemps.incrementAndGet();
					}

					totalHardwareSpeed.setValue(totalHardwareSpeed.getValue()
							+ processorBean.getTotalSpeedGH());
				}

				// With no valid reading avgTemperature stays zero, so the else branch shows zero
				// through the two-decimal format rather than "N/A".
				if (numberOfValidTemps.get() != 0) {
					lblHardwareTempValue.setText(Constants.TWO_DECIMAL_FORMAT
							.format(avgTemperature.getValue()
									/ numberOfValidTemps.get()));
				} else {
					lblHardwareTempValue.setText(Constants.TWO_DECIMAL_FORMAT
							.format(avgTemperature.getValue()
									/ mProcessorBeans.size()));
				}
				// lblHardwareSpeedValue is a Text, so this setText fires its ModifyListener, which
				// starts the earnings refresh the first time a real speed appears.
				lblHardwareSpeedValue
						.setText(Constants.THREE_DECIMAL_FORMAT
								.format(totalHardwareSpeed.getValue())
								+ " GHS");
			} catch (Exception e) {
				// Any failure in the aggregation, such as a bean without a temperature string,
				// falls back to "N/A" for both values.
				e.printStackTrace();
				setTotalSpeedAndTemperatureNotAvailable();

			}

		} else {
			setTotalSpeedAndTemperatureNotAvailable();

		}
	}

	/**
	 * Guards against being called before createPoolMiningTab has created the labels or after the
	 * view has closed.
	 */
	private void setTotalSpeedAndTemperatureNotAvailable() {
		if (lblHardwareSpeedValue != null
				&& !lblHardwareSpeedValue.isDisposed()) {
			lblHardwareSpeedValue.setText("N/A");
			lblHardwareTempValue.setText("N/A");
		}
	}

	/**
	 * Builds one command line: the quoted path installDir\kernel\kernel, then the pool or manual
	 * arguments, stderr redirected to logfile, and the API options. Example: with cgminer selected
	 * it starts with the install path followed by \cgminer\cgminer in quotes. The backslash
	 * separators and the .bat file tie this to Windows.
	 */
	private File generateMinerArguments(File logfile) {
		String kernelPreference = (mCgminerRadioButton.getSelection() ? "cgminer"
				: "bfgminer");
		int firstPoolPriority = firstPoolPriorityCombo.getSelectionIndex();
		int secondPoolPriority = secondPoolPriorityCombo.getSelectionIndex();

		StringBuffer buffer = new StringBuffer();
		// The install location comes from the Eclipse platform as a URL path; wrapping it in File
		// gives the platform's absolute form.
		buffer.append("\"").append(new File(Platform.getInstallLocation()
				.getURL().getPath()).getAbsolutePath()).append("\\");
		// In manual mode the kernel is chosen by whether the typed text contains "cgminer", and
		// that word is removed from the arguments: "cgminer -o x" runs cgminer with " -o x", while
		// text without it runs bfgminer with the text unchanged.
		if (!mManualMiningRadioButton.getSelection()) {
			buffer.append(kernelPreference).append("\\");
			buffer.append(kernelPreference).append("\"");
			generatePoolFromSettings(buffer, getSelectedPaymentOption(),
					firstPoolPriority, secondPoolPriority);
		} else {
			String kernelPreferenceManual = (mManualMiningArguments.getText()
					.contains("cgminer") ? "cgminer" : "bfgminer");
			buffer.append(kernelPreferenceManual).append("\\");
			buffer.append(kernelPreferenceManual).append("\"");
			buffer.append(" ");
			buffer.append(mManualMiningArguments.getText().replace(
					kernelPreferenceManual, ""));

		}

		// The miner's stderr goes into the log file that startReadingLogThread tails; the quotes
		// keep temp paths with spaces intact.
		buffer.append(" 2>\"").append(logfile.getAbsolutePath()).append("\"");
		buffer.append(" --api-listen --api-allow W:127.0.0.1:4028");
		File file = null;
		try {
			// The file is removed when the JVM exits; if creating or writing it fails the error is
			// printed and null or a partly written file is returned.
			file = File.createTempFile("startMiner", ".bat");
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			fw.write(buffer.toString());
			fw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return file;
	}

	/**
	 * Codes 1 hold funds, 2 pool worker, 3 bitcoin wallet and 6 for manual or nothing selected;
	 * generatePoolFromSettings only tests for 2.
	 */
	private int getSelectedPaymentOption() {

		if (mHoldFundsAtPoolRadioButton.getSelection()) {
			return 1;
		} else if (mPoolWorkerRadioButton.getSelection()) {
			return 2;
		} else if (mBitcoinRadioButton.getSelection()) {
			return 3;
		} else if (mManualMiningRadioButton.getSelection()) {
			return 6;
		} else {
			return 6;
		}

	}

	/**
	 * Maps each priority combo index to a server URL, then appends -o options. For any option
	 * other than 2 it appends the regional list and then the second-priority server; for the pool
	 * worker option it appends the regional list only when the first priority resolves to the
	 * index-0 URL. Example: option 3 with priorities 0 and 1 gives the regional list followed by
	 * the index-1 URL.
	 */
	public void generatePoolFromSettings(StringBuffer buffer,
			int selectedPaymentOption, int firstPoolPriority,
			int secondPoolPriority) {

		String firstPoolMinerName = null;
		String secondPoolMinerName = null;
		// Index 0 and the default case yield the same URL, so "OTHERS" (index 2) and an empty
		// selection behave like index 0.
		switch (firstPoolPriority) {
		case 0:
			firstPoolMinerName = "stratum+tcp://us1.eclipsemc.com:3333";
			break;
		case 1:
			firstPoolMinerName = "stratum+tcp://stratum.mining.eligius.st:3334";
			break;
		default:
			firstPoolMinerName = "stratum+tcp://us1.eclipsemc.com:3333";
			break;

		}

		switch (secondPoolPriority) {
		case 0:
			secondPoolMinerName = "stratum+tcp://us1.eclipsemc.com:3333";
			break;
		case 1:
			secondPoolMinerName = "stratum+tcp://stratum.mining.eligius.st:3334";
			break;

		default:
			secondPoolMinerName = "stratum+tcp://stratum.mining.eligius.st:3334";
			break;
		}

		String minerArguments = getMinerArguments();
		// minerArguments is the value of whichever payment radio is selected and is attached to
		// every pool appended below.
		if (selectedPaymentOption != 2) {
			generateEclipseMCMultiPool(buffer, minerArguments);
			generatePool(buffer, minerArguments, secondPoolMinerName);
		} else {
			// The comparison is on the resolved URL, so a first priority of index 0, 2 or -1 all
			// take this branch.
			if (firstPoolMinerName
					.equalsIgnoreCase("stratum+tcp://us1.eclipsemc.com:3333")) {
				generateEclipseMCMultiPool(buffer, minerArguments);
			}
		}

	}

	/**
	 * Returns a value in [min, max] with both ends included, e.g. randInt(1, 3) yields 1, 2 or 3;
	 * max - min + 1 must be positive or nextInt throws.
	 */
	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		// Each call uses a fresh Random, seeded by the JVM differently each time.
		return randomNum;
	}

	/**
	 * Appends the three US servers with the first one chosen at random and the other two after it,
	 * so separate starts do not all put the same server first.
	 */
	private void generateRandomUSPool(StringBuffer buffer, String minerArguments) {
		int poolOrder = randInt(1, 3);
		switch (poolOrder) {
		case 1:
			generatePool(buffer, minerArguments,
					"stratum+tcp://us1.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us2.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us3.eclipsemc.com:3333");
			break;
		case 2:
			generatePool(buffer, minerArguments,
					"stratum+tcp://us2.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us1.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us3.eclipsemc.com:3333");
			break;
		case 3:
			generatePool(buffer, minerArguments,
					"stratum+tcp://us3.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us1.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us2.eclipsemc.com:3333");
			break;
		default:
			generatePool(buffer, minerArguments,
					"stratum+tcp://us1.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us2.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://us3.eclipsemc.com:3333");
			break;
		}

	}

	/**
	 * Orders the regional servers by the user's continent: EU puts the EU server first, AS and OC
	 * put the Pacific-rim server first, anything else (including no country code) puts the
	 * shuffled US group first. Servers are appended in exactly this order on the command line.
	 */
	private void generateEclipseMCMultiPool(StringBuffer buffer,
			String minerArguments) {

		// No location was found, so the order is US group, EU, Pacific-rim.
		if (countryCode == null || countryCode.isEmpty()) {
			generateRandomUSPool(buffer, minerArguments);
			generatePool(buffer, minerArguments,
					"stratum+tcp://eu.eclipsemc.com:3333");
			generatePool(buffer, minerArguments,
					"stratum+tcp://pacrim.eclipsemc.com:3333");

		} else {
			// The continent comes from LocationUtils and is compared case-insensitively.
			String continentCode = LocationUtils.getContinentCode(countryCode);
			if (continentCode.equalsIgnoreCase("EU")) {
				generatePool(buffer, minerArguments,
						"stratum+tcp://eu.eclipsemc.com:3333");
				generateRandomUSPool(buffer, minerArguments);
				generatePool(buffer, minerArguments,
						"stratum+tcp://pacrim.eclipsemc.com:3333");
			} else if (continentCode.equalsIgnoreCase("AS")
					|| continentCode.equalsIgnoreCase("OC")) {
				generatePool(buffer, minerArguments,
						"stratum+tcp://pacrim.eclipsemc.com:3333");
				generateRandomUSPool(buffer, minerArguments);
				generatePool(buffer, minerArguments,
						"stratum+tcp://eu.eclipsemc.com:3333");
			} else {
				generateRandomUSPool(buffer, minerArguments);
				generatePool(buffer, minerArguments,
						"stratum+tcp://eu.eclipsemc.com:3333");
				generatePool(buffer, minerArguments,
						"stratum+tcp://pacrim.eclipsemc.com:3333");

			}
		}

	}

	/**
	 * Appends " -o pool " and, when there are arguments, " -O args " right after it, so every pool
	 * gets its own copy; e.g. pool P with args "w" adds " -o P  -O w ".
	 */
	private void generatePool(StringBuffer buffer, String minerArguments,
			String pool) {
		buffer.append(" -o ").append(pool).append(" ");
		// Null or empty arguments leave the pool without -O.
		if (minerArguments != null && !minerArguments.isEmpty()) {
			buffer.append(" -O ").append(minerArguments).append(" ");
		}
	}

	/**
	 * Formats the hardware address of the interface bound to the local host address as
	 * dash-separated hex pairs, e.g. bytes 0x0A, 0x1B, 0x2C give "0A-1B-2C".
	 */
	private String getMacAddress() {
		InetAddress ip;
		try {

			ip = InetAddress.getLocalHost();
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);

			byte[] mac = network.getHardwareAddress();

			StringBuilder sb = new StringBuilder();
			// The separator is added after every byte except the last, so there is no trailing
			// dash.
			for (int i = 0; i < mac.length; i++) {
				sb.append(String.format("%02X%s", mac[i],
						(i < mac.length - 1) ? "-" : ""));
			}
			return sb.toString();
		} catch (UnknownHostException e) {

			e.printStackTrace();

		} catch (SocketException e) {

			e.printStackTrace();

		}

		// Reached only after an UnknownHostException or SocketException, which yields an empty
		// string.
		return "";
	}

	/**
	 * Returns the text behind the selected payment radio, checked in the order manual, pool
	 * worker, bitcoin, hold funds; an input still showing its hint text returns that hint.
	 */
	private String getMinerArguments() {

		if (mManualMiningRadioButton.getSelection()) {
			return mManualMiningArguments.getText();
		} else if (mPoolWorkerRadioButton.getSelection()) {
			return mPoolWorkerAccountNumber.getText();
		} else if (mBitcoinRadioButton.getSelection()) {
			return mBitcoinWallet.getText();
		} else if (mHoldFundsAtPoolRadioButton.getSelection()) {
			// Hold funds has no input field of its own, so it uses DEFAULT_WALLET_NUMBER.
			return DEFAULT_WALLET_NUMBER;
		}

		return "";
	}

	/**
	 * Writes a one-line Windows Script Host file that runs its first argument through Shell.Run
	 * with window style 0 (hidden) and without waiting, so the wscript.exe process returns as soon
	 * as the batch file has been started.
	 */
	private File generateHideCommandPromptFile() {
		File file = null;
		try {
			file = File.createTempFile("invis", ".vbs");
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			// The doubled quotes wrap the argument in quotes, so a batch path containing spaces is
			// run as one path.
			String vbs = "CreateObject(\"Wscript.Shell\").Run \"\"\"\" & WScript.Arguments(0) & \"\"\"\", 0, False";
			fw.write(vbs);
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Creates the miner's log file up front with a first line, so the log thread's FileReader
	 * finds the file and shows that line before the miner writes anything.
	 */
	private File generateLogFile() {
		File file = null;
		try {
			file = File.createTempFile("mininglog", ".txt");
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			// The platform line separator is used so the line matches how readLine splits the
			// miner's own output.
			fw.write("Starting miner..."
					+ System.getProperty("line.separator"));
			fw.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return file;
	}

	/**
	 * Tails the log on its own thread: readLine returns null at the current end of the file, so
	 * the loop sleeps 5 seconds and tries again, picking up lines the miner appends later. The
	 * loop ends, rather than pauses, when mining turns false or a restart is pending.
	 */
	private void startReadingLogThread(final File logFile) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				BufferedReader br = null;
				try {

					br = new BufferedReader(new FileReader(logFile));

					String line;
					// Both conditions are read on every line, so a stop or a pending restart is
					// noticed within one read or one 5-second sleep.
					while (mining.get() && counterRestart.get() == 0) {
						line = br.readLine();

						// Lines containing "Unknown stratum msg" are dropped and also cost a
						// 5-second pause, like reaching the end of the file.
						if (line == null || line.contains("Unknown stratum msg")) {
							Thread.sleep(5000);
						} else {
							messages.addLast(line);

							// After the 41st line is added the oldest is removed, keeping the
							// deque at 40.
							if (messages.size() > MAX_MESSAGES_IN_DEQUE) {
								messages.removeFirst();
							}
							// Each new line queues a full re-render on the display thread.
							updateLogs();
						}
					}

				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * A Runnable that also carries the Future returned when it was scheduled;
	 * startDetectingDevices stores that Future on deviceDetectionRunnable.
	 */
	abstract class FutureRunnable implements Runnable {
		private Future<?> future;

		public Future<?> getFuture() {
			return future;
		}

		public void setFuture(Future<?> future) {
			this.future = future;
		}
	};

	/**
	 * Runs on restartExecutor; syncRestartWithUI itself finishes the handshake by decrementing
	 * counterRestart.
	 */
	Runnable restartRunnable = new Runnable() {

		@Override
		public void run() {
			syncRestartWithUI();
		}
	};
	/**
	 * Runs on quitExecutor; the display-thread work posted by clearUIOnMiningStops ends in
	 * resetHardwareInfo, which finishes the quit handshake.
	 */
	Runnable quitRunnable = new Runnable() {

		@Override
		public void run() {
			clearUIOnMiningStops();
		}
	};
	/**
	 * Every 10 seconds compares the FTDevice count with the last one while mining: a changed count
	 * above zero restarts the miner, a drop to zero quits it. The detection thread blocks until
	 * the handshake is finished, and scheduleAtFixedRate never overlaps runs, so the next check
	 * waits for it. When not mining the count is only stored and shown.
	 */
	FutureRunnable deviceDetectionRunnable = new FutureRunnable() {

		@Override
		public void run() {

			int numberOfFtdiDevices = getNumberOfDevices();

			// Example: mining with 1 device, a second is plugged in, 2 ≠ 1 gives a restart; both
			// unplugged, 0 ≠ 1 gives a quit.
			if (numberOfDevices.get() != numberOfFtdiDevices && mining.get()) {
				numberOfDevices.set(numberOfFtdiDevices);
				if (numberOfFtdiDevices > 0) {
					// The counter is raised before the restart is queued, so the log thread and
					// poller see a pending restart before syncRestartWithUI runs and the wait loop
					// has a condition to test.
					counterRestart.getAndIncrement();
					restartExecutor.execute(restartRunnable);

					// wait() sits in a loop on the counter so a wakeup that arrives before the
					// decrement only sends the thread back to waiting.
					synchronized (signalRestart) {

						while (counterRestart.get() > 0) {
							try {
								signalRestart.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				} else {
					// Same handshake for the quit path, using counterQuit with signalQuit as the
					// lock.
					counterQuit.getAndIncrement();
					quitExecutor.execute(quitRunnable);

					synchronized (signalQuit) {

						while (counterQuit.get() > 0) {
							try {
								signalQuit.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}

			// Stores the count in every branch and posts it to the device label.
			numberOfDevices.set(numberOfFtdiDevices);
			syncNumberOfDevicesWithUI();
		}
	};

	/**
	 * Disabled field in the automatic mining section that only ever shows the wallet hint.
	 */
	private Text text;

	/**
	 * Writes the helper script, log file and batch file, then launches wscript.exe, which starts
	 * the batch hidden and returns at once, so waitFor ends quickly. Called from the start button
	 * on the display thread, so it blocks the UI only while the files are written and wscript
	 * exits.
	 */
	private void startMining() {

		try {

			File invis = generateHideCommandPromptFile();
			File logFile = generateLogFile();
			File bat = generateMinerArguments(logFile);
			// The array form of exec passes each path as one argument even when it contains
			// spaces.
			Process p1 = Runtime.getRuntime().exec(
					new String[] { "wscript.exe", invis.getPath(), bat.getPath() });
			p1.waitFor();
			// mining is set before the log thread starts: it reads the log only while mining
			mining.set(true);
			startReadingLogThread(logFile);
			startUpdatingProcessors();
			startUpdatingMiningTimeDuration();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */

	public void createPartControl(Composite parent) {

		// Builds the whole view on the display thread. Order matters: the tabs must exist before
		// loadPreferences fills their inputs, and the tab folder's FormData before createCharts
		// attaches its bottom to the charts separator. createPoolMiningTab also starts device
		// detection, and loadPreferences and checkMinerVersions wait for background tasks, so
		// opening the view can pause while those run.
		toolkit = new FormToolkit(parent.getDisplay());
		parent.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.NORMAL));
		parent.setBackground(Constants.getBFLBackgroundColor());
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setLayout(new FormLayout());

		galneRoLogo = new Label(parent, SWT.NONE);
		galneRoLogo.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		FormData fd_galneRoLogo = new FormData();
		fd_galneRoLogo.top = new FormAttachment(0, 10);
		fd_galneRoLogo.left = new FormAttachment(0, 10);
		galneRoLogo.setLayoutData(fd_galneRoLogo);
		galneRoLogo.setBackground(Constants.getBFLBackgroundColor());
		galneRoLogo.setImage(ResourceManager.getPluginImage(
				"com.galnero.easyminer", "icons/logo.png"));

		CLabel lblNewLabel = new CLabel(parent, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.left = new FormAttachment(galneRoLogo);
		fd_lblNewLabel.top = new FormAttachment(0, 17);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setFont(new Font(Display.getDefault(), "Calibri", 12,
				SWT.BOLD | SWT.ITALIC));
		lblNewLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel.setBackground(Constants.getBFLBackgroundColor());
		lblNewLabel.setText("ACMEWIDGETS");

		CLabel lblEasyminer = new CLabel(parent, SWT.NONE);
		lblEasyminer.setText("EASYMINER");
		lblEasyminer.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblEasyminer.setFont(new Font(Display.getDefault(), "Calibri", 12,
				SWT.BOLD | SWT.ITALIC));
		lblEasyminer.setBackground(Constants.getBFLBackgroundColor());
		FormData fd_lblEasyminer = new FormData();
		fd_lblEasyminer.bottom = new FormAttachment(0, 42);
		fd_lblEasyminer.top = new FormAttachment(0, 17);
		fd_lblEasyminer.right = new FormAttachment(100, -10);
		lblEasyminer.setLayoutData(fd_lblEasyminer);

		separator0 = new Label(parent, SWT.NONE);
		separator0.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		separator0.setBackground(Constants.getBFLBackgroundColor());
		separator0.setImage(ResourceManager.getPluginImage(
				"com.galnero.easyminer", "icons/separator.png"));
		FormData fd_separator0 = new FormData();
		fd_separator0.right = new FormAttachment(100);
		fd_separator0.width = WINDOW_WIDTH;
		fd_separator0.left = new FormAttachment(0);
		fd_separator0.top = new FormAttachment(0, 59);
		separator0.setLayoutData(fd_separator0);

		tabFolder = new CTabFolder(parent, SWT.NONE);
		tabFolder.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		tabFolder.setMaximized(true);
		tabFolder.setTabHeight(25);
		tabFolder.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tabFolder.setSelectionForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		tabFolder.setBackground(Constants.getBFLBackgroundColor());
		fd_tabFolder = new FormData();
		fd_tabFolder.top = new FormAttachment(0, 59);
		fd_tabFolder.left = new FormAttachment(0);
		fd_tabFolder.right = new FormAttachment(100);
		tabFolder.setLayoutData(fd_tabFolder);
		tabFolder.setSelectionBackground(Constants.getBFLBackgroundColor());
		// The Pool Mining tab is created first and so becomes the first tab, which setSelection
		// re-selects after the others are added.
		createPoolMiningTab();
		createSettingsTab();
		createLogsTab();
		createTermsTab();
		// Runs after every settings widget exists, because it sets their text and selections and
		// also blocks for the country code.
		loadPreferences();

		// Creates the chart area below the tab folder and attaches fd_tabFolder.bottom to the
		// charts separator.
		createCharts(parent);

		tabFolder.setSelection(mPoolMiningTab);

		ftdiDeviceConnected.compareAndSet(false, true);
		// Runs the same routine the stop path uses when the API quit reply lacks "BYE", before any
		// miner is started from this view.
		TaskUtils.executeKillingMinerRoutine();
		// Each version check may open a question dialog on this thread.
		this.checkMinerVersions();
		
		// chartsComposite has a null layout, so setBounds places this composite directly in
		// chartsComposite's coordinates, here partly outside its top-left corner.
		Composite composite = new Composite(chartsComposite, SWT.NONE);
		composite.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.NORMAL));
		composite.setBounds(-11, -22, 596, 15);
		toolkit.adapt(composite);
		toolkit.paintBordersFor(composite);
		
		// Build number in small type, its bottom aligned with the logo and its right edge with the
		// EASYMINER label.
		Label lblV = new Label(parent, SWT.NONE);
		lblV.setFont(SWTResourceManager.getFont("Calibri", 7, SWT.NORMAL));
		FormData fd_lblV = new FormData();
		fd_lblV.bottom = new FormAttachment(galneRoLogo, 0, SWT.BOTTOM);
		fd_lblV.right = new FormAttachment(lblEasyminer, 0, SWT.RIGHT);
		lblV.setLayoutData(fd_lblV);
		toolkit.adapt(lblV, true, true);
		lblV.setText(Constants.BUILD_NUMBER);
		lblV.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblV.setBackground(Constants.getBFLBackgroundColor());
		ftdiDeviceConnected.compareAndSet(false, true);
		// Set false as the last step of building the view.
		isEasyMinerLoadedComplete.set(false);

	}

	/**
	 * Starts a poll of the miner API that reschedules itself 10 seconds after each run in a
	 * finally block, so it keeps going after exceptions and also while idle; it only queries when
	 * mining and no restart is pending. Sections split on '|' are parsed as comma-separated
	 * name=value pairs, STATUS and disabled sections are skipped, and processors with the same
	 * name and ID are merged.
	 */
	private void startUpdatingProcessors() {
		numberOfDataPoints.set(0);
		Callable<Void> scheduledChartUpdate = new Callable<Void>() {
			@Override
			public Void call() {
				try {
					if (mining.get() && counterRestart.get() == 0) {
						String name = "";
						String value = "";
						Map<String, ProcessorBean> processors = new HashMap<String, ProcessorBean>();
						API api = new API("devs");

						// Example section "PGA=0,Name=AB,ID=1,MHS av=850.00,Temperature=45.00":
						// the first pair names it "PGA0", Name then renames it "AB", ID sets "1",
						// and the speed becomes "850.00 MHS".
						String[] sections = api.getResult().split("\\|", 0);
						for (int i = 0; i < sections.length; i++) {

							// Empty sections, STATUS headers and sections containing "Enabled=N"
							// add no processor.
							if (sections[i].trim().length() > 0
									&& !sections[i].trim().startsWith("STATUS")
									&& !sections[i].trim().contains("Enabled=N")) {
								ProcessorBean currentProcessor = new ProcessorBean();
								String[] data = sections[i].split(",", 0);

								for (int j = 0; j < data.length; j++) {
									// The limit of 2 keeps any further '=' inside the value.
									String[] nameval = data[j].split("=", 2);
									// The first pair gives a provisional name; a later Name pair
									// replaces it through updateProcessor.
									if (j == 0) {
										// a numeric value is appended to the
										// key to form the name
										if (nameval.length > 1
												&& Character.isDigit(nameval[1]
														.charAt(0))) {
											name = nameval[0] + nameval[1];
										} else {
											name = nameval[0];
										}

										currentProcessor.setName(name);
									}
									// A piece without '=' is stored under its position as a name,
									// which updateProcessor ignores.
									if (nameval.length > 1) {
										name = nameval[0];
										value = nameval[1];
										updateProcessor(name, value,
												currentProcessor);
									} else {
										name = "" + j;
										value = nameval[0];
										updateProcessor(name, value,
												currentProcessor);

									}

								}

								// Processors are keyed by name plus ID, e.g. "AB1"; the first
								// occurrence creates the entry with a reading count of 1.
								if (processors.get(currentProcessor.getName()
										+ currentProcessor.getId()) == null) {
									currentProcessor.setNumberOfValidTemps(1);
									// The unit must come after at least one character (indexOf >
									// 0). "850.00 MHS" gives 850 / 1000 = 0.85 GH/s; "500 KHS"
									// gives 500 × 0.000001 = 0.0005 GH/s; GHS is taken as is.
									if (currentProcessor.getSpeedValue()
											.indexOf("MHS") > 0) {
										currentProcessor
												.setTotalSpeedGH(Helper
														.getFirstDoubleFromString(currentProcessor
																.getSpeedValue()
																.replace("MHS",
																		""))
														/ 1000);
									} else if (currentProcessor.getSpeedValue()
											.indexOf("GHS") > 0) {
										currentProcessor
												.setTotalSpeedGH(Helper
														.getFirstDoubleFromString(currentProcessor
																.getSpeedValue()
																.replace("GHS",
																		"")));
									} else if (currentProcessor.getSpeedValue()
											.indexOf("KHS") > 0) {
										currentProcessor
												.setTotalSpeedGH(Helper
														.getFirstDoubleFromString(currentProcessor
																.getSpeedValue()
																.replace("KHS",
																		""))
														* .000001d);
									}
									// An "N/A" temperature adds 0 to the total but still counts as
									// a reading, lowering the per-processor average later.
									currentProcessor.setTotalTemp(currentProcessor
											.getTemperatureValue().equals(
													"N/A") ? 0
											: Helper.getFirstDoubleFromString(currentProcessor
													.getTemperatureValue()));

									processors.put(currentProcessor.getName()
											+ currentProcessor.getId(),
											currentProcessor);

								} else {
									ProcessorBean processor = processors
											.get(currentProcessor.getName()
													+ currentProcessor.getId());
									// A repeated name and ID adds its speed and temperature to the
									// first entry and bumps the reading count, so totalTemp /
									// count gives the mean temperature.
									processor.incrementNumberOfValidTemps();

									if (currentProcessor.getSpeedValue()
											.indexOf("MHS") > 0) {

										processor
												.setTotalSpeedGH(processor
														.getTotalSpeedGH()
														+ Helper.getFirstDoubleFromString(currentProcessor
																.getSpeedValue()
																.replace("MHS",
																		""))
														/ 1000);
									} else if (currentProcessor.getSpeedValue()
											.indexOf("GHS") > 0) {
										processor
												.setTotalSpeedGH(processor
														.getTotalSpeedGH()
														+ Helper.getFirstDoubleFromString(currentProcessor
																.getSpeedValue()
																.replace("GHS",
																		"")));
									} else if (currentProcessor.getSpeedValue()
											.indexOf("KHS") > 0) {
										processor
												.setTotalSpeedGH(processor
														.getTotalSpeedGH()
														+ Helper.getFirstDoubleFromString(currentProcessor
																.getSpeedValue()
																.replace("KHS",
																		""))
														* .000001d);
									}
									processor.setTotalTemp((processor
											.getTotalTemp() + (currentProcessor
											.getTemperatureValue().equals("N/A") ? 0
											: Helper.getFirstDoubleFromString(currentProcessor
													.getTemperatureValue()))));
									// The merged entry's speed text is rewritten from the summed
									// GH/s, e.g. 0.85 + 0.90 gives "1.75 GHS".
									processor.setSpeedValue(processor
											.getTotalSpeedGH()
											+ " GHS");

								}

							}

						}
						// The list follows HashMap iteration order, which is the order
						// refreshActiveProcessorsLabels uses to match processors to rows and
						// series by index.
						updateUIForProcessors(new ArrayList<ProcessorBean>(
								processors.values()));

					}
				} catch (Exception ex) {
					ex.printStackTrace();

				} finally {
					// Rescheduled in finally, so an API failure only skips this round.
					updateScheduler.schedule(this, 10, TimeUnit.SECONDS);
				}
				return null;
			}

		};

		updateScheduler.submit(scheduledChartUpdate);

	}

	/**
	 * Copies the pairs this view uses into the bean, comparing names case-insensitively; any key
	 * ending in "HS av" is a speed, and dropping its last three characters leaves the unit: "MHS
	 * av" with value "850.00" gives "850.00 MHS".
	 */
	private void updateProcessor(String name, String value,
			ProcessorBean processor) {
		if (name.equalsIgnoreCase("Name")) {
			processor.setName(value);
		} else if (name.equalsIgnoreCase("ID")) {
			processor.setId(value);
		} else if (name.equalsIgnoreCase("Temperature")) {
			processor.setTemperatureValue(value);
		} else {
			if (name.endsWith("HS av")) {
				processor.setSpeedValue(value + " "
						+ name.substring(0, name.length() - 3));
			}
		}

	}

	/**
	 * Any exception from the FTDevice library counts as zero devices, which the detection task
	 * treats like every device being removed.
	 */
	private int getNumberOfDevices() {
		int numberOfFtdiDevices = 0;
		try {
			// The true argument is passed straight to FTDevice.getDevices; only the size of the
			// returned list is used.
			numberOfFtdiDevices = FTDevice.getDevices(true).size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numberOfFtdiDevices;
	}

	/**
	 * First check runs at once (delay 0), then every 10 seconds; the UI update it posts runs only
	 * after createPartControl returns, by which time lblMiningStatus exists.
	 */
	private void startDetectingDevices() {
		Future<?> future = ftdiDeviceDetectionScheduler.scheduleAtFixedRate(
				deviceDetectionRunnable, 0, 10, TimeUnit.SECONDS);

		deviceDetectionRunnable.setFuture(future);
	}

	/**
	 * Posts the quit to the display thread: asks the API to quit, falls back to the kill routine
	 * when the reply lacks "BYE", then clears state and, through resetHardwareInfo, releases the
	 * detection thread waiting on signalQuit, even when the quit request could not connect.
	 */
	private void clearUIOnMiningStops() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply is read once for printing and again for the "BYE" test.
					API api = new API("quit");
					System.out.println(api.getResult());
					// A reply containing "BYE" needs nothing more; any other reply runs the kill
					// routine.
					if (api.getResult().contains("BYE")) {
					} else {
						TaskUtils.executeKillingMinerRoutine();
					}
				} catch (ConnectException e1) {
					e1.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// mining turns false after the quit request, which also ends the log thread and
				// idles the poller.
				mining.set(false);
				mProcessorBeans.clear();
				resetHardwareInfo();

			}
		});
	}

	/**
	 * Resets the processor count, speed, temperature, status, log buffer and timer label, then
	 * decrements counterQuit and notifies signalQuit; it is called both from the quit path and
	 * from syncRestartWithUI.
	 */
	private void resetHardwareInfo() {
		if (!activeProcessorsTreeRoot.isDisposed()) {
			activeProcessorsTreeRoot.setText("Active Processors: 0");
		}
		if (lblHardwareSpeedValue != null) {
			lblHardwareSpeedValue.setText("N/A");
			lblHardwareTempValue.setText("N/A");
			lblMiningStatus.setText("Mining Stopped");
		}
		// The log view is rendered from this deque, so the next render starts from lines read
		// after the reset.
		messages.clear();

		lblMiningTimeDurationValue.setText("N/A");
		// notify must be called while holding the monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (signalQuit) {
			counterQuit.getAndDecrement();
			signalQuit.notify();
		}

	}

	/**
	 * syncExec holds the restartExecutor thread until the display thread has sent "restart" and
	 * reset the UI, so the counter below drops only after that reset.
	 */
	private void syncRestartWithUI() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				API.execute(new String[] { "restart" });
				// Clearing the beans and the tree rows together makes the next poll take the
				// rebuild branch of refreshActiveProcessorsLabels, adding fresh rows and chart
				// series for the new device set.
				mProcessorBeans.clear();
				activeProcessorsTreeRoot.removeAll();
				resetHardwareInfo();

			}
		});
		// the restart is done: polling and the log resume, and the detection thread goes on
		synchronized (signalRestart) {
			counterRestart.getAndDecrement();
			signalRestart.notify();
		}
	}

	/**
	 * Shows the count and, unless the status already reads "Mining", "Starting Miner..." or
	 * "Restarting Miner...", replaces it with a device summary, e.g. 0 gives "No Devices", 1 gives
	 * "1 device connected", 2 gives "2 devices connected".
	 */
	private void syncNumberOfDevicesWithUI() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!lblNumberOfDevices.isDisposed()) {
					lblNumberOfDevices
							.setText(String.valueOf(numberOfDevices.get()));

					// The comparisons ignore case, so an active status is never overwritten by the
					// device summary.
					if (!lblMiningStatus.isDisposed()
							&& !lblMiningStatus.getText().equalsIgnoreCase(
									"Mining")
							&& !lblMiningStatus.getText().equalsIgnoreCase(
									"Starting Miner...")
							&& !lblMiningStatus.getText().equalsIgnoreCase(
									"Restarting Miner...")) {
						lblMiningStatus
								.setText((numberOfDevices.get() == 0 ? "No Devices"
										: (numberOfDevices.get() == 1 ? "1 device connected"
												: numberOfDevices.get()
														+ " devices connected")));

					}

				}
			}
		});
	}

	/**
	 * Returns s without its NUL characters, e.g. "a\0b\0" gives "ab"; null gives null.
	 */
	public static String trimNulls(String s) {
		if (s == null) {
			return null;
		}
		String r = "";
		char t[] = s.toCharArray();
		for (int x = 0; x < t.length; x++) {
			// Only the character value 0 is removed; every other control character is kept.
			if (t[x] != 0) {
				r += t[x];
			}
		}
		return r;
	}

	/**
	 * Builds the Pool Mining tab as a vertical chain of FormAttachments: general info at the top,
	 * then payment, hardware statistics fixed at 97 pixels below its separator, and the processor
	 * tree, each with a separator image between. Widgets inside these composites have no layout
	 * and are placed with setBounds. Device detection is started here.
	 */
	private void createPoolMiningTab() {
		mPoolMiningTab = new CTabItem(tabFolder, SWT.NONE);
		mPoolMiningTab.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		mPoolMiningTab.setText("            Pool Mining            ");
		poolMiningScrolledComposite = new ScrolledComposite(tabFolder,
				SWT.NONE);
		poolMiningScrolledComposite.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		poolMiningScrolledComposite.setExpandHorizontal(true);
		poolMiningComposite = new Composite(poolMiningScrolledComposite,
				SWT.NONE);
		poolMiningComposite.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		poolMiningComposite.setForeground(Constants.getBFLBackgroundColor());
		poolMiningComposite.setBackground(Constants.getBFLBackgroundColor());
		poolMiningScrolledComposite.setContent(poolMiningComposite);
		poolMiningScrolledComposite.setExpandVertical(true);
		poolMiningScrolledComposite.setForeground(Constants
				.getBFLBackgroundColor());
		poolMiningScrolledComposite.setBackground(Constants
				.getBFLBackgroundColor());
		// Computed while the content is still empty; the scrolled composite expands its content to
		// fill the tab horizontally and vertically.
		poolMiningScrolledComposite.setMinSize(poolMiningComposite.computeSize(
				SWT.DEFAULT, SWT.DEFAULT));
		mPoolMiningTab.setControl(poolMiningScrolledComposite);
		FormLayout fl_poolMiningComposite = new FormLayout();
		poolMiningComposite.setLayout(fl_poolMiningComposite);

		Composite poolMiningGeneralInfoComposite;

		// The other blocks use its left and right edges, so they line up with it.
		poolMiningGeneralInfoComposite = new Composite(poolMiningComposite,
				SWT.NONE);
		poolMiningGeneralInfoComposite.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		poolMiningGeneralInfoComposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_poolMiningGeneralInfoComposite = new FormData();
		fd_poolMiningGeneralInfoComposite.left = new FormAttachment(0, 10);
		fd_poolMiningGeneralInfoComposite.right = new FormAttachment(100, -10);
		fd_poolMiningGeneralInfoComposite.width = 500;
		fd_poolMiningGeneralInfoComposite.top = new FormAttachment(0);
		poolMiningGeneralInfoComposite
				.setLayoutData(fd_poolMiningGeneralInfoComposite);

		Label lblPoolMining = new Label(poolMiningGeneralInfoComposite,
				SWT.NONE);
		lblPoolMining.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblPoolMining.setBounds(15, 10, 76, 15);
		lblPoolMining.setBackground(Constants.getBFLBackgroundColor());
		lblPoolMining.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolMining.setText("Pool Mining");

		lblPoolMiningOption = new Label(poolMiningGeneralInfoComposite,
				SWT.NONE);
		lblPoolMiningOption.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		lblPoolMiningOption.setBounds(97, 10, 162, 15);
		lblPoolMiningOption.setText("ECLIPSE MC");
		lblPoolMiningOption.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolMiningOption.setBackground(Constants.getBFLBackgroundColor());

		Label separator1 = new Label(poolMiningComposite, SWT.NONE);
		separator1.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		separator1.setBackground(Constants.getBFLBackgroundColor());
		separator1.setImage(ResourceManager.getPluginImage(
				"com.galnero.easyminer", "icons/separator.png"));
		FormData fd_separator1 = new FormData();
		fd_separator1.top = new FormAttachment(poolMiningGeneralInfoComposite,
				10);
		fd_separator1.right = new FormAttachment(100);
		fd_separator1.width = WINDOW_WIDTH;
		fd_separator1.left = new FormAttachment(0);
		separator1.setLayoutData(fd_separator1);

		Composite paymentOptionComposite = new Composite(poolMiningComposite,
				SWT.NONE);
		paymentOptionComposite.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		paymentOptionComposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_paymentOptionCompositeComposite = new FormData();
		fd_paymentOptionCompositeComposite.top = new FormAttachment(separator1,
				10);
		fd_paymentOptionCompositeComposite.right = new FormAttachment(
				poolMiningGeneralInfoComposite, 0, SWT.RIGHT);
		fd_paymentOptionCompositeComposite.left = new FormAttachment(
				poolMiningGeneralInfoComposite, 0, SWT.LEFT);
		fd_paymentOptionCompositeComposite.width = WINDOW_WIDTH;
		paymentOptionComposite
				.setLayoutData(fd_paymentOptionCompositeComposite);

		Label lblPutPaymentTo = new Label(paymentOptionComposite, SWT.NONE);
		lblPutPaymentTo.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblPutPaymentTo.setBounds(15, 0, 86, 15);
		lblPutPaymentTo.setText("Payments");
		lblPutPaymentTo.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPutPaymentTo.setBackground(Constants.getBFLBackgroundColor());

		lblPutPaymentToValue = new Label(paymentOptionComposite, SWT.NONE);
		lblPutPaymentToValue.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		lblPutPaymentToValue.setLocation(107, 0);
		lblPutPaymentToValue.setSize(203, 15);
		lblPutPaymentToValue.setText("N/A");
		lblPutPaymentToValue.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPutPaymentToValue.setBackground(Constants.getBFLBackgroundColor());

		Label separator2 = new Label(poolMiningComposite, SWT.NONE);
		separator2.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		separator2.setBackground(Constants.getBFLBackgroundColor());
		separator2.setImage(ResourceManager.getPluginImage(
				"com.galnero.easyminer", "icons/separator.png"));
		FormData fd_separator2 = new FormData();
		fd_separator2.top = new FormAttachment(paymentOptionComposite, 10);
		fd_separator2.left = new FormAttachment(0);
		fd_separator2.right = new FormAttachment(100);
		fd_separator2.width = SEPARATOR_WIDTH;
		separator2.setLayoutData(fd_separator2);

		Composite poolMiningHardwareStatisticsComposite = new Composite(
				poolMiningComposite, SWT.NONE);
		poolMiningHardwareStatisticsComposite.setFont(new Font(Display
				.getDefault(), "Calibri", 10, SWT.NORMAL));
		poolMiningHardwareStatisticsComposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_poolMiningHardwareStatisticsComposite = new FormData();
		// The bottom is tied 97 pixels below separator2, giving the statistics block a fixed
		// height for its four rows of labels.
		fd_poolMiningHardwareStatisticsComposite.top = new FormAttachment(
				separator2);
		fd_poolMiningHardwareStatisticsComposite.bottom = new FormAttachment(
				separator2, 97, SWT.BOTTOM);
		fd_poolMiningHardwareStatisticsComposite.right = new FormAttachment(
				poolMiningGeneralInfoComposite, 0, SWT.RIGHT);
		fd_poolMiningHardwareStatisticsComposite.left = new FormAttachment(
				poolMiningGeneralInfoComposite, 0, SWT.LEFT);
		fd_poolMiningHardwareStatisticsComposite.width = WINDOW_WIDTH;
		poolMiningHardwareStatisticsComposite
				.setLayoutData(fd_poolMiningHardwareStatisticsComposite);

		Label separator3 = new Label(poolMiningComposite, SWT.NONE);
		separator3.setLayoutData(new FormData());
		separator3.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		separator3.setBackground(Constants.getBFLBackgroundColor());
		separator3.setImage(ResourceManager.getPluginImage(
				"com.galnero.easyminer", "icons/separator.png"));
		FormData fd_separator3 = new FormData();
		fd_separator3.top = new FormAttachment(
				poolMiningHardwareStatisticsComposite);
		fd_separator3.left = new FormAttachment(0);
		fd_separator3.right = new FormAttachment(100);
		fd_separator3.width = SEPARATOR_WIDTH;
		separator3.setLayoutData(fd_separator3);

		// The processor tree has three columns: name, then speed or BTC, then temperature or USD.
		processorsTree = new Tree(poolMiningComposite, SWT.NONE);

		processorsTree.setBackground(Constants.getBFLBackgroundColor());
		processorsTree.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		processorsTree.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		// toolkit.adapt applies the toolkit's own colours, so the view's background, foreground
		// and font are set again right after it on every expand and collapse.
		TreeListener treeListener = new TreeListener() {
			@Override
			public void treeExpanded(TreeEvent e) {
				changeBackgroundColor();
			}

			@Override
			public void treeCollapsed(TreeEvent e) {

				changeBackgroundColor();
			}

			private void changeBackgroundColor() {
				toolkit.adapt(processorsTree);
				processorsTree.setBackground(Constants.getBFLBackgroundColor());
				processorsTree.setForeground(SWTResourceManager
						.getColor(SWT.COLOR_WHITE));
				processorsTree.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
			}
		};

		processorsTree.addTreeListener(treeListener);
		FormData treeFormData = new FormData();
		treeFormData.top = new FormAttachment(separator3, 10);
		treeFormData.left = new FormAttachment(0);
		treeFormData.right = new FormAttachment(100);
		treeFormData.width = SEPARATOR_WIDTH;
		processorsTree.setLayoutData(treeFormData);
		
		createContextualMenuForActiveMiners();
		

		// Widths 277 + 129 + 129 = 535 pixels in total for the three columns.
		TreeColumn column1 = new TreeColumn(processorsTree, SWT.LEFT);
		column1.setWidth(277);
		TreeColumn column2 = new TreeColumn(processorsTree, SWT.LEFT);
		column2.setWidth(129);
		TreeColumn column3 = new TreeColumn(processorsTree, SWT.LEFT);
		column3.setWidth(129);
		// Root row for processor rows; Statistics, Earnings and the three revenue rows are its
		// siblings at top level, which the context-menu parent check relies on.
		activeProcessorsTreeRoot = new TreeItem(processorsTree, SWT.NONE);
		activeProcessorsTreeRoot.setText("Active Processors: 0");

		TreeItem statisticsTreeItem = new TreeItem(processorsTree, SWT.NONE);
		statisticsTreeItem.setText("Statistics");
		statisticsTreeItem.setExpanded(true);

		TreeItem earningsTreeItem = new TreeItem(processorsTree, SWT.NONE);
		// Header row for the earnings columns: BTC in column 1 and USD in column 2.
		earningsTreeItem.setText(new String[] { "Earnings", "BTC", "USD" });

		dailyRevenue = new TreeItem(processorsTree, SWT.NONE);
		weeklyRevenue = new TreeItem(processorsTree, SWT.NONE);
		monthlyRevenue = new TreeItem(processorsTree, SWT.NONE);

		weeklyRevenue.setText(new String[] { "Week", "N/A", "N/A" });
		dailyRevenue.setText(new String[] { "Day", "N/A", "N/A" });
		monthlyRevenue.setText(new String[] { "Month", "N/A", "N/A" });

		Label lblPoolReportedSpeed = new Label(poolMiningGeneralInfoComposite,
				SWT.NONE);
		lblPoolReportedSpeed.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		lblPoolReportedSpeed.setBounds(15, 31, 133, 15);
		lblPoolReportedSpeed.setText("Pool Reported Speed");
		lblPoolReportedSpeed.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolReportedSpeed.setBackground(Constants.getBFLBackgroundColor());

		btnPoolMiningOnOff = new Button(poolMiningGeneralInfoComposite,
				SWT.TOGGLE);
		btnPoolMiningOnOff.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		btnPoolMiningOnOff.setBounds(448, 26, 102, 25);
		// A toggle whose action is chosen by its text, not its pressed state: "STOP MINING" stops,
		// anything else starts.
		btnPoolMiningOnOff.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if ("STOP MINING".equals(btnPoolMiningOnOff.getText())) {
					// Cleared before the quit so the log thread and poller stop touching the miner
					// while it shuts down.
					mining.set(false);
					try {
						// A ConnectException means no miner is listening and is ignored; other
						// errors are printed and the UI is still reset.
						API api = new API("quit");
						System.out.println(api.getResult());
						if (api.getResult().contains("BYE")) {
						} else {
							TaskUtils.executeKillingMinerRoutine();
						}
					} catch (ConnectException e1) {
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					btnPoolMiningOnOff.setText("START MINING");
					mProcessorBeans.clear();
					activeProcessorsTreeRoot.setText("Active Processors: 0");
					activeProcessorsTreeRoot.removeAll();
					if (!activeProcessorsTreeRoot.isDisposed()) {
						activeProcessorsTreeRoot.setText("Active Processors: 0");
					}
					if (lblHardwareSpeedValue != null) {
						lblHardwareSpeedValue.setText("N/A");
						lblHardwareTempValue.setText("N/A");
						lblMiningStatus.setText("Mining Stopped");
					}

				} else {
					// Status and button text change before startMining, because its file writing
					// and waitFor run on this display thread.
					lblMiningStatus.setText("Starting Miner...");
					btnPoolMiningOnOff.setText("STOP MINING");
					try {
						// Any miner already running is told to quit, or killed, before a new one
						// is launched.
						API api = new API("quit");
						System.out.println(api.getResult());
						if (api.getResult().contains("BYE")) {
						} else {
							TaskUtils.executeKillingMinerRoutine();
						}
					} catch (ConnectException e1) {
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					startMining();

				}
			}
		});
		btnPoolMiningOnOff.setForeground(Constants.getBFLBackgroundColor());
		btnPoolMiningOnOff.setText("START MINING");

		Label lblPoolBalance = new Label(poolMiningGeneralInfoComposite,
				SWT.NONE);
		lblPoolBalance.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblPoolBalance.setBounds(15, 52, 82, 15);
		lblPoolBalance.setText("Pool Balance");
		lblPoolBalance.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolBalance.setBackground(Constants.getBFLBackgroundColor());

		lblHardwareSpeed = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblHardwareSpeed.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblHardwareSpeed.setBounds(15, 10, 103, 15);
		lblHardwareSpeed.setText("Hardware Speed");
		lblHardwareSpeed.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblHardwareSpeed.setBackground(Constants.getBFLBackgroundColor());

		// A Text rather than a Label, so setText fires ModifyEvent and the listener below can
		// react to new speed readings.
		lblHardwareSpeedValue = new Text(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblHardwareSpeedValue.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		lblHardwareSpeedValue.setLocation(124, 10);
		lblHardwareSpeedValue.setSize(100, 15);
		lblHardwareSpeedValue.setText("N/A");
		lblHardwareSpeedValue.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblHardwareSpeedValue
				.setBackground(Constants.getBFLBackgroundColor());
		// Starts the earnings refresh on the first real speed reading; "N/A" and ".0 KHS" are
		// treated as no reading.
		lblHardwareSpeedValue.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!lblHardwareSpeedValue.getText().equals("N/A")
						&& !lblHardwareSpeedValue.getText().equals(".0 KHS")) {
					try {
						// Runs only on the display thread, so the check and the set that follows
						// cannot interleave with another call.
						if (!isEarningCalculatorStarted.get()) {
							setupEarningStatisticsRefresh();
							isEarningCalculatorStarted.compareAndSet(false,
									true);

						}
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}

				}
			}
		});
		Label lblNumberOf = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblNumberOf.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblNumberOf.setBounds(15, 31, 103, 15);
		lblNumberOf.setText("Number of devices");
		lblNumberOf.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblNumberOf.setBackground(Constants.getBFLBackgroundColor());

		Label lblStatus = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblStatus.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblStatus.setBounds(15, 52, 49, 15);
		lblStatus.setText("Status");
		lblStatus.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblStatus.setBackground(Constants.getBFLBackgroundColor());

		lblHardwareTemp = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblHardwareTemp.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblHardwareTemp.setBounds(418, 10, 85, 15);
		lblHardwareTemp.setText("Hardware Temp");
		lblHardwareTemp.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblHardwareTemp.setBackground(Constants.getBFLBackgroundColor());

		lblHardwareTempValue = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblHardwareTempValue.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		lblHardwareTempValue.setBounds(505, 10, 32, 15);
		lblHardwareTempValue.setText("N/A");
		lblHardwareTempValue.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblHardwareTempValue.setBackground(Constants.getBFLBackgroundColor());

		Label lblCelsius = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblCelsius.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblCelsius.setBounds(537, 10, 13, 15);
		lblCelsius.setText("\u00b0C");
		lblCelsius.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblCelsius.setBackground(Constants.getBFLBackgroundColor());

		lblNumberOfDevices = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblNumberOfDevices.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		lblNumberOfDevices.setBounds(485, 31, 65, 15);
		lblNumberOfDevices.setAlignment(SWT.RIGHT);
		lblNumberOfDevices.setText("0");
		lblNumberOfDevices.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblNumberOfDevices.setBackground(Constants.getBFLBackgroundColor());

		// Started before lblMiningStatus exists; the posted UI update only runs after this method
		// and its caller return.
		startDetectingDevices();
		// Usually still 0 here, because the first detection has not reached the UI yet.
		lblNumberOfDevices.setText(String.valueOf(numberOfDevices.get()));

		lblMiningStatus = new Label(poolMiningHardwareStatisticsComposite,
				SWT.NONE);
		lblMiningStatus.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblMiningStatus.setBounds(361, 52, 189, 15);
		lblMiningStatus.setAlignment(SWT.RIGHT);
		lblMiningStatus.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblMiningStatus
				.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BORDER));
		// Same device summary as syncNumberOfDevicesWithUI, from whatever count is known at build
		// time.
		lblMiningStatus
				.setText((numberOfDevices.get() == 0 ? "No Devices"
						: (numberOfDevices.get() == 1 ? "1 device connected"
								: numberOfDevices.get()
										+ " devices connected")));
		lblMiningStatus.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblMiningStatus.setBackground(Constants.getBFLBackgroundColor());
		lblMiningTimeDuration = new Label(poolMiningHardwareStatisticsComposite, SWT.NONE);
		lblMiningTimeDuration.setText("Mining Time Duration");
		lblMiningTimeDuration.setFont(SWTResourceManager
				.getFont("Calibri", 10, SWT.NORMAL));
		lblMiningTimeDuration.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblMiningTimeDuration.setBackground(Constants
				.getBFLBackgroundColor());
		lblMiningTimeDuration.setBounds(15, 72, 175, 15);
		
		lblMiningTimeDurationValue = new Label(poolMiningHardwareStatisticsComposite,
				 SWT.NONE);
		lblMiningTimeDurationValue.setText("N/A");
		lblMiningTimeDurationValue.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblMiningTimeDurationValue.setFont(SWTResourceManager
				.getFont("Calibri", 10, SWT.NORMAL));
		lblMiningTimeDurationValue.setBackground(Constants
				.getBFLBackgroundColor());
		lblMiningTimeDurationValue
				.setAlignment(SWT.RIGHT);
		lblMiningTimeDurationValue.setBounds(196, 73, 354, 15);
	}

	/**
	 * Builds the Settings tab: four payment radios in one composite, which SWT makes mutually
	 * exclusive, with manual selected and hold-funds disabled at first; the priority combos; the
	 * miner kernel radios; and the GPU option. Each payment radio updates the payment label on the
	 * Pool Mining tab.
	 */
	private void createSettingsTab() {
		CTabItem tbtmSettings = new CTabItem(tabFolder, SWT.BORDER);
		tbtmSettings.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		tbtmSettings.setText("                 Settings                ");
		ScrolledComposite settingsScrolledComposite = new ScrolledComposite(
				tabFolder, SWT.V_SCROLL);
		settingsScrolledComposite.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		settingsScrolledComposite.setExpandVertical(true);
		settingsScrolledComposite.setExpandHorizontal(true);

		Composite settingsComposite;
		settingsComposite = new Composite(settingsScrolledComposite, SWT.NONE);
		settingsComposite.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		settingsComposite.setForeground(Constants.getBFLBackgroundColor());
		settingsComposite.setBackground(Constants.getBFLBackgroundColor());
		settingsComposite.setLayout(new FormLayout());
		settingsScrolledComposite.setContent(settingsComposite);
		tbtmSettings.setControl(settingsScrolledComposite);

		Composite paymentComposite = new Composite(settingsComposite, SWT.NONE);

		paymentComposite.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		paymentComposite.setBackground(Constants.getBFLBackgroundColor());
		FormData fd_paymentComposite = new FormData();
		fd_paymentComposite.top = new FormAttachment(0, 10);
		fd_paymentComposite.left = new FormAttachment(0, 10);
		fd_paymentComposite.right = new FormAttachment(100, -10);
		paymentComposite.setLayoutData(fd_paymentComposite);

		Label lblManualMining = new Label(paymentComposite, SWT.NONE);

		lblManualMining.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblManualMining.setBounds(11, 226, 96, 15);
		lblManualMining.setText("MANUAL MINING");
		lblManualMining.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblManualMining.setBackground(Constants.getBFLBackgroundColor());

		// Manual is the initial selection; loadPreferences may replace it with the saved choice.
		mManualMiningRadioButton = new Button(paymentComposite, SWT.RADIO);
		mManualMiningRadioButton.setSelection(true);
		mManualMiningRadioButton.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		mManualMiningRadioButton.setBounds(11, 250, 13, 16);
		mManualMiningRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblPutPaymentToValue.setText(PAYMENT_MANUAL);
			}
		});
		mManualMiningRadioButton.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		mManualMiningRadioButton
				.setBackground(Constants.getBFLBackgroundColor());

		mManualMiningArguments = new Text(paymentComposite, SWT.BORDER);

		mManualMiningArguments.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		mManualMiningArguments.setBounds(30, 248, 516, 21);
		mManualMiningArguments
				.setText("(e.g -o pool:port -u test_worker -p password)");
		mManualMiningArguments.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_GRAY));

		Label lblAutomaticPaymentOptions = new Label(paymentComposite, SWT.NONE);
		lblAutomaticPaymentOptions.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		lblAutomaticPaymentOptions.setBounds(11, 0, 187, 15);
		lblAutomaticPaymentOptions.setText("AUTOMATIC MINING");
		lblAutomaticPaymentOptions.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblAutomaticPaymentOptions
				.setBackground(Constants.getBFLBackgroundColor());

		mHoldFundsAtPoolRadioButton = new Button(paymentComposite, SWT.RADIO);
		// Disabled, so it can only become selected through loadPreferences.
		mHoldFundsAtPoolRadioButton.setEnabled(false);
		mHoldFundsAtPoolRadioButton.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		mHoldFundsAtPoolRadioButton.setBounds(11, 26, 13, 16);
		mHoldFundsAtPoolRadioButton.setForeground(SWTResourceManager
				.getColor(255, 255, 255));
		mHoldFundsAtPoolRadioButton
				.setBackground(Constants.getBFLBackgroundColor());
		mHoldFundsAtPoolRadioButton
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						lblPutPaymentToValue.setText(PAYMENT_HOLD_FUNDS_AT_POOL);
					}
				});

		mBitcoinRadioButton = new Button(paymentComposite, SWT.RADIO);
		mBitcoinRadioButton.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		mBitcoinRadioButton.setBounds(11, 186, 13, 16);
		mBitcoinRadioButton.setForeground(SWTResourceManager.getColor(255,
				255, 255));
		mBitcoinRadioButton.setBackground(Constants.getBFLBackgroundColor());
		mBitcoinRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblPutPaymentToValue.setText(PAYMENT_BITCOIN_WALLET);
			}
		});

		mBitcoinWallet = new Text(paymentComposite, SWT.BORDER);

		mBitcoinWallet.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		mBitcoinWallet.setBounds(30, 184, 322, 21);
		mBitcoinWallet.setText(HINT_BITCOIN_WALLET);
		mBitcoinWallet.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_GRAY));

		Label lblBitcoinWallet = new Label(paymentComposite, SWT.NONE);
		lblBitcoinWallet.setFont(new Font(Display.getDefault(), "Calibri", 8,
				SWT.NORMAL));
		lblBitcoinWallet.setBounds(362, 188, 117, 15);
		lblBitcoinWallet.setText("Bitcoin Wallet");
		lblBitcoinWallet.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblBitcoinWallet.setBackground(Constants.getBFLBackgroundColor());

		Button mSignupBitcoinWalletButton = new Button(paymentComposite,
				SWT.NONE);
		mSignupBitcoinWalletButton.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		mSignupBitcoinWalletButton.setBounds(487, 181, 49, 25);
		mSignupBitcoinWalletButton
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Program.launch("http://bitcoin.org/clients.html");
					}
				});
		mSignupBitcoinWalletButton.setText("Signup");

		mPoolWorkerRadioButton = new Button(paymentComposite, SWT.RADIO);
		mPoolWorkerRadioButton.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		mPoolWorkerRadioButton.setBounds(11, 147, 13, 16);
		mPoolWorkerRadioButton.setForeground(SWTResourceManager.getColor(255,
				255, 255));
		mPoolWorkerRadioButton.setBackground(Constants
				.getBFLBackgroundColor());
		mPoolWorkerRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblPutPaymentToValue.setText(PAYMENT_POOL_WORKER);
			}
		});

		mPoolWorkerAccountNumber = new Text(paymentComposite, SWT.BORDER);

		mPoolWorkerAccountNumber.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));

		mPoolWorkerAccountNumber.setBackground(SWTResourceManager.getColor(
				255, 255, 255));
		mPoolWorkerAccountNumber.setBounds(30, 145, 322, 21);
		mPoolWorkerAccountNumber.setText(HINT_POOL_WORKER);
		mPoolWorkerAccountNumber.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_GRAY));

		Label lblPoolWorker = new Label(paymentComposite, SWT.NONE);
		lblPoolWorker.setFont(new Font(Display.getDefault(), "Calibri", 8,
				SWT.NORMAL));
		lblPoolWorker.setBounds(362, 148, 117, 15);
		lblPoolWorker.setText("Pool Worker");
		lblPoolWorker.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolWorker.setBackground(Constants.getBFLBackgroundColor());

		Button mSignupPoolWorkerButton = new Button(paymentComposite, SWT.NONE);
		mSignupPoolWorkerButton.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		mSignupPoolWorkerButton.setBounds(487, 143, 49, 25);
		mSignupPoolWorkerButton
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Program.launch("https://www.eclipsemc.com/");
					}
				});
		mSignupPoolWorkerButton.setText("Signup");

		Composite poolOptionsComposite = new Composite(settingsComposite,
				SWT.NONE);
		// The payment block ends 6 pixels above the pool options block, which sits at a fixed y of
		// 295.
		fd_paymentComposite.bottom = new FormAttachment(poolOptionsComposite,
				-6);

		Label lblSemiAutomaticMining = new Label(paymentComposite, SWT.NONE);

		lblSemiAutomaticMining.setText("SEMI AUTOMATIC MINING");
		lblSemiAutomaticMining.setFont(SWTResourceManager.getFont("Calibri",
				10, SWT.NORMAL));
		lblSemiAutomaticMining.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblSemiAutomaticMining
				.setBackground(Constants.getBFLBackgroundColor());
		lblSemiAutomaticMining.setBounds(11, 120, 231, 15);

		Button btnLoad = new Button(paymentComposite, SWT.NONE);
		btnLoad.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		btnLoad.setText("Load");
		btnLoad.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		btnLoad.setBounds(487, 22, 49, 25);
		toolkit.adapt(btnLoad, true, true);

		Label label_3 = new Label(paymentComposite, SWT.NONE);
		label_3.setText("Bitcoin Wallet");
		label_3.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_3.setFont(SWTResourceManager.getFont("Calibri", 8, SWT.NORMAL));
		label_3.setBackground(Constants.getBFLBackgroundColor());
		label_3.setBounds(362, 26, 117, 15);

		// Disabled and only ever showing the wallet hint in the automatic section.
		text = new Text(paymentComposite, SWT.BORDER);
		text.setEnabled(false);
		text.setText(HINT_BITCOIN_WALLET);
		text.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_GRAY));
		text.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		text.setBackground(SWTResourceManager.getColor(255, 255, 255));
		text.setBounds(30, 21, 322, 21);

		Label lblHowDoesThis = new Label(paymentComposite, SWT.NONE);
		lblHowDoesThis
				.setText("How does this works? We've created an online bitcoin wallet for you at blockchain.info and \r\n"
						+ "we have made a pool account for you at eclipsemc.com. It's all configured to send your mining \r\n"
						+ "profits directly to your wallet as earn them.(*Note: NOT functional yet).");
		lblHowDoesThis.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblHowDoesThis
				.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		lblHowDoesThis.setBackground(SWTResourceManager
				.getColor(64, 64, 64));
		lblHowDoesThis.setBounds(11, 48, 525, 50);

		poolOptionsComposite.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		poolOptionsComposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_poolOptionsComposite = new FormData();
		fd_poolOptionsComposite.top = new FormAttachment(0, 295);
		fd_poolOptionsComposite.right = new FormAttachment(100, -302);
		fd_poolOptionsComposite.left = new FormAttachment(0, 10);
		poolOptionsComposite.setLayoutData(fd_poolOptionsComposite);

		Label lblPoolOptions = new Label(poolOptionsComposite, SWT.NONE);
		lblPoolOptions.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblPoolOptions.setBounds(11, 0, 84, 15);
		lblPoolOptions.setText("POOL OPTIONS");
		lblPoolOptions.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolOptions.setBackground(Constants.getBFLBackgroundColor());

		Label lblLoadBalance = new Label(poolOptionsComposite, SWT.NONE);
		lblLoadBalance.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblLoadBalance.setBounds(30, 21, 232, 16);
		lblLoadBalance.setText("Load balance pool && servers");
		lblLoadBalance.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblLoadBalance.setBackground(Constants.getBFLBackgroundColor());

		checkButtonLoadBalancePoolServers = new Button(poolOptionsComposite,
				SWT.CHECK);
		checkButtonLoadBalancePoolServers.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		// Checked at build time; loadPreferences overwrites it when saved settings exist.
		checkButtonLoadBalancePoolServers.setSelection(true);
		checkButtonLoadBalancePoolServers.setBounds(11, 21, 13, 16);
		checkButtonLoadBalancePoolServers.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_LIST_SELECTION));
		checkButtonLoadBalancePoolServers
				.setBackground(Constants.getBFLBackgroundColor());

		Composite poolPriorityComposite = new Composite(settingsComposite,
				SWT.NONE);
		fd_poolOptionsComposite.bottom = new FormAttachment(
				poolPriorityComposite, -10);
		poolPriorityComposite.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		poolPriorityComposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_poolPriorityComposite = new FormData();
		fd_poolPriorityComposite.right = new FormAttachment(100, -376);
		fd_poolPriorityComposite.left = new FormAttachment(0, 10);
		fd_poolPriorityComposite.top = new FormAttachment(0, 348);
		poolPriorityComposite.setLayoutData(fd_poolPriorityComposite);

		Label lblPoolPriority = new Label(poolPriorityComposite, SWT.NONE);
		lblPoolPriority.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblPoolPriority.setBounds(11, 0, 84, 15);
		lblPoolPriority.setText("POOL PRIORITY");
		lblPoolPriority.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblPoolPriority.setBackground(Constants.getBFLBackgroundColor());

		Label label = new Label(poolPriorityComposite, SWT.NONE);
		label.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.NORMAL));
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setBackground(Constants.getBFLBackgroundColor());
		label.setBounds(11, 24, 6, 15);
		label.setText("1");

		// The three combos share POOLS and start at indexes 0, 1 and 2; generatePoolFromSettings
		// reads only the first two.
		firstPoolPriorityCombo = new Combo(poolPriorityComposite, SWT.NONE);
		firstPoolPriorityCombo.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		firstPoolPriorityCombo
				.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		firstPoolPriorityCombo.setBackground(Constants
				.getBFLBackgroundColor());
		firstPoolPriorityCombo.setItems(POOLS);
		firstPoolPriorityCombo.setBounds(30, 21, 129, 23);
		firstPoolPriorityCombo.select(0);
		// Only the first priority is mirrored on the Pool Mining tab; select() in code does not
		// fire this listener, so loadPreferences copies the text itself.
		firstPoolPriorityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblPoolMiningOption.setText(firstPoolPriorityCombo.getText());
			}
		});

		Label label2 = new Label(poolPriorityComposite, SWT.NONE);
		label2.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.NORMAL));
		label2.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label2.setBackground(Constants.getBFLBackgroundColor());
		label2.setBounds(11, 48, 6, 15);
		label2.setText("2");

		secondPoolPriorityCombo = new Combo(poolPriorityComposite, SWT.NONE);
		secondPoolPriorityCombo.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		secondPoolPriorityCombo
				.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		secondPoolPriorityCombo.setBackground(Constants
				.getBFLBackgroundColor());
		secondPoolPriorityCombo.setItems(POOLS);

		secondPoolPriorityCombo.setBounds(30, 42, 129, 23);
		secondPoolPriorityCombo.select(1);
		secondPoolPriorityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Label label3 = new Label(poolPriorityComposite, SWT.NONE);
		label3.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.NORMAL));
		label3.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label3.setBackground(Constants.getBFLBackgroundColor());
		label3.setBounds(11, 72, 6, 15);
		label3.setText("3");

		thirdPoolPriorityCombo = new Combo(poolPriorityComposite, SWT.NONE);
		thirdPoolPriorityCombo.setFont(new Font(Display.getDefault(),
				"Calibri", 10, SWT.NORMAL));
		thirdPoolPriorityCombo
				.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		thirdPoolPriorityCombo.setBackground(Constants
				.getBFLBackgroundColor());
		thirdPoolPriorityCombo.setItems(POOLS);
		thirdPoolPriorityCombo.setBounds(30, 64, 129, 23);
		thirdPoolPriorityCombo.select(2);
		thirdPoolPriorityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Composite minerKernelComposite = new Composite(settingsComposite,
				SWT.NONE);
		minerKernelComposite.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		minerKernelComposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_minerKernelComposite = new FormData();
		fd_minerKernelComposite.top = new FormAttachment(poolPriorityComposite,
				20);
		fd_minerKernelComposite.right = new FormAttachment(100, -435);
		fd_minerKernelComposite.left = new FormAttachment(0, 10);
		minerKernelComposite.setLayoutData(fd_minerKernelComposite);

		Label lblMinerKernel = new Label(minerKernelComposite, SWT.NONE);
		lblMinerKernel.setAlignment(SWT.CENTER);
		lblMinerKernel.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblMinerKernel.setBounds(5, 0, 89, 15);
		lblMinerKernel.setText("MINER KERNEL");
		lblMinerKernel.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblMinerKernel.setBackground(Constants.getBFLBackgroundColor());

		// The kernel radios form their own group in minerKernelComposite; generateMinerArguments
		// reads only the cgminer button, so bfgminer is used whenever cgminer is not selected.
		mBfgminerRadioButton = new Button(minerKernelComposite, SWT.RADIO);
		mBfgminerRadioButton.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		mBfgminerRadioButton.setSelection(true);
		mBfgminerRadioButton.setBounds(11, 21, 13, 16);
		mBfgminerRadioButton.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		mBfgminerRadioButton.setBackground(Constants
				.getBFLBackgroundColor());

		Label lblBfgminer = new Label(minerKernelComposite, SWT.NONE);
		lblBfgminer.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblBfgminer.setBounds(30, 21, 70, 15);
		lblBfgminer.setBackground(Constants.getBFLBackgroundColor());
		lblBfgminer.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblBfgminer.setText("bfgminer");

		Label lblCgminer = new Label(minerKernelComposite, SWT.NONE);
		lblCgminer.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		lblCgminer.setBounds(30, 44, 44, 15);
		lblCgminer.setBackground(Constants.getBFLBackgroundColor());
		lblCgminer.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblCgminer.setText("cgminer");

		mCgminerRadioButton = new Button(minerKernelComposite, SWT.RADIO);
		mCgminerRadioButton.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		mCgminerRadioButton.setBounds(11, 43, 13, 16);
		mCgminerRadioButton.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		mCgminerRadioButton.setBackground(Constants
				.getBFLBackgroundColor());

		// Sets the vertical scroll range of the settings page.
		settingsScrolledComposite.setMinHeight(520);

		Composite gpuMiningcomposite = new Composite(settingsComposite,
				SWT.NONE);
		fd_minerKernelComposite.bottom = new FormAttachment(
				gpuMiningcomposite, -15);
		gpuMiningcomposite.setFont(SWTResourceManager.getFont("Calibri", 10,
				SWT.NORMAL));
		gpuMiningcomposite.setBackground(Constants
				.getBFLBackgroundColor());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 535);
		fd_composite.right = new FormAttachment(100, -302);
		fd_composite.left = new FormAttachment(0, 10);
		gpuMiningcomposite.setLayoutData(fd_composite);

		Label label_1 = new Label(gpuMiningcomposite, SWT.NONE);
		label_1.setText("GPU Mining");
		label_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_1.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		label_1.setBackground(Constants.getBFLBackgroundColor());
		label_1.setBounds(11, 0, 84, 15);

		Label label_2 = new Label(gpuMiningcomposite, SWT.NONE);
		label_2.setText("Enable GPU Mining");
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_2.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		label_2.setBackground(Constants.getBFLBackgroundColor());
		label_2.setBounds(30, 21, 149, 15);

		checkButtonEnableGPUMining = new Button(gpuMiningcomposite, SWT.CHECK);
		checkButtonEnableGPUMining.setSelection(false);
		checkButtonEnableGPUMining.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_LIST_SELECTION));
		checkButtonEnableGPUMining.setFont(SWTResourceManager.getFont(
				"Calibri", 10, SWT.NORMAL));
		checkButtonEnableGPUMining.setBackground(Constants
				.getBFLBackgroundColor());
		checkButtonEnableGPUMining.setBounds(11, 21, 13, 16);
		checkButtonEnableGPUMining.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		setHintsForSettingsInputs();

	}

	/**
	 * Builds the Logs tab: a read-only StyledText filling a vertically scrolling composite;
	 * updateLogs replaces its text from the message deque.
	 */
	private void createLogsTab() {
		CTabItem tbtmLogs = new CTabItem(tabFolder, SWT.NONE);
		tbtmLogs.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		tbtmLogs.setText("                  Logs                  ");
		final ScrolledComposite logsScrolledComposite = new ScrolledComposite(
				tabFolder, SWT.V_SCROLL);
		logsScrolledComposite.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.NORMAL));
		logsScrolledComposite.setMinHeight(388);
		logsScrolledComposite.setExpandVertical(true);
		logsScrolledComposite.setExpandHorizontal(true);
		Composite logsComposite;
		logsComposite = new Composite(logsScrolledComposite, SWT.NONE);
		logsComposite.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		logsComposite.setForeground(Constants.getBFLBackgroundColor());
		logsComposite.setBackground(Constants.getBFLBackgroundColor());
		tbtmLogs.setControl(logsScrolledComposite);
		logsComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		logsScrolledComposite.setContent(logsComposite);
		logsScrolledComposite.setForeground(Constants
				.getBFLBackgroundColor());
		logsScrolledComposite
				.setBackground(Constants.getBFLBackgroundColor());
		logsScrolledComposite.setMinSize(logsComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		mLogs = new StyledText(logsComposite, SWT.WRAP | SWT.READ_ONLY);

		mLogs.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.NORMAL));
		mLogs.setTopMargin(10);
		mLogs.setLeftMargin(10);
		mLogs.setEditable(false);
		mLogs.setText("Miner Logs");
		mLogs.setSelectionForeground(Constants.getBFLBackgroundColor());
		mLogs.setMarginColor(Constants.getBFLBackgroundColor());
		mLogs.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		mLogs.setBackground(Constants.getBFLBackgroundColor());

		// Every text change recomputes the wrapped height at the current width and makes it the
		// scroll range, so the scroll bar grows with the log.
		mLogs.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The client width is passed so line wrapping is measured as displayed.
				Rectangle r = mLogs.getClientArea();
				Point size = mLogs.computeSize(r.width, SWT.DEFAULT);
				logsScrolledComposite.setMinHeight(size.y);

			}
		});

	}

	/**
	 * Builds the Terms tab: fixed text in a StyledText with the two source links underlined as
	 * links and opened with the system browser when clicked.
	 */
	private void createTermsTab() {
		CTabItem tbtmTerms = new CTabItem(tabFolder, SWT.NONE);
		tbtmTerms.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		tbtmTerms.setText("                Terms                ");

		Composite termsComposite = new Composite(tabFolder, SWT.NONE);
		termsComposite.setForeground(Constants.getBFLBackgroundColor());
		termsComposite.setBackground(Constants.getBFLBackgroundColor());
		tbtmTerms.setControl(termsComposite);
		termsComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder
				.append("Terms & Conditions:")
				.append("\r\n\r\nThe easyminer software is provided for free as a courtesy of Acme Widgets (Acme Widgets Corp). No warranty or liability related ")
				.append("to its use should be assumed. The payment options provided are not serviced by easyminer or Acme Widgets Corp. - easyminer simply forwards your payment choices on to the respective pool and or third party payment provider. Acme Widgets Corp. does not act as a bank or exchange in any way and is never in possession of your funds. We recommend users periodically audit their transactions with the pool and any end payment provider used. This can be done by clicking through to the pool provider and using their resources to analyze transactions that have passed through their system, then logging into your account with the payment provider to track their transactions as well. The payment providers on our option list have been selected based on their market presence and reputation. ")
				.append("\r\n\r\nRates, Fees & Commissions:")

				.append("\r\n\r\nPayment providers may charge a fee for processing your funds. These percentages are listed in the payment option configuration list. The payment providers may also adjust their fees from time to time so we'll endeavor to keep our in app listings freshly updated to reflect the current rates.")
				.append("\r\n\r\nEasyminer's auto mode connects you to the network via pay per share mining pools. Pools pay you for each unit of work you perform so you don't have to worry about orphaned blocks, bad luck or long wait times in between earnings. There are many good pools to choose from so auto mode selects the best option at any given time. Some charge as much as 10% of the work earnings. Eclipse MC is currently a 5% pool and is therefore a more cost effective choice. Should a pool's connectivity flicker or approach 51% of the network processing power, easyminer will switch to the next pool in its priority list based on price, reliability & feature support. Please be aware that each pool is unique and their fees may differ. You can see which pool is live from the Pool Mining tab and click through to review that pool's fee percentage. You can also tune your pool priority preference in the settings tab.")
				.append("\r\n\r\nOpen Source codecs used:")
				.append("\r\n\r\nBFGMiner - https://github.com/bfgminer-maintainer/bfgminer\r\n")
				.append("CGMiner - https://github.com/cgminer-maintainer/cgminer");

		final StyledText styledText = new StyledText(termsComposite, SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);

		styledText.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		styledText.setTopMargin(10);

		styledText.setBottomMargin(10);
		styledText.setRightMargin(10);
		styledText.setLeftMargin(10);

		styledText.setText(stringBuilder.toString());

		styledText.setMarginColor(Constants.getBFLBackgroundColor());
		styledText.setBackground(Constants.getBFLBackgroundColor());
		styledText.setSelectionForeground(Constants.getBFLBackgroundColor());
		styledText.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		final String bfgMinerLink = "https://github.com/bfgminer-maintainer/bfgminer";
		final String cgMiner = "https://github.com/cgminer-maintainer/cgminer";

		final String[] links = { bfgMinerLink, cgMiner };
		// One StyleRange object is shared by both links; setStyleRanges takes the positions from
		// the ranges array.
		StyleRange style = new StyleRange();
		style.underline = true;
		style.underlineStyle = SWT.UNDERLINE_LINK;
		// Start and length pairs for setStyleRanges, found with indexOf in the text just set.
		final int[] ranges = { styledText.getText().indexOf(bfgMinerLink),
				bfgMinerLink.length(), styledText.getText().indexOf(cgMiner),
				cgMiner.length() };
		final StyleRange[] styles = { style, style };
		styledText.setStyleRanges(ranges, styles);
		styledText.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					// getOffsetAtLocation throws IllegalArgumentException where there is no
					// character under the point, which the catch below ignores.
					int offset = styledText.getOffsetAtLocation(new Point(
							event.x, event.y));
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					if (style != null && style.underline
							&& style.underlineStyle == SWT.UNDERLINE_LINK) {
						for (int i = 0; i < links.length; i++) {
							// Picks the first link whose start lies within one link length before
							// the clicked range's start: on the first link the difference is 0; on
							// the second it is the first link's length plus 12 characters ("\r\n"
							// and "CGMiner - "), which exceeds that length, so index 1 is chosen.
							if (style.start - ranges[2 * i] <= ranges[2 * i + 1]) {
								Program.launch(links[i]);
								break;
							}
						}

					}
				} catch (IllegalArgumentException e) {
					// no character under event.x, event.y
				}
			}
		});

	}

	/**
	 * Builds the chart area below a separator at a fixed y of 425: four chart browsers overlap in
	 * two slots, price with speed at x 0 and hash rate with temperature at x 288, and the page
	 * labels "1" and "2" choose which pair is shown.
	 */
	private void createCharts(Composite parent) {
		Label chartsSeparator = new Label(parent, SWT.NONE);
		// FormData is read at layout time, so attaching the tab folder's bottom after its layout
		// data was set still applies.
		fd_tabFolder.bottom = new FormAttachment(chartsSeparator);
		chartsSeparator.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		chartsSeparator.setBackground(Constants.getBFLBackgroundColor());
		chartsSeparator.setImage(ResourceManager.getPluginImage(
				"com.galnero.easyminer", "icons/separator.png"));
		FormData fd_chartsSeparator = new FormData();
		fd_chartsSeparator.right = new FormAttachment(100);
		fd_chartsSeparator.width = WINDOW_WIDTH;
		fd_chartsSeparator.left = new FormAttachment(0);
		fd_chartsSeparator.top = new FormAttachment(0, 425);
		chartsSeparator.setLayoutData(fd_chartsSeparator);

		// A null layout, so every label and browser inside is placed by setBounds.
		chartsComposite = new Composite(parent, SWT.None);
		chartsComposite.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.NORMAL));
		chartsComposite.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WIDGET_BORDER));
		chartsComposite.setLayout(null);
		fd_chartsComposite = new FormData();
		fd_chartsComposite.top = new FormAttachment(chartsSeparator, 5);
		fd_chartsComposite.right = new FormAttachment(100);
		fd_chartsComposite.bottom = new FormAttachment(100, -27);
		fd_chartsComposite.left = new FormAttachment(0, 10);
		chartsComposite.setLayoutData(fd_chartsComposite);

		lblBitcoinPrice = new Label(chartsComposite, SWT.NONE);

		lblBitcoinPrice.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblBitcoinPrice.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.BOLD));
		lblBitcoinPrice.setText(BITCOIN_PRICE_$);
		lblBitcoinPrice.setBounds(10, 5, 163, 15);

		pb_1d = new Label(chartsComposite, SWT.NONE);
		pb_1d.setBounds(10, 21, 54, 15);
		pb_1d.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		pb_1d.setText("      1d");
		pb_1d.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT));

		pb_1w = new Label(chartsComposite, SWT.NONE);
		pb_1w.setBounds(81, 21, 54, 15);
		pb_1w.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		pb_1w.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		pb_1w.setText("      1w");

		pb_1m = new Label(chartsComposite, SWT.NONE);
		pb_1m.setBounds(152, 21, 54, 15);
		pb_1m.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		pb_1m.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		pb_1m.setText("      1m");

		pb_6m = new Label(chartsComposite, SWT.NONE);
		pb_6m.setBounds(215, 21, 54, 15);
		pb_6m.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		pb_6m.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		pb_6m.setText("      6m");
		// Assigned before createBitcoinPriceChart, whose mouse handlers and first refresh capture
		// this list.
		bitcoinPriceLabels = Arrays.asList(pb_1d, pb_1w, pb_1m, pb_6m);

		nh_1m = new Label(chartsComposite, SWT.NONE);
		nh_1m.setBounds(298, 21, 54, 15);
		nh_1m.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		nh_1m.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT));
		nh_1m.setText("      1m");

		nh_2m = new Label(chartsComposite, SWT.NONE);
		nh_2m.setBounds(379, 21, 54, 15);
		nh_2m.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		nh_2m.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		nh_2m.setText("      2m");

		nh_6m = new Label(chartsComposite, SWT.NONE);
		nh_6m.setBounds(443, 21, 54, 15);
		nh_6m.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		nh_6m.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		nh_6m.setText("      6m");

		nh_1y = new Label(chartsComposite, SWT.NONE);
		nh_1y.setBounds(514, 21, 54, 15);
		nh_1y.setTouchEnabled(true);
		nh_1y.setFont(new Font(Display.getDefault(), "Calibri", 10, SWT.BOLD));
		nh_1y.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		nh_1y.setText("      1y");

		// Must follow the creation of the four price labels, whose mouse listeners it adds.
		createBitcoinPriceChart(chartsComposite);
		// Assigned before createNetworkHashingRateChart, whose handlers and first refresh pass
		// this list on.
		networkHashRateLabels = Arrays.asList(nh_1m, nh_2m, nh_6m, nh_1y);

		lblNetworkHashingRate = new Label(chartsComposite, SWT.NONE);
		lblNetworkHashingRate.setBounds(298, 5, 163, 15);
		lblNetworkHashingRate.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		lblNetworkHashingRate.setFont(new Font(Display.getDefault(), "Calibri",
				10, SWT.BOLD));
		lblNetworkHashingRate.setText(NETWORK_HASHING_RATE_TH_S);

		createNetworkHashingRateChart(chartsComposite);
		createHardwareTempChart(chartsComposite);
		createHardwareSpeedChart(chartsComposite);

		lblFirstCharts = new Label(parent, SWT.NONE);

		FormData fd_lblNewLabel_1 = new FormData();
		fd_lblNewLabel_1.top = new FormAttachment(chartsComposite);

		lblFirstCharts.setLayoutData(fd_lblNewLabel_1);
		lblFirstCharts.setText("      1      ");
		lblFirstCharts.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.BOLD));
		lblFirstCharts
				.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT));

		lblSecondCharts = new Label(parent, SWT.NONE);

		// Changed after the FormData is set on the label, which still takes effect at the next
		// layout.
		fd_lblNewLabel_1.right = new FormAttachment(100, -306);
		lblSecondCharts.setText("      2      ");
		lblSecondCharts.setFont(new Font(Display.getDefault(), "Calibri", 10,
				SWT.BOLD));
		lblSecondCharts.setBackground(null);
		// Page 1 starts highlighted to match the price and hash-rate browsers being the visible
		// ones.
		changeColorForLabels(lblFirstCharts, Arrays.asList(lblSecondCharts));
		// Shows the price and hash-rate charts with their period labels and restores their titles.
		lblFirstCharts.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				if (!lblNetworkHashingRate.isDisposed()) {
					lblNetworkHashingRate.setText(NETWORK_HASHING_RATE_TH_S);

				}
				if (!lblBitcoinPrice.isDisposed()) {
					lblBitcoinPrice.setText(BITCOIN_PRICE_$);
				}
				pb_1d.setVisible(true);
				pb_1w.setVisible(true);
				pb_1m.setVisible(true);
				pb_6m.setVisible(true);

				nh_1m.setVisible(true);
				nh_2m.setVisible(true);
				nh_6m.setVisible(true);
				nh_1y.setVisible(true);

				changeColorForLabels(lblFirstCharts,
						Arrays.asList(lblSecondCharts));
				bitcoinPriceBrowser.setVisible(true);
				networkHashRateBrowser.setVisible(true);

				// isVisible also requires every ancestor to be visible, so the hardware charts are
				// hidden here only while the view itself is showing.
				hardwareSpeedBrowser.setVisible(!bitcoinPriceBrowser
						.isVisible());
				hardwareTempBrowser.setVisible(!networkHashRateBrowser
						.isVisible());

			}
		});

		// Shows the hardware speed and temperature charts in the same slots, retitles the labels
		// and hides the period labels, which do not apply to these charts.
		lblSecondCharts.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				if (!lblNetworkHashingRate.isDisposed()) {
					lblNetworkHashingRate.setText(HARDWARE_TEMP_C);
				}
				if (!lblBitcoinPrice.isDisposed()) {
					lblBitcoinPrice.setText(HARDWARE_SPEED_GH_S);
				}
				pb_1d.setVisible(false);
				pb_1w.setVisible(false);
				pb_1m.setVisible(false);
				pb_6m.setVisible(false);

				nh_1m.setVisible(false);
				nh_2m.setVisible(false);
				nh_6m.setVisible(false);
				nh_1y.setVisible(false);

				changeColorForLabels(lblSecondCharts,
						Arrays.asList(lblFirstCharts));
				bitcoinPriceBrowser.setVisible(false);
				networkHashRateBrowser.setVisible(false);

				hardwareSpeedBrowser.setVisible(true);
				hardwareTempBrowser.setVisible(true);

			}
		});

		FormData fd_label_1 = new FormData();
		fd_label_1.top = new FormAttachment(chartsComposite);
		fd_label_1.left = new FormAttachment(lblFirstCharts, 6);
		lblSecondCharts.setLayoutData(fd_label_1);

	}

	/**
	 * Builds a file path in the system temporary directory from the prefix,
	 * the current nano time and the suffix. The file itself is not created.
	 * 
	 * @param prefix
	 *            The prefix of the file name, may be <code>null</code>
	 * @param suffix
	 *            The suffix of the file name, may be <code>null</code>
	 * @return An abstract pathname in the temporary directory
	 */
	public File createTempFile(String prefix, String suffix) {
		// Only builds a path: e.g. prefix "chart" and suffix ".html" give "chart" followed by the
		// current System.nanoTime() value and ".html" in java.io.tmpdir.
		String tempDir = System.getProperty("java.io.tmpdir");

		String fileName = (prefix != null ? prefix : "") + System.nanoTime()
				+ (suffix != null ? suffix : "");
		return new File(tempDir, fileName);
	}

	/**
	 * Writes the chart page for engine to a temp HTML file that is removed when the JVM exits, and
	 * returns it so a Browser can load it by file URI; on an IOException the error is printed and
	 * the file may be missing or partly written.
	 */
	private File generateHtmlChartFile(ChartEngine engine) {
		File file = null;

		try {
			// The file is created by FileWriter below, since createTempFile here only builds the
			// path.
			file = createTempFile(engine.getFileName(), ".html");
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			fw.write(new HighChartBuilder().generateChart(engine));
			fw.close();
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		return file;
	}

	/**
	 * Restarts the once-a-second mining timer: the old executor is shut down and replaced, because
	 * a shut-down executor rejects new schedules.
	 */
	private void startUpdatingMiningTimeDuration() {
		// Stops a timer left from an earlier run, so two timers never write the label.
		miningTimeUpdateScheduler.shutdownNow();
		mLastTimeMinerStarted.set(System.currentTimeMillis());

		miningTimeUpdateScheduler = Executors
				.newSingleThreadScheduledExecutor();
		Runnable scheduledMiningTimeUpdate = new Runnable() {

			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (!lblMiningTimeDurationValue.isDisposed()) {

							if (mining.get()) {
								lblMiningTimeDurationValue
										.setText(formatDate(mLastTimeMinerStarted
												.get()));
							} else {
								lblMiningTimeDurationValue.setText("N/A");
							}

						}
					}
				});

			}
		};
		// First tick at once, then one per second; each tick posts the label update to the display
		// thread and shows "N/A" once mining is false.
		miningTimeUpdateScheduler.scheduleAtFixedRate(scheduledMiningTimeUpdate,
				0, 1, TimeUnit.SECONDS);
	}

	/**
	 * Formats the time since the given start, leaving out leading zero units but keeping zero
	 * units after the first non-zero one.
	 */
	private static String formatDate(long mLastTimeMinerStarted) {

		long differenceInMilliSeconds = System.currentTimeMillis()
				- mLastTimeMinerStarted;

		// Whole seconds modulo 60, e.g. 125000 ms gives 5.
		long seconds = differenceInMilliSeconds / 1000 % 60;
		long minutes = differenceInMilliSeconds / Constants.ONE_MINUTE_IN_MS % 60;
		long hours = differenceInMilliSeconds / Constants.ONE_HOUR_IN_MS % 24;
		long days = differenceInMilliSeconds / Constants.ONE_DAY_IN_MS;

		// Once days are non-zero every unit is printed, so a zero hour still appears as "0 h".
		if (days > 0) {
			return String.format("%s d : %s h : %s min : %s sec", days, hours,
					minutes, seconds);
		} else if (hours > 0) {
			return String.format("%sh : %s min : %s sec", hours, minutes,
					seconds);
		} else if (minutes > 0) {
			return String.format("%s min : %s sec", minutes, seconds);
		} else {
			return String.format("%s sec", seconds);
		}

	}

	/**
	 * Refreshes the price chart for periodType now and then every 15 minutes by rescheduling
	 * itself. The field must be set before submit so the first run passes the identity check; a
	 * click on another period replaces the field, and the old chain returns at its next wake
	 * without rescheduling.
	 */
	private void refreshBitcoinPriceChart(final Label selectedLabel,
			final List<Label> labels, final BitcoinPriceIntervals periodType) {
		Callable<Void> scheduledChartUpdate = new Callable<Void>() {
			@Override
			public Void call() {
				// the refresh of an earlier period ends once another period is chosen
				if (bitcoinPriceChartUpdate != this) {
					return null;
				}
				try {

					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							changeColorForLabels(selectedLabel, labels);
							if (!bitcoinPriceBrowser.isDisposed()) {
								BitcoinPrice bitcoinPrice = new BitcoinPrice();
								bitcoinPriceBrowser.execute("updateChart(["
										+ bitcoinPrice.generateData(periodType)
										+ "] ," + bitcoinPrice.getMinY() + ", "
										+ bitcoinPrice.getMaxY() + ");");

							}
						}
					});
				} finally {
					// The price chart refreshes itself every 15 minutes.
					updateScheduler.schedule(this, 15, TimeUnit.MINUTES);
				}
				return null;
			}
		};

		// Becomes the only chain allowed to keep running and reschedule itself.
		bitcoinPriceChartUpdate = scheduledChartUpdate;
		updateScheduler.submit(scheduledChartUpdate);

	}

	/**
	 * Creates the hash-rate browser from a one-month page, adds one handler per period label and
	 * starts the one-month refresh with that label highlighted.
	 */
	private void createNetworkHashingRateChart(Composite chartsComposite) {
		networkHashRateBrowser = new Browser(chartsComposite, SWT.NONE);
		networkHashRateBrowser.setBounds(288, 36, 280, 179);
		// The chart page is a temp HTML file loaded by its file URI.
		networkHashRateBrowser.setUrl(generateHtmlChartFile(
				new NetworkHashRate(NetworkHashrateIntervals.ONE_MONTH))
				.toURI().toString());

		nh_1y.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshNetworkHashRateChart(nh_1y, networkHashRateLabels,
						NetworkHashrateIntervals.ONE_YEAR);

			}
		});
		nh_6m.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshNetworkHashRateChart(nh_6m, networkHashRateLabels,
						NetworkHashrateIntervals.SIX_MONTHS);

			}
		});
		nh_2m.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshNetworkHashRateChart(nh_2m, networkHashRateLabels,
						NetworkHashrateIntervals.TWO_MONTHS);

			}
		});
		nh_1m.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshNetworkHashRateChart(nh_1m, networkHashRateLabels,
						NetworkHashrateIntervals.ONE_MONTH);
			}
		});

		// Starts the 24-hour refresh chain and highlights the one-month label.
		refreshNetworkHashRateChart(nh_1m, networkHashRateLabels,
				NetworkHashrateIntervals.ONE_MONTH);
	}

	/**
	 * The speed page is loaded from the hardwareSpeed description; points arrive later as
	 * JavaScript calls from refreshActiveProcessorsLabels.
	 */
	private void createHardwareSpeedChart(Composite chartsComposite) {
		hardwareSpeedBrowser = new Browser(chartsComposite, SWT.NONE);
		hardwareSpeedBrowser.setBounds(0, 36, 280, 179);
		hardwareSpeedBrowser.setUrl(generateHtmlChartFile(hardwareSpeed)
				.toURI().toString());
		// Hidden until page 2 is chosen; it shares its bounds with the price browser.
		hardwareSpeedBrowser.setVisible(false);

	}

	private void createHardwareTempChart(Composite chartsComposite) {
		hardwareTempBrowser = new Browser(chartsComposite, SWT.NONE);
		hardwareTempBrowser.setBounds(288, 36, 280, 179);
		hardwareTempBrowser.setUrl(generateHtmlChartFile(hardwareTemp).toURI()
				.toString());
		hardwareTempBrowser.setVisible(false);

	}

	/**
	 * Creates the price browser from a one-day page, adds a handler per period label and starts
	 * the one-day refresh.
	 */
	private void createBitcoinPriceChart(Composite chartsComposite) {
		bitcoinPriceBrowser = new Browser(chartsComposite, SWT.NONE);

		bitcoinPriceBrowser.setBounds(0, 36, 280, 179);
		bitcoinPriceBrowser.setUrl(generateHtmlChartFile(
				new BitcoinPrice(BitcoinPriceIntervals.ONE_DAY)).toURI()
				.toString());

		pb_1d.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshBitcoinPriceChart(pb_1d, bitcoinPriceLabels,
						BitcoinPriceIntervals.ONE_DAY);

			}
		});
		pb_1w.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshBitcoinPriceChart(pb_1w, bitcoinPriceLabels,
						BitcoinPriceIntervals.ONE_WEEK);

			}
		});
		pb_1m.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshBitcoinPriceChart(pb_1m, bitcoinPriceLabels,
						BitcoinPriceIntervals.ONE_MONTH);

			}
		});
		pb_6m.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				refreshBitcoinPriceChart(pb_6m, bitcoinPriceLabels,
						BitcoinPriceIntervals.SIX_MONTHS);

			}
		});

		// Starts the 15-minute refresh chain and highlights the one-day label.
		refreshBitcoinPriceChart(pb_1d, bitcoinPriceLabels,
				BitcoinPriceIntervals.ONE_DAY);
	}

	/**
	 * Same self-rescheduling pattern as refreshBitcoinPriceChart, with a 24-hour period and the
	 * hash-rate browser; each run sends updateChart with the generated data and its minimum and
	 * maximum.
	 */
	private void refreshNetworkHashRateChart(final Label selectedLabel,
			final List<Label> labels,
			final NetworkHashrateIntervals periodType) {
		Callable<Void> scheduledChartUpdate = new Callable<Void>() {
			@Override
			public Void call() {
				// the refresh of an earlier period ends once another period is chosen
				if (networkHashRateChartUpdate != this) {
					return null;
				}
				try {

					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {

							changeColorForLabels(selectedLabel, labels);
							if (!networkHashRateBrowser.isDisposed()) {
								NetworkHashRate networkHashRate = new NetworkHashRate();
								networkHashRateBrowser.execute("updateChart(["
										+ networkHashRate
												.generateData(periodType)
										+ "] ," + networkHashRate.getMinY()
										+ ", " + networkHashRate.getMaxY()
										+ ");");

							}
						}
					});
				} finally {
					// Rescheduled in finally so a failure in posting the update still keeps the
					// chain alive.
					updateScheduler.schedule(this, 24, TimeUnit.HOURS);
				}
				return null;
			}
		};

		// Set before submit so the first run of this callable passes the check against the field.
		networkHashRateChartUpdate = scheduledChartUpdate;
		updateScheduler.submit(scheduledChartUpdate);

	}

	/**
	 * Resets every label in the list and then highlights the selected one, so selected may itself
	 * be in the list and still ends up highlighted.
	 */
	private void changeColorForLabels(Label selected, List<Label> labels) {
		for (Label label : labels) {
			if (!label.isDisposed()) {
				// A null background lets the label inherit the parent's colour again.
				label.setBackground(null);
				label.setForeground(SWTResourceManager
						.getColor(SWT.COLOR_WHITE));
			}
		}
		// The highlight is white on black text, the opposite of the unselected style.
		if (!selected.isDisposed()) {
			selected.setBackground(SWTResourceManager
					.getColor(SWT.COLOR_WHITE));
			selected.setForeground(SWTResourceManager
					.getColor(SWT.COLOR_BLACK));
		}

	}

	/**
	 * Writes every setting into the secure preferences node "settings" with encryption on, using
	 * the field names as keys to match loadPreferences; flush writes them out, and storage or I/O
	 * errors are only printed.
	 */
	private void savePreferences() {
		ISecurePreferences node = SecurePreferencesFactory.getDefault().node(
				"settings");
		try {
			node.put("mManualMiningArguments", mManualMiningArguments.getText(), true);
			node.putBoolean("mManualMiningRadioButton", mManualMiningRadioButton.getSelection(), true);
			node.put("mPoolWorkerAccountNumber", mPoolWorkerAccountNumber.getText(), true);
			node.putBoolean("mPoolWorkerRadioButton", mPoolWorkerRadioButton.getSelection(), true);
			node.put("mBitcoinWallet", mBitcoinWallet.getText(), true);
			node.putBoolean("mBitcoinRadioButton", mBitcoinRadioButton.getSelection(), true);
			node.putBoolean("mHoldFundsAtPoolRadioButton", mHoldFundsAtPoolRadioButton.getSelection(), true);
			node.putBoolean("checkButtonLoadBalancePoolServers", checkButtonLoadBalancePoolServers.getSelection(), true);
			node.putBoolean("checkButtonEnableGPUMining", checkButtonEnableGPUMining.getSelection(), true);
			node.putInt("firstPoolPriorityCombo", firstPoolPriorityCombo.getSelectionIndex(), true);
			node.putInt("secondPoolPriorityCombo", secondPoolPriorityCombo.getSelectionIndex(), true);
			node.putInt("thirdPoolPriorityCombo", thirdPoolPriorityCombo.getSelectionIndex(), true);
			node.putBoolean("mBfgminerRadioButton", mBfgminerRadioButton.getSelection(), true);
			node.putBoolean("mCgminerRadioButton", mCgminerRadioButton.getSelection(), true);

			// Without flush the values stay in memory only.
			node.flush();
		} catch (StorageException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads only the GPU option: false when the node is missing, the key is absent or the read
	 * fails.
	 */
	private static boolean loadGPUCheckPreference() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		if (preferences.nodeExists("settings")) {
			ISecurePreferences node = preferences.node("settings");
			try {
				return node.getBoolean("checkButtonEnableGPUMining", false);
			} catch (StorageException e1) {
				e1.printStackTrace();
			}
		}
		return false;

	}

	/**
	 * Restores the saved settings only if the "settings" node exists; otherwise the build-time
	 * defaults stay. It also fetches the country code, which blocks the display thread until that
	 * task ends.
	 */
	private void loadPreferences() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		if (preferences.nodeExists("settings")) {
			ISecurePreferences node = preferences.node("settings");
			try {
				loadPreferenceForInput(mManualMiningArguments,
						HINT_MANUAL_MINING, node.get("mManualMiningArguments", "n/a"));
				// setSelection in code does not fire selection listeners, so loadPaymentTypeOption
				// below brings the payment label up to date.
				mManualMiningRadioButton.setSelection(node.getBoolean("mManualMiningRadioButton", false));
				loadPreferenceForInput(mPoolWorkerAccountNumber,
						HINT_POOL_WORKER, node.get("mPoolWorkerAccountNumber", "n/a"));
				mPoolWorkerRadioButton.setSelection(node.getBoolean("mPoolWorkerRadioButton", false));
				loadPreferenceForInput(mBitcoinWallet, HINT_BITCOIN_WALLET, node.get("mBitcoinWallet", "n/a"));
				mBitcoinRadioButton.setSelection(node.getBoolean("mBitcoinRadioButton", false));
				mHoldFundsAtPoolRadioButton.setSelection(node.getBoolean("mHoldFundsAtPoolRadioButton", false));
				checkButtonLoadBalancePoolServers.setSelection(node.getBoolean("checkButtonLoadBalancePoolServers", false));
				checkButtonEnableGPUMining.setSelection(node.getBoolean("checkButtonEnableGPUMining", false));

				firstPoolPriorityCombo.select(node.getInt("firstPoolPriorityCombo", 0));
				secondPoolPriorityCombo.select(node.getInt("secondPoolPriorityCombo", 0));
				thirdPoolPriorityCombo.select(node.getInt("thirdPoolPriorityCombo", 0));
				
				// select() in code does not fire the combo's listener, so the pool name on the
				// Pool Mining tab is copied here.
				lblPoolMiningOption.setText(firstPoolPriorityCombo.getText());

				
				mBfgminerRadioButton.setSelection(node.getBoolean("mBfgminerRadioButton", false));
				mCgminerRadioButton.setSelection(node.getBoolean("mCgminerRadioButton", false));
				// Runs after all radios are restored, so the label reflects the final selection.
				loadPaymentTypeOption();
				// Blocks until DownloadLocationTask finishes, and must run before any start,
				// because the server order depends on countryCode.
				loadCountryCode();

			} catch (StorageException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Runs the location task on a one-thread pool and waits with get(), so the caller waits for
	 * the lookup; shutdown lets the pool thread end once the task is done. On failure countryCode
	 * keeps its previous value.
	 */
	private void loadCountryCode() {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<String> futureResult = pool.submit(new DownloadLocationTask());
		pool.shutdown();
		try {
			// get() rethrows a task failure as ExecutionException, which is printed below.
			countryCode = futureResult.get();

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks the radios in the order hold funds, manual, bitcoin, pool worker and leaves the label
	 * unchanged when none is selected.
	 */
	private void loadPaymentTypeOption() {
		if (mHoldFundsAtPoolRadioButton.getSelection()) {
			lblPutPaymentToValue.setText(PAYMENT_HOLD_FUNDS_AT_POOL);
		} else if (mManualMiningRadioButton.getSelection()) {
			lblPutPaymentToValue.setText(PAYMENT_MANUAL);
		} else if (mBitcoinRadioButton.getSelection()) {
			lblPutPaymentToValue.setText(PAYMENT_BITCOIN_WALLET);
		} else if (mPoolWorkerRadioButton.getSelection()) {
			lblPutPaymentToValue.setText(PAYMENT_POOL_WORKER);
		}
	}

	/**
	 * A saved value that equals the hint or is blank leaves the field's current text, set when the
	 * tab was built, and shows it grey; any other value is written in black as real input.
	 */
	private void loadPreferenceForInput(Text input, String hint, String value) {
		// The comparison with the hint is exact, so the hint text itself is never treated as user
		// input.
		if (!value.equals(hint) && !value.trim().isEmpty()) {
			input.setText(value);
			input.setForeground(SWTResourceManager
					.getColor(SWT.COLOR_BLACK));

		} else {
			input.setForeground(SWTResourceManager
					.getColor(SWT.COLOR_GRAY));
		}
	}

	/**
	 * Called by the workbench when it saves the view; the settings go to secure preferences rather
	 * than into the memento.
	 */
	@Override
	public void saveState(IMemento memento) {
		savePreferences();
	}

	/**
	 * Gives focus to the Pool Mining tab's scrolled composite.
	 */
	public void setFocus() {
		mPoolMiningTab.getControl().setFocus();
	}

	/**
	 * Each input gets its own listener holding its hint text.
	 */
	private void setHintsForSettingsInputs() {
		mManualMiningArguments.addFocusListener(new HintFocusListener(
				HINT_MANUAL_MINING));
		mPoolWorkerAccountNumber.addFocusListener(new HintFocusListener(
				HINT_POOL_WORKER));
		mBitcoinWallet.addFocusListener(new HintFocusListener(
				HINT_BITCOIN_WALLET));
	}

	/**
	 * Placeholder handling for a Text: on focus the hint is cleared and the text turns black, on
	 * leaving an empty field the hint returns in grey.
	 */
	private class HintFocusListener implements FocusListener {
		private final String hintText;

		private HintFocusListener(String aHintText) {
			hintText = aHintText;
		}

		@Override
		public void focusLost(FocusEvent e) {
			// The listener is only added to Text widgets, so the cast holds.
			Text source = (Text) e.getSource();
			if (source.getText().trim().isEmpty()) {
				source.setForeground(SWTResourceManager
						.getColor(SWT.COLOR_GRAY));
				source.setText(hintText);
			}

		}

		@Override
		public void focusGained(FocusEvent e) {
			Text source = (Text) e.getSource();
			// Matched after trimming and ignoring case, so only the placeholder is cleared, not
			// text the user typed.
			if (source.getText().trim().equalsIgnoreCase(hintText)) {
				source.setText("");
				source.setForeground(SWTResourceManager
						.getColor(SWT.COLOR_BLACK));
			}

		}
	}

	/**
	 * Starts a refresh that runs at once and then one minute after each run, for the rest of the
	 * view's life; while mining it reads the speed label, computes earnings with
	 * EarningStatisticsTask and writes the three revenue rows.
	 */
	private void setupEarningStatisticsRefresh() {

		Callable<Void> scheduledChartUpdate = new Callable<Void>() {
			@Override
			public Void call() {
				try {

					if (mining.get()) {
						final StringBuilder hardwareSpeed = new StringBuilder();

						// The label can only be read on the display thread, so syncExec waits for
						// the value before the calculation.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								if (!lblHardwareSpeedValue.isDisposed()) {
									hardwareSpeed.append(lblHardwareSpeedValue
											.getText());
								}
							}
						});

						// The task is called directly on this scheduler thread and not submitted
						// anywhere, so its work delays the other tasks sharing updateScheduler.
						Callable<EarningsBean> refreshTask = new EarningStatisticsTask(
								hardwareSpeed.toString());
						// A null result leaves the rows unchanged.
						final EarningsBean result = refreshTask.call();
						if (result != null) {
							// The revenue rows are written on the display thread, only if the tree
							// has not been disposed.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									if (!weeklyRevenue.isDisposed()) {
										dailyRevenue.setText(1,
												result.getmBitcoinsPerDay());
										dailyRevenue.setText(2,
												result.getmUSDPerDay());

										weeklyRevenue.setText(1,
												result.getmBitcoinsPerWeek());
										weeklyRevenue.setText(2,
												result.getmUSDPerWeek());

										monthlyRevenue.setText(1,
												result.getmBitcoinsPerMonth());
										monthlyRevenue.setText(2,
												result.getmUSDPerMonth());
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Rescheduled in finally so the refresh keeps running after a failure.
					updateScheduler.schedule(this, 1, TimeUnit.MINUTES);
				}
				return null;
			}
		};

		updateScheduler.submit(scheduledChartUpdate);

	}

	/**
	 * Works in two modes. With mProcessorBeans empty it copies the processors, resets the chart
	 * bounds, clears both charts and adds one tree row and one series per processor plus an
	 * average series. Otherwise it copies new values into the stored beans by index and sends one
	 * point per processor and one for the average series, then rewrites every row.
	 */
	private void refreshActiveProcessorsLabels(List<ProcessorBean> processors) {
		if (processors != null) {

			StringBuilder hardwareSpeedBuilder = new StringBuilder();
			StringBuilder hardwareTempBuilder = new StringBuilder();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			AtomicFloat averageSpeed = new AtomicFloat(0);
			AtomicFloat averageTemp = new AtomicFloat(0);
			AtomicInteger averageValidTemp = new AtomicInteger(0);
			// Example: on the 2160th refresh pushData is still used, on the 2161st pointAddition
			// takes over.
			String function = numberOfDataPoints.get() <= MAX_DATA_ALLOWED ? "pushData("
					: "pointAddition(";

			// Empty after a start, a stop or a restart, so this branch rebuilds the series and
			// rows.
			if (mProcessorBeans.isEmpty()) {
				mProcessorBeans.addAll(processors);
				minHardwareSpeed.set(Float.MAX_VALUE);
				maxHardwareSpeed.set(Float.MIN_VALUE);
				minHardwareTemp.set(Float.MAX_VALUE);
				maxHardwareTemp.set(Float.MIN_VALUE);
				// Old series are removed before new ones are added, so series indexes start at 0
				// again and match bean positions.
				hardwareSpeedBrowser.execute("removeAllSeries();");
				hardwareTempBrowser.execute("removeAllSeries();");

				for (ProcessorBean processorBean : mProcessorBeans) {
					if (processorBean.getTotalSpeedGH() < minHardwareSpeed
							.get()) {
						minHardwareSpeed.set((float) processorBean
								.getTotalSpeedGH());
					}
					if (processorBean.getTotalSpeedGH() > maxHardwareSpeed
							.get()) {
						maxHardwareSpeed.set((float) processorBean
								.getTotalSpeedGH());
					}
					if (processorBean.getTotalTemp() < minHardwareTemp
							.get()) {
						minHardwareTemp.set((float) processorBean
								.getTotalTemp());
					}
					if (processorBean.getTotalTemp() > maxHardwareTemp
							.get()) {
						maxHardwareTemp.set((float) processorBean
								.getTotalTemp());
					}

					averageSpeed.set((float) (averageSpeed.get() + processorBean
							.getTotalSpeedGH()));

					averageTemp.set((float) (averageTemp.get() + processorBean
							.getTotalTemp()));

					if (!processorBean.getTemperatureValue().equalsIgnoreCase(
							"N/A")) {
						averageValidTemp.incrementAndGet();
					}
					// Rows are created only in this branch, one per bean and in the same order,
					// which the getItem(index) loop below depends on.
					TreeItem subItem = new TreeItem(activeProcessorsTreeRoot,
							SWT.NONE);

					subItem.setText(new String[] {
							processorBean.getName() + " "
									+ processorBean.getId(),
							"Speed: "
									+ Constants.DECIMAL_FORMAT_HARDWARE_SPEED
											.format(processorBean
													.getTotalSpeedGH())
									+ " GHS",
							"Temp: "
									+ processorBean.getTotalTemp()
									/ processorBean.getNumberOfValidTemps()
									+ " \u00b0C" });
					// The id is stored on the row for blinkAction's pgaidentify command.
					subItem.setData("id", processorBean.getId());

					hardwareSpeedBuilder
							.append("addSeries('")
							.append(processorBean.getName())
							.append(" ")
							.append(processorBean.getId())
							.append("', 'line' , ")
							.append(getProcessorSeriesData(calendar,
									processorBean.getTotalSpeedGH()))
							.append(", 100);");
					hardwareTempBuilder
							.append("addSeries('")
							.append(processorBean.getName())
							.append(" ")
							.append(processorBean.getId())
							.append("', 'line' , ")
							.append(getProcessorSeriesData(
									calendar,
									processorBean.getTotalTemp()
											/ processorBean
													.getNumberOfValidTemps()))
							.append(", 100);");

				}

				// The min and max bounds are also compared with the sums, so the charts' range
				// includes them.
				if (averageSpeed.get() < minHardwareSpeed.get()) {
					minHardwareSpeed.set(averageSpeed.get());
				}
				if (averageSpeed.get() > maxHardwareSpeed.get()) {
					maxHardwareSpeed.set(averageSpeed.get());
				}

				if (averageTemp.get() < minHardwareTemp.get()) {
					minHardwareTemp.set(averageTemp.get());
				}
				if (averageTemp.get() > maxHardwareTemp.get()) {
					maxHardwareTemp.set(averageTemp.get());
				}

				// The average series is added last, so its index equals the number of processors,
				// which is the index i the update branch uses for its average point.
				if (!mProcessorBeans.isEmpty()) {
					hardwareSpeedBuilder.append("addSeries('Avg Speed', 'area' , ")
							.append(getProcessorSeriesData(calendar,
									averageSpeed.get()
											/ mProcessorBeans.size()))
							.append(", 100);");
					hardwareTempBuilder.append("addSeries('Avg Temp', 'area' , ")
							.append(getProcessorSeriesData(
									calendar,
									averageTemp.get()
											/ (averageValidTemp.get() > 0 ? averageValidTemp
													.get() : 1)))
							.append(", 100);");
				}

			} else {

				// Only indexes below the stored bean count are charted; a processor beyond that
				// count waits until the beans are cleared and rebuilt. i equals index for every
				// counted processor, so both charts address the same series.
				int i = 0;
				for (int index = 0; index < processors.size(); index++) {
					if (index < mProcessorBeans.size()) {

						if (processors.get(index).getTotalSpeedGH() < minHardwareSpeed
								.get()) {
							minHardwareSpeed.set((float) processors.get(index)
									.getTotalSpeedGH());
						}
						if (processors.get(index).getTotalSpeedGH() > maxHardwareSpeed
								.get()) {
							maxHardwareSpeed.set((float) processors.get(index)
									.getTotalSpeedGH());
						}
						averageSpeed.set((float) (averageSpeed.get() + processors
								.get(index).getTotalSpeedGH()));

						averageTemp.set((float) (averageTemp.get() + processors
								.get(index).getTotalTemp()));

						if (!processors.get(index).getTemperatureValue()
								.equalsIgnoreCase("N/A")) {
							averageValidTemp.incrementAndGet();
						}

						// The stored bean takes on this poll's count, totals and text values,
						// which the row rewrite below and updateTotalSpeedAndAverageTemperature
						// read.
						mProcessorBeans.get(index)
								.setNumberOfValidTemps(
										processors.get(index)
												.getNumberOfValidTemps());
						mProcessorBeans.get(index).setTotalSpeedGH(
								processors.get(index).getTotalSpeedGH());
						mProcessorBeans.get(index).setTotalTemp(
								processors.get(index).getTotalTemp());

						mProcessorBeans.get(index).setTemperatureValue(
								processors.get(index).getTemperatureValue());
						mProcessorBeans.get(index).setSpeedValue(
								processors.get(index).getSpeedValue());

						// The JavaScript call gets the series index, the time as Date.UTC with
						// Calendar's zero-based month, which matches Date.UTC's own month
						// numbering, the value and the current bounds.
						hardwareSpeedBuilder
								.append(function)
								.append(i)
								.append(", ")
								.append("Date.UTC("
										+ calendar.get(Calendar.YEAR)
										+ ", "
										+ calendar.get(Calendar.MONTH)
										+ ", "
										+ calendar.get(Calendar.DAY_OF_MONTH)
										+ ", "
										+ calendar.get(Calendar.HOUR_OF_DAY)
										+ ", "
										+ calendar.get(Calendar.MINUTE)
										+ ", "
										+ calendar.get(Calendar.SECOND)
										+ "), ")
								.append(
										Constants.DECIMAL_FORMAT_HARDWARE_SPEED
												.format(processors.get(index)
														.getTotalSpeedGH()))
								.append(", ").append(minHardwareSpeed.get())
								.append(", ").append(maxHardwareSpeed.get())
								.append(");");

						// The temperature point is the processor's total divided by its reading
						// count, in two-decimal format.
						hardwareTempBuilder
								.append(function)
								.append(index)
								.append(", ")
								.append("Date.UTC("
										+ calendar.get(Calendar.YEAR)
										+ ", "
										+ calendar.get(Calendar.MONTH)
										+ ", "
										+ calendar.get(Calendar.DAY_OF_MONTH)
										+ ", "
										+ calendar.get(Calendar.HOUR_OF_DAY)
										+ ", "
										+ calendar.get(Calendar.MINUTE)
										+ ", "
										+ calendar.get(Calendar.SECOND)
										+ "), ")
								.append(Constants.TWO_DECIMAL_FORMAT
										.format(processors.get(index)
												.getTotalTemp()
												/ processors.get(index)
														.getNumberOfValidTemps()))
								.append(", ").append(minHardwareTemp.get())
								.append(", ").append(maxHardwareTemp.get())
								.append(");");

						i++;
					}
				}
				if (averageSpeed.get() < minHardwareSpeed.get()) {
					minHardwareSpeed.set(averageSpeed.get());
				}
				if (averageSpeed.get() > maxHardwareSpeed.get()) {
					maxHardwareSpeed.set(averageSpeed.get());
				}

				if (averageTemp.get() < minHardwareTemp.get()) {
					minHardwareTemp.set(averageTemp.get());
				}
				if (averageTemp.get() > maxHardwareTemp.get()) {
					maxHardwareTemp.set(averageTemp.get());
				}

				// The average point goes to series i, which after the loop equals the number of
				// charted processors and so addresses the average series added last.
				hardwareSpeedBuilder
						.append(function)
						.append(i)
						.append(", ")
						.append("Date.UTC(" + calendar.get(Calendar.YEAR) + ", "
								+ calendar.get(Calendar.MONTH) + ", "
								+ calendar.get(Calendar.DAY_OF_MONTH) + ", "
								+ calendar.get(Calendar.HOUR_OF_DAY) + ", "
								+ calendar.get(Calendar.MINUTE) + ", "
								+ calendar.get(Calendar.SECOND) + "), ")
						.append(Constants.DECIMAL_FORMAT_HARDWARE_SPEED
								.format(averageSpeed.get()))
						.append(", ").append(minHardwareSpeed.get())
						.append(", ").append(maxHardwareSpeed.get())
						.append(");");

				// The average temperature is divided by the count of valid readings, using 1 when
				// there is none so the division never uses zero.
				hardwareTempBuilder
						.append(function)
						.append(i)
						.append(", ")
						.append("Date.UTC(" + calendar.get(Calendar.YEAR) + ", "
								+ calendar.get(Calendar.MONTH) + ", "
								+ calendar.get(Calendar.DAY_OF_MONTH) + ", "
								+ calendar.get(Calendar.HOUR_OF_DAY) + ", "
								+ calendar.get(Calendar.MINUTE) + ", "
								+ calendar.get(Calendar.SECOND) + "), ")
						.append(Constants.TWO_DECIMAL_FORMAT
								.format(averageTemp.get()
										/ (averageValidTemp.get() > 0 ? averageValidTemp
												.get() : 1)))
						.append(", ").append(minHardwareTemp.get())
						.append(", ").append(maxHardwareTemp.get())
						.append(");");

			}

			// Both scripts are sent only when something was built; the speed script is checked for
			// both since they are built in step.
			if (!hardwareSpeedBuilder.toString().isEmpty()) {
				hardwareSpeedBrowser.execute(hardwareSpeedBuilder.toString());
				hardwareTempBrowser.execute(hardwareTempBuilder.toString());
			}

			// Rewrites each row from its stored bean; the rows were created in the same order as
			// the beans.
			int index = 0;
			for (ProcessorBean processor : mProcessorBeans) {
				TreeItem subItem = activeProcessorsTreeRoot.getItem(index);
				subItem.setText(new String[] {
						processor.getName() + " " + processor.getId(),
						"Speed: "
								+ Constants.DECIMAL_FORMAT_HARDWARE_SPEED
										.format(processor.getTotalSpeedGH())
								+ " GHS",
						"Temp: "
								+ processor.getTotalTemp()
								/ processor.getNumberOfValidTemps()
								+ " \u00b0C" });
				index++;
			}

		}
	}

	/**
	 * Builds a one-point data array such as "[Date.UTC(Y, M, D, h, m, s), 0.85]" with a trailing
	 * newline, using the calendar's local fields and its zero-based month as Date.UTC expects.
	 */
	private String getProcessorSeriesData(Calendar calendar, double speed) {
		StringBuilder processorSeries = new StringBuilder();
		processorSeries.append("[Date.UTC(")
				.append(calendar.get(Calendar.YEAR)).append(", ")
				.append(calendar.get(Calendar.MONTH)).append(", ")
				.append(calendar.get(Calendar.DAY_OF_MONTH)).append(", ")
				.append(calendar.get(Calendar.HOUR_OF_DAY)).append(", ")
				.append(calendar.get(Calendar.MINUTE)).append(", ")
				.append(calendar.get(Calendar.SECOND)).append("), ")
				.append(speed).append("]\n");
		return processorSeries.toString();
	}

	/**
	 * Checks BFGMiner and then CGMiner one after the other on the caller's thread; each check
	 * waits for its task and may show a dialog.
	 */
	private void checkMinerVersions() {
		Constants.OSVersion osVersion = Helper.getOSVersion();

		checkMinerVersion("BFGMiner", new BfgMinerCheckVersionTask(), osVersion);
		checkMinerVersion("CGMiner", new CgMinerCheckVersionTask(), osVersion);
	}

	/**
	 * Runs the version task on a one-thread pool and waits for it; a non-null version opens an
	 * OK/Cancel question, and OK (button 0) disables the start button and queues the matching
	 * update dialog on the display thread. The button is enabled again after the dialog returns,
	 * but not if a Throwable escapes it.
	 */
	private void checkMinerVersion(final String minerName,
			final AbstractCheckVersionTask checkVersionTask,
			final Constants.OSVersion osVersion) {

		ExecutorService pool = Executors.newFixedThreadPool(1);
		// shutdown right after submit lets the pool thread end once the task finishes.
		Future<AbstractCheckVersionTask.Version> futureResult = pool.submit(checkVersionTask);
		pool.shutdown();
		try {
			final AbstractCheckVersionTask.Version newVersion = futureResult.get();
			// A null version means there is nothing newer, and nothing is shown.
			if (newVersion != null) {
				MessageDialog dialog = new MessageDialog(getSite().getShell(),
						"New version of " + minerName, null, String.format(
								"A newer version (%s) for %s is available. Do you want to update it?",
								newVersion, minerName), MessageDialog.QUESTION,
						new String[] { "OK", "Cancel" }, 0);
				int answer = dialog.open();
				// The dialog is modal, so open() returns the index of the pressed button.
				if (answer == 0) {
					btnPoolMiningOnOff.setEnabled(false);
					// Queued so the update dialog opens after the current event, such as view
					// creation, has finished.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							System.out.println("Starting the update process");
							try {
								AbstractUpdateDialog updateDialog = null;
								if (checkVersionTask instanceof BfgMinerCheckVersionTask) {
									updateDialog = new BfgMinerUpdateDialog(
											getSite().getShell(),
											checkVersionTask.getCurrentVersion(),
											newVersion, osVersion);
								} else {
									updateDialog = new CgMinerUpdateDialog(
											getSite().getShell(),
											checkVersionTask.getCurrentVersion(),
											newVersion, osVersion);
								}

								updateDialog.initGauge();
								updateDialog.open();
								// Skipped when the update dialog throws; the catch only prints the
								// error.
								btnPoolMiningOnOff.setEnabled(true);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					});
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the blink action to the menu manager and shows a context menu when the platform reports
	 * a menu request on the tree.
	 */
	private void createContextualMenuForActiveMiners() {
		menuMgr.add(blinkAction);
		// SWT.MenuDetect is sent when the user asks for a context menu, for example with a right
		// click.
		processorsTree.addListener(SWT.MenuDetect,
				new Listener() {
					public void handleEvent(Event event) {

						// The context menu is offered only for a selected row directly under the
						// active processors root.
						if (processorsTree.getSelection().length > 0
								&& processorsTree.getSelection()[0].getParentItem() == activeProcessorsTreeRoot) {
							showContextMenu(new Point(event.x, event.y));
						}
					}
				});

	}
	
	/**
	 * Creates a context menu from menuMgr on the tree and shows it at p; callers check that a row
	 * is selected, since getSelection()[0] needs one.
	 */
	void showContextMenu(Point p) {
		TreeItem item = processorsTree.getSelection()[0];
		if (item != null) {
			Menu contextMenu = menuMgr.createContextMenu(processorsTree);
			// The action text names the row's first column, e.g. the processor's name and ID.
			blinkAction.setText("Blink device "
					+ processorsTree.getSelection()[0].getText());

			contextMenu.setLocation(p);
			contextMenu.setVisible(true);
		}

	}	

}
