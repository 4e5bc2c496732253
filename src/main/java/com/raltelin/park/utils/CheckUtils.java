/*
 * Holds static checks for phone numbers, plates and tel: links, plus money helpers. The helpers
 * build BigDecimal from the decimal text of each value, so binary float noise does not reach the
 * result.
 */
package com.raltelin.park.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 输入校验与金额计算
 */
public class CheckUtils {

	/** 手机号: 1 开头、第二位 3-9 的 11 位数字 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 车牌号: 省份简称 + 字母 + 4 位字母或数字 + 最后一位字母、数字或 港/澳, 共 7 个字, 例如 "粤A12345"
	 */
	private static final Pattern CAR_NUMBER = Pattern.compile(
			"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼台][A-Z][A-Z0-9]{4}[A-Z0-9港澳]$");

	/**
	 * 是否手机号
	 */
	public static boolean isCellphone(String phone) {
		// Null returns false instead of throwing. "13000000000" passes, and "12000000000" fails on
		// its second digit.
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	/**
	 * 是否车牌号
	 */
	public static boolean isCarNumber(String carNo) {
		return carNo != null && CAR_NUMBER.matcher(carNo).matches();
	}

	/**
	 * 是否拨打电话的链接 (tel:)
	 */
	public static boolean isCallBackphone(String url) {
		return url != null && url.startsWith("tel:");
	}

	/**
	 * 保留两位小数的金额文字, 例如 5f 得 "5.00"
	 */
	public static String twoToFloat(float value) {
		// Float.toString gives the shortest decimal text, so 2.675f becomes "2.675" and rounds up
		// to "2.68" instead of following its binary value down.
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 保留两位小数的金额文字, 例如 -10.5 得 "-10.50"
	 */
	public static String twoToDouble(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 文字转金额, 四舍五入到两位小数; null 或空文字为 0
	 */
	public static double strToDouble(String value) {
		if (value == null || value.trim().equals("")) {
			return 0.0;
		}
		// Non-numeric text makes BigDecimal throw NumberFormatException. "3.456" gives 3.46 and
		// "3.455" gives 3.46.
		return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 精确加法, 例如 0.1 + 0.2 得 0.3
	 */
	public static double addToDouble(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 精确减法, 例如 10.0 - 2.0 得 8.0
	 */
	public static double subToDouble(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
