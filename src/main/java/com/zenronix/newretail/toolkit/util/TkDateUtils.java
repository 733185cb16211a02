/*
 * Formats a date with a new SimpleDateFormat on each call, so no formatter instance is shared
 * between threads.
 */
package com.zenronix.newretail.toolkit.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：日期工具类
 */
public class TkDateUtils {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
