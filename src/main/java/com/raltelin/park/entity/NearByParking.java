/*
 * Holds one parking lot from the nearby-lots list. It extends LitePal's DataSupport, so each
 * instance maps to a row of a local table that DataSupport.findAll reads back. It is also
 * Serializable, so a whole lot can travel in a Bundle between screens. Coordinates are kept as
 * gpsx for longitude and gpsy for latitude, so code building a latitude-first point must pass gpsy
 * first.
 */
package com.raltelin.park.entity;

import org.litepal.crud.DataSupport;
import java.io.Serializable;

/**
 * 附近停车场 (user/park/listParks.do 的 data 项), 也存在本地表里并通过 Bundle 传递
 */
public class NearByParking extends DataSupport implements Serializable {

	/**
	 * Fixed, so a serialized instance can still be read after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * LitePal maps each of these private fields to a table column, so renaming a field renames its
	 * column.
	 */
	private String name;
	private String address;
	/** 电话 */
	private String conTel;
	/** 收费规则图片 */
	private String chargeRuleUrl;
	/** 停车场图片 */
	private String picpath;
	/** 收费简述 */
	private String chargeRuleSimple;
	/** 经度 */
	private double gpsx;
	/** 纬度 */
	private double gpsy;
	/** 距离, 米 */
	private double distance;
	/** 首小时收费 */
	private double firstHourCharge;
	/** 1 为合作停车场 */
	private int partWay;
	/** 1 为有优惠 */
	private int hasRelief;
	/** 剩余车位 */
	private int remainPostionNum;
	/** 免费停车场 */
	private boolean free;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConTel() {
		return conTel;
	}

	public void setConTel(String conTel) {
		this.conTel = conTel;
	}

	public String getChargeRuleUrl() {
		return chargeRuleUrl;
	}

	public void setChargeRuleUrl(String chargeRuleUrl) {
		this.chargeRuleUrl = chargeRuleUrl;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getChargeRuleSimple() {
		return chargeRuleSimple;
	}

	public void setChargeRuleSimple(String chargeRuleSimple) {
		this.chargeRuleSimple = chargeRuleSimple;
	}

	public double getGpsx() {
		return gpsx;
	}

	public void setGpsx(double gpsx) {
		this.gpsx = gpsx;
	}

	public double getGpsy() {
		return gpsy;
	}

	public void setGpsy(double gpsy) {
		this.gpsy = gpsy;
	}

	/**
	 * Distance in metres as received, for example 1500.0 for one and a half kilometres. Nothing
	 * here computes it.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getFirstHourCharge() {
		return firstHourCharge;
	}

	public void setFirstHourCharge(double firstHourCharge) {
		this.firstHourCharge = firstHourCharge;
	}

	public int getPartWay() {
		return partWay;
	}

	public void setPartWay(int partWay) {
		this.partWay = partWay;
	}

	public int getHasRelief() {
		return hasRelief;
	}

	public void setHasRelief(int hasRelief) {
		this.hasRelief = hasRelief;
	}

	public int getRemainPostionNum() {
		return remainPostionNum;
	}

	public void setRemainPostionNum(int remainPostionNum) {
		this.remainPostionNum = remainPostionNum;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}
}
