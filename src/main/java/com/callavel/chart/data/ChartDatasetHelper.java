/*
 * Turns record data in a dom4j report document into JFreeChart datasets for one chart element,
 * choosing the builder from the chart type string. Every builder except the meter one reads the
 * chart's data elements and resolves a dataset id for each: the data element's ref, or else the
 * chart's ref. It then appends field names to an XPath prefix that selects that dataset's record
 * elements. The resulting category and value node lists are paired by position, and a numberAxis
 * written as SUM(field) turns the values into a running total. When a data element has an href
 * child, a ChartMapURL is built through ChartDataLinkHelper. A "model#title#link" string is then
 * stored in the dataset's linkMap under a key made from the same values the point is plotted with,
 * and with autoData="true" ChartAutoDataHelper first pivots the records into a row-by-column
 * matrix.
 */
package com.callavel.chart.data;

import com.callavel.chart.extend.CallavelCategoryDataset;
import com.callavel.chart.extend.CallavelPieDataset;
import com.callavel.chart.extend.CallavelTaskSeriesCollection;
import com.callavel.chart.extend.CallavelTimeSeriesCollection;
import com.callavel.chart.extend.CallavelXYSeriesCollection;
import com.callavel.chart.map.ChartMapURL;
import com.callavel.chart.util.XPathUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYSeries;

/**
 * Holds only static builder methods and keeps no state of its own. Each builder returns its
 * dataset as Object, so callers cast it to the type that matches the chart type they passed in.
 */
public class ChartDatasetHelper {
	/**
	 * Matches the type by wrapping it in pipes and searching a pipe-separated list, so only whole
	 * names match. For example, "pie-3d" becomes "|pie-3d|" and is found in the pie list, while
	 * "pie-" or "bar" are found in no list. The first list that contains the name wins. A null
	 * type and a type in no list both return null rather than throwing, so the caller must handle
	 * a missing dataset.
	 */
	public static Object createDataSet(String type, Document doc, Element chart) throws ServletException {
		if (type == null) {
			return null;
		} else if ("|pie|pie-3d|".indexOf("|"+type+"|") != -1) {
			return createPieDataSet(doc, chart);
		} else if ("|vertical-bar|vertical-bar-3d|stacked-vertical-bar|stacked-vertical-bar-3d|cylinder-vertical-bar|cylinder-vertical-bar-3d|horizontal-bar|horizontal-bar-3d|stacked-horizontal-bar|stacked-horizontal-bar-3d|cylinder-horizontal-bar|cylinder-horizontal-bar-3d|".indexOf("|"+type+"|") != -1) {
			return createBarDataSet(doc, chart);
		} else if ("|vertical-line|vertical-line-3d|horizontal-line|horizontal-line-3d|".indexOf("|"+type+"|") != -1) {
			return createLineDataSet(doc, chart);	
		} else if ("|vertical-xy-line|horizontal-xy-line|".indexOf("|"+type+"|") != -1) {
			return createXYLineDataSet(doc, chart);
		} else if ("|vertical-area|vertical-area-3d|horizontal-area|horizontal-area-3d|".indexOf("|"+type+"|") != -1) {
			return createAreaDataSet(doc, chart);
		} else if ("|time-series|".indexOf("|"+type+"|") != -1) {
			return createTimeSeriesDataSet(doc, chart);
		} else if ("|simple-meter|dial-meter|arc-dial-meter|thermometer-meter|".indexOf("|"+type+"|") != -1) {
			return createMeterDataSet(doc, chart);
		} else if ("|vertical-gantt|horizontal-gantt|".indexOf("|"+type+"|") != -1) {
			return createGanttDataSet(doc, chart);
		}
		else if("|radar|".indexOf("|"+type+"|")!= -1){
			// Radar charts get the same category dataset form that the bar, line and area builders
			// produce.
			return createRadarDataSet(doc, chart);
		}
		return null;
	}

	/**
	 * Builds pie slices from the first data element only; later data elements are ignored, and a
	 * chart with none gets an empty dataset. Each slice is keyed by the trimmed category text, and
	 * that same text is the slice's key in linkMap.
	 */
	public static Object createPieDataSet(Document doc, Element chart) {
		// The href under the chart-set element two levels above this chart is handed to
		// ChartDataLinkHelper together with the data element's own href whenever a link object is
		// built.
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelPieDataset dataset = new CallavelPieDataset();
		dataset.linkMap.clear();
		
		if (chart.elements("data").size() == 0) {
			return dataset;
		} else {
			Element defaultData = chart.elements("data").get(0);
			String dataId = defaultData.attributeValue("ref");
			String chartDataId = chart.attributeValue("ref");
			// An absent or empty ref on the data element falls back to the chart's own ref. This
			// lets a data element read a dataset other than the chart's default one.
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			// Selects the record elements two levels below the rdl:dataset element whose id equals
			// dataId, searching downward from the document. The trailing slash lets a field name
			// be appended, so dataId "sales" with field "region" selects the region child of every
			// record.
			String xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			boolean isSum = false;
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			// A numberAxis of the form SUM(field), matched ignoring case, is cut to the bare field
			// by dropping the first four characters and the last one, and it switches the slices
			// to a running total. For example, "SUM(amount)" gives "amount". A value of four
			// characters or fewer is left as written.
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
			if (chartLink != null) {
				// The link and title parameters are prepared once from the whole record set before
				// the loop, because the per-record generate calls below only receive the record
				// index count.
				ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
				ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
			}
			
			// The two node lists are selected separately and paired by position: the n-th category
			// node goes with the n-th value node. The loop stops when either list runs out, so a
			// record lacking one of the two fields shifts every later pair.
			Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
			Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
			Element categoryNode;
			Element valueNode;
			String categoryValue;
			String textValue;
			Double value;
			double sumValue = 0.0;
			int count = 0;
			while (categoryItera.hasNext() && valueItera.hasNext()) {
				categoryNode = (Element)categoryItera.next();
				valueNode = (Element)valueItera.next();
				
				categoryValue = categoryNode.getText().trim();
				textValue = valueNode.getText();
				value = null;
				// Empty text and "NULL" in any case give a null slice value and leave the total
				// unchanged. Any other text must parse as a double, or the Double constructor
				// throws NumberFormatException and the whole build fails.
				if (textValue != null && !textValue.equals("")  && !textValue.equalsIgnoreCase("NULL")) {
					value = new Double(textValue.trim());
					sumValue = sumValue + value;
				}
				// In SUM mode each slice gets the total so far instead of its own value, so values
				// 3, NULL and 5 give slices 3, 3 and 8. Outside SUM mode a NULL record still sets
				// its slice, with a null value.
				if (isSum) {
					dataset.setValue(categoryValue, sumValue);
				} else {
					dataset.setValue(categoryValue, value);
				}
				
				if (chartLink != null) {
					String model = chartLink.getModel();
					String title = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
					String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
					// The link string joins model, title and link with '#'; every builder in this
					// class that stores links uses this same three-part form.
					String linkStr = model + "#" +  title + "#" + link;
					String key = categoryValue;
					dataset.linkMap.put(key, linkStr);
				}
				// count advances for every paired record, NULL values included, so it stays equal
				// to the record's position in the selected node lists.
				count++;
			}
		}
		
		return dataset;
	}

	/**
	 * Builds a category dataset with one series per plain data element, where the series key is
	 * the data element's title and the column keys are the category texts. With autoData the
	 * series and columns come from ChartAutoDataHelper's matrix instead, so one data element can
	 * yield many series. All data elements write into the same dataset.
	 */
	public static Object createBarDataSet(Document doc, Element chart) throws ServletException {
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelCategoryDataset dataset = new CallavelCategoryDataset();
		dataset.linkMap.clear();
		
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		List<Element> itemList = chart.elements("data");
		for (int i = 0; i < itemList.size(); i++) {
			Element defaultData = itemList.get(i);
			dataId = defaultData.attributeValue("ref");
			// The same ref fallback as in the pie builder, applied to each data element on its
			// own.
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);

			boolean isSum = false;
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			// Each data element decides SUM mode separately, so a running-total series can sit
			// beside plain ones in the same chart.
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			// Without an href child, chartLink stays null and this data element writes no linkMap
			// entries.
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
			
			String autoData = defaultData.attributeValue("autoData");
			// autoData counts only when it equals "true" ignoring case; any other value, or none,
			// takes the plain path below.
			if(autoData != null && autoData.equalsIgnoreCase("true")) {
				ChartAutoDataHelper helper = new ChartAutoDataHelper(doc,xpathPrefix);
				// In this mode title is used as a record field rather than a label. The record
				// XPath built below filters on title = rowKey and categoryAxis = columnKey, so
				// rows are values of the title field and columns are values of the category field.
				Number[][] data = helper.createChartAutoData(title, categoryAxis, numberAxis);
				Object rows[] = helper.getRows();
				Object columns[] = helper.getColumns();
				
				for(int m=0; m < rows.length; m++) {
					// The total restarts for each row and grows across that row's columns. Cells
					// 2, null and 4 give 2, 2 and 6 in SUM mode, or 2, null and 4 otherwise.
					double sumValue = 0.0;
					for(int n=0; n < columns.length; n++) {
						String rowKey = (String)rows[m];
						String columnKey = (String)columns[n];
						Double value = (Double)data[m][n];
						// A null cell leaves the row total unchanged.
						if(value != null && !value.toString().equalsIgnoreCase("NULL"))
							sumValue = sumValue + value.doubleValue();
						
						if (isSum) {
							dataset.addValue(sumValue, rowKey, columnKey);
						}else {
							dataset.addValue(value, rowKey, columnKey);
						}
						if(chartLink != null) {
							// Turns the record prefix into a filter on one matrix cell: the
							// trailing slash is removed, the predicate is added, and the slash is
							// put back. With title "region", categoryAxis "quarter", rowKey "East"
							// and columnKey "Q1", the result is the prefix without its slash, then
							// "[region=" + toXPathLiteral("East") + " and quarter=" +
							// toXPathLiteral("Q1") + "]/".
							String recordXpath = xpathPrefix;
							if(xpathPrefix.endsWith("/"))
								recordXpath = xpathPrefix.substring(0, xpathPrefix.length()-1);
							recordXpath = recordXpath + "[" + title + "=" + ChartAutoDataHelper.toXPathLiteral(rowKey) + " and " 
							+ categoryAxis + "=" + ChartAutoDataHelper.toXPathLiteral(columnKey) + "]" + "/";
							
							String model = chartLink.getModel();
							String linkStr = ChartDataLinkHelper.generateAutoDataChartTitleStr(chartLink, doc, recordXpath);
							// The link call gets both the full record prefix and the cell filter,
							// together with the SUM flag and the row total reached at this cell.
							String link = ChartDataLinkHelper.generateAutoDataChartLinkURLStr(chartLink, doc, xpathPrefix, recordXpath,  isSum,  sumValue,  numberAxis);
							String key = model + "#" + linkStr + "#" + link;
							// Keyed by row and column joined with '_', matching the keys the value
							// was added under. For example, row "East" and column "Q1" give
							// "East_Q1".
							String skey = rowKey + "_" + columnKey;
							dataset.linkMap.put(skey, key);
						}
					}
				}
			} else {
				// Plain path: one series named by title, filled from the record fields in document
				// order.
				Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
				Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
				Node categoryNode;
				Node valueNode;
				String textValue;
				Double value;
				double sumValue = 0.0;
				int count = 0;
				// Prepared before the loop, because the generate calls inside it only get the
				// record index to work from.
				if (chartLink != null) {
					ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
					ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
				}
				// Pairs by position as in the pie builder; here the running total spans the whole
				// series.
				while (categoryItera.hasNext() && valueItera.hasNext()) {
					categoryNode = (Node)categoryItera.next();
					valueNode = (Node)valueItera.next();
					
					textValue = valueNode.getStringValue();
					value = null;
					// The category text is used exactly as selected, without trimming, both as the
					// column key and inside the link key.
					if (textValue != null && !textValue.equals("") && !textValue.equalsIgnoreCase("NULL")) {
						value = new Double(textValue);
						sumValue = sumValue + value.doubleValue();
					}
					if (isSum) {
						// In SUM mode each column gets the running total up to and including this
						// record.
						dataset.addValue(sumValue, title, categoryNode.getStringValue());
					} else {
						dataset.addValue(value, title, categoryNode.getStringValue());
					}

					if (chartLink != null) {
						String model = chartLink.getModel();
						String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
						String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
						String key = model + "#" + linkStr + "#" + link;
						// The link key title_category mirrors the series and column keys of the
						// value just added. For example, title "Sales" and category "North" give
						// "Sales_North".
						String skey = title + "_" + categoryNode.getStringValue();
						dataset.linkMap.put(skey, key);
					}
					// count is passed to the generate calls as the record's position in the node
					// lists.
					count++;
				}
			}
		}
		return dataset;
	}

	/**
	 * Builds line data the same way as the bar builder: a category dataset with one series per
	 * plain data element, or one per matrix row under autoData. Links are keyed title_category or
	 * row_column accordingly.
	 */
	public static Object createLineDataSet(Document doc, Element chart) throws ServletException {
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelCategoryDataset dataset = new CallavelCategoryDataset();
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		List<Element> defaultDataList = chart.elements("data");
		for (int i = 0; i < defaultDataList.size(); i++) {
			Element defaultData = defaultDataList.get(i);
			boolean isSum = false;
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			// Each data element decides SUM mode for itself, before its dataset ref is resolved;
			// neither step depends on the other.
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			dataId = defaultData.attributeValue("ref");
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
		
			String autoData = defaultData.attributeValue("autoData");
			// autoData path: matrix rows become series and matrix columns become categories.
			if(autoData != null && autoData.equalsIgnoreCase("true")) {
				ChartAutoDataHelper helper = new ChartAutoDataHelper(doc,xpathPrefix);
				Number[][] data = helper.createChartAutoData(title, categoryAxis, numberAxis);
				Object rows[] = helper.getRows();
				Object columns[] = helper.getColumns();
				for(int m=0; m < rows.length; m++) {
					// The running total is per row, so it resets for each series.
					double sumValue = 0.0;
					for(int n=0; n < columns.length; n++) {
						String rowKey = (String)rows[m];
						String columnKey = (String)columns[n];
						Double value = (Double)data[m][n];
						if(value != null && !value.toString().equalsIgnoreCase("NULL"))
							sumValue = sumValue + value.doubleValue();	
						if (isSum) {
							dataset.addValue(sumValue, rowKey, columnKey);
						}else {
							dataset.addValue(value, rowKey, columnKey);
						}
						if(chartLink != null) {
							// The cell filter is built as in the bar builder: a predicate on title
							// = rowKey and categoryAxis = columnKey is appended to the record
							// prefix.
							String recordXpath = xpathPrefix;
							if(xpathPrefix.endsWith("/"))
								recordXpath = xpathPrefix.substring(0, xpathPrefix.length()-1);
							recordXpath = recordXpath + "[" + title + "=" + ChartAutoDataHelper.toXPathLiteral(rowKey) + " and " 
							+ categoryAxis + "=" + ChartAutoDataHelper.toXPathLiteral(columnKey) + "]" + "/";
							
							String model = chartLink.getModel();
							String linkStr = ChartDataLinkHelper.generateAutoDataChartTitleStr(chartLink, doc, recordXpath);
							String link = ChartDataLinkHelper.generateAutoDataChartLinkURLStr(chartLink, doc, xpathPrefix, recordXpath,  isSum,  sumValue,  numberAxis);
							String key = model + "#" + linkStr + "#" + link;
							// Keyed rowKey_columnKey, the same pair the value was stored under.
							String skey = rowKey + "_" + columnKey;
							dataset.linkMap.put(skey, key);
						}
					}
				}
			}
			else {
				// Plain path, with category and value nodes paired by position.
				Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
				Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
				Node categoryNode;
				Node valueNode;
				String textValue;
				Double value;
				double sumValue = 0.0;
				int count = 0;
				// Initialised once before the loop, as in the other plain paths.
				if (chartLink != null) {
					ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
					ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
				}
				while (categoryItera.hasNext() && valueItera.hasNext()) {
					categoryNode = (Node)categoryItera.next();
					valueNode = (Node)valueItera.next();
					
					textValue = valueNode.getStringValue();
					value = null;
					// Empty and "NULL" text give a null point and leave the total unchanged.
					if (textValue != null && !textValue.equals("") && !textValue.equalsIgnoreCase("NULL")) {
						value = new Double(textValue);
						sumValue = sumValue + value.doubleValue();
					}
					if (isSum) {
						dataset.addValue(sumValue, title, categoryNode.getStringValue());
					} else {
						dataset.addValue(value, title, categoryNode.getStringValue());
					}
					
					if (chartLink != null) {
						String model = chartLink.getModel();
						String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
						String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
						String key = model + "#" + linkStr + "#" + link;
						// title_category, the same series and column key the value went in under.
						String skey = title + "_" + categoryNode.getStringValue();
						dataset.linkMap.put(skey, key);
					}
					// Advances for every paired record, null values included.
					count++;
				}
			}
		}
		return dataset;
	}

	/**
	 * Builds numeric XY series. Category texts, and autoData column keys, are parsed as x values,
	 * so those fields must hold numbers. Each plain data element gives one series named by title,
	 * and under autoData each matrix row gives one series named by its row key. Link keys carry x
	 * and y so a point can be looked up by its coordinates.
	 */
	public static Object createXYLineDataSet(Document doc, Element chart) throws ServletException {
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelXYSeriesCollection dataset = new CallavelXYSeriesCollection();
		
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		List<Element> defaultDataList = chart.elements("data");
		for (int h = 0; h < defaultDataList.size(); h++) {
			Element defaultData = defaultDataList.get(h);
			
			boolean isSum = false;
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			dataId = defaultData.attributeValue("ref");
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			// A SUM( prefix is stripped to the bare field name and turns y values into a running
			// total.
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
			String autoData = defaultData.attributeValue("autoData");
			// autoData path: one XYSeries per matrix row, with the column keys as x.
			if(autoData != null && autoData.equalsIgnoreCase("true")) {
				ChartAutoDataHelper helper = new ChartAutoDataHelper(doc,xpathPrefix);
				Number[][] data = helper.createChartAutoData(title, categoryAxis, numberAxis);
				Object rows[] = helper.getRows();
				Object columns[] = helper.getColumns();
				for(int m=0; m<rows.length; m++) {
					// The total restarts with each new series.
					double sumValue = 0.0;
					String rowKey = (String)rows[m];
					// Each series is filled completely and only then added to the collection. A
					// JFreeChart XYSeries created with only a key sorts its items by x and accepts
					// repeated x values.
					XYSeries s = new XYSeries(rowKey);
					for(int n=0; n<columns.length; n++) {
						String columnKey = (String)columns[n];
						Double value = (Double)data[m][n];
						if(value != null && !value.toString().equalsIgnoreCase("NULL"))
							sumValue = sumValue + value.doubleValue();
						
						// Column keys become x values. A key that is not numeric text makes the
						// Double constructor throw NumberFormatException, which ends the whole
						// build.
						Double tmpValue = new Double(columnKey);
						// In SUM mode y is the row's running total so far; otherwise it is the
						// cell value, which may be null.
						if (isSum) {
							s.add(tmpValue, new Double(sumValue));
						} else {
							s.add(tmpValue, value);
						}
						if(chartLink != null) {
							// The cell filter is built as in the category builders.
							String recordXpath = xpathPrefix;
							if(xpathPrefix.endsWith("/"))
								recordXpath = xpathPrefix.substring(0, xpathPrefix.length()-1);
							recordXpath = recordXpath + "[" + title + "=" + ChartAutoDataHelper.toXPathLiteral(rowKey) + " and " 
							+ categoryAxis + "=" + ChartAutoDataHelper.toXPathLiteral(columnKey) + "]" + "/";
							
							String model = chartLink.getModel();
							String linkStr = ChartDataLinkHelper.generateAutoDataChartTitleStr(chartLink, doc, recordXpath);
							String link = ChartDataLinkHelper.generateAutoDataChartLinkURLStr(chartLink, doc, xpathPrefix, recordXpath,  isSum,  sumValue,  numberAxis);
							String key = model + "#" + linkStr + "#" + link;
							// The key uses Double text, so x "3" with y 7 in series "S" gives
							// "S_3.0_7.0". A null y gives "S_3.0_null". In SUM mode y is the
							// running total that the series holds.
							String skey = rowKey + "_" + tmpValue + "_" + (isSum ? new Double(sumValue) : value);
							dataset.linkMap.put(skey, key);
						}
					}
					// Added even when none of its y values are present, so the series still
					// appears.
					dataset.addSeries(s);
				}
			}
			else {
				Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
				Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
				// One series per plain data element, named by title.
				XYSeries s = new XYSeries(title);
				
				Node categoryNode;
				Node valueNode;
				Double value;
				String textValue;
				double sumValue = 0.0;
				int count = 0;
				if (chartLink != null) {
					ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
					ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
				}
				while (categoryItera.hasNext() && valueItera.hasNext()) {
					// The iterators are independent, so taking the value node before the category
					// node does not change the pairing.
					valueNode = (Node)valueItera.next();
					categoryNode = (Node)categoryItera.next();
					textValue = categoryNode.getStringValue();
					// The category text is the x value and must be numeric text.
					Double tmpValue = new Double(textValue);
					
					textValue = valueNode.getStringValue();
					value = null;
					// Empty or "NULL" value text gives a null y and leaves the total unchanged.
					if (textValue != null && !textValue.equals("") && !textValue.equalsIgnoreCase("NULL")) {
						value = new Double(textValue);
						sumValue = sumValue + value.doubleValue();
					}
					if (isSum) {
						// In SUM mode y is the running total up to this record.
						s.add(tmpValue, new Double(sumValue));
					} else {
						s.add(tmpValue, value);
					}
					
					if (chartLink != null) {
						String model = chartLink.getModel();
						String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
						String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
						String key = model + "#" + linkStr + "#" + link;
						// This key has the same series_x_y form as the autoData key, built from
						// the Double values the series holds.
						String skey = title + "_" + tmpValue + "_" + (isSum ? new Double(sumValue) : value);
						dataset.linkMap.put(skey, key);
					}
					// Advances once per paired record, so it matches the record's position for the
					// generators.
					count++;
				}
				// Added even if no records paired up, so an empty series still shows in the
				// collection.
				dataset.addSeries(s);
			}
		}
		return dataset;
	}

	public static Object createAreaDataSet(Document doc, Element chart) throws ServletException {
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelCategoryDataset dataset = new CallavelCategoryDataset();
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		List<Element> defaultDataList = chart.elements("data");
		for (int i = 0; i < defaultDataList.size(); i++) {
			Element defaultData = defaultDataList.get(i);
			
			boolean isSum = false;
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			dataId = defaultData.attributeValue("ref");
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
		
			String autoData = defaultData.attributeValue("autoData");
			if(autoData != null && autoData.equalsIgnoreCase("true")) {
				ChartAutoDataHelper helper = new ChartAutoDataHelper(doc,xpathPrefix);
				Number[][] data = helper.createChartAutoData(title, categoryAxis, numberAxis);
				Object rows[] = helper.getRows();
				Object columns[] = helper.getColumns();
				for(int m=0; m<rows.length; m++) {
					double sumValue = 0.0;
					for(int n=0; n<columns.length; n++) {
						String rowKey = (String)rows[m];
						String columnKey = (String)columns[n];
						Double value = (Double)data[m][n];
						if(value != null && !value.toString().equalsIgnoreCase("NULL"))
							sumValue = sumValue + value.doubleValue();
						if (isSum) {
							dataset.addValue(sumValue, rowKey, columnKey);
						}else {
							dataset.addValue(value, rowKey, columnKey);
						}
						
						if(chartLink != null) {
							String recordXpath = xpathPrefix;
							if(xpathPrefix.endsWith("/"))
								recordXpath = xpathPrefix.substring(0, xpathPrefix.length()-1);
							recordXpath = recordXpath + "[" + title + "=" + ChartAutoDataHelper.toXPathLiteral(rowKey) + " and " 
							+ categoryAxis + "=" + ChartAutoDataHelper.toXPathLiteral(columnKey) + "]" + "/";
							
							String model = chartLink.getModel();
							String linkStr = ChartDataLinkHelper.generateAutoDataChartTitleStr(chartLink, doc, recordXpath);
							String link = ChartDataLinkHelper.generateAutoDataChartLinkURLStr(chartLink, doc, xpathPrefix, recordXpath,  isSum,  sumValue,  numberAxis);
							String key = model + "#" + linkStr + "#" + link;
							String skey = rowKey + "_" + columnKey;
							dataset.linkMap.put(skey, key);
						}
					}
				}
			}
			else {
				Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
				Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
				Node categoryNode;
				Node valueNode;
				String textValue;
				Double value;
				double sumValue = 0.0;
				int count = 0;
				if (chartLink != null) {
					ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
					ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
				}
				while (categoryItera.hasNext() && valueItera.hasNext()) {
					categoryNode = (Node)categoryItera.next();
					valueNode = (Node)valueItera.next();
					
					textValue = valueNode.getStringValue();
					value = null;
					if (textValue != null && !textValue.equals("")  && !textValue.equalsIgnoreCase("NULL")) {
						value = new Double(textValue);
						sumValue = sumValue + value.doubleValue();
					}
					if (isSum) {
						dataset.addValue(sumValue, title, categoryNode.getStringValue());
					} else {
						dataset.addValue(value, title, categoryNode.getStringValue());
					}
					
					if (chartLink != null) {
						String model = chartLink.getModel();
						String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
						String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
						String key = model + "#" + linkStr + "#" + link;
						String skey = title + "_" + categoryNode.getStringValue();
						dataset.linkMap.put(skey, key);
					}
					count++;
				}
			}
		}
		return dataset;
	}

	/**
	 * Builds time series. The chart's config supplies a SimpleDateFormat pattern for the date
	 * texts and a time-period name, which sets both the series' period class and how each parsed
	 * date is cut down to a period. Plain data elements give one series each, named by title.
	 * Under autoData each matrix row gives one series, and its column keys are the date texts.
	 */
	public static Object createTimeSeriesDataSet(Document doc,Element chart) throws ServletException {
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelTimeSeriesCollection dataset = new CallavelTimeSeriesCollection();
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		// Both settings apply to every data element of this chart: dateFormat is the pattern for
		// category texts or column keys, and timePeriod picks the granularity.
		String dateFormat = XPathUtils.selectStringValue(chart, "./child::*[name()='config']/child::*[name()='date-format']");
		String timePeriod = XPathUtils.selectStringValue(chart, "./child::*[name()='config']/child::*[name()='date-format']/@time-period");
		
		List<Element> defaultDataList = chart.elements("data");
		for (int h = 0; h < defaultDataList.size(); h++) {
			Element defaultData = defaultDataList.get(h);
			boolean isSum = false;
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			dataId = defaultData.attributeValue("ref");
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
			
			String autoData = defaultData.attributeValue("autoData");
			if(autoData != null && autoData.equalsIgnoreCase("true")) {
				ChartAutoDataHelper helper = new ChartAutoDataHelper(doc,xpathPrefix);
				Number[][] data = helper.createChartAutoData(title, categoryAxis, numberAxis);
				Object rows[] = helper.getRows();
				Object columns[] = helper.getColumns();
				
				for(int m=0; m<rows.length; m++) {
					double sumValue = 0.0;
					String rowKey = (String)rows[m];
					// Day is the default; a timePeriod matching none of the names below, compared
					// ignoring case, keeps a Day series.
					TimeSeries timeseries = new TimeSeries(rowKey, Day.class);
					if(timePeriod.equalsIgnoreCase("year")){
						timeseries = new TimeSeries(rowKey, Year.class);
					}
					else if(timePeriod.equalsIgnoreCase("month")){
						timeseries = new TimeSeries(rowKey, Month.class);
					}
					else if(timePeriod.equalsIgnoreCase("day")){
						timeseries = new TimeSeries(rowKey, Day.class);
					}
					else if(timePeriod.equalsIgnoreCase("hour")){
						timeseries = new TimeSeries(rowKey, Hour.class);
					}
					else if(timePeriod.equalsIgnoreCase("minute")){
						timeseries = new TimeSeries(rowKey, Minute.class);
					}
					else if(timePeriod.equalsIgnoreCase("second")){
						timeseries = new TimeSeries(rowKey, Second.class);
					}
					else if(timePeriod.equalsIgnoreCase("millisecond")){
						timeseries = new TimeSeries(rowKey, Millisecond.class);
					}
					else if(timePeriod.equalsIgnoreCase("fixedmillisecond")){
						timeseries = new TimeSeries(rowKey, FixedMillisecond.class);
					}
					// Each column is a date text, parsed and placed into its period below.
					for(int n=0; n<columns.length; n++) {
						String columnKey = (String)columns[n];
						Double value = (Double) data[m][n];	
						// A column key that does not match dateFormat adds no point; the parse
						// failure is only printed, and the value still counts toward the running
						// total.
						RegularTimePeriod regularTimePeriod = new Day();
						// A new formatter is made for each column. Parsing reads from the start of
						// the text and stops after a complete date, so trailing text is not
						// rejected.
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
						try {
							Date d = sdf.parse(columnKey);
							// The Calendar uses the default time zone and locale, so the year,
							// month, day and time fields come out in that zone.
							Calendar cal = Calendar.getInstance();
							cal.setTime(d);
							// Milliseconds since the epoch, used only for the fixed-millisecond
							// period.
							long fixms = d.getTime();
							int year = cal.get(Calendar.YEAR);
							// Calendar months count from 0, while JFreeChart's Month, Day and
							// finer periods take 1 to 12, so Calendar.MONTH 0 becomes month 1.
							int month = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							int hour = cal.get(Calendar.HOUR_OF_DAY);
							int min = cal.get(Calendar.MINUTE);
							int second = cal.get(Calendar.SECOND);
							int millisecond = cal.get(Calendar.MILLISECOND);
							
							// Only the fields down to the chosen granularity are used, so with
							// "month" every date in the same month maps to one period. For a
							// timePeriod matching none of these names, the default new Day(), the
							// current day, is kept for every parsed date.
							if(timePeriod.equalsIgnoreCase("year")){
								regularTimePeriod = new Year(year);
							}
							else if(timePeriod.equalsIgnoreCase("month")){
								regularTimePeriod = new Month(month,year);
							}
							else if(timePeriod.equalsIgnoreCase("day")){
								regularTimePeriod = new Day(day, month, year);
							}
							else if(timePeriod.equalsIgnoreCase("hour")){
								regularTimePeriod = new Hour(hour,day, month, year);
							}
							else if(timePeriod.equalsIgnoreCase("minute")){
								regularTimePeriod = new Minute(min, hour, day, month, year);
							}
							else if(timePeriod.equalsIgnoreCase("second")){
								regularTimePeriod = new Second(second,min, hour, day, month, year);
							}
							else if(timePeriod.equalsIgnoreCase("millisecond")){
								regularTimePeriod = new Millisecond(millisecond,second,min, hour, day, month, year);
							}
							else if(timePeriod.equalsIgnoreCase("FixedMillisecond")){
								regularTimePeriod = new FixedMillisecond(fixms);
							}
						} catch (ParseException e) {
							System.out.println("Date Format "+dateFormat+" does not match with the date data");
							e.printStackTrace();
							regularTimePeriod = null;
						}
						
						if(value != null && !value.toString().equalsIgnoreCase("NULL"))
							sumValue = sumValue + value.doubleValue();
						if (regularTimePeriod == null)
							continue;
						// addOrUpdate replaces the value of a period already in the series instead
						// of adding a second point. The last record mapped to a period therefore
						// wins, and in SUM mode that period holds the latest running total.
						if (isSum) {
							timeseries.addOrUpdate(regularTimePeriod, new Double(sumValue));
						}else {
							timeseries.addOrUpdate(regularTimePeriod, value);
						}
						
						if(chartLink != null) {
							// The cell filter is built as in the category builders, on title =
							// rowKey and categoryAxis = columnKey.
							String recordXpath = xpathPrefix;
							if(xpathPrefix.endsWith("/"))
								recordXpath = xpathPrefix.substring(0, xpathPrefix.length()-1);
							recordXpath = recordXpath + "[" + title + "=" + ChartAutoDataHelper.toXPathLiteral(rowKey) + " and " 
							+ categoryAxis + "=" + ChartAutoDataHelper.toXPathLiteral(columnKey) + "]" + "/";
							
							String model = chartLink.getModel();
							String linkStr = ChartDataLinkHelper.generateAutoDataChartTitleStr(chartLink, doc, recordXpath);
							String link = ChartDataLinkHelper.generateAutoDataChartLinkURLStr(chartLink, doc, xpathPrefix, recordXpath,  isSum,  sumValue,  numberAxis);
							String key = model + "#" + linkStr + "#" + link;
							// Keyed by row, the first millisecond of the point's period and the
							// stored value's Double text. For example, row "East" with value 7
							// gives "East_", then the milliseconds, then "_7.0".
							String skey = rowKey + "_" + regularTimePeriod.getFirstMillisecond() + "_" + (isSum ? new Double(sumValue) : value);
							dataset.linkMap.put(skey, key);
						}
					}
					dataset.addSeries(timeseries);
				}
			}
			
			else {
				Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
				Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
				// The period class is chosen from timePeriod as in the autoData path, with Day as
				// the default.
				TimeSeries timeseries = new TimeSeries(title, Day.class);
				if(timePeriod.equalsIgnoreCase("year")){
					timeseries = new TimeSeries(title, Year.class);
				}
				else if(timePeriod.equalsIgnoreCase("month")){
					timeseries = new TimeSeries(title, Month.class);
				}
				else if(timePeriod.equalsIgnoreCase("day")){
					timeseries = new TimeSeries(title, Day.class);
				}
				else if(timePeriod.equalsIgnoreCase("hour")){
					timeseries = new TimeSeries(title, Hour.class);
				}
				else if(timePeriod.equalsIgnoreCase("minute")){
					timeseries = new TimeSeries(title, Minute.class);
				}
				else if(timePeriod.equalsIgnoreCase("second")){
					timeseries = new TimeSeries(title, Second.class);
				}
				else if(timePeriod.equalsIgnoreCase("millisecond")){
					timeseries = new TimeSeries(title, Millisecond.class);
				}
				else if(timePeriod.equalsIgnoreCase("fixedmillisecond")){
					timeseries = new TimeSeries(title, FixedMillisecond.class);
				}
				Node categoryNode;
				Node valueNode;
				String textValue;
				Double value;
				double sumValue = 0.0;
				int count = 0;
				if (chartLink != null) {
					ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
					ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
				}
				while (categoryItera.hasNext() && valueItera.hasNext()) {
					valueNode = (Node)valueItera.next();
					categoryNode = (Node)categoryItera.next();
					textValue = categoryNode.getStringValue();

					// fixms stays 0 when the date text does not parse.
					long fixms = 0;
					// A date text that does not parse adds no point; its value still counts toward
					// the running total.
					RegularTimePeriod regularTimePeriod = new Day();
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					try {
						// The category text of this record is parsed with the chart's date
						// pattern.
						Date d = sdf.parse(textValue);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						// Set only on a successful parse, for the fixed-millisecond period.
						fixms = d.getTime();
						int year = cal.get(Calendar.YEAR);
						// The same shift of Calendar's month from 0-based to 1-based as above.
						int month = cal.get(Calendar.MONTH) + 1;
						int day = cal.get(Calendar.DAY_OF_MONTH);
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						int min = cal.get(Calendar.MINUTE);
						int second = cal.get(Calendar.SECOND);
						int millisecond = cal.get(Calendar.MILLISECOND);
						
						if(timePeriod.equalsIgnoreCase("year")){
							regularTimePeriod = new Year(year);
						}
						else if(timePeriod.equalsIgnoreCase("month")){
							regularTimePeriod = new Month(month,year);
						}
						else if(timePeriod.equalsIgnoreCase("day")){
							regularTimePeriod = new Day(day, month, year);
						}
						else if(timePeriod.equalsIgnoreCase("hour")){
							regularTimePeriod = new Hour(hour,day, month, year);
						}
						else if(timePeriod.equalsIgnoreCase("minute")){
							regularTimePeriod = new Minute(min, hour, day, month, year);
						}
						else if(timePeriod.equalsIgnoreCase("second")){
							regularTimePeriod = new Second(second,min, hour, day, month, year);
						}
						else if(timePeriod.equalsIgnoreCase("millisecond")){
							regularTimePeriod = new Millisecond(millisecond,second,min, hour, day, month, year);
						}
						else if(timePeriod.equalsIgnoreCase("FixedMillisecond")){
							regularTimePeriod = new FixedMillisecond(fixms);
						}
					} catch (ParseException e) {
						System.out.println("Date Format "+dateFormat+" does not match with the date data");
						e.printStackTrace();
						regularTimePeriod = null;
					}
					
					textValue = valueNode.getStringValue();
					value = null;
					if (textValue != null && !textValue.equals("")  && !textValue.equalsIgnoreCase("NULL")) {
						value = new Double(textValue);
						sumValue = sumValue + value.doubleValue();
					}
					// count still advances for a skipped record, so it keeps matching the record's
					// position when later links are generated.
					if (regularTimePeriod == null) {
						count++;
						continue;
					}
					// addOrUpdate keeps one value per period, so the last record falling into a
					// period decides its point.
					if (isSum) {
						timeseries.addOrUpdate(regularTimePeriod, new Double(sumValue));
					} else {
						timeseries.addOrUpdate(regularTimePeriod, value);
					}
					
					if (chartLink != null) {
						String model = chartLink.getModel();
						String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
						String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
						String key = model + "#" + linkStr + "#" + link;
						// The key has the form title_millis_value, using the first millisecond of the
						// point's period and the Double text of the value the series holds (the
						// running total in SUM mode), or "null".
						String skey = title + "_" + regularTimePeriod.getFirstMillisecond() + "_" + (isSum ? new Double(sumValue) : value);
						dataset.linkMap.put(skey, key);
					}
					count++;
				}
				// Added even when every date text failed to parse, leaving an empty series.
				dataset.addSeries(timeseries);
			}
		}
		return dataset;
	}

	/**
	 * Reads one value for a meter: the data element's value attribute names the field, read from
	 * the records of the resolved dataset. No data element, missing or empty text, or "NULL" all
	 * give a dataset holding null. Any other text must parse as a double, or Double.parseDouble
	 * throws NumberFormatException. No links are built for meters.
	 */
	public static Object createMeterDataSet(Document doc,Element chart) {
		if (chart.elements("data").size() == 0) {
			return new DefaultValueDataset(null);
		}

		// Only the first data element is read.
		Element defaultData = chart.elements("data").get(0);
		// The field path comes from the value attribute rather than numberAxis, and no SUM( prefix
		// is recognised here.
		String numberAxis = defaultData.attributeValue("value");
		String dataId = defaultData.attributeValue("ref");
		String chartDataId = chart.attributeValue("ref");
		dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
		String xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
		String text = XPathUtils.selectStringValue(doc, xpathPrefix + numberAxis);
		DefaultValueDataset dataset = null;
		if (text != null && !text.equals("") && !text.equalsIgnoreCase("NULL")) {
			dataset = new DefaultValueDataset(Double.parseDouble(text));
		} else {
			dataset = new DefaultValueDataset(null);
		}
		return dataset;
	}

	/**
	 * Builds Gantt tasks. For each data element, the category field names each task, and the
	 * startDate and endDate attributes name the fields holding its start and end texts, parsed
	 * with the chart's date-format pattern. One TaskSeries named by title is added per data
	 * element, even when it gets no tasks. No SUM or autoData handling applies here.
	 */
	public static Object createGanttDataSet(Document doc, Element chart) {
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelTaskSeriesCollection dataset = new CallavelTaskSeriesCollection();
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		String dateFormat = XPathUtils.selectStringValue(chart, "./child::*[name()='config']/child::*[name()='date-format']");
		
		List<Element> defaultDataList = chart.elements("data");
		for (int h = 0; h < defaultDataList.size(); h++) {
			Element defaultData = defaultDataList.get(h);
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String startDate = defaultData.attributeValue("startDate");
			String endDate = defaultData.attributeValue("endDate");
			dataId = defaultData.attributeValue("ref");
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			// Three independent node lists paired by position; the loop ends at the shortest of
			// them.
			Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
			Iterator startItera = doc.selectNodes(xpathPrefix + startDate).iterator();
			Iterator endItera = doc.selectNodes(xpathPrefix + endDate).iterator();
			TaskSeries series = new TaskSeries(title);

			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
			if (chartLink != null) {
				ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
				ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
			}

			Node categoryNode;
			Node startNode;
			Node endNode;
			String textValue;
			String categoryValue;
			Date startValue = null;
			Date endValue = null;
			int count = 0;
			while (categoryItera.hasNext() && startItera.hasNext() && endItera.hasNext()) {
				categoryNode = (Node)categoryItera.next();
				startNode = (Node)startItera.next();
				endNode = (Node)endItera.next();
				textValue = startNode.getText();
				// toDate returns null when the text does not match dateFormat; such a record adds
				// no task.
				startValue = toDate(textValue, dateFormat);
				textValue = endNode.getText();
				endValue = toDate(textValue, dateFormat);
				// count advances for a skipped record too, keeping it equal to the record's
				// position for the link generators.
				if (startValue == null || endValue == null) {
					count++;
					continue;
				}

				categoryValue = categoryNode.getText();
				// The task is named by the untrimmed category text and spans start to end.
				// SimpleTimePeriod requires start to be no later than end and throws
				// IllegalArgumentException otherwise.
				Task tempTask = new Task(categoryValue, new SimpleTimePeriod(startValue, endValue));
				
				series.add(tempTask);

				if (chartLink != null) {
					String model = chartLink.getModel();
					// With no SUM mode here, false and an empty field name are passed to both
					// generators.
					String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, false, "");
					String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, false, "");
					String linkStrToDiagram = model + "#" +  linkStr + "#" + link;
					// Keyed by series title, task name and the start and end in epoch
					// milliseconds. For example, title "Plan", category "Design", start 1000 and
					// end 5000 give "Plan_Design_1000_5000".
					String key = title + "_" + categoryValue + "_" + startValue.getTime() + "_" + endValue.getTime();
					dataset.linkMap.put(key, linkStrToDiagram);
				}
				count++;
			}
			// Added once per data element after its loop, whether or not any task was added.
			dataset.add(series);
		}
		return dataset;
	}
	
	/**
	 * Builds radar data in the same category-dataset form as the bar builder: one series per plain
	 * data element, or one per matrix row under autoData.
	 */
	public static Object createRadarDataSet(Document doc, Element chart) throws ServletException {
		
		Element chartSetLink = chart.getParent().getParent().element("chart-set").element("href");
		CallavelCategoryDataset dataset = new CallavelCategoryDataset();
		String xpathPrefix;
		String dataId;
		String chartDataId = chart.attributeValue("ref");
		List<Element> defaultDataList = chart.elements("data");
		for (int i = 0; i < defaultDataList.size(); i++) {
			Element defaultData = defaultDataList.get(i);
			
			boolean isSum = false;
			String title = defaultData.attributeValue("title");
			String categoryAxis = defaultData.attributeValue("categoryAxis");
			String numberAxis = defaultData.attributeValue("numberAxis");
			dataId = defaultData.attributeValue("ref");
			dataId = (dataId == null || dataId.equals("")) ? chartDataId : dataId;
			xpathPrefix = String.format(".//child::*[name() ='rdl:dataset' and @id = '%s']/child::*/child::*[name()='record']/", dataId);
			// SUM(field) is reduced to the field and turns values into a running total, as in the
			// other builders.
			if (numberAxis.length() > 4 && numberAxis.substring(0, 4).equalsIgnoreCase("SUM(")) {
				numberAxis = numberAxis.substring(4, numberAxis.length() -1);
				isSum = true;
			}
			
			ChartMapURL chartLink = null;
			Element chartLinkRef = defaultData.element("href");
			if (chartLinkRef != null) {
				chartLink = ChartDataLinkHelper.generateChartLinkURLObj(chartLinkRef, chartSetLink);
			}
		
			String autoData = defaultData.attributeValue("autoData");
			if(autoData != null && autoData.equalsIgnoreCase("true")) {
				ChartAutoDataHelper helper = new ChartAutoDataHelper(doc,xpathPrefix);
				Number[][] data = helper.createChartAutoData(title, categoryAxis, numberAxis);
				Object rows[] = helper.getRows();
				Object columns[] = helper.getColumns();
				for(int m=0; m<rows.length; m++) {
					// The row total restarts for each matrix row.
					double sumValue = 0.0;
					for(int n=0; n<columns.length; n++) {
						String rowKey = (String)rows[m];
						String columnKey = (String)columns[n];
						Double value = (Double)data[m][n];
						if(value != null && !value.toString().equalsIgnoreCase("NULL"))
							sumValue = sumValue + value.doubleValue();
						if (isSum) {
							dataset.addValue(sumValue, rowKey, columnKey);
						}else {
							dataset.addValue(value, rowKey, columnKey);
						}
						
						if(chartLink != null) {
							// The cell filter appends a predicate on title = rowKey and
							// categoryAxis = columnKey to the record prefix.
							String recordXpath = xpathPrefix;
							if(xpathPrefix.endsWith("/"))
								recordXpath = xpathPrefix.substring(0, xpathPrefix.length()-1);
							recordXpath = recordXpath + "[" + title + "=" + ChartAutoDataHelper.toXPathLiteral(rowKey) + " and " 
							+ categoryAxis + "=" + ChartAutoDataHelper.toXPathLiteral(columnKey) + "]" + "/";
							
							String model = chartLink.getModel();
							String linkStr = ChartDataLinkHelper.generateAutoDataChartTitleStr(chartLink, doc, recordXpath);
							String link = ChartDataLinkHelper.generateAutoDataChartLinkURLStr(chartLink, doc, xpathPrefix, recordXpath,  isSum,  sumValue,  numberAxis);
							String key = model + "#" + linkStr + "#" + link;
							// rowKey_columnKey matches the keys the cell value was added under.
							String skey = rowKey + "_" + columnKey;
							dataset.linkMap.put(skey, key);
						}
					}
				}
			}
			else {
				// Plain path, with category and value nodes paired by position until either list
				// ends.
				Iterator categoryItera = doc.selectNodes(xpathPrefix + categoryAxis).iterator();
				Iterator valueItera = doc.selectNodes(xpathPrefix + numberAxis).iterator();
				Node categoryNode;
				Node valueNode;
				String textValue;
				Double value;
				double sumValue = 0.0;
				int count = 0;
				if (chartLink != null) {
					ChartDataLinkHelper.initChartLinkParamData(chartLink, doc, xpathPrefix);
					ChartDataLinkHelper.initChartTitleParamData(chartLink, doc, xpathPrefix);
				}
				while (categoryItera.hasNext() && valueItera.hasNext()) {
					categoryNode = (Node)categoryItera.next();
					valueNode = (Node)valueItera.next();
					
					textValue = valueNode.getStringValue();
					value = null;
					// Empty or "NULL" text gives a null value and leaves the running total
					// unchanged.
					if (textValue != null && !textValue.equals("")  && !textValue.equalsIgnoreCase("NULL")) {
						value = new Double(textValue);
						sumValue = sumValue + value.doubleValue();
					}
					if (isSum) {
						dataset.addValue(sumValue, title, categoryNode.getStringValue());
					} else {
						dataset.addValue(value, title, categoryNode.getStringValue());
					}
					
					if (chartLink != null) {
						String model = chartLink.getModel();
						String linkStr = ChartDataLinkHelper.generateChartTitleStr(chartLink, count, isSum, numberAxis);
						String link = ChartDataLinkHelper.generateChartLinkURLStr(chartLink, count, isSum, numberAxis);
						String key = model + "#" + linkStr + "#" + link;
						// title_category, matching the series and column keys of the value just
						// added.
						String skey = title + "_" + categoryNode.getStringValue();
						dataset.linkMap.put(skey, key);
					}
					// Counts every paired record, keeping it aligned with the record positions the
					// generators receive.
					count++;
				}
			}
		}
		return dataset;
	}

	/**
	 * Parses a date text with the given SimpleDateFormat pattern. It returns null after printing
	 * the stack trace when parsing fails, and the Gantt builder skips any record for which either
	 * date is null. A fresh formatter is made on each call.
	 */
	private static Date toDate(String dateStr, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = null;
		try {
			// Parsing starts at the beginning of the text, and trailing text after a complete date
			// is ignored rather than rejected.
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
