// Stand-in for the travel portal's servers (its pages, its API and uploads), which can't be had.
package standin.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The portal stand-in on 127.0.0.1. Pages (a path ending in "/" or ".html") answer the portal page, whose script
 * calls the app through window.Leoma; "basicData/appVersion" answers the release last published with
 * {@link #publish}; "PlatformGathering/ICBCInfo" answers the company's remittance account kept with
 * {@link #remittanceAccount}, signed as the app checks it; an upload (a multipart body) is kept and its address answered; a GET of "/files/NAME" answers a
 * kept upload; every other API call is kept and answered with an empty envelope. Every request is kept in
 * {@link #received}. Start: main(port) or new Portal().start(port); stop(). Port: first argument, system property
 * portal.port, default 8090.
 */
public class Portal {

    /** One request as it came. */
    public static class Received {
        public final String method;
        public final String path;
        public final String contentType;
        public final byte[] body;

        Received(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile String release;
    private volatile String[] account;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", 8090);
        System.out.println("Portal stand-in on http://127.0.0.1:" + new Portal().start(port) + "/travel/");
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a release, which the app's version check then answers. */
    public void publish(String versionName, String downloadUrl, String info, boolean forceUpdate) {
        release = "{\"versionName\":\"" + versionName + "\",\"downloadUrl\":\"" + downloadUrl + "\",\"info\":\"" + info
                + "\",\"forceUpdate\":" + forceUpdate + "}";
    }

    /** Keeps the company's remittance account: bank, account number, account name, deposit bank, bank address. */
    public void remittanceAccount(String bankName, String number, String accountName, String depositBank, String address) {
        account = new String[]{bankName, number, accountName, depositBank, address};
    }

    private String remittanceInfo() throws Exception {
        if (account == null) {
            return "{\"response\":null}";
        }
        String[] a = account;
        String signed = "" + a[0] + a[1] + a[2] + a[3] + a[4] + "1";
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        return "{\"response\":{\"hasButlerCard\":false,\"defaultCardInfo\":{\"bankIconUrl\":\"\",\"bankName\":\"" + a[0]
                + "\",\"bankAccountNumber\":\"" + a[1] + "\",\"bankAccountName\":\"" + a[2] + "\",\"depositBank\":\"" + a[3]
                + "\",\"bankAddress\":\"" + a[4] + "\"},\"serverEncryptResult\":\"" + md5 + "\"}}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        received.add(new Received(method, exchange.getRequestURI().toString(), type, body));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        if ("GET".equals(method) && path.startsWith("/files/")) {
            byte[] file = files.get(path.substring("/files/".length()));
            answer(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        } else if ("GET".equals(method) && (path.endsWith("/") || path.endsWith(".html"))) {
            answer(exchange, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("basicData/appVersion")) {
            json(exchange, "{\"data\":{" + (release == null ? "" : "\"appUpdate\":" + release) + "}}");
        } else if (path.endsWith("PlatformGathering/ICBCInfo")) {
            try {
                json(exchange, remittanceInfo());
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (type != null && type.startsWith("multipart/form-data")) {
            String name = received.size() + "-" + fileName(new String(body, StandardCharsets.ISO_8859_1));
            files.put(name, body);
            String url = base + "/files/" + name;
            json(exchange, "{\"data\":\"" + url + "\",\"Url\":\"" + url + "\",\"Name\":\"" + name + "\",\"Size\":\"" + body.length + "\"}");
        } else {
            json(exchange, "{\"data\":null,\"response\":null}");
        }
    }

    private static String page(String path) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Travel portal</title></head><body>\n"
                + "<h1>Corporate travel</h1><p>Flights, hotels and trains for " + path + "</p>\n"
                + "<script>window.Leoma && window.Leoma.Invoke('DeviceApp.device_info', null);</script>\n"
                + "</body></html>\n";
    }

    private static String fileName(String multipart) {
        int at = multipart.indexOf("filename=\"");
        return at < 0 ? "upload" : multipart.substring(at + 10, multipart.indexOf('"', at + 10)).replaceAll("[^\\w.-]", "_");
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        answer(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
