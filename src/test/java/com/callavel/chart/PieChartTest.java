/*
 * Checks how pie control documents become charts. The interactive helper writes an image file plus
 * an image map whose areas carry per-record links, and the static helper returns the chart as
 * base64 PNG text. The built JFreeChart must keep the explode, label and running-total rules. Each
 * test builds its control and data through ChartTestDocs and the private pie helper, and the tests
 * share only the three-record RECORDS data.
 */
package com.callavel.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.junit.Test;

public class PieChartTest {

	/**
	 * Three records of region and amount in the order East 2, West 3, South 5; the running-total
	 * and slice-order checks below rely on this order.
	 */
	private static final String RECORDS = ChartTestDocs.records("region", "amount", "East", "2", "West", "3", "South", "5");

	/**
	 * Builds one series of the given chart type bound to ds1, with region as its category field.
	 * href and config go in as raw inner XML, so an empty string leaves data or config without
	 * children.
	 */
	private static String pie(String type, String numberAxis, String href, String config) {
		return "<series chart-type=\"" + type + "\" ref=\"ds1\"><data categoryAxis=\"region\" numberAxis=\""
				+ numberAxis + "\">" + href + "</data><config>" + config + "</config></series>";
	}

	@Test
	public void interactivePieGivesImageMapWithEachRecordsLinkPerModel() throws Exception {
		// The URL mixes a $region record field, a quoted literal and an XPath into the data
		// document. The expected links show the literal losing its quotes and the XPath value
		// getting its space encoded as a plus sign. The &amp; entities are parsed back to plain
		// ampersands.
		String url = "detail.jsp?region=$region&amp;year='2024'&amp;owner=//*[@id='ds1']/@owner";
		// Each row pairs a link model with the format the onclick must equal. %s is filled first
		// with the region, then with the link; the replace format's %2$s takes only the link, so
		// the title is not used.
		String[][] models = {
				{ "window", "javaScript:callavel.Portal.openWindow('Detail %s','%s');" },
				{ "dialog", "javaScript:callavel.xbl('xreport_window_dialog').open( null ,'Detail %s' , '%s');" },
				{ "replace", "javaScript:window.location=callavel.Request.addBsessionid('%2$s')" } };
		for (String[] model : models) {
			String href = "<href model=\"" + model[0] + "\" title=\"Detail {$region}\">" + url + "</href>";
			Document control = ChartTestDocs.control("", pie("pie", "amount", href, ""));
			// The third argument is the base URL; the image src is built by appending a filename
			// parameter to it.
			Element forms = new CallavelChartHelper(control, ChartTestDocs.data(RECORDS), "http://host/chart?x=1")
					.executeChart().getRootElement();

			String src = forms.element("img").attributeValue("src");
			assertTrue(src, src.startsWith("http://host/chart?x=1&filename="));
			// The file name is everything after "filename=", whose nine characters are skipped,
			// and the image must already exist in the system temp directory.
			String file = src.substring(src.indexOf("filename=") + 9);
			assertTrue(new File(System.getProperty("java.io.tmpdir"), file).isFile());
			// The usemap name must match the map element that holds the areas.
			assertEquals("#c1_map", forms.element("img").attributeValue("usemap"));

			// Only areas with an onclick are selected. Three records give three areas, and they
			// are checked in record order.
			List<?> areas = forms.element("map").selectNodes("area[@onclick]");
			assertEquals(3, areas.size());
			String[] regions = { "East", "West", "South" };
			for (int i = 0; i < 3; i++) {
				Element area = (Element) areas.get(i);
				String link = "detail.jsp?region=" + regions[i] + "&year=2024&owner=north+office";
				assertEquals(model[0], String.format(model[1], regions[i], link), area.attributeValue("onclick"));
				// Only the start of the title is fixed, the region and ": (", so the value text
				// after it is not pinned.
				assertTrue(area.attributeValue("title"), area.attributeValue("title").startsWith(regions[i] + ": ("));
				assertEquals("poly", area.attributeValue("shape"));
			}
		}
		// quotes, dollar signs and backslashes in the data reach the script and title as text
		String href = "<href model=\"window\" title=\"{$region} of {//*[@id='ds1']/@owner}\">detail.jsp</href>";
		// The single record's region holds a quote, a dollar sign before a digit and a backslash.
		// The expected script escapes the quote and the backslash with backslashes, while $1 stays
		// literal instead of acting as a replacement group.
		Element area = (Element) new CallavelChartHelper(ChartTestDocs.control("", pie("pie", "amount", href, "")),
				ChartTestDocs.data(ChartTestDocs.records("region", "amount", "O'Brien $1 \\d", "2")), "chart").executeChart()
				.getRootElement().element("map").selectSingleNode("area[@onclick]");
		assertEquals("javaScript:callavel.Portal.openWindow('O\\'Brien $1 \\\\d of north office','detail.jsp');", area.attributeValue("onclick"));
	}

	@Test
	public void staticPieIsBase64PngOfChartSetSize() throws Exception {
		// x-size and y-size in the chart-set fix the PNG at 320 by 240 pixels.
		Document control = ChartTestDocs.control("<x-size>320</x-size><y-size>240</y-size>", pie("pie-3d", "amount", "", ""));
		CallavelStaticChartHelper helper = new CallavelStaticChartHelper(control, ChartTestDocs.data(RECORDS));
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Counts the temp directory's files with the imageio prefix before drawing, so that an
		// equal count afterwards shows the image stream left no cache file.
		int cacheFiles = tmp.list((dir, name) -> name.startsWith("imageio")).length;
		String text = helper.executeChart().getRootElement().elementText("static-img");
		// the image stream's cache file is gone once the chart is written
		assertEquals(cacheFiles, tmp.list((dir, name) -> name.startsWith("imageio")).length);

		// The static-img text decodes to a whole image file that ImageIO can read back.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());
	}

	@Test
	public void pieRules() throws Exception {
		// explode-count 2 explodes only the first two slices, each by explode-percent, so South
		// stays at 0. label-visible false removes the label generator.
		String config = "<explode-count>2</explode-count><explode-percent>0.3</explode-percent><label-visible>false</label-visible>";
		JFreeChart chart = ChartTestDocs.build("<title>T</title>", pie("pie-3d", "SUM(amount)", "", config), ChartTestDocs.data(RECORDS));
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		assertEquals("T", chart.getTitle().getText());
		assertArrayEquals(new double[] { 0.3, 0.3, 0.0 },
				new double[] { plot.getExplodePercent("East"), plot.getExplodePercent("West"), plot.getExplodePercent("South") }, 0);
		assertNull(plot.getLabelGenerator());
		// SUM(field) gives running totals
		assertEquals(2.0, plot.getDataset().getValue("East").doubleValue(), 0);
		assertEquals(5.0, plot.getDataset().getValue("West").doubleValue(), 0);
		assertEquals(10.0, plot.getDataset().getValue("South").doubleValue(), 0);

		// An empty chart config and an empty series set still build a pie plot, but its dataset
		// has no items.
		JFreeChart empty = ChartTestDocs.build("", "", ChartTestDocs.data(RECORDS));
		assertEquals(0, ((PiePlot) empty.getPlot()).getDataset().getItemCount());
	}
}
