// Stand-in for the help-center module's help desk (its HTTP API under /sdk/ and its socket.io chat), in memory.
package standin.helpdesk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The help-desk stand-in on 127.0.0.1: the paths NewSDKInterface builds under /sdk/ (users, help-center
 * categories, forums and posts, tickets with comments, attachments and custom fields, chat user, unread count,
 * push token), answered in the JSON the module's presenters parse, and the chat as socket.io (Engine.IO 3,
 * polling) under /socket.io/. What the app sends is kept. The desk's own side (articles, ticket fields, agents,
 * agents' answers) is filled through the public methods, as its staff would. Port: first argument, system
 * property helpdesk.port, default 8081 (the app's default help address).
 */
public class HelpDesk {

    private final Object lock = new Object();
    private int nextId = 1;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> forums = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> ticketFields = new ArrayList<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> agents = new ArrayList<>();
    private final LinkedList<String> queuedReplies = new LinkedList<>();
    /** Chat messages of each visitor (chat user id), oldest first. */
    private final Map<Integer, List<JsonObject>> chats = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** One socket.io connection: its visitor and the packets waiting for the client's next poll. */
    private static class Session {
        int visitor;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("helpdesk.port", 8081);
        System.out.println("help desk stand-in on 127.0.0.1:" + new HelpDesk().start(port));
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- the desk's own side ----

    public String addCategory(String title) {
        return add(categories, item(title, null, null));
    }

    public String addForum(String categoryId, String title) {
        return add(forums, item(title, "category_id", categoryId));
    }

    public String addPost(String forumId, String title, String content) {
        JsonObject post = item(title, "forum_id", forumId);
        post.addProperty("content", content);
        return add(posts, post);
    }

    /** A custom ticket field: name (as sent back in custom_fields), title, type. */
    public void addTicketField(String name, String title, String type) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("title", title);
        field.addProperty("type", type);
        synchronized (lock) {
            ticketFields.add(field);
        }
    }

    /** An agent who takes chats. */
    public void addAgent(String displayName) {
        synchronized (lock) {
            agents.add(displayName);
        }
    }

    /** An agent's reply: it answers the oldest unanswered chat message, at once or when the next one comes. */
    public void queueReply(String text) {
        synchronized (lock) {
            queuedReplies.add(text);
            for (Map.Entry<Integer, List<JsonObject>> chat : chats.entrySet()) {
                List<JsonObject> messages = chat.getValue();
                if (!messages.isEmpty() && "customer".equals(messages.get(messages.size() - 1).get("role").getAsString())) {
                    answer(chat.getKey());
                }
            }
        }
    }

    /** An agent's reply on a ticket. */
    public void replyTicket(String ticketId, String agentName, String content) {
        synchronized (lock) {
            JsonObject ticket = find(tickets, ticketId);
            ticket.getAsJsonArray("comments").add(comment(content, agentName, new JsonArray()));
            ticket.addProperty("updated_at", now());
        }
    }

    /** The tickets kept, with their comments and custom fields, as JSON. */
    public String tickets() {
        synchronized (lock) {
            JsonArray all = new JsonArray();
            for (JsonObject t : tickets) {
                all.add(t);
            }
            return all.toString();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> upload = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, upload);
        } else if ("POST".equals(exchange.getRequestMethod()) && !path.startsWith("/socket.io")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        if (path.startsWith("/socket.io")) {
            socketIo(exchange, params, new String(body, StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            byte[] file;
            synchronized (lock) {
                file = files.get(path.substring(7));
            }
            send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        } else {
            JsonObject reply;
            synchronized (lock) {
                reply = api(path.substring(path.indexOf("/sdk/") + 5), params, upload, exchange);
            }
            send(exchange, 200, "application/json;charset=utf-8", reply.toString());
        }
    }

    private JsonObject api(String path, Map<String, String> p, Map<String, byte[]> upload, HttpExchange exchange) {
        JsonObject r = new JsonObject();
        if (p.get("appid") == null || p.get("appid").isEmpty()) {
            return error("appid不能为空");
        }
        JsonObject user = user(p);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        switch (path) {
            case "users/init":
            case "im/init":
                r.addProperty("error", 0);
                r.add("user", user);
                return r;
            case "helpcenter/categories":
                return page(r, "categories", categories, null, null, p);
            case "helpcenter/forums":
                return page(r, "forums", forums, "category_id", p.get("category_id"), p);
            case "helpcenter/posts":
                return page(r, "posts", posts, "forum_id", p.get("forum_id"), p);
            case "helpcenter/post": {
                JsonObject post = find(posts, p.get("id"));
                if (post == null) {
                    return error("文档不存在");
                }
                r.add("post", post);
                return r;
            }
            case "helpcenter/search": {
                String q = p.get("query") == null ? "" : p.get("query");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject post : posts) {
                    if (!q.isEmpty() && (post.get("title").getAsString().contains(q) || post.get("content").getAsString().contains(q))) {
                        found.add(post);
                    }
                }
                return page(r, "posts", found, null, null, p);
            }
            case "requests/fields":
                r.addProperty("error", 0);
                r.add("ticket_fields", array(ticketFields));
                return r;
            case "attachments/upload":
            case "im/upload": {
                byte[] data = upload.get("data");
                if (data == null) {
                    return error("没有文件");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                String name = new String(upload.get("name"), StandardCharsets.UTF_8);
                files.put(token + "/" + name, data);
                JsonObject a = new JsonObject();
                a.addProperty("name", name);
                a.addProperty("content_url", base + token + "/" + name);
                a.addProperty("token", token);
                a.addProperty("url", base + token + "/" + name);
                a.addProperty("type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
                r.addProperty("error", 0);
                if (path.startsWith("im")) {
                    r.add("data", a);
                } else {
                    JsonArray datas = new JsonArray();
                    datas.add(a);
                    r.add("datas", datas);
                }
                return r;
            }
            case "requests/create": {
                if (empty(p.get("content"))) {
                    return error("内容不能为空");
                }
                JsonObject ticket = item(empty(p.get("title")) ? p.get("content") : p.get("title"), "requester", user.get("id").getAsString());
                ticket.addProperty("status", "open");
                ticket.addProperty("updated_at", now());
                JsonArray fields = new JsonArray();
                if (!empty(p.get("custom_fields"))) {
                    for (JsonElement e : new JsonParser().parse(p.get("custom_fields")).getAsJsonArray()) {
                        JsonObject f = e.getAsJsonObject();
                        JsonObject def = find(ticketFields, "name", f.get("name").getAsString());
                        if (def == null) {
                            return error("字段不存在：" + f.get("name").getAsString());
                        }
                        JsonObject field = new JsonObject();
                        field.add("title", def.get("title"));
                        field.add("value", f.get("value"));
                        fields.add(field);
                    }
                }
                ticket.add("custom_fields", fields);
                ticket.add("comments", new JsonArray());
                ticket.getAsJsonArray("comments").add(comment(p.get("content"), user.get("name").getAsString(), attachments(p, base)));
                add(tickets, ticket);
                r.addProperty("error", 0);
                r.add("request", summary(ticket));
                return r;
            }
            case "requests/reply": {
                JsonObject ticket = mine(p.get("ticket_id"), user);
                if (ticket == null) {
                    return error("工单不存在");
                }
                if (empty(p.get("content"))) {
                    return error("内容不能为空");
                }
                ticket.getAsJsonArray("comments").add(comment(p.get("content"), user.get("name").getAsString(), attachments(p, base)));
                ticket.addProperty("updated_at", now());
                r.add("request", summary(ticket));
                return r;
            }
            case "requests": {
                List<JsonObject> list = new ArrayList<>();
                for (int i = tickets.size() - 1; i >= 0; i--) {
                    if (tickets.get(i).get("requester").getAsString().equals(user.get("id").getAsString())) {
                        list.add(summary(tickets.get(i)));
                    }
                }
                return page(r, "requests", list, null, null, p);
            }
            case "requests/comments": {
                JsonObject ticket = mine(p.get("id"), user);
                if (ticket == null) {
                    return error("工单不存在");
                }
                page(r, "comments", array(ticket.getAsJsonArray("comments")), null, null, p);
                r.add("request", summary(ticket));
                return r;
            }
            case "requests/attributes": {
                JsonObject ticket = mine(p.get("id"), user);
                if (ticket == null) {
                    return error("工单不存在");
                }
                r.addProperty("error", 0);
                r.add("custom_fields", ticket.get("custom_fields"));
                return r;
            }
            case "im/unread_count": {
                int count = 0;
                long last = Long.parseLong(p.get("last_message_id"));
                List<JsonObject> chat = chats.get(Integer.parseInt(p.get("visitor_id")));
                for (JsonObject m : chat == null ? new ArrayList<JsonObject>() : chat) {
                    if (!"customer".equals(m.get("role").getAsString()) && m.get("id").getAsLong() > last) {
                        count++;
                    }
                }
                r.addProperty("error", 0);
                r.addProperty("count", count);
                return r;
            }
            case "push/save_token":
                user.addProperty("device_token", p.get("device_token"));
                r.addProperty("error", 0);
                return r;
            case "push/delete_token":
                user.remove("device_token");
                r.addProperty("error", 0);
                return r;
            default:
                return error("没有这个接口：" + path);
        }
    }

    /** The user the common parameters name (appid with phone, else email, else name), made on first sight. */
    private JsonObject user(Map<String, String> p) {
        String key = p.get("appid") + "|" + (!empty(p.get("phone")) ? p.get("phone") : !empty(p.get("email")) ? p.get("email") : p.get("name"));
        JsonObject user = users.get(key);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId++);
            users.put(key, user);
        }
        for (String f : new String[] {"name", "phone", "email"}) {
            if (!empty(p.get(f))) {
                user.addProperty(f, p.get(f));
            }
        }
        if (!user.has("name")) {
            user.addProperty("name", user.has("phone") ? user.get("phone").getAsString() : "访客");
        }
        return user;
    }

    private JsonObject mine(String ticketId, JsonObject user) {
        JsonObject ticket = find(tickets, ticketId);
        return ticket != null && ticket.get("requester").getAsString().equals(user.get("id").getAsString()) ? ticket : null;
    }

    private JsonArray attachments(Map<String, String> p, String base) {
        JsonArray list = new JsonArray();
        if (!empty(p.get("uploads"))) {
            for (JsonElement token : new JsonParser().parse(p.get("uploads")).getAsJsonArray()) {
                for (String key : files.keySet()) {
                    if (key.startsWith(token.getAsString() + "/")) {
                        JsonObject a = new JsonObject();
                        a.addProperty("name", key.substring(key.indexOf('/') + 1));
                        a.addProperty("content_url", base + key);
                        a.addProperty("token", token.getAsString());
                        list.add(a);
                    }
                }
            }
        }
        return list;
    }

    private JsonObject comment(String content, String author, JsonArray attachments) {
        JsonObject c = new JsonObject();
        c.addProperty("content", content);
        c.addProperty("created_at", now());
        c.addProperty("author_name", author);
        c.add("attachments", attachments);
        return c;
    }

    private static JsonObject summary(JsonObject ticket) {
        JsonObject s = new JsonObject();
        for (String f : new String[] {"id", "title", "status", "updated_at"}) {
            s.add(f, ticket.get(f));
        }
        return s;
    }

    /** One page (page, per_page; 10 a page by default) under key, with next_page while more remain. */
    private static JsonObject page(JsonObject r, String key, List<JsonObject> all, String field, String value, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) {
            if (value == null || (o.has(field) && o.get(field).getAsString().equals(value))) {
                list.add(o);
            }
        }
        int page = Math.max(1, number(p.get("page"), 1));
        int size = Math.max(1, number(p.get("per_page"), 10));
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        r.add(key, array(list.subList(from, to)));
        r.add("next_page", to < list.size() ? new com.google.gson.JsonPrimitive(page + 1) : JsonNull.INSTANCE);
        return r;
    }

    private String add(List<JsonObject> list, JsonObject o) {
        synchronized (lock) {
            o.addProperty("id", nextId++);
            list.add(o);
            return o.get("id").getAsString();
        }
    }

    private static JsonObject item(String title, String field, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("created_at", now());
        if (field != null) {
            o.addProperty(field, value);
        }
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        return find(list, "id", id);
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) {
            if (value != null && o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JsonArray array(Iterable<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement o : list) {
            a.add(o);
        }
        return a;
    }

    private static List<JsonObject> array(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", 1);
        r.addProperty("message", message);
        return r;
    }

    // ---- socket.io (Engine.IO 3 over polling: text payloads "length:packet") ----

    private void socketIo(HttpExchange exchange, Map<String, String> p, String body) throws IOException {
        Session session;
        synchronized (lock) {
            session = p.get("sid") == null ? null : sessions.get(p.get("sid"));
            // Any request without a sid starts a new session. The EIO and transport query
            // parameters are never checked, unlike an Engine.IO server, which refuses a handshake
            // that names an unknown transport.
            if (p.get("sid") == null) {
                String sid = UUID.randomUUID().toString();
                session = new Session();
                session.visitor = number(p.get("user_id"), 0);
                sessions.put(sid, session);
                session.out.add("40");
                // The handshake offers no transport upgrades, so the client stays on polling. An
                // Engine.IO 3 server left at its defaults would list websocket here.
                send(exchange, 200, "text/plain; charset=UTF-8", payload("0{\"sid\":\"" + sid
                        + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}"));
                return;
            }
        }
        if (session == null) {
            send(exchange, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            for (int i = 0; i < body.length(); ) {
                int colon = body.indexOf(':', i);
                int length = Integer.parseInt(body.substring(i, colon));
                packet(p.get("sid"), session, body.substring(colon + 1, colon + 1 + length));
                i = colon + 1 + length;
            }
            send(exchange, 200, "text/html", "ok");
        } else {
            StringBuilder out = new StringBuilder();
            try {
                // A poll with nothing queued is answered with a noop packet after 20 seconds. An
                // Engine.IO 3 server instead holds the poll until a packet is ready, such as the
                // pong to the client's next ping.
                String first = session.out.poll(20, TimeUnit.SECONDS);
                out.append(payload(first == null ? "6" : first));
                for (String next; (next = session.out.poll()) != null; ) {
                    out.append(payload(next));
                }
            } catch (InterruptedException e) {
                out.append(payload("1"));
            }
            send(exchange, 200, "text/plain; charset=UTF-8", out.toString());
        }
    }

    private void packet(String sid, Session session, String packet) {
        // Only ping, close, namespace disconnect and plain event packets are acted on. Socket.IO
        // binary events, acknowledgements sent by the client and any other packet are dropped
        // without a reply, where a Socket.IO server would handle them.
        if (packet.startsWith("2")) {
            session.out.add("3" + packet.substring(1));
        } else if (packet.startsWith("1") || packet.startsWith("41")) {
            synchronized (lock) {
                sessions.remove(sid);
            }
            session.out.add("1");
        } else if (packet.startsWith("42")) {
            Matcher m = Pattern.compile("^42(\\d*)(\\[.*)$", Pattern.DOTALL).matcher(packet);
            if (m.matches()) {
                JsonArray args = new JsonParser().parse(m.group(2)).getAsJsonArray();
                JsonElement result;
                synchronized (lock) {
                    result = event(session, new JsonParser().parse(args.get(1).getAsString()).getAsJsonObject());
                }
                if (!m.group(1).isEmpty()) {
                    session.out.add("43" + m.group(1) + "[null," + result + "]");
                }
            }
        }
    }

    /** One "message" event {path, value}: keeps it and returns the acknowledgement's result. */
    private JsonElement event(Session session, JsonObject request) {
        String path = request.get("path").getAsString();
        JsonObject value = request.getAsJsonObject("value");
        JsonObject r = new JsonObject();
        List<JsonObject> chat = chats.get(session.visitor);
        if (chat == null) {
            chats.put(session.visitor, chat = new ArrayList<>());
        }
        switch (path) {
            case "sdk.setting":
                r.addProperty("agents_online", agents.size());
                return r;
            case "chat.agent_assign": {
                r.addProperty("index", 0);
                JsonObject agent = new JsonObject();
                agent.addProperty("id", agents.isEmpty() ? 0 : 1);
                agent.addProperty("display_name", agents.isEmpty() ? "" : agents.get(0));
                JsonObject push = new JsonObject();
                push.add("agent", agent);
                push(session.visitor, push);
                return r;
            }
            case "chat.msg":
            case "chat.queue_msg":
            case "chat.upload": {
                JsonObject message = new JsonObject();
                message.addProperty("id", nextId++);
                message.addProperty("message", value.has("message") ? value.get("message").getAsString() : "");
                message.add("value", value.get("value"));
                message.addProperty("type", path.equals("chat.queue_msg") ? "chat.msg" : path);
                message.addProperty("created", System.currentTimeMillis() / 1000);
                message.addProperty("role", "customer");
                chat.add(message);
                if (!queuedReplies.isEmpty()) {
                    answer(session.visitor);
                }
                r.add("message", message);
                return r;
            }
            default:
                return r;
        }
    }

    /** The next queued reply goes into the visitor's chat and to each of its connections. */
    private void answer(int visitor) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId++);
        message.addProperty("message", queuedReplies.removeFirst());
        message.addProperty("value", UUID.randomUUID().toString());
        message.addProperty("type", "chat.msg");
        message.addProperty("created", System.currentTimeMillis() / 1000);
        message.addProperty("role", "agent");
        chats.get(visitor).add(message);
        JsonObject push = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        push.add("messages", messages);
        push(visitor, push);
    }

    private void push(int visitor, JsonObject value) {
        JsonObject data = new JsonObject();
        data.addProperty("path", "sdk.push");
        data.add("value", value);
        for (Session s : sessions.values()) {
            if (s.visitor == visitor) {
                s.out.add("42[\"message\"," + data + "]");
            }
        }
    }

    private static String payload(String packet) {
        return packet.length() + ":" + packet;
    }

    // ---- plumbing ----

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Form fields into params; the file part's bytes and name into upload ("data", "name"). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> upload) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\\s*\"?([^\";\\r\\n]+)\"?").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                upload.put("name", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
                upload.put("data", content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.find()) {
                params.put(name.group(1).trim(), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
