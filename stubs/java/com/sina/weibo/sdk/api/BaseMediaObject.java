// Stand-in for Weibo's old share API (the Weibo app is not on this device): shared content.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
