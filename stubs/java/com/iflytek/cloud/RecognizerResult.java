// Stand-in for the iFlytek speech SDK (the speech cloud can't be had): one piece of recognized text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
