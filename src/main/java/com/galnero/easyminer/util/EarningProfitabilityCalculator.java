package com.galnero.easyminer.util;

public class EarningProfitabilityCalculator {


	public static String AvgTime(double hashrate, double difficulty) {
		// Expected seconds per block: difficulty * 2^32 hashes divided by hashes per second, where
		// hashrate is taken in MH/s (times 1,000,000).
		double res =  (difficulty * Math.pow(2, 32)) / (hashrate * 1000000);
		return secondsToDhms(res);
	}
	public static double EarnBTC(double hashrate, double difficulty, int days) {
		double res = (difficulty * Math.pow(2, 32)) / (hashrate * 1000000);
		// Blocks found over the period are days*86400 divided by seconds per block, times a fixed
		// reward of 25 per block. Example: 86,400 s per block over 1 day gives 25.
		double earn = 25 / (res / (days * 24) /60 /60);
		return roundNumber(earn, 2);
	}
	public static double EarnUSD(double hashrate, double difficulty, double usdbtc, int days) {
		double btc = EarnBTC(hashrate, difficulty, days);
		double earn = (btc*usdbtc);
		return roundNumber(earn, 2);
	}
	

	/**
	 * Rounds a number to the given count of decimal digits.
	 * @param number
	 * @param precision int number of digits after point
	 * @return double rounded number
	 */
	static double roundNumber(double number, int precision) {
		double multiple = Math.pow(10, precision);
		// Example: 3.14159 with precision 2 becomes round(314.159) / 100 = 3.14.
		return (Math.round(number * multiple)) / multiple;
	}

	/**
	 * This method converts Seconds to human-readable format
	 * @param o count of seconds
	 * @return String human-readable time
	 */
	static String secondsToDhms(double o) {
		// Seconds are split into days, hours within the day, and minutes and seconds within the
		// hour. Doubles print with ".0", e.g. 3661 gives "1.0 hour, 1.0 minute, 1.0 second".
		double 	d = Math.floor(o / 3600 / 24),
				h = Math.floor(o / 3600) - (24 * Math.floor(o / 3600 / 24)),
				m = Math.floor((o % 3600) / 60),
				s = Math.floor((o % 3600) % 60);
		String r = "";
			if (d > 0) { r += (d > 1 ? d + " days" : d + " day") + ", "; }
			if (h > 0) { r += (h > 1 ? h + " hours" : h + " hour") + ", "; }
			if (m > 0) { r += (m > 1 ? m + " minutes" : m + " minute") + ", "; }
			if (s > 0) { r += (s > 1 ? s + " seconds" : s + " second") + ", "; }
			// Removes the trailing separator; zero or negative input yields an empty string.
			if (r.endsWith(", ")) { r = r.substring(0, r.length() - 2); }
			return r;
	}	
}
