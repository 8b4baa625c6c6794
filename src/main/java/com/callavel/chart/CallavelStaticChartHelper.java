/*
 * Renders the chart described by the control document into an in-memory PNG and returns it as
 * Base64 text inside a forms/static-img element, with no image map or saved file. The chart config
 * and series-set are merged with defaults by ChartConfigTransform. The pixel size is read from
 * chart-set x-size and y-size of the merged config instead of from a style attribute.
 */
package com.callavel.chart;

import com.callavel.chart.config.transform.ChartConfigTransform;
import com.callavel.chart.util.XPathUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;

public class CallavelStaticChartHelper {

	/**
	 * Set by executeChart, so it is null until the first call.
	 */
	private Document configDoc;

	private Document controlDoc;

	private Document dataDoc;

	public CallavelStaticChartHelper(Document controlDoc, Document dataDoc) {
		this.controlDoc = controlDoc;
		this.dataDoc = dataDoc;
	}

	public Document executeChart() throws ServletException {
		Document rsDoc = DocumentHelper.createDocument();
		Element formsElement = rsDoc.addElement("forms");
		Element imgEle = formsElement.addElement("static-img");

		Document tmpDoc = DocumentHelper.createDocument();
		Element rootEl = tmpDoc.addElement("chart");
		Element chartEl = (Element) controlDoc.selectSingleNode(".//child::*[name()='rdl:chart']");
		Element config = (Element) chartEl.element("config").clone();
		Element seriesSet = (Element) chartEl.element("series-set").clone();
		rootEl.add(config);
		rootEl.add(seriesSet);
		ChartConfigTransform transform = new ChartConfigTransform();
		configDoc = transform.transform(tmpDoc);

		String localName = "./child::*[name()='chart']/child::*[name()='chart-set']";
		localName += "/child::*[name()='x-size']";
		// Both sizes must be integer text such as '500'. parseInt throws NumberFormatException for
		// '500.0' or '500px'.
		int xsize = Integer.parseInt(XPathUtils.selectStringValue(configDoc, localName));
		localName = "./child::*[name()='chart']/child::*[name()='chart-set']";
		localName += "/child::*[name()='y-size']";
		int ysize = Integer.parseInt(XPathUtils.selectStringValue(configDoc, localName));

		JFreeChart chart = new BuildChart(configDoc, dataDoc).createChart();
		BufferedImage image = chart.createBufferedImage(xsize, ysize, new ChartRenderingInfo());
		// On IOException the stack trace is printed and the document is still returned, with
		// static-img left empty.
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ImageOutputStream imageStream = ImageIO.createImageOutputStream(output);
			ImageIO.write(image, "png", imageStream);
			imageStream.close();
			String data = encode(new ByteArrayInputStream(output.toByteArray()));
			imgEle.setText(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rsDoc;
	}

	/**
	 * Reads as many bytes as available() reports in a single read. For the ByteArrayInputStream
	 * passed by executeChart, that is the whole PNG.
	 */
	public String encode(InputStream in) throws IOException {
		byte[] data;

		data = new byte[in.available()];
		in.read(data);

		return Base64.getEncoder().encodeToString(data);
	}

	public Document getConfigDoc() {
		return configDoc;
	}

	public void setConfigDoc(Document configDoc) {
		this.configDoc = configDoc;
	}

	public Document getControlDoc() {
		return controlDoc;
	}

	public void setControlDoc(Document controlDoc) {
		this.controlDoc = controlDoc;
	}

	public Document getDataDoc() {
		return dataDoc;
	}

	public void setDataDoc(Document dataDoc) {
		this.dataDoc = dataDoc;
	}

}
