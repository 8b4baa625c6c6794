package com.callavel.chart.extend;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.gantt.TaskSeriesCollection;

/**
 * A gantt dataset that carries one link text ("model#title#url") per
 * "series_task_startMillis_endMillis".
 */
public class CallavelTaskSeriesCollection extends TaskSeriesCollection {

	private static final long serialVersionUID = 1L;

	public Map<Object, String> linkMap = new HashMap<Object, String>();
}
