/*
 * Turns an XML chart configuration into JFreeChart objects by reflection. For each series, a build
 * template for its chart type is loaded and the shared public template's rules are appended to it.
 * The template's chart element then names classes, constructor params, methods to call,
 * conditional case blocks and repeated for blocks, whose argument values are read from the series
 * element or, for datasets, built from the data document. Objects built along the way are cached
 * in objMap by template id so later refs reuse them. Each chart gets its custom series colours, is
 * wrapped in a Chart, and the list is merged into one result.
 */
package com.callavel.chart;

import com.callavel.chart.data.ChartDatasetHelper;
import com.callavel.chart.extend.CallavelSpiderWebPlot;
import com.callavel.chart.util.ChartHelper;
import com.callavel.chart.util.ObjectHelper;
import com.callavel.chart.util.XPathUtils;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DefaultPieDataset;

public class BuildChart {
	private Document configDoc;
	private Document dataDoc;
	private Document buildDoc;
	private Document publicBuildDoc;

	
	//合并的图表链集合
	private ArrayList<Chart> chartList=new ArrayList<Chart>();
	
	//存放用于创建图表的对象，如Dataset、Paint、legend等等
	private HashMap<String,Object> objMap = new HashMap<String,Object>();
	
	/**
	 * The public template is read once here; the type-specific template is read again for every
	 * series in build.
	 */
	public BuildChart(Document configDoc,Document dataDoc){
	    
		this.configDoc = configDoc;
		this.dataDoc = dataDoc;
		chartList.clear();
		objMap.clear();
		initPublicBuildDoc();
	}
	
	/**
	 * Loads the public build template from the classpath; a parse failure is printed, not thrown.
	 */
	private void initPublicBuildDoc(){
		String chartPublicBuildTemplatePath = ChartHelper.getChartPublicBuildTemplatePath();
		SAXReader reader = new SAXReader();
		InputStream in = this.getClass().getResourceAsStream(chartPublicBuildTemplatePath);
		try {
			this.publicBuildDoc = reader.read(in);
		} catch (DocumentException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Replaces buildDoc with a freshly parsed copy of the template for this chart type, so the
	 * public rules appended by mergeBuildChartDoc never pile up across series.
	 */
	private void initBuildDoc(String chartType) {
		String chartBuildTemplatePath = ChartHelper.getChartBuildTemplatePath(chartType);
		SAXReader reader = new SAXReader();
		InputStream in = this.getClass().getResourceAsStream(chartBuildTemplatePath);
		try {
			this.buildDoc = reader.read(in);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Series are read from the chart/series-set/series path of configDoc; a configuration with no
	 * series yields the empty pie chart from mergeChart.
	 */
	public JFreeChart createChart() throws ServletException{
		String seriesSetXPath = "/child::*[name()='chart']/child::*[name()='series-set']/child::*[name()='series']";
		Iterator iter = XPathUtils.selectIterator(configDoc, seriesSetXPath);
		while(iter.hasNext()){
			Element series=(Element)iter.next();
			String chartType = series.attributeValue("chart-type");
			JFreeChart chart=(JFreeChart)build(series);

			procChartCustomColor(chart,chartType,series);
			chartList.add(new Chart(chartType,chart));
			// Clearing here makes a later series that uses the same template ids build its own
			// objects instead of reusing the previous series' ones.
			objMap.clear();
		}
		return mergeChart();
	}
	
	/**
	 * With two or more charts ChartHelper combines them; with none, an empty pie chart with no
	 * title, no legend, tooltips on and no URLs is returned; with one, that chart is returned as
	 * is.
	 */
	public JFreeChart mergeChart(){
		if(chartList.size()>1)
			return ChartHelper.mergeChart(chartList);
		else if(chartList.size()==0)
			return ChartFactory.createPieChart("", new DefaultPieDataset(), false, true, false);
		else
			return chartList.get(0).getChart();
	}
	/**
	 * Selects the rules/build element whose type equals the series' chart-type, appends the public
	 * rules and starts building from its chart child with no path prefix and case count 0;
	 * createChart casts the result to JFreeChart.
	 */
	public Object build(Element seriesElement) throws ServletException{
	    Object chartObj = null;
	    String seriesChartType = seriesElement.attributeValue("chart-type");
	    //读取图表实例化配置文件
	    initBuildDoc(seriesChartType);

	    Element ruleBuild = (Element)buildDoc.selectSingleNode("./rules/build[@type='"+seriesChartType+"']");
		//合并图表实例化公共配置文件
	    mergeBuildChartDoc(ruleBuild);
		
	    Element root = ruleBuild.element("chart");
	    String pathPrefix = "";
		chartObj = initChartObj(root,seriesElement,seriesChartType,pathPrefix,0);
	    return chartObj;
	}
	/**
	 * Clones each child of the public template's first rules/build element into ruleBuild, so refs
	 * resolved through buildDoc can also find the shared definitions. Cloning leaves the public
	 * document unchanged for the next series.
	 */
	private void mergeBuildChartDoc(Element ruleBuild){
		String buildPublicXPath = "./rules/build";
	    Element buildPublic= (Element)this.publicBuildDoc.selectSingleNode(buildPublicXPath); 
	    List<Element> children =buildPublic.elements();
	    for(int i=0;i<children.size();i++){
	    	ruleBuild.add((Element)(children.get(i)).clone());
	    }
	}
	/**
	 * Creates the object described by chartElement, applies its methods, case blocks and for
	 * blocks, and caches it. pathPrefix is prepended to every param path so one template can
	 * address the n-th repeated config entry; caseCount is that n, or 0 outside a for block, and
	 * picks the cache key.
	 */
	@SuppressWarnings("deprecation")
	public Object initChartObj(Element chartElement,Element seriesElement,String seriesChartType,String pathPrefix,int caseCount) throws ServletException{
		Object chartObj=null;

	    String id = chartElement.attributeValue("id");
	    String className = chartElement.attributeValue("class");
		Element constructorElement = chartElement.element("constructor");
		
		// CategoryLabelPositions comes from its factory, not a constructor: the first param path
		// gives an angle in degrees, turned into radians by multiplying by 0.0174, e.g. 45 gives
		// 0.783.
		if(className.indexOf("CategoryLabelPositions")!=-1){
			//设置轴标签样式
			String theta = constructorElement.element("param").attributeValue("path");
			double thetaValue = Double.parseDouble(XPathUtils.selectStringValue(seriesElement, theta));
			chartObj = CategoryLabelPositions.createUpRotationLabelPositions(thetaValue*0.0174);
		}else if(constructorElement==null){
			//未指定构造参数
			String methodSign = className+"()";
			chartObj = ObjectHelper.newInstance(className, methodSign, null);			
		}else{
			// The signature lists each param's type attribute in order, e.g. params typed String
			// and double give X(String,double).
			String methodSign = className+"(";
			//读取构造函数参数
			List<Element> params = constructorElement.elements("param");
			Object[] methodParamObjs = new Object[params.size()];
			for(int i=0;i<params.size();i++){
				Element param = params.get(i);
				String defaultValue = param.attributeValue("value");
				String paramType = param.attributeValue("type");
				String paramPath = param.attributeValue("path");
				String paramRef = param.attributeValue("ref");
				//格式化数据路径
				if(paramPath!=null&&!paramPath.equalsIgnoreCase("null"))
					paramPath = pathPrefix+paramPath;
				//关联其他动态对象
				if(paramRef!=null){
					String refXPath = "./rules/build[@type='"+seriesChartType+"']/child::*[@id='"+paramRef+"']";
					Element refElement = (Element) buildDoc.selectSingleNode(refXPath);
					String id1 = refElement.attributeValue("id");
					Object refObj = null;
					if(objMap.containsKey(id1))
						refObj = objMap.get(id1);
					else{
						if(refElement.getName().equals("dataset")){
					    	refObj = ChartDatasetHelper.createDataSet(seriesChartType,dataDoc,seriesElement);
					    }else
					    	refObj = initChartObj(refElement,seriesElement,seriesChartType,pathPrefix,caseCount);
					}
					methodParamObjs[i] = refObj;
				}
				methodSign =methodSign+paramType;
				methodSign =methodSign+",";
				// A value attribute wins over a path, and either one overwrites a ref argument set
				// above, so a ref is used only when the param has neither.
				if(defaultValue!=null)
					methodParamObjs[i] = ObjectHelper.getMethodParamObjByParamType(paramType, defaultValue);//通过参数类型选择装箱类型和默认值
				else if(paramPath!=null&&!paramPath.equalsIgnoreCase("null")){
					String paramValue = XPathUtils.selectStringValue(seriesElement, paramPath);
					//排除exception
					if(paramValue.startsWith("#")&&paramValue.lastIndexOf("#")==0)
						methodParamObjs[i] = ObjectHelper.getMethodParamObjByParamType(paramType, ChartHelper.getRGBColor(paramValue));
					else
						methodParamObjs[i] = ObjectHelper.getMethodParamObjByParamType(paramType, paramValue);
				}
			}
			// Drops the trailing comma; with no params the signature ends up as X().
			if(methodSign.endsWith(","))
				methodSign = methodSign.substring(0, methodSign.length()-1);
			methodSign+=")";

			//创建图表对象
			chartObj = ObjectHelper.newInstance(className, methodSign, methodParamObjs);
		}
		//读取设置方法
		procMethod(chartElement,seriesChartType,seriesElement,chartObj,"",0);
		//读取case配置
		List<Element> caseList = chartElement.elements("case");
		// Every if under every case is tested, and each one that matches runs its methods, not
		// only the first. An if matches when all its and-joins equal, ignoring case, the series
		// values at their paths, and its own path value equals its value; or-joins change nothing.
		for(int i=0;i<caseList.size();i++){
			Element caseElement = caseList.get(i);
			List<Element> ifList = caseElement.elements("if");
			for(int j=0;j<ifList.size();j++){
				Element ifElement = ifList.get(j);
				List<Element> joinList = ifElement.elements("join");
				boolean ifRet = true;
				for(int k=0;k<joinList.size();k++){
					Element joinElement = joinList.get(k);
					String operator = joinElement.attributeValue("operator");
					String path = joinElement.attributeValue("path");
					String value = joinElement.attributeValue("value");
					if(operator.equalsIgnoreCase("and")){
						if(XPathUtils.selectStringValue(seriesElement, path).equalsIgnoreCase(value))
							ifRet =true;
						else{
							ifRet = false;
							// The first failing and-join decides the result, so later joins are
							// not read.
							break;
						}
					}else if(operator.equalsIgnoreCase("or")){
						//暂不实现
					}
				}
				if(ifRet){
					String path = ifElement.attributeValue("path");
					String value = ifElement.attributeValue("value");
					if(XPathUtils.selectStringValue(seriesElement, path).equalsIgnoreCase(value))					
						procMethod(ifElement,seriesChartType,seriesElement,chartObj,"",0);
				}
			}
		}
		//读取for配置
		List<Element> forList = chartElement.elements("for");
		// For each for block, key names a repeated child of the series' config element, and its
		// methods run once per occurrence. E.g. three such children give prefixes ending in [1],
		// [2] and [3] with case counts 1 to 3; param paths are appended directly to the prefix,
		// and refs built in each pass are cached apart as id_1, id_2 and id_3.
		for(int i=0;i<forList.size();i++){
			Element forElement = forList.get(i);
			String key = forElement.attributeValue("key");
			String forRunXPath = "./child::*[name()='config']/child::*[name()='"+key+"']";
			List<?> keyList = seriesElement.selectNodes(forRunXPath);
			for(int j=0;j<keyList.size();j++){
				String pathPrefix1 = "./child::*[name()='config']/child::*[name()='"+key+"']"+"["+(j+1)+"]";
				procMethod(forElement,seriesChartType,seriesElement,chartObj,pathPrefix1,j+1);
			}
		}

		// Objects built inside a for pass are stored as id_n so the same pass in procMethod finds
		// them; all others go under the bare id. A later object with the same key replaces the
		// earlier one.
		if(caseCount!=0)
	 	    objMap.put(id+"_"+caseCount, chartObj);
		else
		    objMap.put(id, chartObj);
		return chartObj;
	}
	/**
	 * Calls every method element of eElement on chartObj by reflection, resolving arguments as
	 * initChartObj does for constructor params, with pathPrefix and caseCount taken from the
	 * surrounding for pass.
	 */
	private void procMethod(Element eElement,String seriesChartType,Element seriesElement,Object chartObj,String pathPrefix,int caseCount) throws ServletException{
		List<Element> methodList = eElement.elements("method");

		for(int m=0;m<methodList.size();m++){
			Element methodElement = methodList.get(m);
			String methodName = methodElement.attributeValue("name");
			String methodInvoke = methodElement.attributeValue("invoke");
			
			//自定义设置多个百分比的爆炸效果
			if(methodName!=null&&!methodName.equals("")&&methodName.equalsIgnoreCase("explodeAllPercent")){
				String countPath = "";
				String percentPath ="";
				
				List<Element> params = methodElement.elements("param");
				for(int p=0;p<params.size();p++){
					Element param = params.get(p);
					String paramType = param.attributeValue("type");
					String paramPath = param.attributeValue("path");
					if(paramType.equals("int"))
						countPath = paramPath;
					else
						percentPath = paramPath;
				}
				
				//从配置中读取数量和百分比
				if(countPath!=null&&!countPath.equalsIgnoreCase("null"))
			 	    countPath = pathPrefix+countPath;
				String countStr = XPathUtils.selectStringValue(seriesElement, countPath);

				if(percentPath!=null&&!percentPath.equalsIgnoreCase("null"))
				    percentPath = pathPrefix+percentPath;
				String percentStr = XPathUtils.selectStringValue(seriesElement, percentPath);
				int count = Integer.parseInt(countStr);
				double percent = Double.parseDouble(percentStr);
				
				Class[] types = new Class[params.size()];
				Object[] objs = new Object[params.size()];
				types[0]=int.class;
				types[1]=double.class;
				
				int i=0;
				String explodeMethodSimpleName = ObjectHelper.getMethodName("explodePercent");
				while(i<count){
					try{
						objs[0]=i;
						objs[1]=percent;
						ObjectHelper.invokeMethod(chartObj, explodeMethodSimpleName, types, objs);
					}catch(Exception e){
						break;
					}
					i++;
				}
			}else{//通过反射设置图表相关参数
				List<Element> params = methodElement.elements("param");
				Class[] types = new Class[params.size()];
				Object[] objs = new Object[params.size()];
				for(int p=0;p<params.size();p++){
					Element param = params.get(p);
					String defaultValue = param.attributeValue("value");
					String paramType = param.attributeValue("type");
					String paramPath = param.attributeValue("path");
					String paramRef = param.attributeValue("ref");
					//格式化数据路径
					if(paramPath!=null&&!paramPath.equalsIgnoreCase("null"))
						paramPath = pathPrefix+paramPath;
					//关联其他动态对象
					if(paramRef!=null){
						String refId = paramRef;
						String fieldName = null;
						if(paramRef.indexOf(".")!=-1){
							refId = paramRef.substring(0, paramRef.indexOf("."));
							fieldName = paramRef.substring(paramRef.indexOf(".")+1,paramRef.length());
						}
						String refXPath = "./rules/build[@type='"+seriesChartType+"']/child::*[@id='"+refId+"']";
						Element refElement = (Element) buildDoc.selectSingleNode(refXPath);
						String id1 = refElement.attributeValue("id");
						// Inside a for pass the cache key gets the _n suffix, so each pass
						// resolves its own object.
						if(caseCount!=0)
							id1 = id1+"_"+caseCount;
						
						Object refObj = null;
						if(objMap.containsKey(id1))//若已创建则直接使用
							refObj = objMap.get(id1);
						else{//尚未创建则现实例化的关联对象
							// A dataset is recognised by the method name dataset, not by the
							// referenced element's name, and is built from dataDoc.
							if(methodName!=null&&methodName.equalsIgnoreCase("dataset")){
						    	refObj = ChartDatasetHelper.createDataSet(seriesChartType,dataDoc,seriesElement);
						    }else{
							    if(fieldName==null)
								    refObj = initChartObj(refElement,seriesElement,seriesChartType,pathPrefix,caseCount);
							    else{
							    	Object refChartObj=null;									
							    	String cfieldName = refElement.element("field").attributeValue("name");
									String fieldValue="";
									String cfieldPath = refElement.element("field").attributeValue("path");
									if(cfieldName!=null){
										refChartObj = initChartObj(refElement,seriesElement,seriesChartType,pathPrefix,caseCount);
										fieldValue = cfieldName;
								    	//从类属性中获取值
										refObj = ObjectHelper.invokeField(refChartObj, fieldValue);
									}else{
										fieldValue = XPathUtils.selectStringValue(seriesElement, cfieldPath).toUpperCase();
										refChartObj = initChartObj(refElement,seriesElement,seriesChartType,pathPrefix,caseCount);
										//从类属性中获取值
										refObj = ObjectHelper.invokeField(refChartObj, fieldValue);
									}
								}
						    }
						}
						objs[p] = ObjectHelper.getMethodParamObjByParamType(paramType, refObj);
					}
					types[p] = ObjectHelper.getMethodParamClassByParamType(paramType);
					// As in initChartObj, a value beats a path and both overwrite a ref argument;
					// here every text starting with # is converted to a colour.
					if(defaultValue!=null)
						objs[p] = ObjectHelper.getMethodParamObjByParamType(paramType, defaultValue);//通过参数类型选择装箱类型和默认值
					else if(paramPath!=null&&!paramPath.equalsIgnoreCase("null")){
						String paramValue = XPathUtils.selectStringValue(seriesElement, paramPath);
						//排除exception
						if(paramValue.startsWith("#"))
							objs[p] = ObjectHelper.getMethodParamObjByParamType(paramType, ChartHelper.getRGBColor(paramValue));
						else
							objs[p] = ObjectHelper.getMethodParamObjByParamType(paramType, paramValue);
					}
				}
				// An invoke attribute names the method exactly; otherwise the name attribute goes
				// through ObjectHelper.getMethodName. A failing call is printed and skipped, so
				// the remaining methods still run.
				try {
					//执行方法
					if(methodInvoke!=null){
						ObjectHelper.invokeMethod(chartObj, methodInvoke, types, objs);
					}else{
						String methodNameSimpleName = ObjectHelper.getMethodName(methodName);
						ObjectHelper.invokeMethod(chartObj, methodNameSimpleName, types, objs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Applies the series' custom colour map, whose keys are series indexes as text, to the
	 * renderer of category-plot types, to the XY renderer of xy-line and time-series types, or to
	 * the plot itself for radar; other types such as pie are left unchanged. Each list is
	 * |-delimited and the type is wrapped in | before searching, so only whole names match, e.g.
	 * bar does not match vertical-bar.
	 */
	public void procChartCustomColor(JFreeChart chart,String seriesChartType,Element seriesElement){
		if("|vertical-bar|vertical-bar-3d|stacked-vertical-bar|stacked-vertical-bar-3d|cylinder-vertical-bar|cylinder-vertical-bar-3d|horizontal-bar|horizontal-bar-3d|stacked-horizontal-bar|stacked-horizontal-bar-3d|cylinder-horizontal-bar|cylinder-horizontal-bar-3d|".indexOf("|"+seriesChartType+"|")!=-1||
				"|vertical-area|vertical-area-3d|horizontal-area|horizontal-area-3d|".indexOf("|"+seriesChartType+"|")!=-1||
				"|vertical-gantt|horizontal-gantt|".indexOf("|"+seriesChartType+"|")!=-1||
				"|vertical-line|vertical-line-3d|horizontal-line|horizontal-line-3d|".indexOf("|"+seriesChartType+"|")!=-1){
			CategoryPlot plot=(CategoryPlot)chart.getPlot();
			CategoryItemRenderer renderer=plot.getRenderer();
			HashMap<String,Color> customColorMap = ChartHelper.getCustomColorMap(seriesElement);
			
			Iterator iter = customColorMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String seriesIdxStr = (String)entry.getKey();
				Color customColor = (Color) entry.getValue();
				int seriesIdx = Integer.parseInt(seriesIdxStr);
				renderer.setSeriesPaint(seriesIdx, customColor);
			}
		}else if("|vertical-xy-line|horizontal-xy-line|".indexOf("|"+seriesChartType+"|")!=-1||
				"|time-series|".indexOf("|"+seriesChartType+"|")!=-1){
			XYPlot plot=(XYPlot)chart.getPlot();
			XYItemRenderer renderer=plot.getRenderer();
			HashMap<String,Color> customColorMap = ChartHelper.getCustomColorMap(seriesElement);
			
			Iterator iter = customColorMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String seriesIdxStr = (String)entry.getKey();
				Color customColor = (Color) entry.getValue();
				int seriesIdx = Integer.parseInt(seriesIdxStr);
				renderer.setSeriesPaint(seriesIdx, customColor);
			}
		}else if("|radar|".indexOf("|"+seriesChartType+"|")!=-1){
			CallavelSpiderWebPlot plot=(CallavelSpiderWebPlot)chart.getPlot();
			HashMap<String,Color> customColorMap = ChartHelper.getCustomColorMap(seriesElement);
			
			Iterator iter = customColorMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String seriesIdxStr = (String)entry.getKey();
				Color customColor = (Color) entry.getValue();
				int seriesIdx = Integer.parseInt(seriesIdxStr);
				plot.setSeriesPaint(seriesIdx, customColor);
			}
		}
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

	public Document getBuildDoc() {
		return buildDoc;
	}
	
	/**
	 * A buildDoc set here lasts only until the next build call reloads it from the template.
	 */
	public void setBuildDoc(Document buildDoc) {
		this.buildDoc = buildDoc;
	}

	public Document getPublicBuildDoc() {
		return publicBuildDoc;
	}

	/**
	 * Replacing this changes the shared rules that mergeBuildChartDoc appends for later series.
	 */
	public void setPublicBuildDoc(Document publicBuildDoc) {
		this.publicBuildDoc = publicBuildDoc;
	}
}
