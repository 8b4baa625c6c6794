package com.callavel.chart.extend;

import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.data.category.CategoryDataset;

/**
 * The radar plot that the radar build template creates.
 */
public class CallavelSpiderWebPlot extends SpiderWebPlot {

	private static final long serialVersionUID = 1L;

	public CallavelSpiderWebPlot(CategoryDataset dataset) {
		super(dataset);
	}
}
