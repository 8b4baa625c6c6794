package com.callavel.chart.util;

import java.util.Iterator;

import org.dom4j.Node;

/**
 * XPath shortcuts over dom4j nodes.
 */
public class XPathUtils {
	/**
	 * 按 XPath 选取节点并返回其迭代器
	 * 
	 * @param node
	 *            上下文节点
	 * @param xpath
	 *            XPath 表达式
	 * @return 所选节点的迭代器
	 */
	public static Iterator selectIterator(Node node, String xpath) {
		return node.selectNodes(xpath).iterator();
	}

	/**
	 * 按 XPath 取字符串值，无匹配时返回空串
	 * 
	 * @param node
	 *            上下文节点
	 * @param xpath
	 *            XPath 表达式
	 * @return XPath 的字符串值
	 */
	public static String selectStringValue(Node node, String xpath) {
		return node.valueOf(xpath);
	}
}
