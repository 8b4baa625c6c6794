/*
 * Parses a chart's link template and title template into parameter descriptors held in two lists.
 * The constructor only stores the raw strings. analysisURLTemplate fills prefix and paramList, and
 * analysisTitleTemplate fills titleParamList. Each method classifies a placeholder by its leading
 * character, and callers read the results through the getters only after those methods have run.
 */
package com.callavel.chart.map;

import java.util.ArrayList;

public class ChartMapURL {
    
	/**
	 * URL parameter values starting with "$" are tagged self, values wrapped in single quotes
	 * constant, and anything else xpath.
	 */
	public final static String CHART_URL_PARAM_SELF_TYPE = "self";
	
	public final static String CHART_URL_PARAM_XPATH_TYPE = "xpath";
	
	public final static String CHART_URL_PARAM_CONSTANT_TYPE = "constant";
	
	public final static String CHART_TITLE_SELF_TYPE = "self";
	
	public final static String CHART_TITLE_XPATH_TYPE = "xpath";
	
	private String prefix;
	
	private String urlTemplate;
	
	private String title;
	
	private String model;
	
	/**
	 * Both lists start empty and are only appended to, so running an analysis method twice adds
	 * duplicate entries.
	 */
	private ArrayList<ChartMapURLParam> paramList = new ArrayList<ChartMapURLParam>();
	
	private ArrayList<ChartMapTitleParam> titleParamList = new ArrayList<ChartMapTitleParam>();
	
	public ChartMapURL(String urlTemplate, String model, String title){
		this.urlTemplate = urlTemplate;
		this.model = model;
		this.title = title;
	}
	
	public void analysisTitleTemplate(){
		// A null or empty title leaves titleParamList untouched.
		if(title == null || title.equals("")){
			return ;
		}
		// Starting at index 1 skips the text before the first '{'; each later piece needs a '}',
		// and the text before it is the placeholder. Example: "A-{$abc}-{.x/y}" gives self "abc"
		// with source "{$abc}" and xpath ".x/y" with source "{.x/y}".
		String[] params = title.split("\\{");
		if(params.length > 0){
			for(int i = 1; i < params.length; i++){
				ChartMapTitleParam param = new ChartMapTitleParam();
				String str = params[i];
				String paramExp = str.substring(0, str.indexOf("}"));
				if(paramExp.startsWith("$")){
					param.setParamType(CHART_TITLE_SELF_TYPE);
					param.setParamName(paramExp.substring(1));
					param.setParamSource("{"+"$" + paramExp.substring(1) + "}");
				}else{
					param.setParamType(CHART_TITLE_XPATH_TYPE);
					param.setParamName(paramExp);
					param.setParamSource("{"+paramExp+"}");
				}
				titleParamList.add(param);
			}
		}
	}
	
	public void analysisURLTemplate(){
	    String query = "";
		// Only the first '?' splits prefix from query; a template without one becomes the whole
		// prefix with no parameters.
		int queryIndex = urlTemplate.indexOf("?");
		if(queryIndex > -1){
			this.setPrefix(urlTemplate.substring(0, queryIndex));
			query = urlTemplate.substring(queryIndex + 1);
			String[] params = query.split("&");
			for(int i = 0; i < params.length; i++){
				ChartMapURLParam param = new ChartMapURLParam();
				String str = params[i];
				// Each pair needs an '='; the name is the text before the first one and the value
				// is everything after it.
				int exIndex = str.indexOf("=");
				String paramName = str.substring(0, exIndex);
				String paramSource = str.substring(exIndex+1);
				param.setParamName(paramName);
				param.setParamTemplate(paramSource);
				// The whole pair is kept as the source. Example: "id=$code" gives self template
				// "code", "n='x'" gives constant "x", and "v=/a/b" gives xpath "/a/b".
				param.setParamSource(str);
				param.setParamType(CHART_URL_PARAM_XPATH_TYPE);
				if(paramSource.startsWith("$")){
					param.setParamType(CHART_URL_PARAM_SELF_TYPE);
					param.setParamTemplate(paramSource.substring(1));
				}else if(paramSource.startsWith("'") && paramSource.endsWith("'")){
					param.setParamType(CHART_URL_PARAM_CONSTANT_TYPE);
					param.setParamTemplate(
							paramSource.substring(1, paramSource.length()-1));
				}
				this.paramList.add(param);
			}
		}else{
			this.setPrefix(urlTemplate);
		}
	}

	public ArrayList<ChartMapURLParam> getParamList() {
		return paramList;
	}

	public void setParamList(ArrayList<ChartMapURLParam> paramList) {
		this.paramList = paramList;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	public ArrayList<ChartMapTitleParam> getTitleParamList() {
		return titleParamList;
	}

	public void setTitleParamList(ArrayList<ChartMapTitleParam> titleParamList) {
		this.titleParamList = titleParamList;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Prints each placeholder the title split finds in a sample string, then replaces one
	 * placeholder with fixed text.
	 */
	public static void main(String[] args){
		String paramStr = "明细-({$abc})-({$ccc})-{.xpath/ac}-cccccccccc";
		String[] params = paramStr.split("\\{");
		if(params.length > 0){
			for(int i = 1; i < params.length; i++){
				String str = params[i];
				System.out.println(str);
				int ex = str.indexOf("}");
				System.out.println(ex);
				String title = str.substring(0, ex);
				System.out.println(title);
			}
		}
		String tempStr = paramStr.replaceAll("\\{\\$abc}", "AAAA");
		System.out.println(tempStr);
	}
	
}
