/*
 * Holds the application's shared constants: service endpoint templates, pool addresses, miner
 * binary names, tab labels, status texts, message ids, number and date formats, and Windows
 * process commands. Many endpoint strings carry %s placeholders that the caller fills in order
 * before requesting. PACKAGE_NAME is fixed once, at class load, from the private TEST flag. Two
 * static helpers turn a fixed hex color into an SWT RGB and then into an SWT Color.
 */
package com.galnero.easyminer.util;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class Constants {
	
	/*
	 * Selects the test package name when enabled
	 */
	private static final boolean TEST = true;
	
	/*
	 * Package names
	 */
	public static final String PACKAGE_NAME_PROD = "com.galnero.bitcoinmining";
	public static final String PACKAGE_NAME_TEST = "com.galnero.bitcoinmining_test";
	
	/*
	 * Build number
	 */
	public static final String BUILD_NUMBER = "v1.2.1.20140204.00.51";
	
	
	/*
	 * Ticker
	 */
	
	public static final String MTGOX_TICKER_URL 			= "https://data.mtgox.com/api/2/BTCUSD/money/ticker";
	public static final String BLOCKCHAIN_TICKER_URL 		= "http://blockchain.info/q/24hrprice";
	public static final String DIFFICULTY_URL 				= "http://blockchain.info/q/getdifficulty";
	public static final String DIFFICULTY2_URL 				= "http://blockexplorer.com/q/getdifficulty";
	
	/**
	 * These four chart queries differ only in their r and i query parameters.
	 */
	public static final String BITCOIN_CHARTS_CURRENT_DAY_URL= "http://bitcoincharts.com/charts/chart.json?m=mtgoxUSD&r=2&t=M";
	public static final String BITCOIN_CHARTS_CURRENT_WEEK_URL= "http://bitcoincharts.com/charts/chart.json?m=mtgoxUSD&r=7&i=6-hour&t=M";
	public static final String BITCOIN_CHARTS_CURRENT_MONTH_URL= "http://bitcoincharts.com/charts/chart.json?m=mtgoxUSD&r=30&t=M";
	public static final String BITCOIN_CHARTS_SIX_MONTH_URL= "http://bitcoincharts.com/charts/chart.json?m=mtgoxUSD&r=180&i=Weekly&t=M";
	
	public static final String BFG_MINER_UPDATE_URL			= "http://miner-updates-one.example/programs/bitcoin/files/bfgminer";
	public static final String CG_MINER_UPDATE_URL			= "http://miner-updates-two.example/apps/cgminer";
	
	public static final String BITCOIN_AVERAGE_24H_URL			= "http://api.bitcoinaverage.com/history/USD/per_minute_24h_sliding_window.csv";
	public static final String BITCOIN_AVERAGE_PER_HOUR_MONTHLY_URL			= "http://api.bitcoinaverage.com/history/USD/per_hour_monthly_sliding_window.csv";
	public static final SimpleDateFormat BITCOIN_AVERAGE_CSV_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	/**
	 * Takes two arguments in order: the value for timespan, followed by "days", then the value for
	 * daysAverageString; the hash-rate template below uses the same order.
	 */
	public static final String BLOCKCHAIN_INFO_MARKET_PRICE_URL		= "http://blockchain.info/en/charts/market-price?timespan=%sdays&daysAverageString=%s&format=json";
	public static final String BLOCKCHAIN_INFO_HASHRATE_URL			= "http://blockchain.info/en/charts/hash-rate?timespan=%sdays&daysAverageString=%s&format=json";
	
	/**
	 * Takes three arguments in order: difficulty, hashrate and exchange rate.
	 */
	public static final String CALCULATOR_URL					= "http://www.alloscomp.com/bitcoin/calculator?difficulty=%s&hashrate=%s&exchange_rate=%s";

	/**
	 * TEST is a compile-time constant set to true, so this always resolves to the test package
	 * name unless the flag is edited and the code rebuilt.
	 */
	public static final String PACKAGE_NAME					= TEST ? PACKAGE_NAME_TEST : PACKAGE_NAME_PROD;
	
	public static final long ONE_MINUTE_IN_MS = 1 * 60 * 1000; // 1 minute in milliseconds
	public static final long ONE_HOUR_IN_MS = 60 * 60 * 1000; // 1 hour in milliseconds
	public static final long FIVE_MINUTES_IN_MS = 5 * 60 * 1000; // 5 minutes
	public static final long FIFTEENT_MINUTES_IN_MS = 15 * 60 * 1000; // 15 minutes
	/**
	 * All operands are int: 24*60*60*1000 = 86,400,000, which fits in int before it is widened to
	 * long.
	 */
	public static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000; // 1 day in milliseconds
	/**
	 * 6*60*60*1000 = 21,600,000, the same int-then-long path as the lines above.
	 */
	public static final long SIX_HOURS_IN_MS = 6 * 60 * 60 * 1000; // 6  hours

	public static final String LOG_TAG = "MtGox";

	public static final SimpleDateFormat YYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

	/**
	 * "#.0" always shows one fraction digit and allows no leading zero: 3.14159 formats as "3.1"
	 * and 0.5 as ".5".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.0");
	/**
	 * "##.00" does not cap the integer digits: 1234.5 formats as "1234.50", and 0.5 as ".50".
	 */
	public static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("##.00");
	/**
	 * Trailing fraction digits are dropped: 2.5 formats as "2.5", and 2.0 formats as "2" with no
	 * decimal point.
	 */
	public static final DecimalFormat THREE_DECIMAL_FORMAT = new DecimalFormat("#.###");
	
	/**
	 * Same pattern as THREE_DECIMAL_FORMAT, but a separate instance.
	 */
	public static final DecimalFormat DECIMAL_FORMAT_HARDWARE_SPEED = new DecimalFormat("#.###");

	/**
	 * The settings constant holds the text "Pool Mining", and the configuration constant holds
	 * "Settings".
	 */
	public static final String SETTINGS_TAB_INDICATOR = "Pool Mining";
	public static final String CONFIGURATION_TAB_INDICATOR = "Settings";
	public static final String LOGS_TAB_INDICATOR = "Logs";
	
	public static final String US_1_ECLIPSEMC_POOL = "stratum+tcp://us1.eclipsemc.com:3333";
	public static final String US_2_ECLIPSEMC_POOL = "stratum+tcp://us2.eclipsemc.com:3333";
	public static final String US_3_ECLIPSEMC_POOL = "stratum+tcp://us3.eclipsemc.com:3333";
	public static final String EU_ECLIPSEMC_POOL = "stratum+tcp://eu.eclipsemc.com:3333";
	public static final String PACRIM_ECLIPSEMC_POOL = "stratum+tcp://pacrim.eclipsemc.com:3333";
	public static final String NEXUS_POOL = "stratum+tcp://us2.eclipsemc.com:3333";
	public static final String ELIGIUS_POOL = "stratum+tcp://stratum.mining.eligius.st:3334";
	
	public static final String GET_LOCATION_JSON = "http://ip-api.com/json";
	
	private static final String ECLIPSEMC_API_URL  = "https://eclipsemc.com/emapi?";
	/**
	 * The base ends in "?", so each template appends exactly one query parameter with a single %s
	 * slot.
	 */
	public static final String REGISTER_ECLIPSEMC_API_URL = ECLIPSEMC_API_URL + "register=%s";
	public static final String READ_TOKEN_ECLIPSEMC_API_URL = ECLIPSEMC_API_URL + "token=%s";
	
	public static final String ECLIPSEMC_POOL_NAME = "Eclipse MC";
	public static final String NEXUS_POOL_NAME = "Nexus Pool";
	public static final String ELGIUS_POOL_NAME = "Elgius Pool";
	
	/**
	 * Starts with a slash, so it can be joined directly onto a directory string.
	 */
	public static final String FTDI_SIO_KO = "/ftdi_sio.ko";
	
	/**
	 * The bare name and the "./" form differ: on Unix-like systems "./" runs the binary from the
	 * current working directory rather than through a PATH lookup.
	 */
	public static final String BFGMINER_PATH = "bfgminer";
	public static final String BFGMINER_EXE_PATH = "./bfgminer";
	
	public static final String CGMINER_PATH = "cgminer";
	public static final String CGMINER_EXE_PATH = "./cgminer";
	
	public static final String STATUS_MINING_ACTIVE = "Mining";
	public static final String STATUS_MINING_STARTING = "Starting Miner...";
	public static final String STATUS_MINING_RESTARTING = "Restarting Miner...";
	public static final String STATUS_MINING_STOPPED = "Mining Stopped";
	public static final String STATUS_NO_DEVICES = "No Devices";
	
	public static final String NOT_AVAILABLE = "N/A";
	
	public static final String SIGNUP_DWOLLA_URL = "https://www.dwolla.com/register";
	public static final String SIGNUP_BITPAY_URL = "https://bitpay.com/bitcoin-mining-payouts?oid=1017_1";
	public static final String SIGNUP_PAYPAL_URL = "https://www.paypal.com/signup";
	
	public static final String SIGNUP_BITINSTANT_URL = "https://www.bitinstant.com/refer/easyminer";
	public static final String SIGNUP_BITCOINWALLET_URL = "http://bitcoin.org/clients.html";
	
	/*
	 * Enums
	 */
	public static enum OSVersion {WINDOWS, LINUX};

	/*
	 * Const Keys
	 */
	public static final String BFGMINER = "bfgminer";
	public static final String CGMINER = "cgminer";

	/*
	 * Const id
	 */
	public final static int LOGS_MESSAGE 					= 101;
	/**
	 * Ids run from 101 to 107 and are all distinct, so a new message needs a value not already
	 * used here.
	 */
	public final static int SPEED_MESSAGE 					= 102;
	public final static int TEMP_MESSAGE 					= 103;
	public final static int MINING_STATUS_ACTIVE_MESSAGE 	= 104;
	public final static int MINING_STATUS_STOPPED_MESSAGE 	= 105;
	public final static int CLEAN_UI_ON_MINING_STOPS_MESSAGE = 106;
	public final static int PROCESSORS_MESSAGE 				= 107;

	/*
	 * Const text
	 */
	public final static String EMPTY_STRING 				= "";
	public final static String BITCOIN_SYMBOL 				= "\u0e3f";

	/*
	 * Process commands
	 */
	public final static String KILL_WIN7	= "TaskKill /IM ";
	/**
	 * killProcess appends the image name and " /f", which forces termination.
	 */
	public final static String KILL_WIN		= "taskkill /IM ";
	/**
	 * isProcessRunning reads this command's output line by line.
	 */
	public final static String TASKLIST	= "tasklist";

	/**
	 * Color.decode parses the fixed hex string, giving 0x40 = 64 for each channel, and any failure
	 * falls back to white. Blue is read before green, but the RGB constructor receives red, green,
	 * blue in its own order.
	 */
	public static RGB convertHexadecimalToRGB() throws NumberFormatException {
		Color col = null;
		try {
			col = Color.decode("#404040");
		}catch (Exception e) {
			col = Color.WHITE;
		}
	    int red = col.getRed();
	    int blue = col.getBlue();
	    int green = col.getGreen();
	    return new RGB(red, green, blue);
	}
	
	/**
	 * The returned Color comes from the SWTResourceManager cache keyed by RGB, so repeated calls
	 * yield the same object, and disposal belongs to that manager.
	 */
	public static org.eclipse.swt.graphics.Color getBFLBackgroundColor(){
		return SWTResourceManager.getColor(convertHexadecimalToRGB());
		
	}
}
