/*
 * Turns a report chart control into markup: an img element showing a PNG rendered by JFreeChart
 * and saved through ServletUtilities, plus a map element with one area per chart entity.
 * executeChart reads the pixel size from rdl:report-chart, copies the config and series-set of
 * rdl:chart into a temporary chart document, merges them with defaults through
 * ChartConfigTransform, and passes the result with the data document to BuildChart. Click handling
 * for each area comes from the link parameters of a report context found by reflection, or from
 * three built-in modes when there are none.
 */
package com.callavel.chart;

import com.callavel.chart.config.transform.ChartConfigTransform;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.servlet.ServletUtilities;

public class CallavelChartHelper {

	private Document controlDoc;

	/**
	 * Merged chart configuration, filled by executeChart or the setter, so it is null before the
	 * first call.
	 */
	private Document configDoc;

	private Document dataDoc;

	/**
	 * The constructor always overwrites this default with its own argument.
	 */
	private String chartServlet = "http://localhost:8080/ReportServer/chartDisplay";

	private static final String CHART_HREF_MODEL_WINDOW = "window";

	private static final String CHART_HREF_MODEL_DIALOG = "dialog";

	private static final String CHART_HREF_MODEL_REPLACE = "replace";

	public CallavelChartHelper(Document controlDoc, Document dataDoc, String chartServlet) {
		this.controlDoc = controlDoc;
		this.dataDoc = dataDoc;
		this.chartServlet = chartServlet;
	}

	public Document executeChart() throws ServletException {

		Document rsDoc = DocumentHelper.createDocument();
		Element formsElement = rsDoc.addElement("forms");

		Element chartControl = (Element) controlDoc.selectSingleNode(".//child::*[name()='rdl:report-chart']");
		String id = chartControl.attributeValue("id");
		String widthStr = "500";
		String heightStr = "375";

		// A size in style such as 'width:500px' loses its last two characters, giving '500'. When
		// style is present, the width and height attributes are ignored, and any size that style
		// lacks keeps its default of 500 by 375.
		String style = chartControl.attributeValue("style");
		if (style != null && !style.equals("")) {
			String[] properties = style.split(";");
			for (String property : properties) {
				if (property.indexOf(":") != -1) {
					String[] pv = property.split(":");
					if (pv[0].trim().equalsIgnoreCase("width")) {
						widthStr = pv[1].trim();
						widthStr = widthStr.substring(0, widthStr.length() - 2);
					} else if (pv[0].trim().equalsIgnoreCase("height")) {
						heightStr = pv[1].trim();
						heightStr = heightStr.substring(0, heightStr.length() - 2);
					}
				}
			}
		} else {
			String wd = chartControl.attributeValue("width");
			String hd = chartControl.attributeValue("height");
			if (wd != null && !wd.equalsIgnoreCase("")) {
				widthStr = wd;
			} else{
				widthStr = "500";
			}

			if (hd != null && !hd.equals("")) {
				heightStr = hd;
			} else {
				heightStr = "375";
			}
		}

		Document tmpDoc = DocumentHelper.createDocument();
		Element rootEl = tmpDoc.addElement("chart");
		Element chartEl = (Element) controlDoc.selectSingleNode(".//child::*[name()='rdl:chart']");
		// Cloned because a dom4j element can have only one parent, and the originals stay attached
		// to the control document.
		Element config = (Element) chartEl.element("config").clone();
		Element seriesSet = (Element) chartEl.element("series-set").clone();
		rootEl.add(config);
		rootEl.add(seriesSet);
		
		ChartConfigTransform transform = new ChartConfigTransform();
		configDoc = transform.transform(tmpDoc);
		
		// Fractional sizes are floored for rendering, so '320.7' renders 320 pixels wide, while
		// the img attributes keep the text '320.7'.
		int width = (int) Math.floor(Double.parseDouble(widthStr));
		int height = (int) Math.floor(Double.parseDouble(heightStr));

		String mapid = id + "_map";

		JFreeChart chart = new BuildChart(configDoc, dataDoc).createChart();
		ChartRenderingInfo info = new ChartRenderingInfo();
		String file = "";
		try {
			// Writes the PNG to the servlet utilities' temporary directory and fills info with the
			// entities used for the image map.
			file = ServletUtilities.saveChartAsPNG(chart, width, height, info, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
		ChartInfo chartInfo = new ChartInfo(info, file, mapid);

		Element imgEl = formsElement.addElement("img");
		imgEl.addAttribute("src", getGraphURL(chartInfo.getFile()));
		imgEl.addAttribute("id", id);
		imgEl.addAttribute("width", widthStr);
		imgEl.addAttribute("height", heightStr);
		imgEl.addAttribute("border", "0");
		imgEl.addAttribute("usemap", "#" + chartInfo.getMap());
		Element map = formsElement.addElement("map");
		map.addAttribute("name", chartInfo.getMap());

		Iterator iterator = chartInfo.getInfo().getEntityCollection().iterator();
		for (; iterator.hasNext();) {
			ChartEntity entity = (ChartEntity) iterator.next();
			addChartMapArea(map, entity);
		}
		return rsDoc;
	}

	/**
	 * The class is looked up by name at run time. If it is absent, has no getReportContext, or the
	 * call throws, the result is null rather than an error.
	 */
	public static Object getReportContext() {
		Object reportContext = null;
		try {
			Class reportContextClass = Class.forName("com.callavel.report.common.ReportContext");
			Method getReportContextMethod = reportContextClass.getMethod("getReportContext");
			reportContext = getReportContextMethod.invoke(null);
		} catch (Exception e) {
			reportContext = null;
		}
		return reportContext;
	}

	/**
	 * Returns settings keyed by lowercase mode name, each with 'js' and 'attr' entries, or null on
	 * any reflection failure.
	 */
	public static Map<String, Map<String, String>> getLinkParams() {
		Object reportContext = getReportContext();
		if (null != reportContext){
			Class reportContextClass = reportContext.getClass();
			Method getLinkParamsMethod = null;
			try {
				getLinkParamsMethod = reportContextClass.getMethod("getLinkParams");
				return (Map<String, Map<String, String>>) getLinkParamsMethod.invoke(reportContext);
			} catch (Exception e) {
				return null;
			}
		}else{
			return null;
		}
	}

	private void addChartMapArea(Element map, ChartEntity entity) {
		Element area = map.addElement("area");
		area.addAttribute("shape", entity.getShapeType());
		area.addAttribute("coords", entity.getShapeCoords());
		if (entity.getToolTipText() != null && !entity.getToolTipText().equals("")) {
			area.addAttribute("title", entity.getToolTipText());
		}
		if (entity.getURLText() != null && !entity.getURLText().equals("")) {
			// link text has the form: mode#title#url
			String[] linkInfo = entity.getURLText().replaceAll("&amp;", "&").split("#");
			if (linkInfo.length != 3){
				return;
			}
				
			String model = linkInfo[0];
			String title = escapeScript(linkInfo[1]);
			String linkurl = escapeScript(linkInfo[2]);
			Map<String, Map<String, String>> linkParams = getLinkParams();
			// When link parameters exist, they replace the built-in modes entirely. For example,
			// mode 'Window' looks up 'window', and js 'open(%url%,%title%)' with attr 'onclick'
			// yields onclick="open(u,t)". A missing entry, or an empty js or attr, leaves the area
			// without a link.
			if (null != linkParams){
				String fun = model.toLowerCase();
				if (linkParams.containsKey(fun)){
					Map<String, String> funMap = linkParams.get(fun);
					String js = funMap.get("js");
					String attr= funMap.get("attr");
					if (null != js && !"".equals(js) && null != attr && !"".equals(attr)){
						String link = replaceAll(js, "%url%", linkurl);
						link = replaceAll(link, "%title%", title);
						area.addAttribute(attr, link);
						area.addAttribute("href", "javaScript:void(0);");
					}
				}
			}else{
				// Modes match regardless of case, and any other mode adds nothing.
				if (model.equalsIgnoreCase(CHART_HREF_MODEL_WINDOW)) {
					area.addAttribute("onclick", "javaScript:callavel.Portal.openWindow('" + title + "','" + linkurl +"');");
					area.addAttribute("href", "javaScript:void(0);");
				} else if (model.equalsIgnoreCase(CHART_HREF_MODEL_REPLACE)) {
					area.addAttribute("onclick","javaScript:window.location=callavel.Request.addBsessionid('" + linkurl + "')");
					area.addAttribute("href", "javaScript:void(0);");
				} else if (model.equalsIgnoreCase(CHART_HREF_MODEL_DIALOG)) {
					area.addAttribute("onclick", "javaScript:callavel.xbl('xreport_window_dialog').open( null ,'" + title +"' , '" + linkurl + "');");
					area.addAttribute("href", "javaScript:void(0);");
				}
			}
		}
	}
	
	/**
	 * os acts as a regular expression in split, and the placeholders contain no special
	 * characters. The -1 limit keeps trailing empty pieces, so 'a%url%' splits into ['a', ''] and
	 * becomes 'a' + ns. Without it, a placeholder at the end would not be replaced.
	 */
	private String replaceAll(String str//源字符串
			,String os//查找的字符串
			,String ns//替换的字符串
			){
		if (str.indexOf(os) > -1){
			String values[] = str.split(os, -1);
			String v = values[0];
			for (int i = 1; i < values.length; i++){
				v = v + ns + values[i];
			}
			return v;
		}else{
			return str;
		}
	}

	/**
	 * Escapes text for a quoted JavaScript string in a link script.
	 */
	private String escapeScript(String text) {
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again, e.g. it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	private String getGraphURL(String filename) {
		String graphURL = String.valueOf(chartServlet);
		// Uses '&' when the servlet URL already has a query: '.../chartDisplay' gives
		// '.../chartDisplay?filename=f.png', and '...?a=1' gives '...?a=1&filename=f.png'.
		if (graphURL.indexOf('?') >= 0) {
			graphURL = graphURL + "&";
		} else {
			graphURL = graphURL + "?";
		}
		graphURL = graphURL + "filename=" + filename;
		return graphURL;
	}

	public Document getConfigDoc() {
		return configDoc;
	}

	public void setConfigDoc(Document configDoc) {
		this.configDoc = configDoc;
	}

	public Document getDataDoc() {
		return dataDoc;
	}

	public void setDataDoc(Document dataDoc) {
		this.dataDoc = dataDoc;
	}

	public Document getControlDoc() {
		return controlDoc;
	}

	public void setControlDoc(Document controlDoc) {
		this.controlDoc = controlDoc;
	}

	public String getChartServlet() {
		return chartServlet;
	}

	public void setChartServlet(String chartServlet) {
		this.chartServlet = chartServlet;
	}

}
