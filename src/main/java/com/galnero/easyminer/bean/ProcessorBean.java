/*
 * Holds the reading for one processor device: a name/id pair, display strings for speed and
 * temperature, numeric totals, and two flags. Identity comes only from name and id, through equals
 * and hashCode, so beans with the same pair count as one device in hash-based collections whatever
 * their readings.
 */
package com.galnero.easyminer.bean;

/**
 * Represent the processor device info
 */
public class ProcessorBean {

	private String mName;
	private String mId;
	private String mSpeedValue;
	private String mTemperatureValue;
	private int mNumberOfValidTemps;
	private double mTotalSpeedGH;
	private double mTotalTemp;
	private boolean speedEnabled;
	private boolean heatEnabled;
	
	/**
	 * Defaults show "N/A" for the name and both readings, an empty id, and both flags on;
	 * mTotalTemp is not assigned here and so starts at Java's default 0.0.
	 */
	public ProcessorBean()
	{
		mName = "N/A";
		mId = "";
		mSpeedValue = "N/A";
		mTemperatureValue = "N/A";
		// The count starts at 1, not 0, so after two calls to incrementNumberOfValidTemps it reads
		// 3.
		mNumberOfValidTemps = 1;
		mTotalSpeedGH = 0.0;
		heatEnabled = true;
		speedEnabled = true;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getSpeedValue() {
		return mSpeedValue;
	}

	public void setSpeedValue(String speedValue) {
		this.mSpeedValue = speedValue;
	}

	public String getTemperatureValue() {
		return mTemperatureValue;
	}

	public void setTemperatureValue(String temperatureValue) {
		this.mTemperatureValue = temperatureValue;
	}

	public int getNumberOfValidTemps() {
		return mNumberOfValidTemps;
	}

	public void setNumberOfValidTemps(int mNumberOfValidTemps) {
		this.mNumberOfValidTemps = mNumberOfValidTemps;
	}

	public void incrementNumberOfValidTemps()
	{
		mNumberOfValidTemps++;
	}
	
	public double getTotalSpeedGH() {
		return mTotalSpeedGH;
	}

	public void setTotalSpeedGH(double totalSpeedGH) {
		this.mTotalSpeedGH = totalSpeedGH;
	}

	public double getTotalTemp() {
		return mTotalTemp;
	}

	public void setTotalTemp(double totalTemp) {
		this.mTotalTemp = totalTemp;
	}
	
	/**
	 * Only name and id are compared; speed, temperature, totals and flags are ignored, so a bean
	 * named "X" with id "1" equals any other "X"/"1" bean. The other bean's name is the receiver
	 * of equals, so its name must not be null.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj != null)
		{
			if(obj instanceof ProcessorBean)
			{
				if(((ProcessorBean)obj).mName.equals(this.mName) && ((ProcessorBean)obj).mId.equals(this.mId) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean isSpeedEnabled() {
		return speedEnabled;
	}

	public void setSpeedEnabled(boolean speedEnabled) {
		this.speedEnabled = speedEnabled;
	}

	public boolean isHeatEnabled() {
		return heatEnabled;
	}

	public void setHeatEnabled(boolean heatEnabled) {
		this.heatEnabled = heatEnabled;
	}
	
	/**
	 * Sums the hash codes of name and id to match equals; int addition wraps on overflow. If
	 * either field is null, it falls back to the identity hash.
	 */
	@Override
	public int hashCode()
	{
		if(this.mName != null && this.mId != null)
		{
			return this.mName.hashCode() + mId.hashCode();
		}
		else
			return super.hashCode();
	}
	
}
