package com.callavel.report.common;

import java.util.Map;

/**
 * Stand-in for the report server's ReportContext, which is not available here. It holds the
 * current context and its link params, a map from a link model (lower case) to a map with "js"
 * and "attr", as CallavelChartHelper reads them by reflection. It is on the test classpath only.
 */
public class ReportContext {

	private static ReportContext reportContext;

	private Map<String, Map<String, String>> linkParams;

	public ReportContext(Map<String, Map<String, String>> linkParams) {
		this.linkParams = linkParams;
	}

	/**
	 * @return the current context, or null when none is set
	 */
	public static ReportContext getReportContext() {
		return reportContext;
	}

	/**
	 * Sets the current context; null clears it.
	 */
	public static void setReportContext(ReportContext context) {
		reportContext = context;
	}

	public Map<String, Map<String, String>> getLinkParams() {
		return linkParams;
	}
}
