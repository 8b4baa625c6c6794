/*
 * JUnit checks for the meter chart types: simple, dial, arc-dial and thermometer. One test renders
 * through CallavelStaticChartHelper and decodes the base64 PNG in static-img. The others build the
 * JFreeChart through ChartTestDocs.build and inspect the concrete plot. They check the configured
 * range, tick size, frame and pointer classes, the value taken from the data, the merging of two
 * dial meters into one plot, null values and interval bands.
 */
package com.callavel.chart;

import com.callavel.chart.extend.CallavelDialMeterPointer;
import com.callavel.chart.extend.CallavelDialPlot;

import static com.callavel.chart.ChartTestDocs.series;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.DocumentHelper;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialLayer;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.Range;
import org.junit.Test;

public class MeterChartTest {

	/**
	 * Speeds 42 then 7. The meters are expected to show 42, the first record's value.
	 */
	private static final String RECORDS = ChartTestDocs.records("name", "speed", "a", "42", "b", "7");

	/**
	 * Range 10 to 200 with a major tick of 20, which the range and tick assertions expect back.
	 */
	private static final String RANGE = "<min>10</min><max>200</max><tick>20</tick>";

	/**
	 * Two adjacent bands, 10–50 in red labelled "low" and 50–200 in blue labelled "high".
	 */
	private static final String INTERVALS = "<interval from=\"10\" to=\"50\" color=\"#FF0000\" label=\"low\"/>"
			+ "<interval from=\"50\" to=\"200\" color=\"#0000FF\" label=\"high\"/>";

	private static final String SPEED = "<data value=\"speed\"/>";

	@Test
	public void eachMeterTypeShowsFirstRecordInConfiguredRange() throws Exception {
		for (String type : new String[] { "simple-meter", "dial-meter", "arc-dial-meter", "thermometer-meter" }) {
			String control = series(type, SPEED, RANGE);
			String image = new CallavelStaticChartHelper(ChartTestDocs.control("", control), ChartTestDocs.data(RECORDS))
					.executeChart().getRootElement().elementText("static-img");
			// The decoded PNG is expected to be 500 pixels wide for every meter type.
			assertEquals(type, 500, ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image))).getWidth());

			Object plot = ChartTestDocs.build("", control, ChartTestDocs.data(RECORDS)).getPlot();
			Range range;
			Number value;
			// Each meter type exposes its range and value through a different class: MeterPlot,
			// ThermometerPlot, or else CallavelDialPlot for both dial types.
			if (plot instanceof MeterPlot) {
				range = ((MeterPlot) plot).getRange();
				value = ((MeterPlot) plot).getDataset().getValue();
			} else if (plot instanceof ThermometerPlot) {
				range = ((ThermometerPlot) plot).getRangeAxis().getRange();
				value = ((ThermometerPlot) plot).getDataset().getValue();
			} else {
				CallavelDialPlot dial = (CallavelDialPlot) plot;
				StandardDialScale scale = (StandardDialScale) dial.getScale(0);
				// The dial scale holds only bounds, so a Range is built from them to share the
				// range assertion below.
				range = new Range(scale.getLowerBound(), scale.getUpperBound());
				assertEquals(20.0, scale.getMajorTickIncrement(), 0);
				// dial-meter must use a StandardDialFrame and arc-dial-meter an ArcDialFrame.
				assertSame(type, type.equals("dial-meter") ? StandardDialFrame.class : ArcDialFrame.class, dial.getDialFrame().getClass());
				assertTrue(dial.getPointerForDataset(0) instanceof CallavelDialMeterPointer);
				value = dial.getDataset().getValue();
			}
			assertEquals(type, new Range(10, 200), range);
			assertEquals(type, 42.0, value.doubleValue(), 0);
		}
	}

	@Test
	public void twoDialMetersMergeIntoOnePlot() throws Exception {
		// The data element's own ref, ds2, makes this series read the second dataset instead of
		// the series' ds1.
		String second = "<data value=\"speed\" ref=\"ds2\"/>";
		String data = "<data xmlns:rdl=\"urn:rdl\"><rdl:dataset id=\"ds1\"><rows>" + RECORDS + "</rows></rdl:dataset>"
				+ "<rdl:dataset id=\"ds2\"><rows>" + ChartTestDocs.records("name", "speed", "c", "900") + "</rows></rdl:dataset></data>";
		// The second meter's config sets only a max of 1000 and one band, 0–500.
		JFreeChart chart = ChartTestDocs.build("", series("dial-meter", SPEED, RANGE) + series("dial-meter", second,
				"<max>1000</max><interval from=\"0\" to=\"500\" color=\"#FF0000\"/>"), DocumentHelper.parseText(data));
		CallavelDialPlot plot = (CallavelDialPlot) chart.getPlot();
		assertEquals(900.0, plot.getDataset(1).getValue().doubleValue(), 0);
		assertEquals(1000.0, ((StandardDialScale) plot.getScale(1)).getUpperBound(), 0);
		// Dataset 1 must be tied to its own scale and pointer, at index 1, so its 900 is drawn
		// against the 0–1000 scale.
		assertSame(plot.getScale(1), plot.getScaleForDataset(1));
		assertEquals(1, plot.getPointerForDataset(1).getDatasetIndex());
		int indicators = 0;
		int ranges = 0;
		// Among the recorded layers, exactly one value indicator must belong to dataset 1 and one
		// range to scale 1.
		for (DialLayer layer : plot.getLayers()) {
			if (layer instanceof DialValueIndicator && ((DialValueIndicator) layer).getDatasetIndex() == 1) {
				indicators++;
			} else if (layer instanceof StandardDialRange && ((StandardDialRange) layer).getScaleIndex() == 1) {
				assertEquals(500.0, ((StandardDialRange) layer).getUpperBound(), 0);
				ranges++;
			}
		}
		assertEquals(1, indicators);
		assertEquals(1, ranges);
		assertNotNull(chart.createBufferedImage(300, 300));
	}

	@Test
	public void meterWithoutValueHoldsNull() throws Exception {
		// Three empty cases: a dial meter with no data element, a simple meter whose value is
		// empty, and a thermometer whose value is the text "NULL".
		String[] seriesList = { series("dial-meter", "", ""), series("simple-meter", SPEED, ""), series("thermometer-meter", SPEED, "") };
		String[] values = { "42", "", "NULL" };
		for (int i = 0; i < seriesList.length; i++) {
			JFreeChart chart = ChartTestDocs.build("", seriesList[i], ChartTestDocs.data(ChartTestDocs.records("name", "speed", "a", values[i])));
			Object plot = chart.getPlot();
			Number value = plot instanceof MeterPlot ? ((MeterPlot) plot).getDataset().getValue()
					: plot instanceof ThermometerPlot ? ((ThermometerPlot) plot).getDataset().getValue()
							: ((CallavelDialPlot) plot).getDataset().getValue();
			// Each case must leave the dataset value null. The render that follows makes the test
			// fail if drawing a null value throws.
			assertNull(seriesList[i], value);
			chart.createBufferedImage(300, 300);
		}
	}

	@Test
	public void intervalsGiveOneBandEach() throws Exception {
		// On a simple meter each interval becomes one MeterInterval carrying its label, range and
		// color.
		MeterPlot meter = (MeterPlot) ChartTestDocs.build("", series("simple-meter", SPEED, INTERVALS), ChartTestDocs.data(RECORDS)).getPlot();
		List<?> intervals = meter.getIntervals();
		assertEquals(2, intervals.size());
		MeterInterval high = (MeterInterval) intervals.get(1);
		assertEquals("high", high.getLabel());
		assertEquals(new Range(50, 200), high.getRange());
		assertEquals(Color.BLUE, high.getBackgroundPaint());

		CallavelDialPlot dial = (CallavelDialPlot) ChartTestDocs.build("", series("arc-dial-meter", SPEED, INTERVALS),
				ChartTestDocs.data(RECORDS)).getPlot();
		List<StandardDialRange> ranges = new ArrayList<StandardDialRange>();
		// On a dial meter the intervals become StandardDialRange layers, collected here in the
		// order they were added.
		for (DialLayer layer : dial.getLayers()) {
			if (layer instanceof StandardDialRange) {
				ranges.add((StandardDialRange) layer);
			}
		}
		assertEquals(2, ranges.size());
		// The first band keeps its bounds, 10 to 50, and its color, red.
		assertEquals(10.0, ranges.get(0).getLowerBound(), 0);
		assertEquals(50.0, ranges.get(0).getUpperBound(), 0);
		assertEquals(Color.RED, ranges.get(0).getPaint());
		assertEquals(Color.BLUE, ranges.get(1).getPaint());
	}
}
