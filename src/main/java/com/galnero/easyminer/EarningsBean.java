/*
 * Carries one set of earnings figures as six prebuilt strings: bitcoins and US dollars, each per
 * day, week and month. No arithmetic or formatting happens here; values are stored exactly as
 * passed in and read back through the getters.
 */
package com.galnero.easyminer;

public class EarningsBean {
	private String mBitcoinsPerDay;
	private String mBitcoinsPerWeek;
	private String mBitcoinsPerMonth;
	
	private String mUSDPerDay;
	private String mUSDPerWeek;
	private String mUSDPerMonth;
	
	/**
	 * Argument order is the three bitcoin figures (day, week, month) followed by the three USD
	 * figures in the same order, so swapping two arguments silently mislabels a figure.
	 */
	public EarningsBean(String btcDay, String btcWeek, String btcMonth, String usdDay, String usdWeek, String usdMonth)
	{
		mBitcoinsPerDay = btcDay;
		mBitcoinsPerWeek = btcWeek;
		mBitcoinsPerMonth = btcMonth;
		mUSDPerDay = usdDay;
		mUSDPerWeek = usdWeek;
		mUSDPerMonth = usdMonth;
	}
	
	public String getmBitcoinsPerDay() {
		return mBitcoinsPerDay;
	}
	public void setmBitcoinsPerDay(String mBitcoinsPerDay) {
		this.mBitcoinsPerDay = mBitcoinsPerDay;
	}
	public String getmBitcoinsPerWeek() {
		return mBitcoinsPerWeek;
	}
	public void setmBitcoinsPerWeek(String mBitcoinsPerWeek) {
		this.mBitcoinsPerWeek = mBitcoinsPerWeek;
	}
	public String getmBitcoinsPerMonth() {
		return mBitcoinsPerMonth;
	}
	public void setmBitcoinsPerMonth(String mBitcoinsPerMonth) {
		this.mBitcoinsPerMonth = mBitcoinsPerMonth;
	}
	public String getmUSDPerDay() {
		return mUSDPerDay;
	}
	public void setmUSDPerDay(String mUSDPerDay) {
		this.mUSDPerDay = mUSDPerDay;
	}
	public String getmUSDPerWeek() {
		return mUSDPerWeek;
	}
	public void setmUSDPerWeek(String mUSDPerWeek) {
		this.mUSDPerWeek = mUSDPerWeek;
	}
	public String getmUSDPerMonth() {
		return mUSDPerMonth;
	}
	public void setmUSDPerMonth(String mUSDPerMonth) {
		this.mUSDPerMonth = mUSDPerMonth;
	}
	
}
