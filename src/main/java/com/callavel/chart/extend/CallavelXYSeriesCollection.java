package com.callavel.chart.extend;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.xy.XYSeriesCollection;

/**
 * An XY dataset that carries one link text ("model#title#url") per "series_x_y".
 */
public class CallavelXYSeriesCollection extends XYSeriesCollection {

	private static final long serialVersionUID = 1L;

	public Map<Object, String> linkMap = new HashMap<Object, String>();
}
