/*
 * A single-method callback for clicks that may carry an optional string.
 */
package com.raltelin.park.utils;

public interface EventClick {
	    /**
	     * 点击事件（如果需要用到其它数据就传一个String类型,为空时调用eventClick（null））
	     */
	    void eventClick(String msg);
}
