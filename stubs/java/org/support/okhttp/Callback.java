// Stand-in for the help-center SDK's repackaged OkHttp (not served): hears how a Call ended, on OkHttp's thread.
package org.support.okhttp;

import java.io.IOException;

public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
