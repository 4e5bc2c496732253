/*
 * Collects the server paths used by the app's requests and web pages. Most paths are relative with
 * no leading slash while HOST ends with a slash, so HOST + path yields a single separator;
 * share_url and UNIPAYSN are absolute. HOST is a mutable static and wsUri reads it at call time,
 * so changing HOST also moves the WebSocket address. Several web page paths already carry a query
 * string, so any further parameters on them need & rather than ?.
 */
package com.raltelin.park.utils;

public class ConstantUrls {

	// 连接服务器的地址
	 public static String HOST = "http://wx.parking.example/";//online
	
	/**
	 * Absolute, so it does not follow HOST.
	 */
	public static final String UNIPAYSN = "http://202.101.25.178:8080/sim/gettn";
	
	/**
	 * Relative; wsUri puts the scheme and host in front of it.
	 */
	public final static String WSURI = "user/websocket";

	/** WebSocket 地址, 跟随当前 HOST */
	public static String wsUri() {
		return HOST.replaceFirst("^http", "ws") + WSURI;
	}

	public final static String payOrder = "user/pay/prePayOrder.do";
	// GG
	public final static String PICURL = "user/active/latestActives.do";
	public final static String UPDATE = "user/app/checkVersion.do";
	// 城市映射
	public final static String provinceShortName = "user/map/provinceShortName.do";

	// 获取城市车位列表
	public final static String getNearParks = "user/park/listParks.do";
	// 微停车包月
	public final static String listCouponToUse = "user/bill/listCouponToUse.do";
	//购买或续费微停车 
	public final static String payParkingCharge="user/pay/payParkingCharge.do"; 
	// 获取城市车位停车场数量
	public final static String listParkCount = "user/park/listParkCount.do";
	//获取账单列表
	public final static String BILLRECORD="user/bill/listUserBillRecord.do";
	//获取停车记录列表
	public final static String PARKRECORD="user/bill/listParkRecord.do";
	//获取账单详情
	public final static String billDetail="user/bill/userBillDetail.do";
	//获取停车记录详情
	public final static String recordDetail="user/bill/recordDetail.do";
	//判断是否自动支付
	public static final String AUTOPAY="user/user/isAutoPay.do";
	//判断是否自动推送消息
	public static final String AUTOPUSHMSG="user/user/isAutoPushMessage.do";
	/** -----------------------消息---------------------------- */
	public final static String listUserMessages = "user/message/listUserMessages.do";
	//获取消息列表
	public static final String listMsg="user/message/listMsg.do";
	//将消息设为已读
	public static final String readMsg="user/message/readMsg.do";
	//删除消息
	public static final String deleteMsg="user/message/deteleMsg.do";
	//清空消息
	public static final String emptyMsg="user/message/emptyMsg.do";
	
	/** -----------------------个人中心---------------------------- */
	public final static String listUserCoupon = "user/bill/listUserCoupon.do";
	public final static String listUserTraderCoupon = "user/traderCoupon/userTraderCouponList.do";
	public final static String USERINFO = "user/user/getUserInfo.do";
	/**
	 * Password login and SMS-code login use separate endpoints.
	 */
	public static final String login = "user/user/login.do";
	public static final String verificationLogin = "user/user/loginOfsms.do";
	public final static String register = "user/user/register.do";
	/**
	 * Registration with a verification code uses its own endpoint, separate from register.
	 */
	public final static String verificationRegister = "user/user/registerOfVerifyCode.do";
	public final static String getPicture = "user/getPicture.do";
	public final static String DELETECARLICENSE = "user/car/delete.do";
	public final static String DEFAULTCARLICENSE = "user/car/defaultCar.do";
	public final static String getCarList = "user/car/getCarList.do";
	public final static String getVerificationCode = "user/sms/sendCode.do";
	public final static String getToken = "user/getToken.do";
	public final static String logout = "user/user/logout.do";
	public final static String bindCar = "user/car/bind.do";
	//发送登录短信验证码
	public final static String sendRegisterVerifyCode = "user/user/sendRegisterVerifyCode.do";
	/**
	 * Same path as checkVerificationCode below, so both names reach one endpoint.
	 */
	public final static String verifyCode = "user/sms/verifyCode.do";
	//注册充值
	public final static String RECHARGE = "user/pay/userChargeBalance.do";
	//重置密码发送短信验证码
	public final static String sendResetPwdVerifyCode = "user/user/sendResetPwdVerifyCode.do";
	//重置密码
	public final static String resetPwd = "user/user/resetPwd.do";
	//发送登录语音验证码
	public static final String sendRegisterVoiceCode = "user/user/sendRegisterVoiceCode.do";
	//重置密码发送语音验证码
	public final static String sendResetPwdVoiceCode = "user/user/sendResetPwdVoiceCode.do";
	
	/** -----------------------个人中心的远程页面---------------------------- */
	// 分享地址
	public static final String share_url = "http://wx.parking.example/weixin/share/share-login.html";
	// 关于我们
	public static final String ABOUTUS = "weixin/html/company.html";
	// 帮助
	public static final String help = "weixin/html/help.html";
	// 为何投诉
	public final static String complaint = "weixin/html/feedback.do?oauth=NOT_OAUTH&from=ANDROID";
	// 电子发票抬头信息 
	public static final String surepay = "weixin/html/searchCar.do?oauth=NOT_OAUTH&appSource=ANDROID";
	// 马上缴费
	public static final String rightnowpay = "weixin/html/surePayView.do?oauth=NOT_OAUTH&appSource=ANDROID";
	//运营活动
	public static final String active="weixin/active/20150922/active.html";
	//商务合作
	public static final String coworkparking="weixin/html/businessPark.html";
	//停车费用说明
	public static final String parkingCharge="weixin/charge/parkingCharge.do";
	
	/** -----------------------停车缴费---------------------------- */
	// 打开APP后获取未支付停车信息列表
	public static final String waitParkingChargeList = "user/charge/coupon/waitParkingChargeList.do";
	//获取语音验证码
	public static final String getVoiceCode = "user/sms/sendVoiceCode.do";
	//校验短信验证码是否正确
	public static final String checkVerificationCode = "user/sms/verifyCode.do";
}
