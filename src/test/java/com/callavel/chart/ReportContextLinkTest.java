/*
 * Checks that link params in the current ReportContext replace the built-in link scripts of image
 * map areas. Each params entry maps a model name to a js template and to attr, the name of the
 * area attribute that receives the template. The template's %url% and %title% are filled per
 * record. The context is static shared state, so the test clears it in finally and then checks
 * that the default links come back.
 */
package com.callavel.chart;

import com.callavel.report.common.ReportContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;

public class ReportContextLinkTest {

	/**
	 * Builds a two-record pie whose data href uses the given model and returns its poly areas.
	 * Selecting by shape rather than by onclick keeps areas that got no link attribute.
	 */
	private static List<?> areas(String model) throws Exception {
		String series = "<series chart-type=\"pie\" ref=\"ds1\"><data categoryAxis=\"region\" numberAxis=\"amount\">"
				+ "<href model=\"" + model + "\" title=\"Detail {$region}\">detail.jsp?region=$region</href></data></series>";
		Element forms = new CallavelChartHelper(ChartTestDocs.control("", series),
				ChartTestDocs.data(ChartTestDocs.records("region", "amount", "East", "2", "West", "3")), "chart").executeChart()
						.getRootElement();
		return forms.element("map").selectNodes("area[@shape='poly']");
	}

	@Test
	public void hostLinkParamsReplaceTheDefaultLinks() throws Exception {
		Map<String, String> window = new HashMap<String, String>();
		window.put("js", "openWin('%url%','%title%')");
		window.put("attr", "onclick");
		Map<String, String> replace = new HashMap<String, String>();
		replace.put("js", "%url%");
		replace.put("attr", "data-url");
		Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
		params.put("window", window);
		params.put("replace", replace);
		// The context must be set before executeChart, which reads it while building the map.
		ReportContext.setReportContext(new ReportContext(params));
		try {
			List<?> areas = areas("window");
			assertEquals(2, areas.size());
			String[] regions = { "East", "West" };
			for (int i = 0; i < areas.size(); i++) {
				Element area = (Element) areas.get(i);
				assertEquals("openWin('detail.jsp?region=" + regions[i] + "','Detail " + regions[i] + "')", area.attributeValue("onclick"));
				// When a host template fills the onclick, the area's href becomes a no-op script.
				assertEquals("javaScript:void(0);", area.attributeValue("href"));
			}
			// a script that is only the placeholder becomes the URL
			assertEquals("detail.jsp?region=East", ((Element) areas("replace").get(0)).attributeValue("data-url"));
			// a model the host gives no params for gets no link attribute
			Element dialog = (Element) areas("dialog").get(0);
			assertNull(dialog.attributeValue("onclick"));
			assertNull(dialog.attributeValue("href"));
		} finally {
			// Clearing is needed because the context is static and would otherwise change the
			// links of every later chart in the same run.
			ReportContext.setReportContext(null);
		}
		// with no context the default links hold
		assertEquals("javaScript:callavel.Portal.openWindow('Detail East','detail.jsp?region=East');",
				((Element) areas("window").get(0)).attributeValue("onclick"));
	}
}
