/*
 * Methods a chart source provides, several of which HighChartBuilder reads while assembling the
 * page.
 */
package com.galnero.easyminer.generator;

public interface ChartEngine {

	public String getLabel();

	public String generateSeries();

	public String generateChartExtremes();

	public String getFileName();

	public String getMeasurementUnit();

	public boolean showLegend();
}
