package com.cyvelix.internet.subscriber;

import com.cyvelix.internet.HttpRequestCallBack;

/** A request callback that HttpRequestManager can run; subclasses handle start, success and failure. */
public abstract class Subscriber implements HttpRequestCallBack {
}
