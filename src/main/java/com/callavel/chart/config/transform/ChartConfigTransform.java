/*
 * Builds a normalized chart configuration by laying a user chart document over defaults from a
 * template resource loaded once per instance. transform merges the user's config with the
 * template's public config into chart/chart-set. It then copies each user series with its
 * chart-type, ref and data children, and merges the series config with the template's private
 * config for that chart type. transformChartConfig performs the merge at both levels, following
 * the template's children in order.
 */
package com.callavel.chart.config.transform;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ChartConfigTransform {
	private Document defaultConfigDocument;

	public Document initDefaultConfigDocument() {
		Document d = null;
		SAXReader reader = new SAXReader();
		// The resource is resolved relative to this class's package. If parsing fails, the trace
		// is printed and the default document stays null.
		InputStream in = this.getClass().getResourceAsStream("default-chart-config-template.xml");
		try {

			d = reader.read(in);
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		return d;
	}

	public ChartConfigTransform() {
		this.defaultConfigDocument = initDefaultConfigDocument();
	}

	public Document transform(Document config) {
		Document doc = DocumentHelper.createDocument();
		Element chart = doc.addElement("chart");
		Element chartSet = chart.addElement("chart-set");
		Element configEle = (Element) config.selectSingleNode("./chart/config");
		Element templateConfigEle = (Element) defaultConfigDocument.selectSingleNode("./charts/public/config");

		transformChartConfig(configEle, templateConfigEle, chartSet);

		Element userSeriesSet = chart.addElement("series-set");
		// The // step finds series at any depth under series-set, not only direct children.
		List userSeries = config.selectNodes("/chart/series-set//series");
		for (int i = 0; i < userSeries.size(); i++) {
			Element userSerieEle = (Element) userSeries.get(i);
			String seriesChartType = userSerieEle.attributeValue("chart-type");
			Element privateSeriesEle = DocumentHelper.createElement("series");
			privateSeriesEle.addAttribute("chart-type", seriesChartType);
			privateSeriesEle.addAttribute("ref", userSerieEle.attributeValue("ref"));

			List datas = userSerieEle.elements("data");
			for (int a = 0; a < datas.size(); a++) {
				privateSeriesEle.add((Element) ((Element) datas.get(a)).clone());
			}

			Element privateConfigEle = privateSeriesEle.addElement("config");
			Element userPrivateSeries = userSerieEle.element("config");

			// Template chart types are pipe-delimited, so type 'bar' matches @type '|bar|line|'
			// only as the whole token '|bar|'. The first matching chart's series config is used.
			String xpath = "./charts/private//chart[contains(@type,concat('|','"
					+ seriesChartType
					+ "','|'))]/series-set/series/config";
			Element templatePrivateEle = (Element) defaultConfigDocument.selectSingleNode(xpath);
			transformChartConfig(userPrivateSeries, templatePrivateEle, privateConfigEle);

			userSeriesSet.add(privateSeriesEle);
		}

		return doc;

	}

	/**
	 * 
	 * @param sourceElement 用户填写的config元素
	 * @param templateElement 默认模板文档中的config元素
	 * @param chartConfig 需要填充的配置config元素
	 * 
	 */
	public void transformChartConfig(Element sourceElement, Element templateElement, Element chartConfig) {
		// Output follows the template's children in template order, and user elements with no
		// template counterpart are dropped. Several user elements of one name are copied as they
		// are. A single one is merged: template <title font='A' size='12'>Def</title> with user
		// <title size='14'> Sales </title> gives <title font='A' size='14'>Sales</title>, and user
		// attributes absent from the template are ignored.
		Iterator it = templateElement.elementIterator();
		while (it.hasNext()) {
			Element e = (Element) it.next();

			if (sourceElement != null && sourceElement.element(e.getName()) != null) {
				List elements = sourceElement.elements(e.getName());
				if (elements.size() > 1) {
					for (int i = 0; i < elements.size(); i++) {
						chartConfig.add((Element) ((Element) elements.get(i)).clone());
					}
				} else {
					Element copy = (Element) e.clone();
					Element orig = sourceElement.element(e.getName());
					Iterator attributes = e.attributeIterator();
					while (attributes.hasNext()) {
						Attribute attr = (Attribute) attributes.next();
						if (orig.attribute(attr.getName()) != null) {
							copy.addAttribute(attr.getName(), orig.attributeValue(attr.getName()));
						}
					}
					copy.setText(orig.getText().trim());
					chartConfig.add(copy);
				}
			} else {
				chartConfig.add((Element) e.clone());
			}
		}
	}

	public Document getDefaultConfigDocument() {
		return defaultConfigDocument;
	}

	public void setDefaultConfigDocument(Document defaultConfigDocument) {
		this.defaultConfigDocument = defaultConfigDocument;
	}
}
