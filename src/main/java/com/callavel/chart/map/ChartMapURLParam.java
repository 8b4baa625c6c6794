package com.callavel.chart.map;

import java.util.ArrayList;

/**
 * One query parameter of a chart link template: its name, its template (field, constant or
 * xpath), the source pair, its type and the data read for it.
 */
public class ChartMapURLParam {

	private String paramName;

	private String paramTemplate;

	private String paramSource;

	private String paramType;

	private ArrayList paramDataList = new ArrayList();

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamTemplate() {
		return paramTemplate;
	}

	public void setParamTemplate(String paramTemplate) {
		this.paramTemplate = paramTemplate;
	}

	public String getParamSource() {
		return paramSource;
	}

	public void setParamSource(String paramSource) {
		this.paramSource = paramSource;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public ArrayList getParamDataList() {
		return paramDataList;
	}

	public void setParamDataList(ArrayList paramDataList) {
		this.paramDataList = paramDataList;
	}
}
