package com.newland.pos.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

	/** 按format格式返回当前时间 */
	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}
}
