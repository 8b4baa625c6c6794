package com.callavel.chart.extend;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A category dataset that carries one link text ("model#title#url") per "rowKey_columnKey".
 */
public class CallavelCategoryDataset extends DefaultCategoryDataset {

	private static final long serialVersionUID = 1L;

	public Map<Object, String> linkMap = new HashMap<Object, String>();
}
