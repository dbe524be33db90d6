/*
 * Estimates mining earnings from a hash rate string. call fetches the current price with up to
 * five tries, and the network difficulty from one of two sources. calculateEarnings then converts
 * the rate to MHS and fills an EarningsBean with six amounts, in coins and in dollars, for
 * calculator arguments 1, 7 and 30. call returns null when the price or difficulty is missing or
 * the rate is a placeholder. calculateEarnings returns an all-N/A bean when the numbers cannot be
 * parsed.
 */
package com.galnero.easyminer;

import com.galnero.easyminer.util.EarningProfitabilityCalculator;
import com.galnero.easyminer.util.Helper;
import com.galnero.easyminer.util.HttpUtil;
import com.galnero.easyminer.util.MtGoxTickerData;
import com.galnero.easyminer.util.MutableDouble;
import com.galnero.easyminer.util.RateService;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class EarningStatisticsTask implements Callable<EarningsBean>{
	
	/**
	 * Display text such as "12.5 MHS"; the unit suffix decides the scale.
	 */
	final String hardwareSpeed;
	
	private final static String KILO_HASHES_PER_SECOND = "KHS";
	private final static String MEGA_HASHES_PER_SECOND = "MHS";
	private final static String GIGA_HASHES_PER_SECOND = "GHS";
	
	public EarningStatisticsTask(String hardwareSpeed)
	{
		this.hardwareSpeed = hardwareSpeed;
	}

	@Override
	public EarningsBean call() throws Exception {
		MutableDouble price = new MutableDouble(0);

		int numberOfRetries = 5;
		MtGoxTickerData newData;
		// Loops until a non-zero last price arrives or five fetches are used; a null response and
		// a zero price each use up a try.
		while ((numberOfRetries > 0) && (price.getValue() == 0.0))
		{
			String latestQuote = HttpUtil.readJsonFromUrl(RateService.MTGOX.getTickerUrl());
			JSONObject latestQuoteJSON = latestQuote == null ? null : new JSONObject(latestQuote);

			newData = null;
			if (latestQuoteJSON != null) {
				newData = RateService.MTGOX.parseJSON(latestQuoteJSON);

				price.setValue(newData.getLast());
			}
			numberOfRetries--;
		}

		String difficulty = HttpUtil.readJsonFromUrl("http://blockchain.info/q/getdifficulty");
		// The second difficulty source is tried only when the first returns null.
		if (difficulty == null)
			difficulty = HttpUtil.readJsonFromUrl("http://blockexplorer.com/q/getdifficulty");
		// "N/A" and ".0 KHS" are rate placeholders, so no estimate is made for them.
		if ((price.getValue() != 0.0) && (difficulty != null) && !hardwareSpeed.equalsIgnoreCase("N/A") && !hardwareSpeed.equalsIgnoreCase(".0 KHS"))
			return calculateEarnings(hardwareSpeed, difficulty, price);
		return null;
	}
	
	private EarningsBean calculateEarnings(String hashRate, String difficulty, MutableDouble price)
	{
		MutableDouble hashRateDoubleValue = new MutableDouble(0);
		MutableDouble difficultyDoubleValue = new MutableDouble(0);
		
		try
		{
			// Normalises to MHS: "1.2 GHS" gives 1200 and "500 KHS" gives 0.5, and parseDouble
			// ignores the space left after removing the unit; indexOf > 0 requires text before the
			// unit.
			if (hashRate.indexOf(MEGA_HASHES_PER_SECOND) > 0)
				hashRateDoubleValue.setValue(Double.parseDouble(hashRate.replace(MEGA_HASHES_PER_SECOND, "")));
			else if (hashRate.indexOf(GIGA_HASHES_PER_SECOND) > 0)
				hashRateDoubleValue.setValue(Double.parseDouble(hashRate.replace(GIGA_HASHES_PER_SECOND, "")) * 1000);
			else if (hashRate.indexOf(KILO_HASHES_PER_SECOND) > 0)
				hashRateDoubleValue.setValue(Double.parseDouble(hashRate.replace(KILO_HASHES_PER_SECOND, "")) * 0.001);
			
			difficultyDoubleValue.setValue(Helper.getFirstDoubleFromString(difficulty));
		}
		catch (NumberFormatException numEx)
		{
			
		}
		// A parse failure or an unknown unit leaves a value at 0, which selects the N/A bean.
		if ((hashRateDoubleValue.getValue() != 0) && (difficultyDoubleValue.getValue() != 0) )
		{
			// Coin amounts for 1, 7 and 30 come first, then the dollar amounts for the same three,
			// each prefixed with its currency sign.
			return new EarningsBean("\u0e3f" + String.valueOf(EarningProfitabilityCalculator.EarnBTC(hashRateDoubleValue.getValue(),difficultyDoubleValue.getValue(),1))
					,"\u0e3f" +String.valueOf(EarningProfitabilityCalculator.EarnBTC(hashRateDoubleValue.getValue(),difficultyDoubleValue.getValue(),7))
					,"\u0e3f" + String.valueOf(EarningProfitabilityCalculator.EarnBTC(hashRateDoubleValue.getValue(),difficultyDoubleValue.getValue(),30))
					,"$" + String.valueOf(EarningProfitabilityCalculator.EarnUSD(hashRateDoubleValue.getValue(),difficultyDoubleValue.getValue(), price.getValue(),1))
					,"$" + String.valueOf(EarningProfitabilityCalculator.EarnUSD(hashRateDoubleValue.getValue(),difficultyDoubleValue.getValue(), price.getValue(),7))
					,"$" + String.valueOf(EarningProfitabilityCalculator.EarnUSD(hashRateDoubleValue.getValue(),difficultyDoubleValue.getValue(), price.getValue(),30)));
		}
		else
		{
			return new EarningsBean("N/A", "N/A", "N/A", "N/A", "N/A", "N/A");
		}
	}
}
