package com.callavel.chart.extend;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.plot.dial.DialLayer;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.data.general.ValueDataset;

/**
 * A dial plot that remembers the layers added to it, so that they can be read back with
 * getLayers().
 */
public class CallavelDialPlot extends DialPlot {

	private static final long serialVersionUID = 1L;

	private List<DialLayer> layers = new ArrayList<DialLayer>();

	public CallavelDialPlot(ValueDataset dataset) {
		super(dataset);
	}

	@Override
	public void addLayer(DialLayer layer) {
		super.addLayer(layer);
		layers.add(layer);
	}

	public List<DialLayer> getLayers() {
		return layers;
	}
}
