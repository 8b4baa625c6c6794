package com.callavel.chart;

import com.callavel.chart.config.transform.ChartConfigTransform;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.jfree.chart.JFreeChart;

/**
 * Builds the documents a report server hands the library, from small XML fragments.
 */
public class ChartTestDocs {

	/** A control document whose rdl:chart holds the given config children and series. */
	public static Document control(String config, String series) throws Exception {
		return DocumentHelper.parseText("<report xmlns:rdl=\"urn:rdl\">"
				+ "<rdl:report-chart id=\"c1\" width=\"400\" height=\"300\"/>"
				+ "<rdl:chart><config>" + config + "</config><series-set>" + series
				+ "</series-set></rdl:chart></report>");
	}

	/** A data document with one dataset "ds1" whose records are given as XML. */
	public static Document data(String records) throws Exception {
		return DocumentHelper.parseText("<data xmlns:rdl=\"urn:rdl\"><rdl:dataset id=\"ds1\" owner=\"north office\">"
				+ "<rows>" + records + "</rows></rdl:dataset></data>");
	}

	/** A series of the given chart type over dataset "ds1", with its data element and config children. */
	public static String series(String type, String data, String config) {
		return "<series chart-type=\"" + type + "\" ref=\"ds1\">" + data + "<config>" + config + "</config></series>";
	}

	/** Records with the given field name and values, one record per value pair. */
	public static String records(String categoryField, String valueField, String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append("<record><").append(categoryField).append('>').append(pairs[i]).append("</")
					.append(categoryField).append("><").append(valueField).append('>').append(pairs[i + 1])
					.append("</").append(valueField).append("></record>");
		}
		return sb.toString();
	}

	/** Normalises the chart as the entry points do and builds it. */
	public static JFreeChart build(String config, String series, Document data) throws Exception {
		Document chart = DocumentHelper.parseText("<chart><config>" + config + "</config><series-set>" + series
				+ "</series-set></chart>");
		return new BuildChart(new ChartConfigTransform().transform(chart), data).createChart();
	}
}
