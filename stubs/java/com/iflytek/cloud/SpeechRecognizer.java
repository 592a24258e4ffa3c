// Stand-in for the iFlytek speech SDK (the speech cloud can't be had): answers as the service does
// when it heard no words, a session that begins, ends and returns an empty transcript.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return new SpeechRecognizer();
    }

    /**
     * Key and value are ignored and true is returned, unlike the iFlytek SDK, where they configure
     * later sessions.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l != null) {
            l.onEndOfSpeech();
            l.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[]}"), false);
            l.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[]}"), true);
        }
    }
}
