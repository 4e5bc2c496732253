/*
 * Holds one coupon's fields as a plain bean and adds three helpers over them. getValidity turns
 * the validFromStr and validToStr texts into a single dotted range. The two static helpers walk a
 * coupon list, keep only entries whose couponCategory is RELIEF_VALUE, and collect either their
 * face values or their day counts. The value list always gets an extra 0.0 at the end while the
 * day list does not, so for the same input the two lists differ in length by one.
 */
package com.raltelin.park.entity;

import java.util.ArrayList;
import java.util.List;

public class CouponItem {

	/**
	 * The getter hands back this same array and the setter stores the caller's array, so changes
	 * to it on either side show up in both.
	 */
	private String[] parkNameList;
	/**
	 * 优惠券名称
	 */
	private String couponName;
	/**
	 * 优惠券有效期起始
	 */
	private String validFrom;
	/**
	 * 优惠券有效期结束
	 */
	private String validTo;
	/**
	 * 优惠券id
	 */
	private long id;
	/**
	 * 优惠券名称
	 */
	private String name;
	/**
	 * 优惠券状态
	 */
	private int ststus;
	/**
	 * 使用规则
	 */
	private String userule;
	/**
	 * 优惠券状态
	 */
	private String status;
	/**
	 * 优惠券类型
	 */
	private String couponType;
	/**
	 * 套餐优惠说明
	 */
	private String simpleDesc;
	/**
	 * 过期日期
	 */
	private String validToStr;

	private int reliefTime;

	private String validFromStr;

	/**
	 * code 优惠券的唯一标示
	 */
	private String code;

	/**
	 * 优惠券类别，例如 RELIEF_VALUE
	 */
	private String couponCategory;

	/**
	 * 固定金额优惠券的面额
	 */
	private double reliefValue;

	/**
	 * 固定天数优惠券的天数
	 */
	private int reliefDay;

	/**
	 * 优惠券来源标签
	 */
	private String couponSource;

	/**
	 * 固定金额优惠券时的面额提示
	 */
	private String valueShow;

	/**
	 * 使用优惠券的停车场名称列表
	 */
	public String[] getParkNameList() {
		return parkNameList;
	}

	public void setParkNameList(String[] parkNameList) {
		this.parkNameList = parkNameList;
	}

	public String getValueShow() {
		return valueShow;
	}

	public void setValueShow(String valueShow) {
		this.valueShow = valueShow;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	/**
	 * ststus is an int and status a String; they are separate fields and nothing here keeps them
	 * in step.
	 */
	public int getStstus() {
		return ststus;
	}

	public void setStstus(int ststus) {
		this.ststus = ststus;
	}

	public String getUserule() {
		return userule;
	}

	public void setUserule(String userule) {
		this.userule = userule;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getSimpleDesc() {
		return simpleDesc;
	}

	public void setSimpleDesc(String simpleDesc) {
		this.simpleDesc = simpleDesc;
	}

	public String getValidToStr() {
		return validToStr;
	}

	public void setValidToStr(String validToStr) {
		this.validToStr = validToStr;
	}

	public int getReliefTime() {
		return reliefTime;
	}

	public void setReliefTime(int reliefTime) {
		this.reliefTime = reliefTime;
	}

	public String getValidFromStr() {
		return validFromStr;
	}

	public void setValidFromStr(String validFromStr) {
		this.validFromStr = validFromStr;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCouponCategory() {
		return couponCategory;
	}

	public void setCouponCategory(String couponCategory) {
		this.couponCategory = couponCategory;
	}

	public double getReliefValue() {
		return reliefValue;
	}

	public void setReliefValue(double reliefValue) {
		this.reliefValue = reliefValue;
	}

	public int getReliefDay() {
		return reliefDay;
	}

	public void setReliefDay(int reliefDay) {
		this.reliefDay = reliefDay;
	}

	public String getCouponSource() {
		return couponSource;
	}

	public void setCouponSource(String couponSource) {
		this.couponSource = couponSource;
	}

	public String getValidity() {
		// Requires validFromStr and validToStr to be non-null; only the part before the first
		// space is kept and each '-' becomes '.', so a leading token A-B-C becomes A.B.C.
		String begin = validFromStr.split(" ")[0].replaceAll("-", ".");
		String end = validToStr.split(" ")[0].replaceAll("-", ".");
		// The two parts are joined with '-', giving A.B.C-D.E.F; because the inner dashes became
		// dots, the joining dash stays unambiguous.
		return begin + "-" + end;
	}

	/**
	 * 收集 RELIEF_VALUE 类优惠券的面额，末尾追加 0.0
	 */
	public static List<Double> getReliefValueArray(List<CouponItem> coupons) {

		// Takes a non-null list; a null element or a null couponCategory throws
		// NullPointerException at the equals call.
		List<Double> ints = new ArrayList<>();
		for (CouponItem ci : coupons) {
			if (ci.getCouponCategory().equals("RELIEF_VALUE")) {
				ints.add(ci.getReliefValue());
			}
		}
		// Added after the loop, so the result is never empty: coupons of 5.0 and 10.0 give [5.0,
		// 10.0, 0.0], and an empty list gives [0.0].
		ints.add(0.0);
		return ints;
	}

	/**
	 * 收集 RELIEF_VALUE 类优惠券的天数
	 */
	public static List<Integer> getReliefDayArray(List<CouponItem> coupons) {
		// Same filter as getReliefValueArray but with no trailing entry, so an input with no
		// RELIEF_VALUE coupon gives an empty list.
		List<Integer> ints = new ArrayList<>();
		for (CouponItem ci : coupons) {
			if (ci.getCouponCategory().equals("RELIEF_VALUE")) {
				ints.add(ci.getReliefDay());
			}
		}
		return ints;
	}


}
