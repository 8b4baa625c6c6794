/*
 * Checks the XY chart types (vertical and horizontal lines and time series), from dataset values
 * and plot settings to image-map links. It also covers grouping by time period, automatic series
 * per title value, merged series and failing input. Charts are built from ChartTestDocs.series
 * with the local data and dataset helpers. POINTS has numeric x values, while DATES has date
 * strings that a date-format can group by month or year.
 */
package com.callavel.chart;

import com.callavel.chart.urls.StandardCallavelXYURLGenerator;

import static com.callavel.chart.ChartTestDocs.series;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.HashSet;
import java.util.Set;

import org.dom4j.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class XYChartTest {

	/**
	 * x values 1, 2, 4 with amounts 2, 3, 5; item 1 is x 2 with amount 3, which the first test
	 * reads.
	 */
	private static final String POINTS = ChartTestDocs.records("x", "amount", "1", "2", "2", "3", "4", "5");

	/**
	 * Four dated records. The first two fall in one month and the first three in one year, so
	 * grouping by month gives 3 items and grouping by year gives 2.
	 */
	private static final String DATES = ChartTestDocs.records("x", "amount", "2024-01-05", "1", "2024-01-20", "3", "2024-03-01", "5",
			"2025-02-01", "4");

	/**
	 * Builds a data element with the given series title, using x as the category field.
	 */
	private static String data(String title, String numberAxis, String href) {
		return "<data title=\"" + title + "\" categoryAxis=\"x\" numberAxis=\"" + numberAxis + "\">" + href + "</data>";
	}

	private static XYDataset dataset(String type, String data, String config, String records) throws Exception {
		return ((XYPlot) ChartTestDocs.build("", series(type, data, config), ChartTestDocs.data(records)).getPlot()).getDataset();
	}

	@Test
	public void eachXYTypeBuildsWithRecordValuesAndOrientation() throws Exception {
		// Each row holds the type, the expected orientation, the domain axis class, the records
		// and the expected x of item 1. For time-series that x is the first millisecond of the
		// second record's day, because dates without a period group by day.
		Object[][] table = { { "vertical-xy-line", PlotOrientation.VERTICAL, NumberAxis.class, POINTS, 2.0 },
				{ "horizontal-xy-line", PlotOrientation.HORIZONTAL, NumberAxis.class, POINTS, 2.0 },
				{ "time-series", PlotOrientation.VERTICAL, DateAxis.class, DATES, (double) new Day(20, 1, 2024).getFirstMillisecond() } };
		for (Object[] row : table) {
			String type = (String) row[0];
			JFreeChart chart = ChartTestDocs.build("", series(type, data("Sales", "amount", ""), "<x-title>X</x-title>"),
					ChartTestDocs.data((String) row[3]));
			XYPlot plot = (XYPlot) chart.getPlot();
			assertSame(type, row[1], plot.getOrientation());
			assertSame(type, row[2], plot.getDomainAxis().getClass());
			assertEquals("X", plot.getDomainAxis().getLabel());
			assertSame(type, XYLineAndShapeRenderer.class, plot.getRenderer().getClass());
			// Item 1 is the second record in both record sets, and each has amount 3.
			assertEquals(type, (Double) row[4], plot.getDataset().getXValue(0, 1), 0);
			assertEquals(type, 3.0, plot.getDataset().getYValue(0, 1), 0);
			// Drawing an image shows that the renderer and axes render the plot without throwing.
			assertNotNull(chart.createBufferedImage(300, 200));
		}
	}

	@Test
	public void dataHrefGivesEachRecordsLinkOnXYLineAndTimeSeries() throws Exception {
		// Both the title and the URL use $x, so each area's script names the x value of its own
		// record.
		String href = "<href model=\"window\" title=\"At {$x}\">detail.jsp?x=$x</href>";
		// by month, the later January record holds the January point and its link
		String[][] cases = { { "vertical-xy-line", POINTS, "", "1", "2", "4" }, { "time-series", DATES,
				"<date-format time-period=\"month\">yyyy-MM-dd</date-format>", "2024-01-20", "2024-03-01", "2025-02-01" } };
		for (String[] c : cases) {
			// SUM links every point by the running total it holds
			for (String numberAxis : new String[] { "amount", "SUM(amount)" }) {
				// Builds each chart with the interactive helper so that the map areas and their
				// onclick scripts exist.
				Element forms = new CallavelChartHelper(ChartTestDocs.control("", series(c[0], data("Sales", numberAxis, href), c[2])),
						ChartTestDocs.data(c[1]), "chart").executeChart().getRootElement();
				Set<String> onclicks = new HashSet<String>();
				for (Object o : forms.element("map").selectNodes("area[@onclick]")) {
					onclicks.add(((Element) o).attributeValue("onclick"));
					assertNotNull(c[0], ((Element) o).attributeValue("title"));
				}
				Set<String> expected = new HashSet<String>();
				// The expected x values start at index 3 of each case row, after the type, the
				// records and the config.
				for (int i = 3; i < c.length; i++) {
					expected.add("javaScript:callavel.Portal.openWindow('At " + c[i] + "','detail.jsp?x=" + c[i] + "');");
				}
				// The link sets match as sets, so order and repeats are ignored. Plain amount and
				// SUM give the same links, because a point links to its record and not to its
				// value.
				assertEquals(c[0] + " " + numberAxis, expected, onclicks);
			}
		}
	}

	@Test
	public void timePeriodGroupsRecordsAndLaterRecordReplacesEarlier() throws Exception {
		// With no date-format period, each of the four dates stays its own item.
		TimeSeriesCollection days = (TimeSeriesCollection) dataset("time-series", data("Sales", "amount", ""), "", DATES);
		assertEquals(4, days.getSeries(0).getItemCount());
		TimeSeriesCollection months = (TimeSeriesCollection) dataset("time-series", data("Sales", "amount", ""),
				"<date-format time-period=\"month\">yyyy-MM-dd</date-format>", DATES);
		assertEquals(3, months.getSeries(0).getItemCount());
		// January holds 3, the value of the later January record. The values are not added, which
		// would give 1+3=4.
		assertEquals(3.0, months.getSeries(0).getValue(new Month(1, 2024)).doubleValue(), 0);
		TimeSeriesCollection years = (TimeSeriesCollection) dataset("time-series", data("Sales", "amount", ""),
				"<date-format time-period=\"year\">yyyy-MM-dd</date-format>", DATES);
		assertEquals(2, years.getSeries(0).getItemCount());
		// The first year holds 5, the value of the last of its three records, not their total of
		// 9.
		assertEquals(5.0, years.getSeries(0).getValue(new Year(2024)).doubleValue(), 0);
	}

	@Test
	public void autoDataGivesOneSeriesPerTitleValue() throws Exception {
		// The name field drives the series: with autoData, the title attribute names a field, and
		// each distinct value becomes a series, A with one point and B with two.
		String records = "<record><name>A</name><x>1</x><amount>1</amount></record>"
				+ "<record><name>B</name><x>2</x><amount>2</amount></record>"
				+ "<record><name>B</name><x>3</x><amount>3</amount></record>";
		String auto = "<data title=\"name\" categoryAxis=\"x\" numberAxis=\"amount\" autoData=\"true\">"
				+ "<href model=\"window\" title=\"{$name} at {$amount}\">d.jsp?n=$name</href></data>";
		for (String type : new String[] { "vertical-xy-line", "time-series" }) {
			// For time-series, each single-digit x is turned into a day-of-month date string, so
			// the same records parse as dates.
			String dates = type.equals("time-series") ? records.replaceAll("<x>(\\d)<", "<x>2024-01-0$1<") : records;
			XYDataset dataset = dataset(type, auto, "", dates);
			assertEquals(type, 2, dataset.getSeriesCount());
			assertEquals(type, "B", dataset.getSeriesKey(1));
			assertEquals(type, 3.0, dataset.getYValue(1, dataset.getItemCount(1) - 1), 0);
			// The URL generator joins the model, the expanded title and the expanded URL with '#'.
			// The last B item is the record with amount 3.
			assertEquals(type, "window#B at 3#d.jsp?n=B", new StandardCallavelXYURLGenerator().generateURL(dataset, 1, dataset.getItemCount(1) - 1));
			// With SUM the values become running totals, but the last B point still links to its
			// own record.
			XYDataset sum = dataset(type, auto.replace("\"amount\"", "\"SUM(amount)\""), "", dates);
			assertEquals(type, "window#B at 3#d.jsp?n=B", new StandardCallavelXYURLGenerator().generateURL(sum, 1, sum.getItemCount(1) - 1));
		}
	}

	@Test
	public void mergedXYSeriesShareOnePlot() throws Exception {
		for (String[] c : new String[][] { { "vertical-xy-line", POINTS }, { "time-series", DATES } }) {
			// Two series of the same type, titled Sales and Cost, are built over the same records.
			String seriesSet = series(c[0], data("Sales", "amount", ""), "") + series(c[0], data("Cost", "amount", ""), "");
			XYPlot plot = (XYPlot) ChartTestDocs.build("", seriesSet, ChartTestDocs.data(c[1])).getPlot();
			assertEquals(2, plot.getDatasetCount());
			assertEquals("Cost", plot.getDataset(1).getSeriesKey(0));
			// Each series gets its own dataset, and the second dataset is mapped to its own range
			// axis at index 1.
			assertSame(plot.getRangeAxis(1), plot.getRangeAxisForDataset(1));
		}
	}

	@Test
	public void xyDatasetRules() throws Exception {
		// SUM(field) gives running totals
		XYDataset sum = dataset("vertical-xy-line", data("Sales", "SUM(amount)", ""), "", POINTS);
		// Item 2 holds the total 2+3+5=10.
		assertEquals(10.0, sum.getYValue(0, 2), 0);
		// a date that does not match date-format adds no point
		XYDataset odd = dataset("time-series", data("Sales", "amount", ""), "", ChartTestDocs.records("x", "amount", "05/01/2024", "7"));
		assertEquals(0, odd.getItemCount(0));
		// an x value that is not a number fails the build
		assertThrows(NumberFormatException.class,
				() -> dataset("vertical-xy-line", data("Sales", "amount", ""), "", ChartTestDocs.records("x", "amount", "one", "1")));
	}
}
