// Stand-in for the iFlytek speech SDK (the speech cloud can't be had): result codes.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
}
