package com.galnero.easyminer.util;

import org.json.JSONObject;

/**
 * The exchange-rate services the earnings estimate reads the bitcoin price from.
 */
public enum RateService {
	MTGOX(Constants.MTGOX_TICKER_URL);

	private final String tickerUrl;

	private RateService(String tickerUrl) {
		this.tickerUrl = tickerUrl;
	}

	public String getTickerUrl() {
		return tickerUrl;
	}

	/**
	 * Reads a version 2 ticker reply, {"data":{"last":{"value":"..."}}}.
	 */
	public MtGoxTickerData parseJSON(JSONObject ticker) {
		// getDouble also accepts the number given as a string; a missing key throws JSONException.
		return new MtGoxTickerData(ticker.getJSONObject("data")
				.getJSONObject("last").getDouble("value"));
	}
}
