/*
 * Unchecked exception carrying a message and a cause, plus a static helper that joins array
 * elements with a comma and a space.
 */
package com.callavel.chart.exception;

/**
 * 图表构建异常（非受检）
 */
public class ChartException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ChartException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 将数组转成逗号分隔的字符串，null 数组返回空串
	 * 
	 * @param array
	 *            数组
	 * @return 字符串
	 */
	public static String arrayToStr(Object[] array) {
		if (array == null) {
			return "";
		}
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			// The separator goes before every element except the first, so {1, null} gives "1,
			// null".
			if (i > 0) {
				str.append(", ");
			}
			str.append(array[i]);
		}
		return str.toString();
	}
}
