package com.callavel.chart.map;

import java.util.ArrayList;

/**
 * One {…} placeholder of a chart link title: its name, the placeholder text, its type and the
 * data read for it.
 */
public class ChartMapTitleParam {

	private String paramName;

	private String paramSource;

	private String paramType;

	private ArrayList paramDataList = new ArrayList();

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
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
