/*
 * Stand-in of the SDK's server (not the real one): the customer-service paths. The service list
 * (signed in: /serviceMainList with the unread count on the work-order row; signed out:
 * /serviceMainListNew with the guest rows), help questions with one vote per user, work orders
 * with paging, and each order's chat: the user's messages, the service's replies (posted to the
 * unsigned loopback admin path /admin/serviceReply), read marks both ways and the end/resume
 * state. /imagesUpload takes the SDK's multipart upload; the files are kept in memory and served
 * back under /files/. The rows, banners, questions, the agent and any seeded orders come from
 * the "service" part of seed.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServicePaths {

    static final int PRE_PAGE = 10;

    public static void register(StubServer server) {
        server.route("/serviceMainList", (r, s) -> Reply.ok(s.service.mainList(user(r, s))));
        server.route("/serviceMainListNew", (r, s) -> Reply.ok(s.service.mainList(null)));
        server.route("/serviceQuestionList", (r, s) -> Reply.ok(s.service.questionList()));
        server.route("/serviceQuestionInfo", (r, s) -> s.service.questionInfo(r.param("question_id"), r.param("uid"),
                s.session(r.param("uid"), r.param("token")) != null));
        server.route("/serviceQuestionInfoOperate", (r, s) -> s.service.vote(r.param("question_id"), user(r, s),
                r.param("types")));
        server.route("/serviceWorkOrderList", (r, s) -> s.service.orderList(user(r, s), r.param("page"),
                r.param("pagesize")));
        server.route("/serviceWorkOrderAdd", (r, s) -> s.service.addOrder(user(r, s), r.param("content"),
                r.param("media")));
        server.route("/serviceWorkOrderChatInfo", (r, s) -> s.service.chatInfo(user(r, s), r.param("work_id")));
        server.route("/serviceWorkOrderChatState", (r, s) -> s.service.chatState(user(r, s), r.param("work_id"),
                r.param("state")));
        server.route("/serviceWorkOrderChatAdd", (r, s) -> s.service.chatAdd(user(r, s), r.param("work_id"),
                r.param("contenttype"), r.param("content")));
        server.route("/serviceWorkOrderChatListPre", (r, s) -> s.service.chatList(user(r, s), r.param("work_id"),
                r.param("chat_id"), null));
        server.route("/serviceWorkOrderChatListNext", (r, s) -> s.service.chatList(user(r, s), r.param("work_id"),
                r.param("chat_id"), r.param("noreadList")));
        server.page("/imagesUpload", exchange -> upload(server.state, exchange));
        server.page("/files/", exchange -> {
            byte[] file = server.state.service.files.get(exchange.getRequestURI().getPath().substring(7));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
        });
        server.page("/admin/serviceReply", exchange -> {
            Map<String, String> form = StubServer.parseForm(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            Reply reply = server.state.service.reply(form);
            send(exchange, 200, reply.toJson().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            StubServer.log("admin reply to order " + form.get("work_id") + " -> " + reply.code + " " + reply.message);
        });
    }

    private static State.Account user(SignedRequest r, State s) {
        return s.session(r.param("uid"), r.param("token"));
    }

    /** The SDK's upload: multipart with the signed fields and one file part named "file". */
    private static void upload(State state, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = new LinkedHashMap<>();
            String[] file = new String[2];
            byte[] data = multipart(type.substring(type.indexOf("boundary=") + 9), body, fields, file);
            SignedRequest request = SignedRequest.open(state, "/imagesUpload", fields);
            if (state.session(request.param("uid"), request.param("token")) == null) {
                reply = Reply.fail(400, StartupPaths.SESSION_GONE);
            } else if (data == null || data.length == 0) {
                reply = Reply.fail(422, "No file");
            } else {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
                reply = Reply.ok(state.service.keep(base, file[0], data));
            }
        } catch (SignedRequest.Refused e) {
            reply = Reply.fail(e.code, e.getMessage());
        }
        send(exchange, 200, reply.toJson().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        StubServer.log(exchange.getRequestMethod() + " /imagesUpload -> " + reply.code + " " + reply.message);
    }

    /** Splits a multipart body: text parts go to fields, the file part's name to file[0]; returns its bytes. */
    static byte[] multipart(String boundary, byte[] body, Map<String, String> fields, String[] file) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] data = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(head, "name=\"");
            if (head.contains("filename=\"")) {
                file[0] = between(head, "filename=\"");
                data = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return data;
    }

    private static String between(String head, String start) {
        int at = head.indexOf(start);
        return at < 0 ? null : head.substring(at + start.length(), head.indexOf('"', at + start.length()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The service desk's state: seeded rows, banners, questions and orders; votes, chats and files. */
    public static class Desk {
        JsonObject seed = new JsonObject();
        public final Map<String, Map<String, String>> votes = new LinkedHashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        private long nextChat = 1;
        private long nextOrder = 1001;

        static class Order {
            String workId;
            String userid;
            String content;
            List<String> media = new ArrayList<>();
            String state = "0";
            String date;
            final List<JsonObject> chats = new ArrayList<>();
        }

        void seed(JsonObject service) {
            if (service == null) {
                return;
            }
            seed = service;
            if (service.has("orders")) {
                for (JsonElement e : service.getAsJsonArray("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    Order order = newOrder(o.get("userid").getAsString(), o.get("content").getAsString(), "");
                    order.state = o.get("state").getAsString();
                    for (JsonElement m : o.getAsJsonArray("messages")) {
                        JsonObject msg = m.getAsJsonObject();
                        boolean fromUser = "1".equals(msg.get("isuser").getAsString());
                        JsonObject chat = chat(order, fromUser, str(msg, "contenttype", "0"), str(msg, "content", ""));
                        for (String key : new String[]{"question_id", "title", "description", "video", "isread", "isreadContent"}) {
                            if (msg.has(key)) {
                                chat.addProperty(key, msg.get(key).getAsString());
                            }
                        }
                    }
                }
            }
        }

        private static String str(JsonObject o, String key, String fallback) {
            return o.has(key) ? o.get(key).getAsString() : fallback;
        }

        private static String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }

        public synchronized JsonObject mainList(State.Account user) {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("rows")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                if (user == null && !row.remove("guest").getAsBoolean()) {
                    continue;
                }
                row.remove("guest");
                int unread = 0;
                if (user != null && "1".equals(row.get("id").getAsString())) {
                    for (Order o : orders.values()) {
                        unread += o.userid.equals(user.userid) ? unreadByUser(o) : 0;
                    }
                }
                row.addProperty("msgNum", unread);
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("bannerLs", seed.get("bannerLs"));
            data.add("banner", seed.get("banner"));
            return data;
        }

        synchronized JsonObject questionList() {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("questions")) {
                JsonObject q = new JsonObject();
                q.add("question_id", e.getAsJsonObject().get("question_id"));
                q.add("title", e.getAsJsonObject().get("title"));
                list.add(q);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        }

        private JsonObject question(String id) {
            for (JsonElement e : seed.getAsJsonArray("questions")) {
                if (e.getAsJsonObject().get("question_id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        synchronized Reply questionInfo(String id, String uid, boolean signedIn) {
            JsonObject q = question(id);
            if (q == null) {
                return Reply.fail(404, "No such question");
            }
            JsonObject info = new JsonObject();
            info.add("title", q.get("title"));
            info.add("content", q.get("content"));
            String vote = signedIn ? votes.getOrDefault(id, Map.of()).get(uid) : null;
            info.addProperty("types", vote == null ? "0" : vote);
            JsonObject data = new JsonObject();
            data.add("info", info);
            return Reply.ok(data);
        }

        public synchronized Reply vote(String id, State.Account user, String types) {
            if (question(id) == null) {
                return Reply.fail(404, "No such question");
            }
            if (user == null) {
                return Reply.fail(401, "Please sign in to rate this answer");
            }
            if (!"1".equals(types) && !"2".equals(types)) {
                return Reply.fail(422, "Unknown rating");
            }
            Map<String, String> byUser = votes.computeIfAbsent(id, k -> new LinkedHashMap<>());
            if (byUser.containsKey(user.userid)) {
                return Reply.fail(409, "You have already rated this answer");
            }
            byUser.put(user.userid, types);
            return Reply.ok(new JsonObject());
        }

        private Order newOrder(String userid, String content, String media) {
            Order order = new Order();
            order.workId = String.valueOf(nextOrder++);
            order.userid = userid;
            order.content = content;
            order.date = now();
            for (String m : media.split(",")) {
                if (!m.trim().isEmpty()) {
                    order.media.add(m.trim());
                }
            }
            orders.put(order.workId, order);
            return order;
        }

        private static int unreadByUser(Order o) {
            int n = 0;
            for (JsonObject c : o.chats) {
                n += "0".equals(c.get("isuser").getAsString()) && "0".equals(c.get("isread").getAsString()) ? 1 : 0;
            }
            return n;
        }

        private static String stateName(String state) {
            return "0".equals(state) ? "Waiting" : "1".equals(state) ? "In progress" : "Finished";
        }

        synchronized Reply orderList(State.Account user, String page, String pagesize) {
            if (user == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            int p = Math.max(1, Integer.parseInt(page.isEmpty() ? "1" : page));
            int size = Math.max(1, Integer.parseInt(pagesize.isEmpty() ? "10" : pagesize));
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.userid.equals(user.userid)) {
                    mine.add(0, o);
                }
            }
            JsonArray list = new JsonArray();
            for (Order o : mine.subList(Math.min(mine.size(), (p - 1) * size), Math.min(mine.size(), p * size))) {
                JsonObject row = new JsonObject();
                row.addProperty("work_id", o.workId);
                row.addProperty("orderNum", "WO" + o.workId);
                row.addProperty("date", o.date);
                row.addProperty("description", o.content);
                row.addProperty("state", o.state);
                row.addProperty("stateName", stateName(o.state));
                row.addProperty("avatarImages", agent("avatar"));
                row.addProperty("noreadNum", unreadByUser(o));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Reply.ok(data);
        }

        private String agent(String key) {
            return seed.getAsJsonObject("agent").get(key).getAsString();
        }

        public synchronized Reply addOrder(State.Account user, String content, String media) {
            if (user == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            if (content.trim().isEmpty()) {
                return Reply.fail(422, "Please describe your problem");
            }
            Order order = newOrder(user.userid, content, media);
            JsonObject info = new JsonObject();
            info.addProperty("work_id", Long.parseLong(order.workId));
            JsonObject data = new JsonObject();
            data.add("info", info);
            return Reply.ok(data);
        }

        private Order order(State.Account user, String workId) {
            Order o = orders.get(workId);
            return o != null && user != null && o.userid.equals(user.userid) ? o : null;
        }

        private JsonObject info(Order o) {
            int waiting = 0;
            for (Order other : orders.values()) {
                waiting += "0".equals(other.state) && other.workId.compareTo(o.workId) <= 0 ? 1 : 0;
            }
            JsonObject info = new JsonObject();
            info.addProperty("isServering", "1".equals(o.state) ? 1 : 0);
            info.addProperty("isServered", "2".equals(o.state) ? 1 : 0);
            JsonArray media = new JsonArray();
            o.media.forEach(media::add);
            info.add("media", media);
            info.addProperty("work_id", o.workId);
            info.addProperty("content", o.content);
            info.addProperty("state", o.state);
            info.addProperty("stateName", stateName(o.state));
            info.addProperty("date", o.date);
            info.addProperty("queueContent", "0".equals(o.state) ? "You are number " + waiting
                    + " in the queue, please wait" : "");
            info.addProperty("loopTime", seed.get("loop_time").getAsString());
            return info;
        }

        synchronized Reply chatInfo(State.Account user, String workId) {
            if (user == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            Order o = order(user, workId);
            if (o == null) {
                return Reply.fail(404, "No such work order");
            }
            JsonObject data = new JsonObject();
            data.add("info", info(o));
            return Reply.ok(data);
        }

        /** state 1 ends the service, 2 resumes it. */
        synchronized Reply chatState(State.Account user, String workId, String state) {
            Order o = order(user, workId);
            if (o == null) {
                return user == null ? Reply.fail(400, StartupPaths.SESSION_GONE) : Reply.fail(404, "No such work order");
            }
            if ("1".equals(state)) {
                o.state = "2";
            } else if ("2".equals(state)) {
                o.state = "1";
            } else {
                return Reply.fail(422, "Unknown state");
            }
            return Reply.ok(new JsonObject());
        }

        private JsonObject chat(Order o, boolean fromUser, String contenttype, String content) {
            JsonObject c = new JsonObject();
            c.addProperty("chat_id", String.valueOf(nextChat++));
            c.addProperty("userid", fromUser ? o.userid : "0");
            c.addProperty("touid", fromUser ? "0" : o.userid);
            c.addProperty("content", content);
            c.addProperty("avatarImages", fromUser ? "" : agent("avatar"));
            c.addProperty("aname", fromUser ? "" : agent("name"));
            c.addProperty("date", now());
            c.addProperty("isuser", fromUser ? "1" : "0");
            c.addProperty("isread", "0");
            c.addProperty("contenttype", contenttype);
            c.addProperty("question_id", "0");
            c.addProperty("isreadContent", fromUser ? "Unread" : "");
            c.addProperty("video", "2".equals(contenttype) ? content : "");
            c.addProperty("title", "");
            c.addProperty("description", "");
            o.chats.add(c);
            return c;
        }

        synchronized Reply chatAdd(State.Account user, String workId, String contenttype, String content) {
            Order o = order(user, workId);
            if (o == null) {
                return user == null ? Reply.fail(400, StartupPaths.SESSION_GONE) : Reply.fail(404, "No such work order");
            }
            if ("2".equals(o.state)) {
                return Reply.fail(409, "This service has ended");
            }
            if (!contenttype.matches("[012]") || content.trim().isEmpty()) {
                return Reply.fail(422, "Empty or unknown message");
            }
            JsonArray list = new JsonArray();
            list.add(chat(o, true, contenttype, content));
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Reply.ok(data);
        }

        /**
         * noreadList null: the page of PRE_PAGE messages before chatId (the newest when empty);
         * otherwise every message after chatId, and readList marks those of noreadList the service
         * has read. The service's messages handed out count as read by the user.
         */
        synchronized Reply chatList(State.Account user, String workId, String chatId, String noreadList) {
            Order o = order(user, workId);
            if (o == null) {
                return user == null ? Reply.fail(400, StartupPaths.SESSION_GONE) : Reply.fail(404, "No such work order");
            }
            long from = chatId.isEmpty() ? (noreadList == null ? Long.MAX_VALUE : 0) : Long.parseLong(chatId);
            List<JsonObject> picked = new ArrayList<>();
            for (JsonObject c : o.chats) {
                long id = c.get("chat_id").getAsLong();
                if (noreadList == null ? id < from : id > from) {
                    picked.add(c);
                }
            }
            if (noreadList == null && picked.size() > PRE_PAGE) {
                picked = picked.subList(picked.size() - PRE_PAGE, picked.size());
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : picked) {
                list.add(c.deepCopy());
                if ("0".equals(c.get("isuser").getAsString())) {
                    c.addProperty("isread", "1");
                }
            }
            JsonObject readList = new JsonObject();
            if (noreadList != null) {
                for (String id : noreadList.split(",")) {
                    for (JsonObject c : o.chats) {
                        if (c.get("chat_id").getAsString().equals(id.trim()) && "1".equals(c.get("isread").getAsString())) {
                            readList.add(id.trim(), c.get("isreadContent"));
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("readList", readList);
            data.addProperty("dataTime", seed.get("data_time").getAsInt());
            data.add("info", info(o));
            return Reply.ok(data);
        }

        /** The service side: a reply in an order's chat; the user's messages so far count as read. */
        synchronized Reply reply(Map<String, String> form) {
            Order o = orders.get(form.getOrDefault("work_id", ""));
            if (o == null) {
                return Reply.fail(404, "No such work order");
            }
            for (JsonObject c : o.chats) {
                if ("1".equals(c.get("isuser").getAsString())) {
                    c.addProperty("isread", "1");
                    c.addProperty("isreadContent", "Read");
                }
            }
            JsonObject c = chat(o, false, form.getOrDefault("contenttype", "0"), form.getOrDefault("content", ""));
            for (String key : new String[]{"question_id", "title", "description", "video"}) {
                if (form.containsKey(key)) {
                    c.addProperty(key, form.get(key));
                }
            }
            if ("0".equals(o.state)) {
                o.state = "1";
            }
            return Reply.ok(c);
        }

        synchronized JsonObject keep(String base, String name, byte[] data) {
            String kept = files.size() + 1 + "-" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
            files.put(kept, data);
            JsonObject info = new JsonObject();
            info.addProperty("file_id", String.valueOf(files.size()));
            info.addProperty("file_name", base + kept);
            JsonObject result = new JsonObject();
            result.add("info", info);
            return result;
        }
    }
}
