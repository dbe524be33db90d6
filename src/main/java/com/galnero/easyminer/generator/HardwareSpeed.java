/*
 * Chart engine with no series of its own and fixed extremes: the getters return 0 and the setters
 * discard their values, so generateChartExtremes always emits setExtremes(0.0,0.0).
 */
package com.galnero.easyminer.generator;

public class HardwareSpeed extends AbstractChartEngine {

	@Override
	public String getLabel() {
		return "Hardware Speed";
	}

	@Override
	public String generateSeries() {
		return "";
	}

	@Override
	public String getFileName() {
		return "HardwareSpeed";
	}

	@Override
	public String getMeasurementUnit() {
		return "GH/s";
	}

	@Override
	public boolean showLegend() {
		return true;
	}

	@Override
	public double getMinY() {
		return 0;
	}

	@Override
	public double getMaxY() {
		return 0;
	}

	@Override
	public void setMinY(double minY) {
	}

	@Override
	public void setMaxY(double maxY) {
	}

}
