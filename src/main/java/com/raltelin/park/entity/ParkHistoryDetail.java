/*
 * Holds the detail of one finished parking session: times, park and car, charge rule text and
 * link, amounts due, paid and relieved, and the paid amount split by channel. The coupon is kept
 * as a raw fastjson JSONObject rather than a typed object, so its keys are whatever the source
 * data carried. There is no logic: nothing here checks that the per-channel amounts add up to
 * paidValue.
 */
package com.raltelin.park.entity;

import com.alibaba.fastjson.JSONObject;

public class ParkHistoryDetail {

	/**
	 * actValue, actReliefValue and shouldChargeValue are independent fields; none is computed from
	 * the others.
	 */
	private double actValue;


	//优惠券
	private JSONObject Coupon;

	private String carNo;
	private String chargeRule;
	private String parkName;
	/**
	 * inTime, parkTime and outTime are kept as Strings, so no parsing or formatting happens in
	 * this class.
	 */
	private String inTime;
	private String parkTime;
	private double actReliefValue;
	private String outTime;
	private double shouldChargeValue;
	private double paidValue;
	private String chargeRuleUrl;
	/**
	 * One field per payment channel, balancePayValue through offlinePayValue; each is stored as
	 * given and defaults to 0.
	 */
	private double balancePayValue;
	private double alipayPayValue;
	private double weixinPayValue;
	private double unionPayValue;
	private double offlinePayValue;
	private double acttarderReliefValue; //营销优惠

	public double getBalancePayValue() {
		return balancePayValue;
	}

	public void setBalancePayValue(double balancePayValue) {
		this.balancePayValue = balancePayValue;
	}

	public double getAlipayPayValue() {
		return alipayPayValue;
	}

	public void setAlipayPayValue(double alipayPayValue) {
		this.alipayPayValue = alipayPayValue;
	}

	public double getWeixinPayValue() {
		return weixinPayValue;
	}

	public void setWeixinPayValue(double weixinPayValue) {
		this.weixinPayValue = weixinPayValue;
	}

	public double getUnionPayValue() {
		return unionPayValue;
	}

	public void setUnionPayValue(double unionPayValue) {
		this.unionPayValue = unionPayValue;
	}

	public double getActtarderReliefValue() {
		return acttarderReliefValue;
	}

	public void setActtarderReliefValue(double acttarderReliefValue) {
		this.acttarderReliefValue = acttarderReliefValue;
	}



	public double getOfflinePayValue() {
		return offlinePayValue;
	}

	public void setOfflinePayValue(double offlinePayValue) {
		this.offlinePayValue = offlinePayValue;
	}

	public double getActValue() {
		return actValue;
	}

	public void setActValue(double actValue) {
		this.actValue = actValue;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getChargeRule() {
		return chargeRule;
	}

	public void setChargeRule(String chargeRule) {
		this.chargeRule = chargeRule;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getParkTime() {
		return parkTime;
	}

	public void setParkTime(String parkTime) {
		this.parkTime = parkTime;
	}

	public double getActReliefValue() {
		return actReliefValue;
	}

	public void setActReliefValue(double actReliefValue) {
		this.actReliefValue = actReliefValue;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public double getShouldChargeValue() {
		return shouldChargeValue;
	}

	public void setShouldChargeValue(double shouldChargeValue) {
		this.shouldChargeValue = shouldChargeValue;
	}

	public double getPaidValue() {
		return paidValue;
	}

	public void setPaidValue(double paidValue) {
		this.paidValue = paidValue;
	}

	/**
	 * Returns the held JSONObject itself, so edits made through it change this object's coupon
	 * data.
	 */
	public JSONObject getCoupon() {
		return Coupon;
	}

	/**
	 * The field is named Coupon with a capital C, so the parameter does not shadow it and no this.
	 * is needed.
	 */
	public void setCoupon(JSONObject coupon) {
		Coupon = coupon;
	}

	public String getChargeRuleUrl() {
		return chargeRuleUrl;
	}

	public void setChargeRuleUrl(String chargeRuleUrl) {
		this.chargeRuleUrl = chargeRuleUrl;
	}
}
