/*
 * Reflection helpers driven by string names: constructing an object from a class name and a
 * constructor signature fragment, reading a declared field, and calling a public method by name.
 * Two helpers turn a type name plus a string value into the Class objects and arguments that
 * invokeMethod's two arrays take. getMethodName builds a setter name from a property name. Each
 * reflection failure is rethrown as a ChartException whose message names the class, the member and
 * the arguments.
 */
package com.callavel.chart.util;

import com.callavel.chart.exception.ChartException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 
 * 提供反射机制类(根据参数)
 *  
 */
public class ObjectHelper {
	/**
	 * 根据构造函数作为特征符号执行构造方法
	 * 
	 * @param className
	 *            类名
	 * @param constructorSig
	 *            构造方法函数签名
	 * @param args
	 *            构造参数
	 * @return 实例化对象
	 */
	public static Object newInstance(String className, String constructorSig,
			Object[] args) {
		Object result = null;
		Class c = null;

		try {
			// A missing class is reported separately from constructor failures, because the
			// message below lists the signature and arguments, which do not apply here.
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new ChartException("Execute constructor [" + className
					+ "] : class not found! ", e);
		}

		try {
			Constructor cs[] = c.getDeclaredConstructors();
			// The first declared constructor whose generic string contains constructorSig as a
			// substring is used, including non-public ones. A short fragment can match several
			// constructors, and getDeclaredConstructors returns them in no particular order. If
			// none match, null is returned, not an exception.
			for (int i = 0; i < cs.length; i++) {
				Constructor declared = cs[i];
				String toGenericString = declared.toGenericString();
				if (toGenericString.indexOf(constructorSig) != -1) {
					declared.setAccessible(true);
					result = declared.newInstance(args);
					break;
				}
			}
		} catch (Exception e) {
			String paramsToStr = ChartException.arrayToStr(args);

			String str = "Execute constructor [" + className + "] :"
					+ e.getMessage();
			str += "\n\t1.ClassName [" + className + "]";
			str += "\n\t2.Constructor [" + constructorSig + "]";
			str += "\n\t3.Params [" + paramsToStr + "]";

			throw new ChartException(str, e);
		}

		return result;
	}

	/**
	 * 根据属性名读取所调用的对象的属性值
	 * 
	 * @param obj
	 *            调用的对象
	 * @param propertyName
	 *            属性名
	 * @return 属性值
	 */
	public static Object invokeField(Object obj, String propertyName) {
		Class myClass = obj.getClass();

		try {
			// getDeclaredField sees only fields declared on the object's runtime class itself, not
			// inherited ones, so a property defined in a superclass gives NoSuchFieldException.
			Field field = myClass.getDeclaredField(propertyName);
			field.setAccessible(true);

			return field.get(obj);
		} catch (SecurityException e) {
			String str = "Execute [" + myClass.toString() + "." + propertyName
					+ "] : java.lang.SecurityException:" + e.getMessage();
			throw new ChartException(str, e);
		} catch (NoSuchFieldException e) {
			String str = "Execute [" + myClass.toString() + "." + propertyName
					+ "] : java.lang.NoSuchFieldException:" + e.getMessage();
			throw new ChartException(str, e);
		} catch (IllegalArgumentException e) {
			String str = "Execute [" + myClass.toString() + "." + propertyName
					+ "] : java.lang.IllegalArgumentException:"
					+ e.getMessage();
			throw new ChartException(str, e);
		} catch (IllegalAccessException e) {
			String str = "Execute [" + myClass.toString() + "." + propertyName
					+ "] : java.lang.IllegalAccessException:" + e.getMessage();
			throw new ChartException(str, e);
		} catch (Exception e) {
			String str = "Execute [" + myClass.toString() + "." + propertyName
					+ "] :" + e.getMessage();
			throw new ChartException(str, e);
		}
	}

	/**
	 * 根据方法名执行调用的对象的方法
	 * 
	 * @param obj
	 *            调用的对象
	 * @param name
	 *            方法名
	 * @param methodParamClasses
	 *            方法参数的 Class 类型数组
	 * @param methodParams
	 *            方法参数值(Object)数组
	 * @return 方法调用结果
	 */
	public static Object invokeMethod(Object obj, String name,
			Class[] methodParamClasses, Object[] methodParams) {
		Method method = null;
		Class conclass = obj.getClass();
		Object result = null;

		try {
			// getMethod finds public methods, inherited ones included, and needs the exact
			// parameter types. A method taking a primitive int must be given Integer.TYPE, which
			// is what getMethodParamClassByParamType produces for "int" or "Integer".
			method = conclass.getMethod(name, methodParamClasses);
		} catch (SecurityException e) {
			String str = "Execute [" + conclass.toString() + "." + name
					+ "] : java.lang.SecurityException:" + e.getMessage();
			throw new ChartException(str, e);
		} catch (NoSuchMethodException e) {
			String str = "Execute [" + conclass.toString() + "." + name
					+ "] : java.lang.NoSuchMethodException:" + e.getMessage();
			throw new ChartException(str, e);
		}
		method.setAccessible(true);

		try {
			// Failures of the method itself arrive here wrapped in InvocationTargetException. The
			// message adds the object, the method name, the parameter types and the values.
			result = method.invoke(obj, methodParams);
		} catch (Exception e) {
			String str = "Execute [" + obj.toString() + "." + name + "] :"
					+ e.getMessage();

			str += "\n\t1.Object [" + obj.toString() + "]";
			str += "\n\t2.Method [" + name + "]";
			str += "\n\t3.Params [" + ChartException.arrayToStr(methodParamClasses) + "]";
			str += "\n\t4.Values [" + ChartException.arrayToStr(methodParams) + "]";

			throw new ChartException(str, e);
		}

		return result;
	}

	/**
	 * 获得方法参数类型的对应 Class 对象
	 * 
	 * @param paramStr
	 *            参数字符串
	 * @return 方法参数类型的对应 Class 对象
	 */
	public static Class getMethodParamClassByParamType(String paramStr) {
		Class result = null;
		
		if(paramStr == null) return result;

		// Both the primitive and the wrapper names map to the primitive class. For example,
		// "Integer" gives int.class, so a method whose parameter is the Integer wrapper cannot be
		// found with that name.
		if (paramStr.equals("int") || paramStr.equals("Integer")) {
			result = Integer.TYPE;
		} else if (paramStr.equals("float") || paramStr.equals("Float")) {
			result = Float.TYPE;
		} else if (paramStr.equals("double") || paramStr.equals("Double")) {
			result = Double.TYPE;
		} else if (paramStr.equals("boolean") || paramStr.equals("Boolean")) {
			result = Boolean.TYPE;
		} else {
			try {
				// Any other type needs a fully qualified name such as "java.lang.String", since
				// Class.forName does not resolve short names.
				result = Class.forName(paramStr);
			} catch (ClassNotFoundException e) {
				String str = "Execute [" + paramStr + "] : java.lang.ClassNotFoundException:" + e.getMessage();
				throw new ChartException(str, e);
			}
		}

		return result;
	}

	/**
	 * 获得方法参数对应的值
	 * 
	 * @param paramStr
	 *            参数字符串
	 * @param obj
	 *            参数值
	 * @return 方法参数对应的值
	 */
	public static Object getMethodParamObjByParamType(String paramStr,
			Object obj) {
		Object result = null;
		
		if(paramStr == null) return result;

		// A string value of "null", in any case, becomes a null argument whatever the declared
		// type.
		if (obj instanceof String
				&& ((String) obj).equalsIgnoreCase("null")) {
			return result;
		}

		try {
			if (paramStr.equals("int") || paramStr.equals("Integer")) {
				// Numeric and boolean values are expected as strings. A non-String obj fails the
				// cast and is reported as a ChartException. For "boolean", only "true" in any case
				// gives true, and every other string gives false.
				result = new Integer((String) obj);
			} else if (paramStr.equals("float") || paramStr.equals("Float")) {
				result = new Float((String) obj);
			} else if (paramStr.equals("double") || paramStr.equals("Double")) {
				result = new Double((String) obj);
			} else if (paramStr.equals("boolean") || paramStr.equals("Boolean")) {
				result = new Boolean((String) obj);
			} else {
				// For any other type the value is passed through unconverted, so it must already
				// be an instance of the parameter type.
				result = obj;
			}
		} catch (Exception e) {
			String str = "Transform [" + String.valueOf(obj) + "] : " + e.getMessage();

			str += "\n\t1.Type [" + paramStr + "]";
			str += "\n\t2.Value [" + String.valueOf(obj) + "]";

			throw new ChartException(str, e);
		}

		return result;
	}
	
	/**
	 * 根据类属性式样获取对应 Set 方法
	 * 
	 * @param property
	 *            类属性
	 * @return Set 方法的名称
	 */
	public static String getMethodName(String property){
		// Only the first character is upper-cased, so "fooBar" gives "setFooBar". An empty
		// property throws StringIndexOutOfBoundsException.
		String tmpStr = "" + property.charAt(0);  
		return "set" + tmpStr.toUpperCase() + property.substring(1);
	}
}
