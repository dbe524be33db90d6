/*
 * Builds one chart series of network hash rate. generateSeries fetches the data for the interval
 * given at construction through generateData, then wraps that text in an object literal that sets
 * the name, the colours, the area type and a gradient fill. generateData resets the min and max Y
 * bounds, picks a query by interval, and hands the URL to the inherited
 * getResultFromBlockchainCharts. The min and max Y values live in fields and are reset on every
 * generateData call.
 */
package com.galnero.easyminer.generator;

public class NetworkHashRate extends AbstractChartEngine {
	private double minY;
	private double maxY;
	/**
	 * Interval that generateSeries queries; it stays null when the no-argument constructor is
	 * used.
	 */
	private NetworkHashrateIntervals networkHashrateIntervals;

	public NetworkHashRate() {
	}

	public NetworkHashRate(NetworkHashrateIntervals networkHashrateIntervals) {
		this.networkHashrateIntervals = networkHashrateIntervals;
	}

	@Override
	public String generateSeries() {
		StringBuilder builder = new StringBuilder();

		// The data is fetched first so that its text is ready to go between the brackets of the
		// data array below.
		String chartData = generateData(networkHashrateIntervals);

		builder.append("{ \n");
		builder.append("    name : '").append(getLabel()).append("',\n");
		builder.append("    color: '#FFFFFF',\n");
		builder.append("lineColor: '#fff',\n");
		builder.append("tickColor: '#fff',\n");
		builder.append("    type : \"area\",\n");
		builder.append("    fillColor : {\n");
		// Vertical gradient over 170 units: stop 0 is opaque white, and stop 1 is black at 0.8
		// opacity.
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

	@Override
	public String getLabel() {
		return "Network Hashrate (TH/s)";
	}

	public String generateData(
			NetworkHashrateIntervals networkHashrateIntervals) {
		// The bounds are reset on every call so that a range from an earlier query does not carry
		// over into this one.
		setMinY(Double.MAX_VALUE);
		setMaxY(Double.MIN_VALUE);

		// A null interval, as left by the no-argument constructor, gets the one-month query.
		switch (networkHashrateIntervals == null ? NetworkHashrateIntervals.ONE_MONTH : networkHashrateIntervals) {
		// The cases differ only in the timespan in days and the averaging window. ONE_YEAR uses a
		// literal 365 days with PER_TWO_WEEKS instead of seven days.
		case ONE_MONTH:
			return getResultFromBlockchainCharts(String.format(
					"http://blockchain.info/en/charts/hash-rate?timespan=%sdays&daysAverageString=%s&format=json",
					AVERAGE_DAYS_IN_MONTH, PER_SEVEN_DAYS), true);
		case TWO_MONTHS:
			return getResultFromBlockchainCharts(String.format(
					"http://blockchain.info/en/charts/hash-rate?timespan=%sdays&daysAverageString=%s&format=json",
					AVERAGE_DAYS_IN_TWO_MONTH, PER_SEVEN_DAYS), true);
		case SIX_MONTHS:
			return getResultFromBlockchainCharts(String.format(
					"http://blockchain.info/en/charts/hash-rate?timespan=%sdays&daysAverageString=%s&format=json",
					AVERAGE_DAYS_IN_SIX_MONTHS, PER_SEVEN_DAYS), true);
		case ONE_YEAR:
			return getResultFromBlockchainCharts(String.format(
					"http://blockchain.info/en/charts/hash-rate?timespan=%sdays&daysAverageString=%s&format=json",
					365, PER_TWO_WEEKS), true);
		// All four enum constants are handled and null is mapped above, so this branch runs only
		// if a constant is added; it repeats the one-month query.
		default:
			return getResultFromBlockchainCharts(String.format(
					"http://blockchain.info/en/charts/hash-rate?timespan=%sdays&daysAverageString=%s&format=json",
					AVERAGE_DAYS_IN_MONTH, PER_SEVEN_DAYS), true);
		}

	}

	@Override
	public String getFileName() {
		return "NetworkHashRate";
	}

	@Override
	public String getMeasurementUnit() {
		return "TH/s";
	}

	@Override
	public boolean showLegend() {
		return false;
	}

	@Override
	public double getMinY() {
		return minY;
	}

	@Override
	public void setMinY(double minY) {
		this.minY = minY;
	}

	@Override
	public double getMaxY() {
		return maxY;
	}

	@Override
	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
}
