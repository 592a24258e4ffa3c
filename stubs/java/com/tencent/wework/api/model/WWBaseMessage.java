// Stand-in for the WeCom SDK (the WeCom app is not on this device): what every shared message carries.
package com.tencent.wework.api.model;

public abstract class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
