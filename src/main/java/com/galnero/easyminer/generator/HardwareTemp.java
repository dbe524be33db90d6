/*
 * Variant of HardwareSpeed that changes the label, file name and unit, and inherits the empty
 * series and zero extremes.
 */
package com.galnero.easyminer.generator;

public class HardwareTemp extends HardwareSpeed {

	@Override
	public String getLabel() {
		return "Hardware Temp";
	}

	@Override
	public String generateSeries() {
		return "";
	}
	
	@Override
	public String getFileName() {
		return "HardwareTemp";
	}

	@Override
	public String getMeasurementUnit() {
		return " - C";
	}

	@Override
	public boolean showLegend() {
		return true;
	}

}
