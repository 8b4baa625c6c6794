package com.callavel.chart.urls;

import com.callavel.chart.extend.CallavelCategoryDataset;
import com.callavel.chart.extend.CallavelTaskSeriesCollection;

import java.io.Serializable;

import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * Category URL generator for image maps: returns the link text that ChartDatasetHelper stored for
 * the item, in the form "model#title#url".
 */
public class StandardCallavelCategoryURLGenerator implements CategoryURLGenerator, Serializable {

    /**
     * Changing this value stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Generates the URL for one item. A <code>CallavelCategoryDataset</code> is keyed by
     * "rowKey_columnKey", a <code>CallavelTaskSeriesCollection</code> by
     * "series_task_startMillis_endMillis".
     *
     * @param dataset  the dataset.
     * @param series  the series index (zero-based).
     * @param category  the category index (zero-based).
     *
     * @return  The URL, or null when the dataset holds no link for the item.
     */
    public String generateURL(CategoryDataset dataset, int series, int category) {
        String key = dataset.getRowKey(series) + "_" + dataset.getColumnKey(category);
        if (dataset instanceof CallavelCategoryDataset) {
            return ((CallavelCategoryDataset) dataset).linkMap.get(key);
        } else if (dataset instanceof CallavelTaskSeriesCollection) {
            CallavelTaskSeriesCollection tasks = (CallavelTaskSeriesCollection) dataset;
            key = key + "_" + tasks.getStartValue(series, category) + "_" + tasks.getEndValue(series, category);
            return tasks.linkMap.get(key);
        }
        return null;
    }
}
