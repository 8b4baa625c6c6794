/*
 * Helpers for building JFreeChart charts: hex colour parsing, colour maps read from chart-data
 * XML, lookup of the build template resource for a chart type, and merging several Chart objects
 * into one. Merging mutates the first chart's plot in place. mergeChart calls createJFreeChart
 * once per extra chart, giving each a dataset slot index of 1 or more. It then calls
 * procChartNumberAxis and procChartCategoryAxis, which assume every dataset is already in the
 * plot. Every step branches on getBaseType, and only category (bar/line/area), XY
 * (xy-line/time-series) and dial-meter plots are combined.
 */
package com.callavel.chart.util;

import com.callavel.chart.Chart;
import com.callavel.chart.extend.CallavelCategoryDataset;
import com.callavel.chart.extend.CallavelDialMeterPointer;
import com.callavel.chart.extend.CallavelDialPlot;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * 
 * 提供图表相关功能
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChartHelper {

	/**
	 * 根据字符串获得 Color 对象
	 * 
	 * @param colorText
	 *            颜色值字符串
	 * @return Color 对象
	 */
	public static Color getRGBColor(String colorText) {
		// Any casing of "null" means no colour, so callers can receive a null Color rather than an
		// exception.
		if (colorText.equalsIgnoreCase("null")) {
			return null;
		} else {
			// The first character is dropped and the rest is read as hexadecimal, so "#FF8000"
			// gives 0xFF8000 (R=255, G=128, B=0). Color(int) makes it opaque. A non-hex remainder
			// throws NumberFormatException, and a null input throws before the check above.
			return new Color(Integer.parseInt(colorText.substring(1), 16));
		}
	}

	/**
	 * 根据 chart-data 节点获得自定义 color 的值<HashMap<String, Color>>
	 * 
	 * @param chartData
	 *            chart-data 节点
	 * @return 描述色彩集的 HashMap 对象
	 */
	public static HashMap<String, Color> getCustomColorMap(Element chartData) {
		HashMap<String, Color> colorMap = new HashMap<String, Color>();
		// Keys are each data element's position among all data children, as a string. Elements
		// without a colour leave gaps rather than shifting later keys, so a colour on only the
		// third element is stored under "2".
		List items = chartData.elements("data");
		for (int i = 0; i < items.size(); i++) {
			Element item = (Element) items.get(i);
			String color = item.attributeValue("color");
			// A colour value of "null" still gets an entry, mapped to a null Color.
			if (color != null && !color.equals("")) {
				colorMap.put(i + "", getRGBColor(color));
			}
		}

		return colorMap;
	}

	/**
	 * 获得图表（公共）构建模版文件路径
	 * 
	 * @return 路径值
	 */
	public static String getChartPublicBuildTemplatePath() {
		return "/com/callavel/chart/config/" + "public-build.xml";
	}

	/**
	 * 根据type获取不同的图表构建模版路径
	 * 
	 * @param type
	 *            图表类型
	 * @return 路径值
	 */
	public static String getChartBuildTemplatePath(String type) {
		String result = "/com/callavel/chart/config/";

		// Wrapping the type in pipes makes each indexOf match a whole entry only. "bar" becomes
		// "|bar|", which is not found inside "|vertical-bar|". A null type becomes "|null|".
		String _type = "|" + type + "|";// pie|bar|line|meter|gantt|radar

		if ("|pie|pie-3d|".indexOf(_type) != -1) {// pie
			result += "pie-build.xml";
		} else if ("|vertical-bar|vertical-bar-3d|stacked-vertical-bar|stacked-vertical-bar-3d|cylinder-vertical-bar|cylinder-vertical-bar-3d|horizontal-bar|horizontal-bar-3d|stacked-horizontal-bar|stacked-horizontal-bar-3d|cylinder-horizontal-bar|cylinder-horizontal-bar-3d|"
				.indexOf(_type) != -1) {// bar
			result += "bar-build.xml";
		} else if ("|vertical-line|vertical-line-3d|horizontal-line|horizontal-line-3d|"
				.indexOf(_type) != -1) { // line
			result += "line-build.xml";
		} else if ("|vertical-xy-line|horizontal-xy-line|".indexOf(_type) != -1) {// xyline
			result += "xyline-build.xml";
		} else if ("|vertical-area|vertical-area-3d|horizontal-area|horizontal-area-3d|"
				.indexOf(_type) != -1) {// area
			result += "area-build.xml";
		} else if ("|time-series|".indexOf(_type) != -1) {// time-series
			result += "time-series-build.xml";
		} else if ("|simple-meter|dial-meter|arc-dial-meter|thermometer-meter|"
				.indexOf(_type) != -1) {// meter
			result += "meter-build.xml";
		} else if ("|vertical-gantt|horizontal-gantt|".indexOf(_type) != -1) {// gantt
			result += "gantt-build.xml";
		} else if ("|radar|".indexOf(_type) != -1) {// radar
			result += "radar-build.xml";
		}

		// An unrecognised or null type matches no branch and returns only the directory path, with
		// no file name.
		return result;
	}

	/**
	 * 合并图表
	 * 
	 * @param charts
	 *            待合并的图表集合
	 * @return 已经合并的 JFreeChart
	 */
	public static JFreeChart mergeChart(ArrayList<Chart> charts) {
		// The first chart receives everything merged, and slot 0 of its plot keeps its own
		// dataset. An empty list throws IndexOutOfBoundsException here.
		Chart mainChart = charts.get(0);

		if (charts.size() > 1) {
			// Passing i as the slot index gives each extra chart its own dataset, axis and
			// renderer slot, so later charts do not overwrite earlier ones.
			for (int i = 1; i < charts.size(); i++) {// 逐级叠加
				createJFreeChart(mainChart, charts.get(i), i);
			}

			// The axis and category passes run only after every chart has been added, because both
			// scan all datasets and range axes of the final plot. With a single chart, its plot is
			// returned untouched.
			procChartNumberAxis(mainChart);
			procChartCategoryAxis(mainChart);
		}

		return mainChart.getChart();
	}

	/**
	 * 创建 JFreeChart 对象
	 * 
	 * @param mainChart
	 *            主图表对象
	 * @param vice
	 *            待合并（从）图表对象
	 * @param index
	 *            DataSet Index
	 */
	public static void createJFreeChart(Chart mainChart, Chart vice, int index) {
		String mainChartBaseType = mainChart.getBaseType();
		String viceChartBaseType = vice.getBaseType();

		// check order: pie, bar/line/area, xy-line, time-series, meter

		// pie
		if (mainChartBaseType.equalsIgnoreCase("pie")) {
		} else if (mainChartBaseType.equalsIgnoreCase("bar")
				|| mainChartBaseType.equalsIgnoreCase("line")
				|| mainChartBaseType.equalsIgnoreCase("area")) {
			// Pie charts are never merged. A pie main chart, or a pie vice on any chart, leaves
			// the main plot unchanged.
			if (viceChartBaseType.equalsIgnoreCase("pie")) {// pie
			} else if (viceChartBaseType.equalsIgnoreCase("bar")) {
				CategoryPlot mainPlot = (CategoryPlot) mainChart.getChart()
						.getPlot();
				CategoryPlot vicePlot = (CategoryPlot) vice.getChart()
						.getPlot();

				// The vice dataset, its range axis and its renderer all go into the same slot, and
				// mapDatasetToRangeAxis ties dataset index to axis index. Slot 2 is therefore
				// drawn by the third chart's renderer against its own axis. FORWARD order paints
				// lower slots first, so added series sit above the main chart's.
				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			} else if (viceChartBaseType.equalsIgnoreCase("line")) {
				CategoryPlot mainPlot = (CategoryPlot) mainChart.getChart()
						.getPlot();
				CategoryPlot vicePlot = (CategoryPlot) vice.getChart()
						.getPlot();

				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			} else if (viceChartBaseType.equalsIgnoreCase("area")) {
				CategoryPlot mainPlot = (CategoryPlot) mainChart.getChart()
						.getPlot();
				CategoryPlot vicePlot = (CategoryPlot) vice.getChart()
						.getPlot();

				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			}
		} else if (mainChartBaseType.equalsIgnoreCase("xy-line")) {
			if (viceChartBaseType.equalsIgnoreCase("pie")
					|| mainChartBaseType.equalsIgnoreCase("bar")
					|| mainChartBaseType.equalsIgnoreCase("line")
					|| mainChartBaseType.equalsIgnoreCase("area")) {
			} else if (viceChartBaseType.equalsIgnoreCase("xy-line")) {
				// XY-based charts (xy-line and time-series) combine with each other the same way
				// as the category case, using XYPlot slots.
				XYPlot mainPlot = (XYPlot) mainChart.getChart().getPlot();
				XYPlot vicePlot = (XYPlot) vice.getChart().getPlot();

				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			} else if (viceChartBaseType.equalsIgnoreCase("time-series")) {
				XYPlot mainPlot = (XYPlot) mainChart.getChart().getPlot();
				XYPlot vicePlot = (XYPlot) vice.getChart().getPlot();

				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			}
		} else if (mainChartBaseType.equalsIgnoreCase("time-series")) {
			if (viceChartBaseType.equalsIgnoreCase("pie")
					|| mainChartBaseType.equalsIgnoreCase("bar")
					|| mainChartBaseType.equalsIgnoreCase("line")
					|| mainChartBaseType.equalsIgnoreCase("area")) {
			} else if (viceChartBaseType.equalsIgnoreCase("xy-line")) {
				XYPlot mainPlot = (XYPlot) mainChart.getChart().getPlot();
				XYPlot vicePlot = (XYPlot) vice.getChart().getPlot();

				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			} else if (viceChartBaseType.equalsIgnoreCase("time-series")) {
				XYPlot mainPlot = (XYPlot) mainChart.getChart().getPlot();
				XYPlot vicePlot = (XYPlot) vice.getChart().getPlot();

				mainPlot.setDataset(index, vicePlot.getDataset());
				mainPlot.mapDatasetToRangeAxis(index, index);
				mainPlot.setRangeAxis(index, vicePlot.getRangeAxis());
				mainPlot.setRenderer(index, vicePlot.getRenderer());
				mainPlot
						.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			}
		} else if (mainChartBaseType.equalsIgnoreCase("meter")
				&& mainChart.getType().equalsIgnoreCase("dial-meter") // dial-meter
				&& vice.getType().equalsIgnoreCase("dial-meter")) {
			// Dials merge only when both charts are exactly dial-meter. The vice plot must be a
			// CallavelDialPlot, or the cast throws ClassCastException.
			DialPlot mainPlot = (DialPlot) mainChart.getChart().getPlot();

			CallavelDialPlot vicePlot = (CallavelDialPlot) vice.getChart().getPlot();

			// The vice's first scale becomes main scale number index, so its ranges and needle
			// measure on their own scale.
			mainPlot.addScale(index, vicePlot.getScale(0));

			List layers = vicePlot.getLayers(); // vice Draw
			// Value indicators are rebound to the new dataset slot, and ranges to the new scale,
			// before being added. Text annotations are copied unchanged. Any other layer type from
			// the vice is not carried over.
			for (int i = 0; i < layers.size(); i++) {
				Object dial = layers.get(i);

				if (dial instanceof DialValueIndicator) {
					((DialValueIndicator) dial).setDatasetIndex(index);
					mainPlot.addLayer((DialValueIndicator) dial);
				} else if (dial instanceof StandardDialRange) {
					((StandardDialRange) dial).setScaleIndex(index);
					mainPlot.addLayer((StandardDialRange) dial);
				} else if (dial instanceof DialTextAnnotation) {
					mainPlot.addLayer((DialTextAnnotation) dial);
				}
			}

			mainPlot.setDataset(index, vicePlot.getDataset());
			// The vice pointer for dataset 0 must be a CallavelDialMeterPointer, or this cast
			// throws.
			CallavelDialMeterPointer pointer = (CallavelDialMeterPointer) vicePlot
					.getPointerForDataset(0);
			pointer.setDatasetIndex(index);
			mainPlot.addPointer(pointer);
			// Mapping dataset index to scale index makes the moved pointer read its value on the
			// vice scale rather than on scale 0.
			mainPlot.mapDatasetToScale(index, index);
		}
	}

	/**
	 * 处理对应 JFreeChart 的 NumberAxis
	 * 
	 * @param mainChart
	 *            主图表对象
	 */
	public static void procChartNumberAxis(Chart mainChart) {
		JFreeChart destChart = mainChart.getChart();
		String mainChartBaseType = mainChart.getBaseType();

		if (mainChartBaseType.equalsIgnoreCase("bar")
				|| mainChartBaseType.equalsIgnoreCase("line")
				|| mainChartBaseType.equalsIgnoreCase("area")) {
			CategoryPlot catPlot = (CategoryPlot) destChart.getPlot();
			// Range axis 0 belongs to the main chart. Later axes came from merged charts, and each
			// one must be a NumberAxis or the cast throws.
			int rangeAxisCount = catPlot.getRangeAxisCount();

			NumberAxis baseAxis = (NumberAxis) catPlot.getRangeAxis(0);
			double axisLowerBound = baseAxis.getLowerBound();
			double axisUpperBound = baseAxis.getUpperBound();
			ArrayList tmpAxis = new ArrayList();

			// find not Visual NumberAxis
			for (int i = 1; i < rangeAxisCount; i++) {
				NumberAxis axis = (NumberAxis) catPlot.getRangeAxis(i);
				// Only hidden secondary axes are gathered. Visible ones keep their own scale,
				// while series plotted on hidden axes are forced onto the main axis's scale.
				if (!axis.isVisible()) {
					tmpAxis.add(axis);
				}
			}

			for (int i = 0; i < tmpAxis.size(); i++) {
				NumberAxis axis = (NumberAxis) tmpAxis.get(i);
				double lowerBound = axis.getLowerBound();
				double upperBound = axis.getUpperBound();
				
				// The common range is the union of all gathered bounds. A base of 0..100 with a
				// hidden axis of -10..80 yields -10..100.
				if (lowerBound < axisLowerBound) {
					axisLowerBound = lowerBound;
				}
				if (upperBound > axisUpperBound) {
					axisUpperBound = upperBound;
				}
			}

			// Auto-range is turned off before the bounds are set so the shared range stays fixed
			// when data changes. Otherwise the axes would rescale independently and series would
			// no longer line up.
			baseAxis.setAutoRange(false);
			baseAxis.setLowerBound(axisLowerBound);
			baseAxis.setUpperBound(axisUpperBound);
			for (int i = 0; i < tmpAxis.size(); i++) {
				NumberAxis axis = (NumberAxis) tmpAxis.get(i);
				axis.setAutoRange(false);
				axis.setLowerBound(axisLowerBound);
				axis.setUpperBound(axisUpperBound);
			}
		}
	}

	/**
	 * 处理对应 JFreeChart 的 CategoryAxis
	 * 
	 * @param mainChart
	 *            主图表对象
	 */
	public static void procChartCategoryAxis(Chart mainChart) {
		JFreeChart destChart = mainChart.getChart();
		String mainChartBaseType = mainChart.getBaseType();

		if (mainChartBaseType.equalsIgnoreCase("bar")
				|| mainChartBaseType.equalsIgnoreCase("line")
				|| mainChartBaseType.equalsIgnoreCase("area")) {
			CategoryPlot catPlot = (CategoryPlot) destChart.getPlot();
			List columns = new ArrayList();
			HashMap itemColumns = new HashMap();
			CallavelCategoryDataset dataset;
			int size = catPlot.getDatasetCount();

			// This first pass records column keys from every dataset in slot order, duplicates
			// included, along with each dataset's own keys under its slot index as a string.
			// Datasets must be DefaultCategoryDataset with String column keys, or the casts throw.
			for (int i = 0; i < size; i++) {
				List tempColumns = new ArrayList();
				DefaultCategoryDataset tmpDataset = (DefaultCategoryDataset) catPlot
						.getDataset(i);
				int columnSize = tmpDataset.getColumnCount();
				for (int j = 0; j < columnSize; j++) {
					String colName = (String) tmpDataset.getColumnKey(j);
					columns.add(colName);
					tempColumns.add(colName);
				}
				itemColumns.put(i + "", tempColumns);
			}

			// Each dataset is rebuilt over the combined column list. Columns it lacked are filled
			// with 0.0 so every slot has the same categories in the same order. With slot 0
			// holding A,B and slot 1 holding B,C, both end up with A,B,C, and slot 1 has A=0. A
			// duplicate key in the combined list just rewrites the same cell with the same value.
			for (int i = 0; i < size; i++) {
				dataset = new CallavelCategoryDataset();
				List tempColumns = (List) itemColumns.get(i + "");
				DefaultCategoryDataset tmpDataset = (DefaultCategoryDataset) catPlot
						.getDataset(i);
				int rowSize = tmpDataset.getRowCount();

				for (int j = 0; j < rowSize; j++) {
					String rowKey = (String) tmpDataset.getRowKey(j);
					for (int k = 0; k < columns.size(); k++) {
						String columnKey = (String) columns.get(k);
						if (tempColumns.contains(columnKey)) {
							dataset.addValue(tmpDataset.getValue(rowKey,
									columnKey), rowKey, columnKey);
						} else {
							dataset.addValue(0.0, rowKey, columnKey);
						}
					}
				}
				// The rebuilt dataset keeps the links of the one it replaces.
				dataset.linkMap.putAll(((CallavelCategoryDataset) tmpDataset).linkMap);
				catPlot.setDataset(i, dataset);
			}
		}
	}
}
