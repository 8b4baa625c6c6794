package com.callavel.chart.extend;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.time.TimeSeriesCollection;

/**
 * A time series dataset that carries one link text ("model#title#url") per
 * "series_firstMillisecondOfPeriod_value".
 */
public class CallavelTimeSeriesCollection extends TimeSeriesCollection {

	private static final long serialVersionUID = 1L;

	public Map<Object, String> linkMap = new HashMap<Object, String>();
}
