package com.callavel.chart.map;

/**
 * One query parameter of a chart link template: the name, source pair, type and data list of a
 * title parameter, plus its template (a field name, a constant or an xpath).
 */
public class ChartMapURLParam extends ChartMapTitleParam {

	private String paramTemplate;

	public String getParamTemplate() {
		return paramTemplate;
	}

	public void setParamTemplate(String paramTemplate) {
		this.paramTemplate = paramTemplate;
	}
}
