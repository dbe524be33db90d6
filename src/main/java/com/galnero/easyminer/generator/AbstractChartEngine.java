/*
 * Provides the shared base for chart engines: each subclass supplies storage for the y-axis
 * extremes through the four abstract accessors, and getResultFromBlockchainCharts turns a JSON
 * feed into Date.UTC point rows while widening those extremes. generateChartExtremes turns the
 * stored extremes into a setExtremes call, so it reflects only points produced since the engine
 * last reset them.
 */
package com.galnero.easyminer.generator;

import com.galnero.easyminer.util.Constants;
import com.galnero.easyminer.util.HttpUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractChartEngine implements ChartEngine {

	/**
	 * Day counts used by subclasses when building chart URLs: the first three as a timespan, the
	 * last three as an averaging period or an age limit.
	 */
	protected static final int AVERAGE_DAYS_IN_MONTH = 30;
	protected static final int AVERAGE_DAYS_IN_TWO_MONTH = 60;
	protected static final int AVERAGE_DAYS_IN_SIX_MONTHS = 180;
	protected static final int PER_ONE_DAY = 1;
	protected static final int PER_SEVEN_DAYS = 7;
	protected static final int PER_TWO_WEEKS = 14;

	public abstract double getMinY();

	public abstract double getMaxY();

	public abstract void setMinY(double minY);

	public abstract void setMaxY(double maxY);

	@Override
	public String generateChartExtremes() {
		return "window.chart.yAxis[0].setExtremes(" + getMinY() + "," + getMaxY() + ");";
	}

	protected String getResultFromBlockchainCharts(String blockChainURL, boolean divideBy1000) {
		StringBuilder builder = new StringBuilder();
		try {
			String blockChainData = HttpUtil.readJsonFromUrl(blockChainURL);
			// Text that is null or not JSON-shaped yields an empty point list instead of an
			// exception.
			if(blockChainData == null || !(blockChainData.startsWith("{") || blockChainData.startsWith("["))) {
				// return blank chart on error
				return builder.toString();
			}
			
			JSONObject blockChainJson = new JSONObject(blockChainData);
			JSONArray jArray = blockChainJson.getJSONArray("values");

			for (int i = 0; i < jArray.length(); ++i) {

				double y = jArray.getJSONObject(i).getDouble("y");
				// With divideBy1000 set, 2500 becomes 2.5; the value then goes through
				// Constants.DECIMAL_FORMAT and is parsed back, so the emitted number carries that
				// format's precision.
				y = Double.parseDouble(Constants.DECIMAL_FORMAT.format(y / (divideBy1000 ? 1000 : 1)));
				Calendar timestamp = Calendar.getInstance();
				// The feed's x is in seconds, while Calendar expects milliseconds.
				timestamp.setTimeInMillis(jArray.getJSONObject(i).getLong("x") * 1000);
				// Calendar months are zero-based, as is the month argument of JavaScript's
				// Date.UTC, so no adjustment is needed; the trailing comma lets rows be
				// concatenated straight into an array literal.
				builder.append("[Date.UTC(").append(timestamp.get(Calendar.YEAR)).append(", ").append(timestamp.get(Calendar.MONTH)).append(", ").append(timestamp.get(Calendar.DAY_OF_MONTH)).append(", ")
						.append(timestamp.get(Calendar.HOUR_OF_DAY)).append(", ").append(timestamp.get(Calendar.MINUTE)).append("), ").append(y).append("],\n");

				if (y < getMinY()) {
					setMinY(y);
				}
				if (y > getMaxY()) {
					setMaxY(y);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// noop - the chart will just be blank
		} catch (Exception e) {
			e.printStackTrace();
			// noop - the chart will just be blank
		}
		return builder.toString();
	}

}
