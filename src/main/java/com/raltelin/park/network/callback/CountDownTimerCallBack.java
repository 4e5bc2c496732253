/*
 * Countdown listener: remaining milliseconds on each tick, then one finish call.
 */
package com.raltelin.park.network.callback;

public interface CountDownTimerCallBack {
    void onTick(long millisUntilFinished);

    void onFinish();
}
