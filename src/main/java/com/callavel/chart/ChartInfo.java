package com.callavel.chart;

import org.jfree.chart.ChartRenderingInfo;

/**
 * A saved chart: its rendering info, the saved file name and the image map name.
 */
public class ChartInfo {
	private ChartRenderingInfo info;
	private String file;
	private String map;

	public ChartInfo(ChartRenderingInfo info, String file, String map) {
		this.info = info;
		this.file = file;
		this.map = map;
	}
	public ChartRenderingInfo getInfo() {
		return info;
	}
	public String getFile() {
		return file;
	}
	public String getMap() {
		return map;
	}
}
