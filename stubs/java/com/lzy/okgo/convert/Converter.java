// Stand-in for OkGo's Converter (OkGo is not served): turns an okhttp3 response into the body type.
package com.lzy.okgo.convert;

public interface Converter<T> {

    T convertResponse(okhttp3.Response response) throws Exception;
}
