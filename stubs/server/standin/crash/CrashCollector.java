// Stand-in for the crash collector (ctrip.android.crash CrashSender / HeartBeatSender): keeps what is posted.
package standin.crash;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import ctrip.foundation.util.EncodeUtil;

/**
 * HTTP on 127.0.0.1: POST .../collectCrash.json keeps the crash report (its "key" read back the way
 * CrashCache wrote it: Base64, gzip, the library's EncodeUtil), POST .../heartBeat.json keeps the beat.
 * Answers {"ResponseStatus":{"Ack":"Success"}}. Point CtripCrashConfig.collectorUrl at url().
 */
public class CrashCollector {

    public final List<String> crashes = new CopyOnWriteArrayList<>();
    public final List<String> heartBeats = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public CrashCollector start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.endsWith("/collectCrash.json")) {
                crashes.add(report(body));
            } else if (path.endsWith("/heartBeat.json")) {
                heartBeats.add(body);
            }
            byte[] answer = "{\"ResponseStatus\":{\"Ack\":\"Success\"}}".getBytes(StandardCharsets.UTF_8);
            int code = path.endsWith(".json") ? 200 : 404;
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/crash/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String report(String body) throws IOException {
        String key = JSON.parseObject(body).getString("key");
        byte[] gz = Base64.getDecoder().decode(key);
        return new String(EncodeUtil.Encode(read(new GZIPInputStream(new ByteArrayInputStream(gz)))), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new CrashCollector().start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }
}
