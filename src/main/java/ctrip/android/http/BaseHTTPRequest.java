/*
 * A mutable description of one request, read through getters by whatever sends it; subclasses set
 * the protected fields, and the defaults below apply to anything left unset.
 */
package ctrip.android.http;

import java.util.HashMap;
import java.util.Map;

/** A SOA request sent by SOAHTTPHelperV2: the address (full URL, URL or path), method, params and timeout. */
public class BaseHTTPRequest {

    public enum HttpMethod {
        GET, POST, MULTIPART_POST
    }

    /**
     * Public, so it can be set directly, unlike the other address fields, which only subclasses or
     * classes in this package can set.
     */
    public String fullUrl;
    protected String url;
    protected String path;
    /**
     * Defaults are HTTPS on, POST, UTF-8 encoding, encryption off and retry off.
     */
    protected boolean https = true;
    protected HttpMethod method = HttpMethod.POST;
    /**
     * getParams returns this map itself, so callers that add entries to it change this request.
     */
    protected Map<String, Object> params = new HashMap<>();
    protected String encoding = "UTF-8";
    protected boolean enableEncrypt;
    /**
     * The default timeout is 15000; setTimeout changes it per request.
     */
    protected int timeout = 15000;
    private boolean retry;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public boolean isHttps() {
        return https;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getEncoding() {
        return encoding;
    }

    public boolean isEnableEncrypt() {
        return enableEncrypt;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
