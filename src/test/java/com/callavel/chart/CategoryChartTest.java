/*
 * JUnit checks for the category family of chart types (bar, line, area, gantt and radar). Each
 * test builds small control and data XML with ChartTestDocs. Most tests then turn it into a
 * JFreeChart through ChartTestDocs.build and inspect the plot's renderer, axes, orientation,
 * dataset values, paints and URL generators. The link test instead runs a full control document
 * through CallavelChartHelper and reads the onclick attributes of the returned image map. Every
 * value asserted comes from the record fragments defined at the top or inside each test.
 */
package com.callavel.chart;

import com.callavel.chart.extend.CallavelSpiderWebPlot;
import com.callavel.chart.urls.StandardCallavelCategoryURLGenerator;

import static com.callavel.chart.ChartTestDocs.series;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CylinderRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.LineRenderer3D;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.junit.Test;

public class CategoryChartTest {

	/**
	 * Three records: East 2, West 3, South 5. The expected values in several tests (West 3.0,
	 * South 5.0, running totals 2, 5, 10) come from these.
	 */
	private static final String RECORDS = ChartTestDocs.records("region", "amount", "East", "2", "West", "3", "South", "5");

	/**
	 * Two tasks with ISO dates. The start of Build (2024-01-11) is what the gantt check reads
	 * back.
	 */
	private static final String TASKS = "<record><task>Design</task><start>2024-01-01</start><end>2024-01-10</end></record>"
			+ "<record><task>Build</task><start>2024-01-11</start><end>2024-02-01</end></record>";

	/**
	 * The caller's `more` must close the start tag. ">" gives an empty data element, and ">" plus
	 * an href fragment gives a data element with one link child.
	 */
	private static String data(String numberAxis, String more) {
		return "<data title=\"Sales\" categoryAxis=\"region\" numberAxis=\"" + numberAxis + "\"" + more + "</data>";
	}

	/**
	 * The series title "Plan" becomes the task series key, so the gantt checks look up tasks by
	 * ("Plan", task name).
	 */
	private static String gantt(String type, String href) {
		return series(type, "<data title=\"Plan\" categoryAxis=\"task\" startDate=\"start\" endDate=\"end\">" + href + "</data>", "");
	}

	@Test
	public void eachCategoryTypeBuildsItsPlotRendererAxesAndOrientation() throws Exception {
		// Each row gives the chart type, the expected renderer class and whether 3D axes are
		// expected. Cylinder and area types use the same renderer in 2D and 3D, so only the axis
		// classes tell them apart.
		Object[][] table = {
				{ "vertical-bar", BarRenderer.class, false }, { "vertical-bar-3d", BarRenderer3D.class, true },
				{ "stacked-vertical-bar", StackedBarRenderer.class, false }, { "stacked-vertical-bar-3d", StackedBarRenderer3D.class, true },
				{ "cylinder-vertical-bar", CylinderRenderer.class, false }, { "cylinder-vertical-bar-3d", CylinderRenderer.class, true },
				{ "horizontal-bar", BarRenderer.class, false }, { "horizontal-bar-3d", BarRenderer3D.class, true },
				{ "stacked-horizontal-bar", StackedBarRenderer.class, false }, { "stacked-horizontal-bar-3d", StackedBarRenderer3D.class, true },
				{ "cylinder-horizontal-bar", CylinderRenderer.class, false }, { "cylinder-horizontal-bar-3d", CylinderRenderer.class, true },
				{ "vertical-line", LineAndShapeRenderer.class, false }, { "vertical-line-3d", LineRenderer3D.class, true },
				{ "horizontal-line", LineAndShapeRenderer.class, false }, { "horizontal-line-3d", LineRenderer3D.class, true },
				{ "vertical-area", AreaRenderer.class, false }, { "vertical-area-3d", AreaRenderer.class, true },
				{ "horizontal-area", AreaRenderer.class, false }, { "horizontal-area-3d", AreaRenderer.class, true } };
		for (Object[] row : table) {
			String type = (String) row[0];
			// Every type gets the same axis titles and a 45-degree category label rotation, so
			// each type is held to the same axis checks.
			String config = "<x-title>Region</x-title><y-title>Amount</y-title><x-label-angle>45</x-label-angle>";
			JFreeChart chart = ChartTestDocs.build("", series(type, data("amount", ">"), config), ChartTestDocs.data(RECORDS));
			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			assertSame(type, row[1], plot.getRenderer().getClass());
			// The expected orientation comes from the type name alone: any name containing
			// "vertical" must be VERTICAL, and all others HORIZONTAL.
			assertSame(type, type.contains("vertical") ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL, plot.getOrientation());
			boolean threeD = (Boolean) row[2];
			assertSame(type, threeD ? CategoryAxis3D.class : CategoryAxis.class, plot.getDomainAxis().getClass());
			assertSame(type, threeD ? NumberAxis3D.class : NumberAxis.class, plot.getRangeAxis().getClass());
			assertEquals("Region", plot.getDomainAxis().getLabel());
			assertEquals("Amount", plot.getRangeAxis().getLabel());
			// The expected angle uses 0.0174 per degree, so 45 becomes 0.783 radians, and the
			// builder must produce exactly that value.
			assertEquals(CategoryLabelPositions.createUpRotationLabelPositions(45 * 0.0174), plot.getDomainAxis().getCategoryLabelPositions());
			// The literal title "Sales" becomes the row key and the region texts become the column
			// keys, so ("Sales", "West") reads 3.
			assertEquals(type, 3.0, plot.getDataset().getValue("Sales", "West").doubleValue(), 0);
			// Drawing to a 300x200 image makes the test fail if the built plot throws while
			// rendering.
			assertNotNull(chart.createBufferedImage(300, 200));
		}
		for (String type : new String[] { "vertical-gantt", "horizontal-gantt" }) {
			JFreeChart chart = ChartTestDocs.build("", gantt(type, ""), ChartTestDocs.data(TASKS));
			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			assertSame(type, GanttRenderer.class, plot.getRenderer().getClass());
			// Gantt types must use a DateAxis for the range, because task start and end dates are
			// plotted as times.
			assertSame(type, DateAxis.class, plot.getRangeAxis().getClass());
			assertSame(type, type.startsWith("vertical") ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL, plot.getOrientation());
			TaskSeriesCollection tasks = (TaskSeriesCollection) plot.getDataset();
			// The start is compared in milliseconds against java.sql.Date.valueOf, which gives
			// local midnight of that day.
			assertEquals(java.sql.Date.valueOf("2024-01-11").getTime(), tasks.getStartValue("Plan", "Build").longValue());
			assertNotNull(chart.createBufferedImage(300, 200));
		}
		// Radar charts use CallavelSpiderWebPlot rather than CategoryPlot, so the dataset is read
		// from the spider plot.
		JFreeChart radar = ChartTestDocs.build("", series("radar", data("amount", ">"), ""), ChartTestDocs.data(RECORDS));
		CallavelSpiderWebPlot plot = (CallavelSpiderWebPlot) radar.getPlot();
		assertEquals(5.0, plot.getDataset().getValue("Sales", "South").doubleValue(), 0);
		assertNotNull(radar.createBufferedImage(300, 200));
	}

	@Test
	public void dataHrefGivesEachRecordsLinkOnEveryFamily() throws Exception {
		String href = "<href model=\"window\" title=\"Detail {$region}\">detail.jsp?region=$region</href>";
		String taskHref = "<href model=\"window\" title=\"Task {$task}\">task.jsp?task=$task</href>";
		String[] seriesList = { series("vertical-bar", data("amount", ">" + href), ""),
				series("vertical-line", data("amount", ">" + href), ""), series("vertical-area", data("amount", ">" + href), ""),
				series("radar", data("amount", ">" + href), ""), gantt("horizontal-gantt", taskHref) };
		// a task whose date does not match date-format is left out
		String undated = "<record><task>Test</task><start>soon</start><end>2024-03-01</end></record>";
		// Each link-bearing series is rendered into an image map with "chart" as the display path.
		// The onclick of every area is collected, and each such area must also carry a title.
		for (String s : seriesList) {
			boolean isGantt = s.contains("gantt");
			Document control = ChartTestDocs.control("", s);
			// Gantt runs get the two dated tasks plus the undated one. The expected set has only
			// Design and Build, so the undated record must yield no area.
			Element forms = new CallavelChartHelper(control, ChartTestDocs.data(isGantt ? TASKS + undated : RECORDS), "chart").executeChart()
					.getRootElement();
			Set<String> onclicks = new HashSet<String>();
			for (Object o : forms.element("map").selectNodes("area[@onclick]")) {
				onclicks.add(((Element) o).attributeValue("onclick"));
				assertNotNull(s, ((Element) o).attributeValue("title"));
			}
			Set<String> expected = new HashSet<String>();
			// For the window model the onclick is an openWindow call with the expanded title and
			// URL. For example, East expects "javaScript:callavel.Portal.openWindow('Detail
			// East','detail.jsp?region=East');".
			for (String key : isGantt ? new String[] { "Design", "Build" } : new String[] { "East", "West", "South" }) {
				String page = isGantt ? "Task " + key + "','task.jsp?task=" : "Detail " + key + "','detail.jsp?region=";
				expected.add("javaScript:callavel.Portal.openWindow('" + page + key + "');");
			}
			// Comparing sets ignores area order and duplicates but still requires exactly one
			// onclick text per record.
			assertEquals(s, expected, onclicks);
		}
	}

	@Test
	public void autoDataPivotsTitleFieldIntoSeries() throws Exception {
		// With autoData, the name field becomes the series and region the categories. B has no
		// West record.
		String records = "<record><name>A</name><region>East</region><amount>1</amount></record>"
				+ "<record><name>A</name><region>West</region><amount>2</amount></record>"
				+ "<record><name>B</name><region>East</region><amount>3</amount></record>";
		String auto = "<data title=\"name\" categoryAxis=\"region\" numberAxis=\"amount\" autoData=\"true\"/>";
		for (String type : new String[] { "vertical-bar", "radar" }) {
			JFreeChart chart = ChartTestDocs.build("", series(type, auto, ""), ChartTestDocs.data(records));
			CategoryDataset dataset = type.equals("radar") ? ((CallavelSpiderWebPlot) chart.getPlot()).getDataset()
					: ((CategoryPlot) chart.getPlot()).getDataset();
			// Row and column keys keep the order in which their values first appear in the
			// records.
			assertEquals(Arrays.asList("A", "B"), dataset.getRowKeys());
			assertEquals(Arrays.asList("East", "West"), dataset.getColumnKeys());
			assertEquals(2.0, dataset.getValue("A", "West").doubleValue(), 0);
			assertEquals(3.0, dataset.getValue("B", "East").doubleValue(), 0);
			// a cell with no record stays empty
			assertNull(dataset.getValue("B", "West"));
		}
		// a row value with an apostrophe and a dollar sign gets its own link and title
		String quoted = "<record><name>O'Neil $5</name><region>East</region><amount>1</amount></record>";
		// Replacing "/>" turns the self-closed data element into one holding an href whose title
		// and URL both use the record's fields.
		String linked = auto.replace("/>", "><href model=\"window\" title=\"{$name} in {$region}\">d.jsp?n=$name</href></data>");
		CategoryDataset links = ((CategoryPlot) ChartTestDocs.build("", series("vertical-bar", linked, ""), ChartTestDocs.data(quoted)).getPlot())
				.getDataset();
		// The title keeps the raw value, while the URL encodes it: an apostrophe becomes ~27, a
		// space becomes + and $ becomes ~24. So "O'Neil $5" turns into O~27Neil+~245.
		assertEquals("window#O'Neil $5 in East#d.jsp?n=O~27Neil+~245", new StandardCallavelCategoryURLGenerator().generateURL(links, 0, 0));
		// SUM runs each row's total once over the distinct categories, though East repeats
		JFreeChart sum = ChartTestDocs.build("", series("vertical-line", auto.replace("\"amount\"", "\"SUM(amount)\""), ""),
				ChartTestDocs.data(records));
		CategoryDataset totals = ((CategoryPlot) sum.getPlot()).getDataset();
		// Running totals per row: A gives East 1, then West 1+2=3. B gives East 3, and West stays
		// 3 because B has no West record.
		assertEquals(1.0, totals.getValue("A", "East").doubleValue(), 0);
		assertEquals(3.0, totals.getValue("A", "West").doubleValue(), 0);
		assertEquals(3.0, totals.getValue("B", "East").doubleValue(), 0);
		assertEquals(3.0, totals.getValue("B", "West").doubleValue(), 0);
	}

	@Test
	public void dataColorPaintsItsSeries() throws Exception {
		// Two series over the same records: "Sales" has no color and "Cost" has color #FF0000.
		String two = data("amount", ">") + "<data title=\"Cost\" categoryAxis=\"region\" numberAxis=\"amount\" color=\"#FF0000\"/>";
		JFreeChart bar = ChartTestDocs.build("", series("vertical-bar", two, ""), ChartTestDocs.data(RECORDS));
		// A series without a color leaves its series paint unset, while the second series gets
		// #FF0000 parsed to Color.RED.
		assertNull(((CategoryPlot) bar.getPlot()).getRenderer().getSeriesPaint(0));
		assertEquals(Color.RED, ((CategoryPlot) bar.getPlot()).getRenderer().getSeriesPaint(1));
		JFreeChart radar = ChartTestDocs.build("", series("radar", two, ""), ChartTestDocs.data(RECORDS));
		assertEquals(Color.RED, ((CallavelSpiderWebPlot) radar.getPlot()).getSeriesPaint(1));
	}

	@Test
	public void sumGivesRunningTotalsAcrossCategories() throws Exception {
		// SUM(amount) accumulates in record order: East 2, West 2+3=5, South 5+5=10.
		JFreeChart chart = ChartTestDocs.build("", series("vertical-line", data("SUM(amount)", ">"), ""), ChartTestDocs.data(RECORDS));
		CategoryDataset dataset = ((CategoryPlot) chart.getPlot()).getDataset();
		assertEquals(2.0, dataset.getValue("Sales", "East").doubleValue(), 0);
		assertEquals(5.0, dataset.getValue("Sales", "West").doubleValue(), 0);
		assertEquals(10.0, dataset.getValue("Sales", "South").doubleValue(), 0);
	}

	@Test
	public void mergedBarAndLineShareOneCategoryAxisAndRange() throws Exception {
		// The extra records use different field names. West overlaps a Sales category, and North
		// is new.
		String records = RECORDS + "<record><place>West</place><count>30</count></record>"
				+ "<record><place>North</place><count>40</count></record>";
		String line = "<data title=\"Visits\" categoryAxis=\"place\" numberAxis=\"count\"><href model=\"window\" title=\"t\">v.jsp?p=$place</href></data>";
		String seriesSet = series("vertical-bar", data("amount", "><href model=\"window\" title=\"t\">s.jsp?r=$region</href>"), "")
				+ series("vertical-line", line, "<y-axis-visible>false</y-axis-visible>");
		JFreeChart chart = ChartTestDocs.build("", seriesSet, ChartTestDocs.data(records));
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		// Two series merge into one CategoryPlot with one dataset each, and the line renderer sits
		// at index 1.
		assertEquals(2, plot.getDatasetCount());
		assertSame(LineAndShapeRenderer.class, plot.getRenderer(1).getClass());
		// The shared categories are the union in first-seen order: the three Sales regions, then
		// North from the Visits records.
		assertEquals(Arrays.asList("East", "West", "South", "North"), plot.getDataset(0).getColumnKeys());
		assertEquals(plot.getDataset(0).getColumnKeys(), plot.getDataset(1).getColumnKeys());
		// a category missing from one dataset is filled with 0
		assertEquals(0.0, plot.getDataset(0).getValue("Sales", "North").doubleValue(), 0);
		assertEquals(0.0, plot.getDataset(1).getValue("Visits", "East").doubleValue(), 0);
		// the hidden axis and the main axis share one range, wide enough for both datasets
		assertTrue(plot.getRangeAxis(0).getUpperBound() >= 40);
		assertEquals(plot.getRangeAxis(0).getRange(), plot.getRangeAxis(1).getRange());
		// each rebuilt dataset keeps its own series' links
		assertEquals("window#t#s.jsp?r=South", plot.getRenderer(0).getItemURLGenerator(0, 2).generateURL(plot.getDataset(0), 0, 2));
		assertEquals("window#t#v.jsp?p=North", plot.getRenderer(1).getItemURLGenerator(0, 3).generateURL(plot.getDataset(1), 0, 3));
		assertNotNull(chart.createBufferedImage(300, 200));
	}
}
