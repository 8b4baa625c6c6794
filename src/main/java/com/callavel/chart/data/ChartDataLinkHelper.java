/*
 * Builds chart link URLs and chart titles from templates held in ChartMapURL objects, filling
 * template parameters from a dom4j XML document. generateChartLinkURLObj creates the template
 * object from two XML elements. The two init methods then store per-parameter node lists, which
 * generateChartLinkURLStr and generateChartTitleStr index by data position. The auto-data variants
 * instead run each XPath against the document at call time, so they need no init step. Parameters
 * are typed constant, xpath or self: a self XPath is appended to a row XPath, while an xpath one
 * is evaluated as given.
 */
package com.callavel.chart.data;

import com.callavel.chart.map.ChartMapTitleParam;
import com.callavel.chart.map.ChartMapURL;
import com.callavel.chart.map.ChartMapURLParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Has only static methods and no fields, so calls share data solely through the ChartMapURL object
 * passed in.
 */
public class ChartDataLinkHelper {
	/**
	 * The URL text, model and title each come from templateURLNode. Each falls back to the trimmed
	 * value on templateTitleNode only when the URL node's value is null or empty, and the chosen
	 * values are trimmed again. Example: URL node text "" and title node text " list.jsp " give
	 * "list.jsp". Because a fallback value is trimmed, templateTitleNode must carry any value the
	 * URL node lacks.
	 */
	public static ChartMapURL generateChartLinkURLObj(Element templateURLNode, Element templateTitleNode) {
		ChartMapURL charlinkurlobj;
		String templateurl_ = templateTitleNode.getText();
		String templateurl_model = templateTitleNode.attributeValue("model");
		String templateurl_title = templateTitleNode.attributeValue("title");
		String tmpUrl = "";
		String tmpUrlModel = "";
		String tmpUrlTitle = "";
		tmpUrl = templateURLNode.getText();
		tmpUrlModel = templateURLNode.attributeValue("model");
		tmpUrlTitle = templateURLNode.attributeValue("title");
		if (tmpUrl == null || tmpUrl.equals("")) {
			tmpUrl = templateurl_.trim();
		}
		if (tmpUrlModel == null || tmpUrlModel.equals("")) {
			tmpUrlModel = templateurl_model.trim();
		}
		if (tmpUrlTitle == null || tmpUrlTitle.equals("")) {
			tmpUrlTitle = templateurl_title.trim();
		}
		templateurl_ = tmpUrl.trim();
		templateurl_model = tmpUrlModel.trim();
		templateurl_title = tmpUrlTitle.trim();
		
		charlinkurlobj = new ChartMapURL(templateurl_, templateurl_model, templateurl_title);
		charlinkurlobj.analysisURLTemplate();
		charlinkurlobj.analysisTitleTemplate();
		
		return charlinkurlobj;
	}

	@SuppressWarnings("rawtypes")
	public static void initChartLinkParamData(ChartMapURL charlinkurlobj, Document data_doc, String rowxpath) {
		ChartMapURLParam cmplurlParam;
		ArrayList cmplurlParamList;
		String ParamType;
		//初始化链接模板的各参数的数据列表
		cmplurlParamList = charlinkurlobj.getParamList();//模板参数列表，List对象
		// Every list is reset first. A constant parameter, or a self parameter whose XPath matches
		// nothing, therefore ends with an empty list rather than data left from an earlier call.
		for(int i=0; i<cmplurlParamList.size(); i++){
			cmplurlParam = (ChartMapURLParam)cmplurlParamList.get(i);//获得单个模板参数
			cmplurlParam.setParamDataList(new ArrayList());//新建单个模板参数的数据列表，并置空
		}
		
		for(int i=0; i<cmplurlParamList.size(); i++){
			cmplurlParam = (ChartMapURLParam)cmplurlParamList.get(i);//获得单个模板参数
			ParamType = cmplurlParam.getParamType();//获得模板参数的类型，自身字段、xpath、常量
			if(ParamType.equals("xpath")){
				// An xpath parameter is evaluated against the whole document and stored as a
				// one-element list, which holds null when nothing matches.
				Node subparam = data_doc.selectSingleNode(cmplurlParam.getParamTemplate());
				ArrayList nodearrlst = new ArrayList();
				nodearrlst.add(subparam);
				cmplurlParam.setParamDataList(nodearrlst);//将获得的节点数据放入相应的模板对象中
			}else if(ParamType.equals("self")){
				// The template is appended directly to rowxpath, and every matching node is kept
				// in document order so that a data position can index it.
				List subparams = data_doc.selectNodes(rowxpath+cmplurlParam.getParamTemplate());//选择子元素数据
				if(subparams.size() != 0){//如果所需要的参数存在
					cmplurlParam.setParamDataList((ArrayList)subparams);//将获得的节点数据放入相应的模板对象中
				}
			}else if(ParamType.equals("constant")){
				
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static void initChartTitleParamData(ChartMapURL charlinkurlobj, Document data_doc, String rowxpath) {
		ChartMapTitleParam cmplurlParam;
		ArrayList cmplurlParamList;
		String ParamType;
		//初始化标题模板的各参数的数据列表
		cmplurlParamList = charlinkurlobj.getTitleParamList();//模板参数列表，List对象
		for(int i=0; i<cmplurlParamList.size(); i++){
			cmplurlParam = (ChartMapTitleParam)cmplurlParamList.get(i);//获得单个模板参数
			cmplurlParam.setParamDataList(new ArrayList());//新建单个模板参数的数据列表，并置空
		}
		
		for(int i=0; i<cmplurlParamList.size(); i++){
			cmplurlParam = (ChartMapTitleParam)cmplurlParamList.get(i);//获得单个模板参数
			ParamType = cmplurlParam.getParamType();//获得模板参数的类型，自身字段、xpath、常量
			if(ParamType.equals("xpath")){
				Node subparam = data_doc.selectSingleNode(cmplurlParam.getParamName());
				
				ArrayList nodearrlst = new ArrayList();
				nodearrlst.add(subparam);
				cmplurlParam.setParamDataList(nodearrlst);//将获得的节点数据放入相应的模板对象中
				
			}else if(ParamType.equals("self")){
				
				String subxpath = cmplurlParam.getParamName();
				List subparams = data_doc.selectNodes(rowxpath+subxpath);//选择子元素数据
				if(subparams.size() != 0){//如果所需要的参数存在
					cmplurlParam.setParamDataList((ArrayList)subparams);//将获得的节点数据放入相应的模板对象中
				}
			}else if(ParamType.equals("constant")){
				
			}
		}
	}

   
    @SuppressWarnings("rawtypes")
	public static String generateChartLinkURLStr(ChartMapURL charlinkurlobj, int datapos, boolean sumCircle, String sumCircleParam) {
		ArrayList cmplurlParamList = charlinkurlobj.getParamList();
		ChartMapURLParam cmplurlParam;
		String ParamType;
		String chartlinkurl_ = charlinkurlobj.getPrefix();
		if(charlinkurlobj.getParamList().size()>0){
			chartlinkurl_ += "?";
		}
		for(int k=0; k<cmplurlParamList.size(); k++){
			cmplurlParam = (ChartMapURLParam)cmplurlParamList.get(k);
			ParamType = cmplurlParam.getParamType();
            String ParamTemplate = cmplurlParam.getParamTemplate();
			
			// A constant named process or activity, in any case, is appended as it is. Any other
			// value is UTF-8 URL-encoded with each % turned into ~, e.g. "a/b c" becomes "a%2Fb+c"
			// and then "a~2Fb+c".
			if(ParamType.equalsIgnoreCase("constant")){
				// Only the first pair follows "?" directly. Each later pair is preceded by &amp;.
				if(!chartlinkurl_.endsWith("?")){
					chartlinkurl_ += "&amp;";
				}
				chartlinkurl_ += cmplurlParam.getParamName();
				chartlinkurl_ += "=";
				try{
					if(cmplurlParam.getParamName().equalsIgnoreCase("process")||cmplurlParam.getParamName().equalsIgnoreCase("activity")){
						chartlinkurl_ += cmplurlParam.getParamTemplate();
					}else{
						chartlinkurl_ += URLEncoder.encode(cmplurlParam.getParamTemplate(), "UTF-8").replaceAll("%", "~");
					}
				}catch (UnsupportedEncodingException e){
					e.printStackTrace();
				}
			}else if(ParamType.equalsIgnoreCase("self")){
				ArrayList cmplurlParamDataList = cmplurlParam.getParamDataList();//获得数据列表
				// When datapos is past the end of the list, as for a self parameter that matched
				// nothing, the else branch still writes the name with an empty value.
				if(cmplurlParamDataList.size()>0 && cmplurlParamDataList.size()>datapos){
					Node node = (Node)cmplurlParamDataList.get(datapos);//获得对应的节点信息
					
					if(!chartlinkurl_.endsWith("?")){
						chartlinkurl_ += "&amp;";
					}
					chartlinkurl_ += cmplurlParam.getParamName();
					chartlinkurl_ += "=";
					
					// For the sum parameter, the value is the running total of entries 0 through
					// datapos, skipping empty and "NULL" texts. Example: texts "3", "NULL", "4" at
					// datapos 2 give 7.0, written as "7.0". Non-numeric text makes parseDouble
					// throw NumberFormatException.
					if(sumCircle && ParamTemplate.equalsIgnoreCase(sumCircleParam)){//如果正在计算如同心圆的总放量而且参数是sum参数
						double sumCircleParamSum=0;
						for(int pos=0; pos<=datapos; pos++){
							String sumCircleParamStr = ((Node)cmplurlParamDataList.get(pos)).getText();//获取第pos条数据的参数值
					    	if(sumCircleParamStr!=null && !sumCircleParamStr.equals("") && !sumCircleParamStr.equalsIgnoreCase("NULL")){
					    		sumCircleParamSum += Double.parseDouble(sumCircleParamStr);
					    	}
						}//for
						String sumCircleParamSum_ = sumCircleParamSum+"";
						try {
							chartlinkurl_ += URLEncoder.encode(sumCircleParamSum_, "UTF-8").replaceAll("%", "~");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}else{//如果不是计算同心圆参数
						String subxpathpart = node.getText();//获得该节点的值，需要的数据
						// Empty text, or "NULL" in any case, leaves the value blank.
						if(subxpathpart==null || subxpathpart.equals("") || subxpathpart.equalsIgnoreCase("NULL")){
							chartlinkurl_ += "";
						}else{
							try{
								chartlinkurl_ += URLEncoder.encode(subxpathpart, "UTF-8").replaceAll("%", "~"); 
							}catch (UnsupportedEncodingException e){
								e.printStackTrace();
							}
						}
					}//if
				}else{
					
					if(!chartlinkurl_.endsWith("?")){
						chartlinkurl_ += "&amp;";
					}
					chartlinkurl_ += cmplurlParam.getParamName();
					chartlinkurl_ += "=";
					
					chartlinkurl_ += "";
				}
			}else if(ParamType.equalsIgnoreCase("xpath")){//如果参数类型是xpath
				ArrayList subparamlist = cmplurlParam.getParamDataList();
				// The list was filled by initChartLinkParamData with exactly one element, possibly
				// null.
				Node subparam = (Node)subparamlist.get(0);
				
				if(!chartlinkurl_.endsWith("?")){
					chartlinkurl_ += "&amp;";
				}
				chartlinkurl_ += cmplurlParam.getParamName();
				chartlinkurl_ += "=";
				
				if(subparam == null){
					chartlinkurl_ += "";
				}else{
					String subxpathpart = subparam.getText();
					if(subxpathpart==null || subxpathpart.equals("") || subxpathpart.equalsIgnoreCase("NULL")){
						chartlinkurl_ += "";
					}else{
						try{
							chartlinkurl_ += URLEncoder.encode(subxpathpart, "UTF-8").replaceAll("%", "~");
						}catch (UnsupportedEncodingException e){
							e.printStackTrace();
						}
					}
				}
			}
		}//for
		return chartlinkurl_;
    }
    
    @SuppressWarnings("rawtypes")
	public static String generateChartTitleStr(ChartMapURL charlinkurlobj, int datapos, boolean sumCircle, String sumCircleParam) {
		ArrayList cmplurlParamList;
		ChartMapTitleParam cmplurlParam;
		String ParamType;
		String charttitle_ = charlinkurlobj.getTitle();
		cmplurlParamList = charlinkurlobj.getTitleParamList();
		for(int i=0; i<cmplurlParamList.size(); i++){
			cmplurlParam = (ChartMapTitleParam)cmplurlParamList.get(i);
			String ParamName = cmplurlParam.getParamName();
			ArrayList paramDataList = cmplurlParam.getParamDataList();
			ParamType = cmplurlParam.getParamType();
			if(ParamType.equalsIgnoreCase("self")){
				// If datapos is past the end of the list, the {$name} placeholder stays in the
				// title unchanged.
				if(paramDataList.size()>0 && paramDataList.size()>datapos){
					Node paramnode = (Node)paramDataList.get(datapos);
					if(paramnode != null){
						charttitle_ = charttitle_.replace("{$"+ParamName+"}", paramnode.getText().trim());
					}else{
						charttitle_ = charttitle_.replace("{$"+ParamName+"}", "");
					}
				}
			}else if(ParamType.equalsIgnoreCase("xpath")){
				// get(0) relies on the one-element list stored by initChartTitleParamData, and an
				// empty list here would throw IndexOutOfBoundsException.
				Node param = (Node)paramDataList.get(0);
				if(param!=null){
					charttitle_ = charttitle_.replace("{"+ParamName+"}", param.getText().trim());
				}else{
					charttitle_ = charttitle_.replace("{"+ParamName+"}", "");
				}
			}else{//既不是自身字段也不是xpath的参数，清除{$*}和{*}两种占位符
				// A parameter of any other type has no data, so both placeholder forms are
				// removed. replaceAll reads the name as part of a regular expression.
				charttitle_ = charttitle_.replaceAll("\\{\\$"+ParamName+"\\}", "");
				charttitle_ = charttitle_.replaceAll("\\{"+ParamName+"\\}", "");
			}
		}
		return charttitle_;
	}
    
    /**
     * 多分类图表(自动数据集)标题的得到函数
     * @param charlinkurlobj 标题模板
     * @param xmlData XML数据文档
     * @return 标题字符串
     */
	@SuppressWarnings("rawtypes")
	public static String generateAutoDataChartTitleStr(ChartMapURL charlinkurlobj, Document xmlData, String rowxpath) {
		// Unlike generateChartTitleStr, each XPath is evaluated against xmlData here, so no init
		// step is needed, and the node text is used untrimmed.
		ChartMapTitleParam cmplurlParam;
		ArrayList cmplurlParamList;
		String ParamType;
		String charttitle_ = charlinkurlobj.getTitle();
		cmplurlParamList = charlinkurlobj.getTitleParamList();
		for(int i=0; i<cmplurlParamList.size(); i++){
			cmplurlParam = (ChartMapTitleParam)cmplurlParamList.get(i);
			String ParamName = cmplurlParam.getParamName();
			ParamType = cmplurlParam.getParamType();
			// Each self value is the first node matching rowxpath plus the name.
			if(ParamType.equalsIgnoreCase("self")){
				Node paramnode = xmlData.selectSingleNode(rowxpath+ParamName);
				if(paramnode != null){
					String XPathValue = paramnode.getText();
					charttitle_ = charttitle_.replace("{$"+ParamName+"}", XPathValue);
				}else{
					charttitle_ = charttitle_.replace("{$"+ParamName+"}", "");
				}
			}else if(ParamType.equalsIgnoreCase("xpath")){
				// The parameter name serves both as the XPath and as the text inside the {name}
				// placeholder.
				Node paramnode = xmlData.selectSingleNode(ParamName);
				if(paramnode != null){
					String XPathValue = paramnode.getText();
					charttitle_ = charttitle_.replace("{"+ParamName+"}", XPathValue);
				}else{
					charttitle_ = charttitle_.replace("{"+ParamName+"}", "");
				}
			}else{
				charttitle_ = charttitle_.replaceAll("\\{\\$"+ParamName+"\\}", "");
				charttitle_ = charttitle_.replaceAll("\\{"+ParamName+"\\}", "");
			}
			
		}
		return charttitle_;
	}

	@SuppressWarnings("rawtypes")
	public static String generateAutoDataChartLinkURLStr(ChartMapURL charlinkurlobj, Document xmlData, String xpathPrefix, String rowxpath, boolean sumCircle, double sumCircleParamSum, String sumCircleParam) {
		ArrayList cmplurlParamList;
		ChartMapURLParam cmplurlParam;
		String ParamType;
		String chartlinkurl_ = charlinkurlobj.getPrefix();
		if(charlinkurlobj.getParamList().size()>0){
			chartlinkurl_ += "?";
		}
		cmplurlParamList = charlinkurlobj.getParamList();
		for(int k=0; k<cmplurlParamList.size(); k++){
			cmplurlParam = (ChartMapURLParam)cmplurlParamList.get(k);
			ParamType = cmplurlParam.getParamType();
            String ParamTemplate = cmplurlParam.getParamTemplate();
			
			if(ParamType.equals("constant")){//常量
				if(!chartlinkurl_.endsWith("?")){
					chartlinkurl_ += "&amp;";
				}
				chartlinkurl_ += cmplurlParam.getParamName();
				chartlinkurl_ += "=";
				try{
					if(cmplurlParam.getParamName().equalsIgnoreCase("process")||cmplurlParam.getParamName().equalsIgnoreCase("activity")){
						chartlinkurl_ += cmplurlParam.getParamTemplate();
					}else{
						chartlinkurl_ += URLEncoder.encode(cmplurlParam.getParamTemplate(), "UTF-8").replaceAll("%", "~");
					}
				}catch (UnsupportedEncodingException e){
					e.printStackTrace();
				}
			}else if(ParamType.equals("xpath")){//xpath
				// A missing node still writes the name with an empty value, so every xpath
				// parameter appears in the URL.
				Node paramnode = xmlData.selectSingleNode(cmplurlParam.getParamTemplate());
				if(paramnode != null){
					String XPathValue = paramnode.getText();
					
					if(!chartlinkurl_.endsWith("?")){
						chartlinkurl_ += "&amp;";
					}
					chartlinkurl_ += cmplurlParam.getParamName();
					chartlinkurl_ += "=";
					
					if(paramnode == null){
						chartlinkurl_ += "";
					}else{
						String subxpathpart = XPathValue;
						if(subxpathpart==null || subxpathpart.equals("") || subxpathpart.equalsIgnoreCase("NULL")){
							chartlinkurl_ += "";
						}else{
							try{
								chartlinkurl_ += URLEncoder.encode(subxpathpart, "UTF-8").replaceAll("%", "~");
							}catch (UnsupportedEncodingException e){
								e.printStackTrace();
							}
						}
					}
				}else{
					if(!chartlinkurl_.endsWith("?")){
						chartlinkurl_ += "&amp;";
					}
					chartlinkurl_ += cmplurlParam.getParamName();
					chartlinkurl_ += "=";
					chartlinkurl_ += "";
				}
			}else if(ParamType.equals("self")){//自身字段值
				if(!chartlinkurl_.endsWith("?")){
					chartlinkurl_ += "&amp;";
				}
				chartlinkurl_ += cmplurlParam.getParamName();
				chartlinkurl_ += "=";
				
				if(sumCircle && ParamTemplate.equalsIgnoreCase(sumCircleParam)){//是同心圆的数据列而且算上自己
					try {
						chartlinkurl_ += URLEncoder.encode(sumCircleParamSum+"", "UTF-8").replaceAll("%", "~");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{//非同心圆数据列，正常运行
					// A self value comes from the first node under rowxpath. Unlike in the xpath
					// branch, text "NULL" is encoded as found rather than blanked.
					Node paramnode = xmlData.selectSingleNode(rowxpath+ParamTemplate);
					if(paramnode != null){
						String XPathValue = paramnode.getText();
						String subxpathpart = XPathValue;
						try{
							chartlinkurl_ += URLEncoder.encode(subxpathpart, "UTF-8").replaceAll("%", "~"); 
						}catch (UnsupportedEncodingException e){
							e.printStackTrace();
						}
					}else{
						chartlinkurl_ += "";
					}//if
				}
			}
		}//for
		return chartlinkurl_;
    }

    
}
