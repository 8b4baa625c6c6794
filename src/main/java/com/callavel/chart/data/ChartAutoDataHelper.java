package com.callavel.chart.data;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Turns a flat list of records into a grid. Rows come from the distinct x values and columns from
 * the distinct y values, in first-seen order, and each cell holds the z value of the matching
 * record.
 */
public class ChartAutoDataHelper {
	private Document dataDoc;//数据文档
	private String dataRef;//数据参考
	private Object[] rows;//X轴
	private Object[] columns;//Y轴
	private Number[][] datas; // Number 类（子类）型二维对象数组
	
	public ChartAutoDataHelper(){
	}
	
	public ChartAutoDataHelper(Document dataDoc, String dataRef){
		this.dataDoc = dataDoc;
		this.dataRef = dataRef;
	}
	//生成x/y轴坐标值
	public Number[][] createChartAutoData(String xDataRef,String yDataRef ,String zDataRef ) throws ServletException{
		//取出rows的xpath集合
		initRowsOrColumns(xDataRef,true);
		//取出columns的xpath集合
		initRowsOrColumns(yDataRef,false);
		//取出数据
		datas = new Number[rows.length][columns.length];
		// Cell [i][j] holds the z value of the first record whose x and y texts equal rows[i] and
		// columns[j]. A missing or empty value gives null, and non-numeric text makes new Double
		// throw.
		for(int i=0;i<rows.length;i++){
			for(int j=0;j<columns.length;j++){
				String x = (String) rows[i];
				String y = (String) columns[j];
				// Row and column lists are read using dataRef with its trailing slash. The
				// predicate needs the slash gone. Example: dataRef "/rs/r/" gives rows from
				// "/rs/r/x" and cells from "/rs/r[x='a' and y='b']/z".
				String recordRef = dataRef;
				if(recordRef.endsWith("/")){
					recordRef = recordRef.substring(0,recordRef.length()-1);
				}
				String dataxpath = recordRef+"["+xDataRef+"="+toXPathLiteral(x)+" and "+yDataRef+"="+toXPathLiteral(y)+"]/"+zDataRef;
				Node node = dataDoc.selectSingleNode(dataxpath);
				if(node!=null && !node.getStringValue().equals("")){
					String value = node.getStringValue();
					datas[i][j] = new Double(value);
					
				}else{
					datas[i][j] = null;
				}
			}
		}
		return datas;
	}
	//将值转成XPath字符串字面量，值中含引号时也能正确匹配
	static String toXPathLiteral(String value){
		String text = String.valueOf(value);
		if(text.indexOf('\'') < 0){
			return "'" + text + "'";
		}
		if(text.indexOf('"') < 0){
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}
	//生成x/y坐标xpath集合
	private void initRowsOrColumns(String titleOrdataRef,Boolean isRows) throws ServletException{
		
		try{
			List list = dataDoc.selectNodes(dataRef + titleOrdataRef);
			Set distinct = new LinkedHashSet();//去重，保留首次出现的顺序
			Iterator it = list.iterator();
			while(it.hasNext()){
				distinct.add(((Node)it.next()).getStringValue());
			}
			if(isRows){
				rows = distinct.toArray();
			}else{
				columns = distinct.toArray();
			}
		}catch(Exception e){
			throw new ServletException("\u56fe\u8868\u6570\u636e\u96c6\u89e3\u6790\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u7531\u4e8eautoData=true\u65f6\uff0ctitle\u4e3a\u7a7a\u5bfc\u81f4", e);
		}
	}
	
	public Object[] getColumns() {
		return columns;
	}
	public void setColumns(Object[] columns) {
		this.columns = columns;
	}
	public Document getDataDoc() {
		return dataDoc;
	}
	public void setDataDoc(Document dataDoc) {
		this.dataDoc = dataDoc;
	}
	public String getDataRef() {
		return dataRef;
	}
	public void setDataRef(String dataRef) {
		this.dataRef = dataRef;
	}
	public Number[][] getDatas() {
		return datas;
	}
	public void setDatas(Number[][] datas) {
		this.datas = datas;
	}
	public Object[] getRows() {
		return rows;
	}
	public void setRows(Object[] rows) {
		this.rows = rows;
	}
	
	
}
