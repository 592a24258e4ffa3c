/*
 * Shows the HTTP client library talking to a JDK HttpServer on loopback. hostConfig installs the
 * HttpConfig factories for headers, base URL and logging, and points every base URL at the given
 * port. The shared callback pushes each request's outcome onto a blocking queue that the test
 * polls. One test checks an echoed POST body and a 429 answer delivered as a failure; the other
 * aims a request at a port nothing listens on.
 */
package ctrip.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Example of the http library: the host sets HttpConfig, a loopback server answers, the callback prints it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpExampleTest {

    /**
     * Holds at most 4 outcomes, and add throws IllegalStateException when full. Each test polls
     * every outcome before making its next request.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    private final CtripHTTPCallbackV2 callback = new CtripHTTPCallbackV2() {
        @Override
        public void onFailure(CtripHttpFailure failure) {
            results.add(failure);
        }

        @Override
        public void onResponse(CtripHttpResponse response) {
            try {
                results.add(response.getResponse().body().string());
            } catch (Exception e) {
                results.add(e);
            }
        }
    };

    private static void hostConfig(final int port) {
        HttpConfig config = HttpConfig.getHttpConfig();
        config.httpHeaderFactory = new HttpConfig.HttpHeaderFactory() {
            public com.alibaba.fastjson.JSONObject getFastJsonHead(Map<String, Object> userData) {
                return new com.alibaba.fastjson.JSONObject();
            }

            public Map<String, String> getHttpHeaders() {
                return Collections.emptyMap();
            }

            public String getUserAgent() {
                return "example";
            }
        };
        // The path and https flag are ignored, so every request resolves to the loopback server on
        // this port.
        config.baseUrlFactory = (path, isHttps) -> "http://127.0.0.1:" + port;
        config.iLoggerFactory = () -> true;
    }

    @Test
    public void requestAndItsAnswer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress once
        // the server exists.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            // The reply wraps the raw request body, so the POSTed {"a":1} comes back as
            // {"got":{"a":1}}.
            byte[] body = ("{\"got\":" + okio.Okio.buffer(okio.Okio.source(in)).readUtf8() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/busy", exchange -> {
            // A length of -1 tells HttpServer the 429 has no body.
            exchange.sendResponseHeaders(429, -1);
            exchange.close();
        });
        server.start();
        try {
            hostConfig(server.getAddress().getPort());
            CtripHTTPClientV2.getInstance().asyncPost(SOAHTTPUtil.generateUrl("/echo", false), "{\"a\":1}", callback);
            // poll returns null if nothing arrives within 20 seconds, and the assertion then fails
            // on that null.
            Object answer = results.poll(20, TimeUnit.SECONDS);
            System.out.println("answer: " + answer);
            assertEquals("{\"got\":{\"a\":1}}", answer);

            // a server too busy to answer (429) is a failure that the caller hears of
            CtripHTTPClientV2.getInstance().asyncGet(SOAHTTPUtil.generateUrl("/busy", false), null, callback);
            Object busy = results.poll(20, TimeUnit.SECONDS);
            assertTrue(String.valueOf(busy), busy instanceof CtripHttpFailure);
            // The failure's exception is an SOAIOExceptionV2 whose response still carries the
            // server's 429 code.
            assertEquals(429, ((SOAIOExceptionV2) ((CtripHttpFailure) busy).getException()).response.code());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closedPortReportsTheLibrarysFailure() throws Exception {
        int port;
        // The socket binds a free port and closes at once, leaving a port nothing listens on when
        // the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        hostConfig(port);
        CtripHTTPClientV2.getInstance().asyncGet(SOAHTTPUtil.generateUrl("/echo", false), null, callback);
        Object failure = results.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(failure), failure instanceof CtripHttpFailure);
        System.out.println("failure: " + ((CtripHttpFailure) failure).getException());
    }
}
