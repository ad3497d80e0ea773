package com.torritro.ishare.eip;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *                  时间工具
 */
public class DateTimeUtils {

	/**
	 * 按格式取当前时间
	 * @param pattern 如 yyyyMMddHHmmss
	 * @return
	 */
	public static String getFormatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
