/*
 * Pay-method constants, each giving a Chinese display text through EnumInterface.getDisplay and
 * its position through getValue.
 */
package com.raltelin.park.entity;

/**
 * 支付方式 枚举
 *  用于枚举转义
 */
public enum UserBillPayType implements EnumInterface {
	WEIXIN {
		@Override
		public String getDisplay() {
			return "微信支付";
		}
		public int getValue(){
			// Returns the ordinal: WEIXIN 0, ALIPAY 1, CHARGE_PAY 2, AUTO_PAY 3, UNION_PAY 4;
			// reordering the constants changes these values.
			return this.ordinal();
		}
	}, ALIPAY {
		@Override
		public String getDisplay() {
			return "支付宝";
		}
		public int getValue(){
			return this.ordinal();
		}

	}, CHARGE_PAY {
		@Override
		public String getDisplay() {
			return "余额支付";
		}
		public int getValue(){
			return this.ordinal();
		}

	},AUTO_PAY {
		@Override
		public String getDisplay() {
			return "自动扣费";
		}
		/**
		 * @return 枚举序号
		 */
		public int getValue(){
			return this.ordinal();
		}

	},UNION_PAY {
		@Override
		public String getDisplay() {
			return "银联支付";
		}
		public int getValue(){
			return this.ordinal();
		}

	}
}
