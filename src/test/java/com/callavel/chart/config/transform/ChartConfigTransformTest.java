/*
 * Checks that ChartConfigTransform turns a user chart document into a full one. The chart config
 * becomes chart-set, with template defaults filled in, text trimmed and unknown elements dropped.
 * Series keep their attributes and data, and repeated config elements are all kept.
 */
package com.callavel.chart.config.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class ChartConfigTransformTest {

	@Test
	public void fillsDefaultsAndCopiesUserElements() throws Exception {
		Document user = DocumentHelper.parseText("<chart><config><title> Sales </title><unknown>1</unknown>"
				+ "<href model=\"dialog\" extra=\"x\">a.jsp</href></config><series-set>"
				+ "<series chart-type=\"pie\" ref=\"ds1\"><data categoryAxis=\"c\" numberAxis=\"n\"/>"
				+ "<config><explode-count>1</explode-count><explode-count>2</explode-count></config></series>"
				+ "</series-set></chart>");
		Element chart = new ChartConfigTransform().transform(user).getRootElement();

		Element chartSet = chart.element("chart-set");
		// The title's surrounding spaces are trimmed.
		assertEquals("Sales", chartSet.elementText("title"));
		// With no size, legend or color given, the template defaults of 500 by 375, legend on and
		// a white background fill in.
		assertEquals("500", chartSet.elementText("x-size"));
		assertEquals("375", chartSet.elementText("y-size"));
		assertEquals("true", chartSet.elementText("legend"));
		assertEquals("#FFFFFF", chartSet.elementText("background-color"));
		// Elements that are not in the template are dropped.
		assertNull(chartSet.element("unknown"));
		// a single user element keeps only the template's attribute names
		Element href = chartSet.element("href");
		assertEquals("dialog", href.attributeValue("model"));
		// title, absent from the user href, takes its empty template value, while the user's extra
		// attribute is dropped.
		assertEquals("", href.attributeValue("title"));
		assertNull(href.attributeValue("extra"));
		assertEquals("a.jsp", href.getText());

		Element series = chart.element("series-set").element("series");
		assertEquals("pie", series.attributeValue("chart-type"));
		assertEquals("ds1", series.attributeValue("ref"));
		assertEquals("c", series.element("data").attributeValue("categoryAxis"));
		Element config = series.element("config");
		// two user elements of one name are both kept
		List<Element> counts = config.elements("explode-count");
		assertEquals(2, counts.size());
		assertEquals("2", counts.get(1).getText());
		// Config elements the user leaves out take their template defaults, 0 for explode-percent
		// and true for label-visible.
		assertEquals("0", config.elementText("explode-percent"));
		assertEquals("true", config.elementText("label-visible"));
	}
}
