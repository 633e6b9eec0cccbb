// Replacement for the app's backend (its own server can't be had): HTTP API, ipinfo lookup and chat WebSocket, state in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an HTTP API and a chat WebSocket on two ports, keeping all users, sessions, rooms, messages
 * and reports in memory under the server's own lock. Sign-in takes auth/getAuthToken with a uuid,
 * then auth/loginAuthToken with auth_key as the SHA-1 hex of id|secret|login_platform|trans_id,
 * which creates or updates the user and sets the session cookie user/ paths need. The WebSocket at
 * /ws/login checks the same key plus userID, so it works only after that login; act routes its
 * messages by action and replies reach only connected users. User JSON carries isFollowing and
 * isFriend worked out for its recipient.
 */
public class ReplacementServer {

    // ---- JSON shapes (field names as in the app's Models/Json); transient fields stay on the server ----
    public static class Image { public Long id; public String sourceID; }
    public static class Country { public Long countryID; public String countryName; public String countryCode; }
    public static class User {
        public Long id; public String role = "USER"; public int followingCount; public int followerCount;
        public String displayName; public Image avatar; public Country country; public String hpNum;
        public Date lastLoginDate; public String userLangauge; public boolean isBlock; public Date blockDate, unBlockDate;
        public List<UserLoginID> loginIDs = new ArrayList<>();
        public transient String gender, pushToken, pushPlatform;
        public transient Set<Long> following = new HashSet<>();
    }
    public static class UserLoginID { public Long id; public String loginID; public String loginType; }
    public static class UserFriendShip {
        public Long userFriendShipID; public User requester_user; public User receiver_user;
        public Date friendDate; public String status; public Date createDate;
    }
    public static class UserChatRoomMembers { public Long userChatRoomMemberID; public String userChatRoomType; public User user; }
    public static class UserChatRoom {
        public Long userChatRoomID; public Date createDate; public String userChatRoomName; public String chatRoomType;
        public List<UserChatRoomMembers> members = new ArrayList<>();
        public transient Set<Long> mutedBy = new HashSet<>();
        boolean has(Long userID) { return members.stream().anyMatch(m -> m.user.id.equals(userID)); }
    }
    public static class UserChatRoomMessage {
        public Long userChatMessageID; public Date createDate; public String transID; public String userChatMessage;
        public String chatMessageType; public int chatMessageStatus = 1; public Long userChatRoomID; public String chatRoomType;
        public User sender; public UserChatRoom userChatRoom;
    }
    public static class Upload { public byte[] bytes; public String contentType, fileName; }
    public static class ReportUser { public Long reportUserID; public Long reporterID, reportedUserID; public Upload screenShot; }
    private static class Auth { String uuid, id, token, secret; Long userID; }

    private static final String[][] PLACES = {{"SG", "Singapore", "Singapore"}, {"MY", "Malaysia", "Kuala Lumpur"}, {"US", "United States", "New York"}};
    private static final String SESSION = "PIPISESSION";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int httpPort, wsPort;
    public String androidVersion = System.getProperty("pipi.androidVersion", "1.24");
    public String androidDownloadUrl;

    private final Map<String, Long> seq = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Auth> authByUuid = new HashMap<>(), authByToken = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Upload> images = new HashMap<>();
    private final Map<String, Country> countries = new HashMap<>();
    private final List<UserFriendShip> friendships = new ArrayList<>();
    private final Map<Long, UserChatRoom> rooms = new LinkedHashMap<>();
    private final List<UserChatRoomMessage> messages = new ArrayList<>();
    private final List<ReportUser> reports = new ArrayList<>();
    private final Map<Long, WebSocket> conns = new HashMap<>();
    private final Set<Long> waiting = new LinkedHashSet<>();

    private final ThreadLocal<Long> viewer = new ThreadLocal<>();
    private final Gson gson;
    private HttpServer http;
    private ExecutorService pool;
    private Ws ws;

    public ReplacementServer() {
        this(Integer.getInteger("pipi.httpPort", 18080), Integer.getInteger("pipi.wsPort", 18081));
    }

    public ReplacementServer(int httpPort, int wsPort) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.androidDownloadUrl = "http://localhost:" + httpPort + "/api/download";
        Gson base = new GsonBuilder().disableHtmlEscaping().registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) ->
                new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(d))).create();
        // isFriend / isFollowing are computed relative to whoever the JSON is written for
        gson = base.newBuilder().registerTypeAdapter(User.class, (JsonSerializer<User>) (u, t, c) -> {
            JsonObject o = base.toJsonTree(u).getAsJsonObject();
            Long v = viewer.get();
            User me = v == null ? null : users.get(v);
            o.addProperty("isFollowing", me != null && me.following.contains(u.id) ? 1 : 0);
            UserFriendShip f = v == null ? null : friendship(v, u.id);
            o.addProperty("isFriend", f != null && "ACCEPTED".equals(f.status) ? 1 : 0);
            return o;
        }).create();
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = new ReplacementServer();
        s.start();
        System.out.println("API  http://localhost:" + s.httpPort + "/api/  (also the http proxy for ipinfo.io)");
        System.out.println("WS   ws://localhost:" + s.wsPort + "/ws/login");
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        Ws w = ws = new Ws(new InetSocketAddress(wsPort));
        w.setReuseAddr(true);
        w.start();
        try {
            if (!w.started.await(10, TimeUnit.SECONDS) || w.failure != null) {
                stop();
                throw new IOException("WebSocket port " + wsPort + " not bound", w.failure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try {
            if (ws != null) ws.stop(2000);
        } catch (InterruptedException ignored) {
        }
        http = null;
        ws = null;
    }

    // ---- state for the tests ----
    public synchronized User getUser(long id) { return users.get(id); }
    public synchronized List<UserChatRoom> getRooms() { return new ArrayList<>(rooms.values()); }
    public synchronized List<ReportUser> getReports() { return new ArrayList<>(reports); }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Map<String, Upload> parts = multipart(ex, ex.getRequestBody().readAllBytes(), q);
            if (path.equals("/json")) {
                InetAddress a = ex.getRemoteAddress().getAddress();
                // Unlike ipinfo.io, which geolocates the caller's address, this answers from the
                // address class alone: loopback gives Singapore, a site-local address Malaysia and
                // any other address the United States, and the reply holds only ip, country and
                // city.
                String[] place = place(a.isLoopbackAddress() ? "SG" : a.isSiteLocalAddress() ? "MY" : "US");
                JsonObject o = new JsonObject();
                o.addProperty("ip", a.getHostAddress());
                o.addProperty("country", place[0]);
                o.addProperty("city", place[2]);
                reply(ex, 200, "application/json", o.toString());
                return;
            }
            String p = path.startsWith("/api/") ? path.substring(5) : "";
            synchronized (this) {
                User me = sessionUser(ex);
                viewer.set(me == null ? null : me.id);
                if (p.equals("auth/getAuthToken") && q.get("uuid") != null) {
                    Auth a = authByUuid.computeIfAbsent(q.get("uuid"), k -> {
                        Auth n = new Auth();
                        n.uuid = k;
                        n.id = String.valueOf(nextId("auth"));
                        // a padded base64 token, so its "=" must reach the server encoded once
                        byte[] token = new byte[20];
                        RANDOM.nextBytes(token);
                        n.token = Base64.getUrlEncoder().encodeToString(token);
                        n.secret = hex(20);
                        authByToken.put(n.token, n);
                        return n;
                    });
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("auth_token", a.token);
                    o.addProperty("auth_secret", a.secret);
                    reply(ex, 200, "application/json", o.toString());
                } else if (p.equals("auth/loginAuthToken")) {
                    Auth a = authByToken.get(q.get("auth_token"));
                    if (a == null || !sha1(a.id + "|" + a.secret + "|" + q.get("login_platform") + "|" + q.get("trans_id")).equalsIgnoreCase(q.get("auth_key"))) {
                        error(ex, 401, "invalid auth_key");
                        return;
                    }
                    User u = a.userID == null ? null : users.get(a.userID);
                    if (u == null) {
                        u = new User();
                        u.id = nextId("user");
                        users.put(u.id, u);
                        a.userID = u.id;
                        UserLoginID login = new UserLoginID();
                        login.id = nextId("login");
                        login.loginID = a.uuid;
                        login.loginType = q.get("login_platform");
                        u.loginIDs.add(login);
                    }
                    u.displayName = q.get("display_name");
                    u.gender = q.get("gender");
                    u.hpNum = q.get("phone_number");
                    u.lastLoginDate = new Date();
                    String sid = hex(16);
                    sessions.put(sid, u.id);
                    viewer.set(u.id);
                    ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + sid + "; Path=/");
                    reply(ex, 200, "application/json", gson.toJson(u));
                } else if (p.startsWith("user/") && me == null) {
                    error(ex, 401, "not logged in");
                } else if (p.equals("user/updatePushToken")) {
                    me.pushToken = q.get("pushToken");
                    me.pushPlatform = q.get("pushPlatform");
                    reply(ex, 200, "application/json", gson.toJson(me));
                } else if (p.equals("user/changeAvatar") && parts.get("avatar") != null) {
                    Image img = new Image();
                    img.id = nextId("image");
                    img.sourceID = hex(16);
                    images.put(img.sourceID, parts.get("avatar"));
                    me.avatar = img;
                    reply(ex, 200, "application/json", gson.toJson(me));
                } else if (p.equals("user/reportUser") && q.get("reportedUserID") != null) {
                    ReportUser r = new ReportUser();
                    r.reportUserID = nextId("report");
                    r.reporterID = me.id;
                    r.reportedUserID = Long.valueOf(q.get("reportedUserID"));
                    r.screenShot = parts.get("screenShot");
                    reports.add(r);
                    reply(ex, 200, "application/json", "{\"reportUserID\":" + r.reportUserID + "}");
                } else if (p.startsWith("image/") && images.containsKey(p.substring(6))) {
                    Upload up = images.get(p.substring(6));
                    String type = up.contentType;
                    if (type == null || type.startsWith("application/octet-stream")) type = up.fileName == null ? null : URLConnection.guessContentTypeFromName(up.fileName);
                    ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                    ex.sendResponseHeaders(200, up.bytes.length);
                    ex.getResponseBody().write(up.bytes);
                    ex.close();
                } else if (p.equals("eula")) {
                    reply(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms of Use</title></head><body>"
                            + "<h1>Terms of Use</h1><p>By using Pipi you agree to treat the people you meet with respect.</p>"
                            + "<p>No nudity, harassment, hate speech or illegal content. Reported users may be blocked.</p>"
                            + "<p>Video calls are not recorded by the service. You must be 18 or older.</p></body></html>");
                } else {
                    error(ex, 404, "not found");
                }
            }
        } catch (Exception e) {
            error(ex, 500, String.valueOf(e));
        } finally {
            viewer.remove();
        }
    }

    private User sessionUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            c = c.trim();
            if (c.startsWith(SESSION + "=")) {
                Long id = sessions.get(c.substring(SESSION.length() + 1));
                return id == null ? null : users.get(id);
            }
        }
        return null;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("code", code);
        reply(ex, code, "application/json", o.toString());
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return q;
    }

    /** Parts of a multipart/form-data body by name; text parts also fill missing parameters. */
    private static Map<String, Upload> multipart(HttpExchange ex, byte[] body, Map<String, String> q) {
        Map<String, Upload> parts = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("(?i)^multipart/.*boundary=\"?([^\";]+)").matcher(ct);
        if (bm == null || !bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int end = indexOf(body, blank, start);
            if (next < 0 || end < 0 || end > next) break;
            String headers = new String(body, start, end - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            if (name.find()) {
                Upload u = new Upload();
                u.bytes = Arrays.copyOfRange(body, end + 4, next - 2);
                u.fileName = file.find() ? file.group(1) : null;
                u.contentType = type.find() ? type.group(1).trim() : null;
                parts.put(name.group(1), u);
                if (u.fileName == null) q.putIfAbsent(name.group(1), new String(u.bytes, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- WebSocket ----
    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(InetSocketAddress address) { super(address); }

        @Override public void onStart() { started.countDown(); }

        @Override public void onError(WebSocket c, Exception e) {
            if (c == null) {
                failure = e;
                started.countDown();
            }
        }

        @Override public void onOpen(WebSocket c, ClientHandshake h) {
            synchronized (ReplacementServer.this) {
                String rd = h.getResourceDescriptor();
                int qi = rd.indexOf('?');
                Map<String, String> q = query(qi < 0 ? null : rd.substring(qi + 1));
                Auth a = authByToken.get(q.get("auth_token"));
                User u = a == null || a.userID == null ? null : users.get(a.userID);
                if (!(qi < 0 ? rd : rd.substring(0, qi)).equals("/ws/login") || u == null || !String.valueOf(u.id).equals(q.get("userID"))
                        || !sha1(a.id + "|" + a.secret + "|" + q.get("login_platform") + "|" + q.get("trans_id")).equalsIgnoreCase(q.get("auth_key"))) {
                    c.send("{\"action\":\"error\",\"result\":\"8001\"}");
                    c.close();
                    return;
                }
                c.setAttachment(u.id);
                WebSocket old = conns.put(u.id, c);
                if (old != null && old != c) old.close();
                String code = q.get("countryCode");
                if (code != null && !code.isBlank()) {
                    u.country = countries.computeIfAbsent(code.toUpperCase(Locale.ROOT), k -> {
                        Country n = new Country();
                        n.countryID = nextId("country");
                        n.countryCode = k;
                        n.countryName = place(k)[1];
                        return n;
                    });
                }
                String lang = q.get("userLanguage");
                if (lang != null && !lang.isBlank()) u.userLangauge = lang;
            }
        }

        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) {
            synchronized (ReplacementServer.this) {
                Long id = c.getAttachment();
                if (id != null && conns.get(id) == c) {
                    conns.remove(id);
                    waiting.remove(id);
                }
            }
        }

        @Override public void onMessage(WebSocket c, String text) {
            synchronized (ReplacementServer.this) {
                Long id = c.getAttachment();
                User me = id == null ? null : users.get(id);
                if (me == null) return;
                try {
                    act(me, JsonParser.parseString(text).getAsJsonObject());
                } catch (RuntimeException ignored) {
                    // malformed messages are dropped, as unknown actions are
                }
            }
        }
    }

    private void act(User me, JsonObject m) {
        String action = str(m, "action");
        User other = m.has("remoteUserID") ? users.get(m.get("remoteUserID").getAsLong()) : null;
        UserChatRoom room = m.has("chatRoomID") ? rooms.get(m.get("chatRoomID").getAsLong()) : null;
        if (room != null && !room.has(me.id)) room = null;
        switch (action == null ? "" : action) {
            case "profile":
                send(me.id, "profile", me, "android_version", androidVersion, "android_download_url", androidDownloadUrl);
                break;
            case "friendlist": {
                List<UserFriendShip> list = new ArrayList<>();
                for (UserFriendShip f : friendships)
                    if (f.requester_user == me || f.receiver_user == me) list.add(f);
                send(me.id, "friendlist", list);
                break;
            }
            case "personal_text": {
                if (room == null) break;
                UserChatRoomMessage msg = new UserChatRoomMessage();
                msg.userChatMessageID = nextId("message");
                msg.createDate = new Date();
                msg.transID = str(m, "transID");
                msg.userChatMessage = decode(str(m, "message"));
                msg.chatMessageType = m.has("chatMessageType") ? str(m, "chatMessageType") : "TEXT";
                msg.userChatRoomID = room.userChatRoomID;
                msg.chatRoomType = room.chatRoomType;
                msg.sender = me;
                msg.userChatRoom = room;
                messages.add(msg);
                for (UserChatRoomMembers member : room.members) send(member.user.id, "personal_text_result", msg);
                break;
            }
            case "get_last_message": {
                if (room == null) break;
                long last = m.has("lastMessageID") ? m.get("lastMessageID").getAsLong() : 0;
                List<UserChatRoomMessage> list = new ArrayList<>();
                for (UserChatRoomMessage msg : messages)
                    if (msg.userChatRoomID.equals(room.userChatRoomID) && msg.userChatMessageID > last) list.add(msg);
                send(me.id, "get_last_message", list);
                break;
            }
            case "chat_message":
                for (UserChatRoomMessage msg : messages)
                    if (m.has("chatMessageID") && msg.userChatMessageID == m.get("chatMessageID").getAsLong() && msg.userChatRoom.has(me.id))
                        send(me.id, "personal_text_result", msg);
                break;
            case "create_room": {
                Set<Long> ids = new TreeSet<>();
                ids.add(me.id);
                for (String s : String.valueOf(str(m, "members")).split(","))
                    if (s.trim().matches("\\d+") && users.containsKey(Long.valueOf(s.trim()))) ids.add(Long.valueOf(s.trim()));
                String type = m.has("chatRoomType") ? str(m, "chatRoomType") : "PERSONAL";
                UserChatRoom found = null;
                for (UserChatRoom r : rooms.values()) {
                    Set<Long> rids = new TreeSet<>();
                    for (UserChatRoomMembers member : r.members) rids.add(member.user.id);
                    if ("PERSONAL".equals(type) && type.equals(r.chatRoomType) && rids.equals(ids)) found = r;
                }
                if (found == null) {
                    found = new UserChatRoom();
                    found.userChatRoomID = nextId("room");
                    found.createDate = new Date();
                    found.userChatRoomName = m.has("chatRoomName") ? str(m, "chatRoomName") : "";
                    found.chatRoomType = type;
                    for (Long uid : ids) {
                        UserChatRoomMembers member = new UserChatRoomMembers();
                        member.userChatRoomMemberID = nextId("member");
                        member.userChatRoomType = type;
                        member.user = users.get(uid);
                        found.members.add(member);
                    }
                    rooms.put(found.userChatRoomID, found);
                }
                send(me.id, "user_chat_room", found);
                break;
            }
            case "get_room":
                if (room != null) send(me.id, "user_chat_room", room);
                break;
            case "toggle_mute":
                if (room != null && !room.mutedBy.add(me.id)) room.mutedBy.remove(me.id);
                break;
            case "friendrequest": {
                if (other == null || other == me) break;
                UserFriendShip f = friendship(me.id, other.id);
                if (f == null) {
                    f = new UserFriendShip();
                    f.userFriendShipID = nextId("friendship");
                    f.requester_user = me;
                    f.receiver_user = other;
                    f.status = "PENDING";
                    f.createDate = new Date();
                    friendships.add(f);
                } else if ("PENDING".equals(f.status) && f.requester_user == other) {
                    f.status = "ACCEPTED";
                    f.friendDate = new Date();
                }
                send(me.id, "friendrequest", f);
                send(other.id, "friendrequest", f);
                break;
            }
            case "follow":
                if (other == null || other == me) break;
                if (me.following.add(other.id)) {
                    me.followingCount++;
                    other.followerCount++;
                }
                send(other.id, "followuser", me);
                break;
            case "match": {
                if (waiting.contains(me.id)) break;
                waiting.removeIf(w -> !conns.containsKey(w));
                Iterator<Long> it = waiting.iterator();
                if (!it.hasNext()) {
                    waiting.add(me.id);
                    break;
                }
                User peer = users.get(it.next());
                it.remove();
                String roomID = hex(8);
                send(me.id, "match", peer, "roomID", roomID);
                send(peer.id, "match", me, "roomID", roomID);
                break;
            }
            case "matchcancel":
                waiting.remove(me.id);
                if (other != null) send(other.id, "matchcancel", null, "remoteUserID", String.valueOf(me.id));
                break;
            case "livetext":
                if (other != null) send(other.id, "receivelivetext", null, "text", str(m, "text"));
                break;
            case "mute":
            case "unmute":
                if (other != null) send(other.id, action, null);
                break;
            default:
                break;
        }
    }

    /** Sends {"action":..,"result":<JSON written for the recipient>, extra string pairs...} if the user is connected. */
    private void send(Long to, String action, Object result, String... extra) {
        WebSocket c = conns.get(to);
        if (c == null || !c.isOpen()) return;
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        if (result != null) {
            viewer.set(to);
            try {
                o.add("result", gson.toJsonTree(result));
            } finally {
                viewer.remove();
            }
        }
        for (int i = 0; i + 1 < extra.length; i += 2) o.addProperty(extra[i], extra[i + 1]);
        c.send(o.toString());
    }

    // ---- helpers ----
    private UserFriendShip friendship(Long a, Long b) {
        for (UserFriendShip f : friendships)
            if ((f.requester_user.id.equals(a) && f.receiver_user.id.equals(b)) || (f.requester_user.id.equals(b) && f.receiver_user.id.equals(a)))
                return f;
        return null;
    }

    private long nextId(String kind) {
        return seq.merge(kind, 1L, Long::sum) + 1000;
    }

    private static String[] place(String code) {
        for (String[] p : PLACES) if (p[0].equals(code)) return p;
        return new String[]{code, new Locale("", code).getDisplayCountry(Locale.ENGLISH), ""};
    }

    private static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String decode(String s) {
        if (s == null) return null;
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
