/*
 * Produces the bitcoin price series for a Highcharts page. generateSeries calls generateData,
 * which resets the stored extremes and picks a source by interval: one day and any unmatched
 * interval read a CSV feed thinned by line position, one week reads a CSV feed filtered by age,
 * and one or six months read a JSON feed through the inherited helper. Each point passes through
 * code that widens minY and maxY, so generateChartExtremes gives meaningful bounds only after
 * generateSeries has run.
 */
package com.galnero.easyminer.generator;

import com.galnero.easyminer.util.Constants;
import com.galnero.easyminer.util.HttpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BitcoinPrice extends AbstractChartEngine {

	private double minY;
	private double maxY;
	/**
	 * Chooses the data source in generateData; stays null when the no-argument constructor is
	 * used.
	 */
	private BitcoinPriceIntervals bitcoinPriceIntervals;

	public BitcoinPrice() {
	}

	public BitcoinPrice(BitcoinPriceIntervals bitcoinPriceIntervals) {
		this.bitcoinPriceIntervals = bitcoinPriceIntervals;
	}

	@Override
	public String getLabel() {
		return "Bitcoin Price ($)";
	}

	@Override
	public String generateSeries() {
		// The series is written as a JavaScript object literal that HighChartBuilder places inside
		// the chart's series array; chartData ends with a comma after its last point.
		StringBuilder builder = new StringBuilder();

		String chartData = this.generateData(bitcoinPriceIntervals);

		builder.append("{ \n");
		builder.append("    name : '").append(getLabel()).append("',\n");
		builder.append("    color: '#FFFFFF',\n");
		builder.append("lineColor: '#fff',\n");
		builder.append("tickColor: '#fff',\n");
		builder.append("    type : \"area\",\n");

		builder.append("    fillColor : {\n");
		builder.append("      linearGradient : [0, 0, 0, 170],\n");
		builder.append("      stops : [\n");
		builder.append("        [0, 'rgb(255, 255, 255)'],\n");
		builder.append("        [1, 'rgba(0, 0, 0, 0.8)']\n");
		builder.append("      ]\n");
		builder.append("    },\n");
		builder.append("data : [\n");
		builder.append(chartData);
		builder.append("]\n");
		builder.append("}\n");

		return builder.toString();
	}

	public String generateData(BitcoinPriceIntervals bitcoinPriceIntervals) {

		// Reset before fetching so the extremes reflect only this call's points, with minY pulled
		// down from Double.MAX_VALUE and maxY pushed up from Double.MIN_VALUE.
		setMinY(Double.MAX_VALUE);
		setMaxY(Double.MIN_VALUE);

		// A null interval, as left by the no-argument constructor, gets the one-day feed.
		switch (bitcoinPriceIntervals == null ? BitcoinPriceIntervals.ONE_DAY : bitcoinPriceIntervals) {
		case ONE_DAY:
			return getResultFromBitcoinAverage("http://api.bitcoinaverage.com/history/USD/per_minute_24h_sliding_window.csv");
		case ONE_WEEK:
			return getResultFromBitcoinAverageLastWeek("http://api.bitcoinaverage.com/history/USD/per_hour_monthly_sliding_window.csv");
		case ONE_MONTH:
			// The month and six-month feeds are used with divideBy1000 false, so their values are
			// emitted unscaled.
			return getResultFromBlockchainCharts(String.format("http://blockchain.info/en/charts/market-price?timespan=%sdays&daysAverageString=%s&format=json", AVERAGE_DAYS_IN_MONTH, PER_ONE_DAY),
					false);
		case SIX_MONTHS:
			return getResultFromBlockchainCharts(String.format("http://blockchain.info/en/charts/market-price?timespan=%sdays&daysAverageString=%s&format=json", AVERAGE_DAYS_IN_SIX_MONTHS,
					PER_SEVEN_DAYS), false);
		default:
			return getResultFromBitcoinAverage("http://api.bitcoinaverage.com/history/USD/per_minute_24h_sliding_window.csv");
		}

	}

	/**
	 * Streams the CSV and keeps rows that pass the age filter; rows whose date or price fails to
	 * parse are skipped, and an IOException stops reading but still returns the rows gathered so
	 * far.
	 */
	protected String getResultFromBitcoinAverageLastWeek(String bitcoinAverageURL) {
		InputStream is = HttpUtil.getRemoteDataAsStream(bitcoinAverageURL);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		Calendar calendarCurrentDate = Calendar.getInstance();
		calendarCurrentDate.setTime(new Date());

		long currentMillis = calendarCurrentDate.getTimeInMillis();

		StringBuilder data = new StringBuilder();

		try {

			for (String line; (line = br.readLine()) != null;) {
				try {
					String[] rowData = line.split(",");
					// The first column is the timestamp, parsed with
					// Constants.BITCOIN_AVERAGE_CSV_FORMAT; the second is the price.
					long rawMillis = Constants.BITCOIN_AVERAGE_CSV_FORMAT.parse(rowData[0]).getTime();

					// Integer division truncates the age to whole multiples of
					// Constants.ONE_DAY_IN_MS, so a quotient of 7 still passes: a row 7.9 of those
					// units old is kept, one 8 units old is not.
					if ((currentMillis - rawMillis) / Constants.ONE_DAY_IN_MS <= PER_SEVEN_DAYS) {
						double y = Double.parseDouble(rowData[1]);

						Calendar timestamp = Calendar.getInstance();
						timestamp.setTimeInMillis(rawMillis);

						appendDate(data, timestamp, y);
					}

				} catch (ParseException pe) {
					// noop
				} catch (NumberFormatException nfe) {
					// noop
				}

			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			try {
				// Runs whether reading finished or failed, so the stream is closed on both paths.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data.toString();

	}

	/**
	 * Same CSV handling as the weekly method, but with no age filter and thinning by line index
	 * instead.
	 */
	protected String getResultFromBitcoinAverage(String bitcoinAverageURL) {
		InputStream is = HttpUtil.getRemoteDataAsStream(bitcoinAverageURL);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		Calendar calendarCurrentDate = Calendar.getInstance();
		calendarCurrentDate.setTime(new Date());

		StringBuilder data = new StringBuilder();

		try {

			int i = 0;

			for (String line; (line = br.readLine()) != null;) {
				// Keeps indexes 0, 1, 15, 30, 45 and so on; for a 100-line file that is 0, 1, 15,
				// 30, 45, 60, 75 and 90, eight rows.
				if (i == 1 || i % 15 == 0) { // only every 15th line to avoid too much data
					try {

						String[] rowData = line.split(",");
						long rawMillis = Constants.BITCOIN_AVERAGE_CSV_FORMAT.parse(rowData[0]).getTime();
						double y = Double.parseDouble(rowData[1]);

						Calendar timestamp = Calendar.getInstance();

						timestamp.setTimeInMillis(rawMillis);

						appendDate(data, timestamp, y);

					} catch (ParseException pe) {
						// noop
					} catch (NumberFormatException nfe) {
						// noop
					}
				}
				// Counts every line, kept or not, so the thinning follows position in the file.
				i++;
			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data.toString();
	}

	/**
	 * Emits one point in the same Date.UTC form as the inherited JSON helper and widens the stored
	 * extremes, which is how the CSV paths feed generateChartExtremes.
	 */
	private void appendDate(StringBuilder data, Calendar timestamp, double y) {
		data.append("[Date.UTC(").append(timestamp.get(Calendar.YEAR)).append(", ").append(timestamp.get(Calendar.MONTH)).append(", ").append(timestamp.get(Calendar.DAY_OF_MONTH)).append(", ")
				.append(timestamp.get(Calendar.HOUR_OF_DAY)).append(", ").append(timestamp.get(Calendar.MINUTE)).append("), ").append(y).append("],\n");

		if (y < getMinY()) {
			setMinY(y);
		}
		if (y > getMaxY()) {
			setMaxY(y);
		}
	}

	@Override
	public String getFileName() {
		return "BitcoinPrice";
	}

	@Override
	public String getMeasurementUnit() {
		return "$";
	}

	@Override
	public boolean showLegend() {
		return false;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

}
