// Stand-in for OkGo's StringCallback (OkGo is not served): the body arrives as text.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.StringConvert;

public abstract class StringCallback extends AbsCallback<String> {

    private final StringConvert convert = new StringConvert();

    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return convert.convertResponse(response);
    }
}
