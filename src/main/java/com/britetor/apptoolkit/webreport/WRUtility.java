package com.britetor.apptoolkit.webreport;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WRUtility {

	/**
	 * Get current system time as output file name's part.
	 * 
	 * @return String formatted as yyyy.MM.dd_HHmmssS
	 */
	public static String currentTimeMillis() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd_HHmmssS");
		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Return the output file name.
	 * 
	 * @param pageIndex
	 * @return the String file name: the current time, "#" and the page index
	 */
	public static String getOutputFile(int pageIndex) {
		return currentTimeMillis().concat("#" + pageIndex);
	}

	/**
	 * Get the interger value from a string, 0 if it is empty or not a number.
	 * 
	 * @param s
	 * @return int
	 */
	public static int getInt(String s) {
		int result = 0;
		if (s == null || s.length() == 0)
			return result;
		try {
			result = Integer.parseInt(s);
		} catch (Exception exception) {
		}
		return result;
	}
	
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Get string value after trimming.
	 * 
	 * @param s
	 * @return String
	 */
	public static String trim(Object s) {
		if (s == null) {
			return "";
		} else {
			return ((String) s).trim();
		}
	}
	
	public static Object convertStringToObject(Class clazz, String s) {
		if(clazz == null || s == null) {
			return null;
		}
		Object obj = s;
		try {
			if (clazz == Boolean.class) {
				obj = new Boolean(s);
			} else if(clazz == Byte.class) {
				obj = new Byte(s);
			} else if(clazz == Date.class) {
				obj = new Date(s);
			} else if(clazz == Timestamp.class) {
				obj = Timestamp.valueOf(s);
			} else if(clazz == Time.class) {
				obj = Time.valueOf(s);
			} else if(clazz == Double.class) {
				obj = new Double(s);
			} else if(clazz == Float.class) {
				obj = new Float(s);
			} else if(clazz == Integer.class) {
				obj = new Integer(s);
			} else if(clazz == Long.class) {
				obj = new Long(s);
			} else if(clazz == Short.class) {
				obj = new Short(s);
			} else if(clazz == BigDecimal.class) {
				obj = new BigDecimal(s);
			} else if(clazz == String.class) {
				obj = s;
			} else if(clazz == Object.class) { // Object is String;
				obj = s;
			}
		} catch(Exception e) {
			throw new IllegalArgumentException("Can not convert " + s + " to " + clazz.getName(), e);
		}
		return obj;
		
	}
}
