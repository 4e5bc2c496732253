/*
 * Pay-way code strings and the ANDROID app-source tag, kept as constants.
 */
package com.raltelin.park.entity;

/**
 * 支付内容
 */
public class PayContent {

	public static final String[] PAY_WAY = {"CHARGE_PAY", "ALIPAY", "WEIXIN", "UNION_PAY"};
	public static final String APP_SOURCE = "ANDROID";

}
