/*
 * Holds the charge data for one parking session and turns it into a UI state code. The no-argument
 * constructor starts a background thread that counts the volatile nextPayTime down once a second;
 * the field-based constructor does not. stateHandle reads success, existValue, charge and
 * paidValue in that order and maps them onto OpParkPayRule codes; charge and paidValue start at
 * -1, so with existValue true and either still unset the result is 0. unitFormat pads single
 * digits to two characters.
 */
package com.raltelin.park.entity;

import com.raltelin.park.utils.LogUtils;

public class ParkCharge {

	private String parkAddress;
	private String parkName;
	//优惠金额
	private double reliefValue = 0;
	/**是否存在价格*/
	private boolean existValue = false;
	/**
	 * 应收费用
	 */
	private double charge = -1;
	/**
	 * 当前已支付
	 */
	private double paidValue = -1;
	private int duration;
	private double couponValue;
	private String checkInTime;
	private double needPay;
	private String payWay;
	private int pullOut;
	private String parkId;
	private String parkTel;
	private String userParkBillId;
	private String topBillCode;
	//入场图片
	private String checkInImageUrl;
	private String carCode;
	private String ruleDesc;
	private String billToken;
	//查询是否成功
	private boolean success = true;
	private int timeoutLength;

	private int freeTime;
	public int getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(int freeTime) {
		this.freeTime = freeTime;
	}



	public int getTimeoutLength() {
		return timeoutLength;
	}

	public void setTimeoutLength(int timeoutLength) {
		this.timeoutLength = timeoutLength;
	}
	/**
	 * Starts a thread that counts nextPayTime down by one each second while it is above zero.
	 * nextPayTime starts at 0, so unless it is set before the first check, the thread ends at once.
	 */
	public ParkCharge(){
		// 每秒轮询一次，直到 nextPayTime 为 0
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The count is tested before the first sleep, so a value set after the thread has
				// already read 0 or less does not start it again.
				while(nextPayTime>0){

					try {
						Thread.sleep(1000);

					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the loop goes on and still
						// decrements for that pass.
						e.printStackTrace();
					}
					// Each decrement follows a one-second sleep, so a value of 3 seen at the first
					// test reaches 0 after about three seconds and the thread ends.
					nextPayTime--;
				}

			}
		}).start();
	}
	/**
	 * Starts no countdown thread; fields not passed keep their initial values, such as existValue
	 * false, success true and paidValue -1, so stateHandle gives OP_GETTING_CHARGE until
	 * existValue is set.
	 */
	public ParkCharge(String parkAddress, String parkName, int duration, double charge, double couponValue, double needPay, String payWay, int pullOut, String checkInTime, String parkId, String parkTel) {
		super();
		this.parkAddress = parkAddress;
		this.parkName = parkName;
		this.duration = duration;
		this.charge = charge;
		this.couponValue = couponValue;
		this.needPay = needPay;
		this.payWay = payWay;
		this.pullOut = pullOut;
		this.checkInTime = checkInTime;
		this.parkId = parkId;
		this.parkTel = parkTel;
	}

	public String getParkAddress() {
		return parkAddress;
	}

	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	public double getNeedPay() {
		return needPay;
	}

	public void setNeedPay(double needPay) {
		this.needPay = needPay;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public double getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(double couponValue) {
		this.couponValue = couponValue;
	}

	public int getPullOut() {
		return pullOut;
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	//优惠券id
	private int couponId;
	public void setPullOut(int pullOut) {
		this.pullOut = pullOut;
	}




	public String getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getParkTel() {
		return parkTel;
	}

	public void setParkTel(String parkTel) {
		this.parkTel = parkTel;
	}

	public String getUserParkBillId() {
		return userParkBillId;
	}

	public void setUserParkBillId(String userParkBillId) {
		this.userParkBillId = userParkBillId;
	}

	public String getTopBillCode() {
		return topBillCode;
	}

	public void setTopBillCode(String topBillCode) {
		this.topBillCode = topBillCode;
	}

	public String getCarCode() {
		return carCode;
	}

	public void setCarCode(String carCode) {
		this.carCode = carCode;
	}

	public boolean isExistValue() {
		return existValue;
	}

	public void setExistValue(boolean existValue) {
		this.existValue = existValue;
	}

	public String getBillToken() {
		return billToken;
	}

	public void setBillToken(String billToken) {
		this.billToken = billToken;
	}

	public double getPaidValue() {
		return paidValue;
	}

	public void setPaidValue(double paidValue) {
		this.paidValue = paidValue;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}

	public double getReliefValue() {
		return reliefValue;
	}

	public void setReliefValue(double reliefValue) {

		this.reliefValue = reliefValue;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCheckInImageUrl() {
		return checkInImageUrl;
	}

	public void setCheckInImageUrl(String checkInImageUrl) {
		this.checkInImageUrl = checkInImageUrl;
	}

	public int getNextPayTime() {
		// Every read is logged, so polling this getter writes one log line per call.
		LogUtils.i("getentercarmodel",""+nextPayTime);
		return nextPayTime;
	}

	public void setNextPayTime(int nextPayTime) {
		// Writes the volatile field the countdown thread reads; the thread only counts it down if
		// it sees a positive value at its loop test.
		this.nextPayTime = nextPayTime;
	}

	/**
	 * 下次支付时间
	 */
	private volatile int nextPayTime;


	public String getChargeRuleUrl() {
		return chargeRuleUrl;
	}

	public void setChargeRuleUrl(String chargeRuleUrl) {
		this.chargeRuleUrl = chargeRuleUrl;
	}
	private String chargeRuleUrl;

	public static String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 get a leading zero: 5 gives "05", 12 gives "12", and -3 gives "-3".
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	/**
	 * UI 状态处理
	 * @return {@link OpParkPayRule} 中的状态值，无匹配时为 0
	 */
	public int stateHandle() {
		// A failed query wins over every other field, so existValue and the amounts are not looked
		// at.
		if (!success)
			return OpParkPayRule.OP_GETTING_FAILURE; // failure
		//正常获取
		if (existValue) {
			// Exact comparison with 0, so these branches need charge and paidValue to hold exactly
			// 0; existValue true, charge 0 and paidValue 2.5 give OP_PAID_CHARGE (27).
			if(charge==0){
				if(paidValue==0)
					return OpParkPayRule.OP_INPUTING_CAR; //input car
				else if (paidValue > 0)
					return OpParkPayRule.OP_PAID_CHARGE; //paid
			}
			else if(charge >0){
				// With charge 5.0, paidValue 0 gives OP_BILLING (28) and paidValue 3.0 gives
				// OP_PAY_TIMEOUT (29).
				if(paidValue==0)
					return OpParkPayRule.OP_BILLING; //billing
				else if (paidValue > 0)
					return OpParkPayRule.OP_PAY_TIMEOUT; //pay timeout
			}
			// Reached when charge or the matching paidValue is negative, as with the initial -1
			// values; 0 matches no OpParkPayRule code.
			return 0;
		}
		else//正在获取收费数据
			return OpParkPayRule.OP_GETTING_CHARGE; //getting charge-rule
	}

}
