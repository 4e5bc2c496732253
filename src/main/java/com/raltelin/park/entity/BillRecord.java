/*
 * Holds one transaction record: bill codes, name, amount paid, pay type, times, balance, discount
 * amounts and car number. It is a plain Serializable bean with one getter and setter per field and
 * no logic, so values come back exactly as they were set. Numeric fields left unset read as 0 and
 * String fields as null.
 */
package com.raltelin.park.entity;

import java.io.Serializable;

/**
 * 交易记录
 */
public class BillRecord implements Serializable {

	/**
	 * Fixed serialization id; changing it makes data written by Java serialization under the old
	 * id fail to read back.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * userBillId is a primitive long, so an unset record reads as 0 rather than null.
	 */
	private long userBillId;
	/**
	 * 该记录对应订单
	 */
	private String billCode;
	/**
	 * 关联订单id
	 */
	private String topBillCode;
	/**
	 * 该记录对应名称
	 */
	private String billName;
	/**
	 * 支付金额
	 */
	private double billValue;
	/**
	 * 支付类型
	 */
	private String payType;
	/**
	 * 支付日期
	 */
	private long billDate;

	/**
	 * 余额
	 */
	private double balance;

	/**
	 * 订单类型
	 */
	private String billType;
	/**
	 * 优惠金额
	 */
	private double relifeValue;
	/**
	 * 车牌号
	 */
	private String carNo;

	/**
	 * 详情标题
	 */
	private String detailTitle;

	/**
	 * 支付成功时间
	 */
	private long billSuccessDate;

	/**
	 * billSuccessDate and billDate are separate long fields; neither setter derives one from the
	 * other.
	 */
	public long getBillSuccessDate() {
		return billSuccessDate;
	}

	/**
	 * 支付成功时间
	 */
	public void setBillSuccessDate(long billSuccessDate) {
		this.billSuccessDate = billSuccessDate;
	}

	/**
	 * traderRelifeValue is kept apart from relifeValue; neither accessor combines or checks the
	 * two.
	 */
	public double getTraderRelifeValue() {
		return traderRelifeValue;
	}

	public void setTraderRelifeValue(double traderRelifeValue) {
		this.traderRelifeValue = traderRelifeValue;
	}

	private double traderRelifeValue;

	public long getUserBillId() {
		return userBillId;
	}

	public void setUserBillId(long userBillId) {
		this.userBillId = userBillId;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getTopBillCode() {
		return topBillCode;
	}

	public void setTopBillCode(String topBillCode) {
		this.topBillCode = topBillCode;
	}

	public String getBillName() {
		return billName;
	}

	public void setBillName(String billName) {
		this.billName = billName;
	}

	public double getBillValue() {
		return billValue;
	}

	public void setBillValue(double billValue) {
		this.billValue = billValue;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public long getBillDate() {
		return billDate;
	}

	public void setBillDate(long billDate) {
		this.billDate = billDate;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public double getRelifeValue() {
		return relifeValue;
	}

	public void setRelifeValue(double relifeValue) {
		this.relifeValue = relifeValue;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}
}
