// Stand-in for the analytics collector (TcpConnectorV2's TCP frames) and config service (ConfigService) of com.ctrip.ubt.
package standin.ubt;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Package;
import com.squareup.wire.Wire;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * On 127.0.0.1: a TCP collector reading the frames TcpConnectorV2 writes (int version, int length, MobData),
 * whose data is the package the library encrypted (AESCipherUtil) and gzipped; it decodes each with the
 * library's own classes, keeps its sub-packs and answers (int 1, int length, "OK"). An HTTP config service
 * answers GET /config with {"ResponseStatus":{"Ack":"Success"},"Result":"{...}"} of the values in config.
 * stopCollector()/startCollector() take the TCP side down and back up on the same port.
 */
public class UbtCollector {

    public final List<Package.SubPack> received = new CopyOnWriteArrayList<>();
    public final Map<String, String> config = new ConcurrentHashMap<>();
    private final Wire wire = new Wire();
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private volatile ServerSocket tcp;
    private int tcpPort;

    public UbtCollector start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/config", exchange -> {
            JSONObject answer = new JSONObject();
            answer.put("ResponseStatus", new JSONObject().fluentPut("Ack", "Success"));
            answer.put("Result", new JSONObject(new java.util.HashMap<String, Object>(config)).toJSONString());
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tcpPort = tcp.getLocalPort();
        config.put("IP_LIST", tcpAddress());
        accept(tcp);
        return this;
    }

    public String configUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/config?category=ubt-android";
    }

    public String tcpAddress() {
        return "127.0.0.1:" + tcpPort;
    }

    public void stopCollector() throws IOException {
        tcp.close();
        for (Socket socket : open) {
            socket.close();
        }
    }

    public void startCollector() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        tcp = socket;
        accept(socket);
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
    }

    private void accept(final ServerSocket server) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    open.add(socket);
                    new Thread(() -> serve(socket, server), "ubt-collector-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ubt-collector");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket, ServerSocket server) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            java.io.OutputStream out = s.getOutputStream();
            while (!server.isClosed()) {
                in.readInt();
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                MobData mob = wire.parseFrom(frame, MobData.class);
                byte[] pack = gunzip(AESCipherUtil.decrypt(mob.data.toByteArray()));
                received.addAll(wire.parseFrom(pack, Package.class).part);
                // one write: the library reads the 8-byte head with a single read()
                out.write(new byte[] {0, 0, 0, 1, 0, 0, 0, 2, 'O', 'K'});
                out.flush();
            }
        } catch (Exception e) {
            // connection closed
        } finally {
            open.remove(socket);
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
