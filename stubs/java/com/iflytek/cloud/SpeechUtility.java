// Stand-in for the iFlytek speech SDK (the speech cloud can't be had): the SDK's sign-in.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /**
     * The params are ignored, unlike the iFlytek SDK, which signs in with the app id they carry.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
