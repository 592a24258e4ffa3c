// Stand-in for the iFlytek speech SDK (the speech cloud can't be had): a failed recognition.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
