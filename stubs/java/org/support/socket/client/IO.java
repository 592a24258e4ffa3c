// Stand-in for the help-center SDK's repackaged socket.io client (not served): opens sockets through io.socket.client.IO.
package org.support.socket.client;

import java.net.URISyntaxException;

public class IO {

    public static Socket socket(String uri, Options options) throws URISyntaxException {
        return new Socket(io.socket.client.IO.socket(uri, options));
    }

    public static class Options extends io.socket.client.IO.Options {
    }
}
