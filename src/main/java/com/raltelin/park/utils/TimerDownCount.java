/*
 * Forwards Android CountDownTimer events to a CountDownTimerCallBack: each tick passes on the
 * remaining milliseconds, and the end of the countdown calls the callback's onFinish. Counting
 * begins only when start() is called.
 */
package com.raltelin.park.utils;

import android.os.CountDownTimer;

import com.raltelin.park.network.callback.CountDownTimerCallBack;

/**
 * 倒计时类
 */
public class TimerDownCount extends CountDownTimer {

    /**
     * Read on every event, so replacing it redirects later ticks.
     */
    public CountDownTimerCallBack call_back;

    /**
     * @param millisInFuture    表示以毫秒为单位,从调用start()方法开始到计时结束的时间长度
     * @param countDownInterval 表示间隔时间,每次计时的间隔时长,单位毫秒
     */
    public TimerDownCount(long millisInFuture, long countDownInterval, CountDownTimerCallBack callBack) {
        super(millisInFuture, countDownInterval);
        this.call_back = callBack;
    }

    @Override
    public void onFinish() {

        call_back.onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {

        call_back.onTick(millisUntilFinished);
    }
}
