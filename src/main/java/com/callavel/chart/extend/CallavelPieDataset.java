package com.callavel.chart.extend;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.general.DefaultPieDataset;

/**
 * A pie dataset that carries one link text ("model#title#url") per category key.
 */
public class CallavelPieDataset extends DefaultPieDataset {

	private static final long serialVersionUID = 1L;

	public Map<Object, String> linkMap = new HashMap<Object, String>();
}
