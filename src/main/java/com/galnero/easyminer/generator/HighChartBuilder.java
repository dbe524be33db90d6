/*
 * Builds a complete HTML page that renders one Highcharts chart from a ChartEngine. generateChart
 * writes fixed styling, then asks the engine for its unit, legend choice, series text and
 * extremes, in that order, so series generation precedes the extremes call. It also writes
 * top-level JavaScript helpers that update, extend, shift, clear or add series on the chart held
 * in window.chart.
 */
package com.galnero.easyminer.generator;

public class HighChartBuilder<T extends ChartEngine> {

	/**
	 * Generates HighChart html and javascript
	 * 
	 * @param chartEngine
	 *            ChartEngine to use for generating the chart
	 * @return String containing the HTML and Javascript to render the chart
	 */
	public String generateChart(T chartEngine) {

		StringBuilder builder = new StringBuilder();

		builder.append("<!DOCTYPE html>");
		builder.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n");
		// jQuery loads in the head so the $ calls below resolve; highcharts.js loads at the end of
		// the body, which works because chart creation waits for document ready, after that script
		// has run.
		builder.append("<script type='text/javascript' src='https://code.jquery.com/jquery-git.js'></script>\n");
		builder.append("<script type='text/javascript'>//<![CDATA[ \n");
		builder.append("$(function () {\n");
		builder.append("var chart;\n");
		builder.append(" $(document).ready(function () {\n");
		// Storing the chart on window makes it reachable from the top-level helper functions
		// written later in this script.
		builder.append("  window.chart = new Highcharts.Chart({\n");

		builder.append("  chart : {\n");
		// Must match the id of the div written at the end of the body.
		builder.append("   renderTo : 'container',\n");
		builder.append("    type : 'spline',\n");
		builder.append("    backgroundColor : {\n");
		builder.append("    linearGradient : [0, 0, 0, 400],\n");
		builder.append("    stops : [\n");
		builder.append("    [0, 'rgb(104, 104, 104)'],\n");
		builder.append("    [1, 'rgb(32, 32, 32)']\n");
		builder.append("    ]}},\n");
		builder.append("    title: {\n");
		builder.append("     text : null},\n");
		builder.append("     xAxis : {labels: {style: {color: '#fff',font: '11px Trebuchet MS, Verdana, sans-serif'}},\n");
		builder.append("    type : 'datetime',\n");
		builder.append("     dateTimeLabelFormats : {\n");
		builder.append("        month : '%e. %b',\n");
		builder.append("        year : '%b'}},\n");
		builder.append("     yAxis : {labels: {style: {color: '#fff',font: '11px Trebuchet MS, Verdana, sans-serif'}},\n");
		builder.append("       title : {style: {color: '#FFFFFF',font: 'bold 12px Trebuchet MS, Verdana, sans-serif'},\n");
		builder.append("       text : null},},\n");
		builder.append("       tooltip : {\n");
		builder.append("       formatter : function () {\n");
		// The unit follows the value after a space, so BitcoinPrice shows a tooltip ending in, for
		// example, 42.1 $.
		builder.append("       return '<b>' + this.series.name + '</b><br/>' +" + "Highcharts.dateFormat('%b %e, %H:%M', this.x) + ': ' + this.y + ' ").append(chartEngine.getMeasurementUnit())
				.append("';}},\n");
		builder.append("       credits: {\n");
		builder.append("       enabled: false\n");
		builder.append("       },\n");
		builder.append("       plotOptions : {\n");
		builder.append("       series: {\n");
		builder.append("           marker: {\n");
		builder.append("               enabled: false\n");
		builder.append("           }},\n");
		builder.append("       area : {\n");
		builder.append("       lineWidth : 1,\n");
		builder.append("       marker : {\n");
		builder.append("       enabled : false,\n");
		builder.append("       states : {\n");
		builder.append("         hover : {\n");
		builder.append("           enabled : true,\n");
		builder.append("           radius : 5}}},\n");
		builder.append("         shadow : false,\n");
		builder.append("         states : {hover : {lineWidth : 1}}}},\n");
		// Engines returning false get no legend; the others get a borderless legend with white
		// 10px text.
		if (!chartEngine.showLegend()) {
			builder.append("        legend : {enabled : false},\n");
		} else {
			builder.append("         legend: {\n");
			builder.append("         borderRadius:0,\n");
			builder.append("         borderWidth:0,\n");
			builder.append("         margin: 5,\n");
			builder.append("         itemStyle: {\n");
			builder.append("             color: '#FFFFFF',\n");
			builder.append("             fontSize: '10px'\n");
			builder.append("         }\n");
			builder.append("         },\n");
		}
		builder.append("        series : [\n");
		// The engine's series text goes straight into the array; HardwareSpeed's empty string
		// leaves the chart with no initial series.
		builder.append(chartEngine.generateSeries());
		builder.append("        ]\n");
		builder.append("      });\n");
		// Must follow generateSeries because engines such as BitcoinPrice compute their extremes
		// while generating the series; the emitted call runs inside the ready callback, once the
		// chart exists.
		builder.append(chartEngine.generateChartExtremes());
		builder.append("  });\n");
		builder.append("});\n");

		// These functions sit at the top level of the script so the hosting page can call them
		// later; updateChart replaces the first series' data and y range.
		builder.append("function updateChart(data, minY, maxY){\n");
		builder.append("\twindow.chart.series[0].setData(data);\n");
		builder.append("\twindow.chart.yAxis[0].setExtremes(minY, maxY);\n");
		builder.append("}\n");

		// Appends one point to the series at index without removing any, then resets the y range.
		builder.append("function pushData(index, xval, yval, minY, maxY){\n");
		builder.append("\tvar x = [xval, yval];\n");
		builder.append("\twindow.chart.series[index].addPoint(x);\n");

		builder.append("\twindow.chart.yAxis[0].setExtremes(minY, maxY);\n");
		builder.append("}\n");

		// Here chart resolves to the global window.chart; each pass removes index 0 until no
		// series remain.
		builder.append("function removeAllSeries(){\n");
		builder.append("\twhile(chart.series.length > 0)\n");
		builder.append("\tchart.series[0].remove(true);\n");
		builder.append("}\n");

		// ## with Data shifting
		builder.append("pointAddition = function(index,xval, yval, minY, maxY){\n");
		// Shifts values left: with points (t0,a), (t1,b), (t2,c) and yval d the series becomes
		// (t0+10000,b), (t1+10000,c), (t2+10000,d), so its length is unchanged and every x moves
		// by 10000; the series needs at least one point.
		builder.append("var chart = window.chart;\n");
		builder.append("newData = [];\n");
		builder.append("var seriesData = chart.series[index].data;\n");
		builder.append("// shift the data\n");
		builder.append("for (var i = 0; i < (seriesData.length - 1); i++){\n");
		builder.append("    newData.push({x: seriesData[i].x+10000, y: seriesData[i+1].y});\n");
		builder.append("}\n");
		builder.append("newData.push({x: seriesData[seriesData.length - 1].x+10000, \n");
		builder.append("             y: yval});\n");
		builder.append("window.chart.yAxis[0].setExtremes(minY, maxY);\n");
		builder.append("chart.series[index].setData(newData, true);\n");
		builder.append("};");

		builder.append("function addSeries(seriesName, chartType, data){\n");
		builder.append("\twindow.chart.addSeries({\n");
		builder.append("            name : seriesName,\n");
		builder.append("            color: '#FFFFFF',\n");
		builder.append("           lineColor: '#fff',\n");
		builder.append("            tickColor: '#fff',\n");
		builder.append("            type : chartType,\n");

		builder.append("            fillColor : {\n");
		builder.append("              linearGradient : [0, 0, 0, 170],\n");
		builder.append("              stops : [\n");
		builder.append("                [0, 'rgb(255, 255, 255)'],\n");
		builder.append("                [1, 'rgba(0, 0, 0, 0.1)']\n");
		builder.append("              ]\n");
		builder.append("            },\n");

		// The incoming data is wrapped in one more array level before it reaches Highcharts.
		builder.append("            data : [ data ]\n");

		builder.append("          });\n");
		builder.append("}\n");

		builder.append("//]]>  \n");

		builder.append("</script>  \n");

		builder.append("</head>\n");
		builder.append("<body bgcolor=\"#404040\" style=\"margin-left: 10px;").append("margin-right: 0px;").append("margin-bottom: 0px;").append("margin-top: 0px;").append("\">\n");
		builder.append("  <script src=\"https://code.highcharts.com/highcharts.js\"></script>\n");
		// Target of renderTo, giving the chart a fixed 170px height and a minimum width of 232px.
		builder.append("<div id=\"container\" style=\"min-width: 232px; height: 170px;\"></div>\n");
		builder.append("</body>");
		builder.append("</html>");

		return builder.toString();
	}
}
