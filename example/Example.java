import com.callavel.chart.CallavelChartHelper;
import com.callavel.chart.CallavelStaticChartHelper;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Does the report server's part: reads the sample control and data documents beside this file,
 * renders the chart through both entry points and prints what comes back.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "example";
		Document control = new SAXReader().read(new File(dir, "control.xml"));
		Document data = new SAXReader().read(new File(dir, "data.xml"));

		Document map = new CallavelChartHelper(control, data, "http://localhost:8080/ReportServer/chartDisplay").executeChart();
		System.out.println("Interactive chart:");
		System.out.println(map.getRootElement().asXML());
		String src = map.getRootElement().element("img").attributeValue("src");
		String file = src.substring(src.indexOf("filename=") + "filename=".length());
		System.out.println("PNG saved at: " + new File(System.getProperty("java.io.tmpdir"), file));

		Document still = new CallavelStaticChartHelper(control, data).executeChart();
		Element img = still.getRootElement().element("static-img");
		String base64 = img.getText();
		System.out.println("Static chart: <static-img> holds " + base64.length() + " base64 characters: "
				+ base64.substring(0, Math.min(60, base64.length())) + "...");
	}
}
