// Stand-in for the Baidu navigation SDK's outside speech player hook
// (com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback): what the engine asks of an app-supplied
// text-to-speech player. The stand-in engine speaks nothing, so it never calls these.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
    int getTTSState();

    void initTTSPlayer();

    void pauseTTS();

    void phoneCalling();

    void phoneHangUp();

    int playTTSText(String speech, int preempt);

    void releaseTTSPlayer();

    void resumeTTS();

    void stopTTS();
}
