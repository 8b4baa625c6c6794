package com.callavel.chart.urls;

import com.callavel.chart.extend.CallavelTimeSeriesCollection;
import com.callavel.chart.extend.CallavelXYSeriesCollection;

import java.io.Serializable;

import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * XY URL generator for image maps: returns the link text that ChartDatasetHelper stored for the
 * item, in the form "model#title#url".
 */
public class StandardCallavelXYURLGenerator implements XYURLGenerator, Serializable {

    /**
     * Changing this value stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Generates the URL for one item, keyed by "series_x_y". In a
     * <code>CallavelXYSeriesCollection</code> x and y are the Double values of the item; in a
     * <code>CallavelTimeSeriesCollection</code> x is the first millisecond of the item's period.
     *
     * @param dataset  the dataset.
     * @param series  the series index (zero-based).
     * @param item  the item index (zero-based).
     *
     * @return  The URL, or null when the dataset holds no link for the item.
     */
    public String generateURL(XYDataset dataset, int series, int item) {
        String key = dataset.getSeriesKey(series) + "_" + dataset.getX(series, item) + "_" + dataset.getY(series, item);
        if (dataset instanceof CallavelXYSeriesCollection) {
            return ((CallavelXYSeriesCollection) dataset).linkMap.get(key);
        } else if (dataset instanceof CallavelTimeSeriesCollection) {
            return ((CallavelTimeSeriesCollection) dataset).linkMap.get(key);
        }
        return null;
    }
}
