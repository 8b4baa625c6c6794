/*
 * Pairs a built chart with its chart-type name and a coarser base type derived from that name;
 * BuildChart keeps one per series in its chart list.
 */
package com.callavel.chart;

import org.jfree.chart.JFreeChart;

public class Chart {
	private String type;
	private String baseType;
	private JFreeChart chart;
	public Chart(String type,JFreeChart chart){
		this.type = type;
		this.chart = chart;
		
		initBaseType();
	}
	/**
	 * Matches the type as a whole |-delimited name, e.g. pie-3d gives pie and vertical-area-3d
	 * gives area; an unlisted or null type leaves baseType null, or at its previous value when
	 * called again.
	 */
	public void initBaseType(){
		if("|pie|pie-3d|".indexOf("|"+type+"|")!=-1){
			baseType = "pie";
		}else if("|vertical-bar|vertical-bar-3d|stacked-vertical-bar|stacked-vertical-bar-3d|cylinder-vertical-bar|cylinder-vertical-bar-3d|horizontal-bar|horizontal-bar-3d|stacked-horizontal-bar|stacked-horizontal-bar-3d|cylinder-horizontal-bar|cylinder-horizontal-bar-3d|".indexOf("|"+type+"|")!=-1){
			baseType = "bar";
		}else if("|vertical-line|vertical-line-3d|horizontal-line|horizontal-line-3d|".indexOf("|"+type+"|")!=-1){
			baseType = "line";
		}else if("|vertical-xy-line|horizontal-xy-line|".indexOf("|"+type+"|")!=-1){
			baseType = "xy-line";
		}else if("|vertical-area|vertical-area-3d|horizontal-area|horizontal-area-3d|".indexOf("|"+type+"|")!=-1){
			baseType = "area";
		}else if("|time-series|".indexOf("|"+type+"|")!=-1){
			baseType = "time-series";
		}else if("|simple-meter|dial-meter|arc-dial-meter|thermometer-meter|".indexOf("|"+type+"|")!=-1){
			baseType = "meter";
		}else if("|vertical-gantt|horizontal-gantt|".indexOf("|"+type+"|")!=-1){
			baseType = "gantt";
		}else if("|radar|".indexOf("|"+type+"|")!=-1){
			baseType = "radar";
		}
	}
	public String getBaseType() {
		return baseType;
	}
	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}
	public String getType() {
		return type;
	}
	/**
	 * setType does not rerun initBaseType, so baseType keeps its old value.
	 */
	public void setType(String type) {
		this.type = type;
	}
	public JFreeChart getChart() {
		return chart;
	}
	public void setChart(JFreeChart chart) {
		this.chart = chart;
	}
}
