// Stand-in for OkGo's StringConvert (OkGo is not served): reads the okhttp3 body as text.
package com.lzy.okgo.convert;

public class StringConvert implements Converter<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body().string();
    }
}
