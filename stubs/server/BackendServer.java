/*
 * Stands in for the app's web backend (the hosts of ConnectRequestMaker, the scene hosts and the
 * upload host of FileUploadUtils), which can't be had here. A small HTTP server on a loopback port
 * that keeps its state in memory, seeded from seed.json beside this file. All hosts are this one
 * server: API calls are told apart by the "a" query parameter, scene pages (m=Index) are small
 * HTML pages and uploaded images are served under /uploads/.
 * Start alone: java -cp <gson jar> stubs/server/BackendServer.java [port [seed file]]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer {
    private static final String UTF8 = "UTF-8";
    private static final Gson GSON = new Gson();

    private final ServerSocket mServer;
    private final String mHost;                                              // "127.0.0.1:<port>"
    private final JsonObject mSeed;
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();    // wecha id -> user
    private final Map<String, JsonObject> mItems = new LinkedHashMap<>();    // id -> work or activity
    private final Map<String, String> mTags = new HashMap<>();               // "chk uid" -> work id
    private final Map<String, byte[]> mUploads = new HashMap<>();            // file name -> bytes
    private final Map<String, String> mSms = new HashMap<>();                // tel -> code sent to it by SMS
    private final Random mRandom = new Random();
    private int mNextId = 1;

    /** Binds to the loopback address; port 0 takes a free port (see getPort()). */
    public BackendServer(int port, Reader seed) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mHost = "127.0.0.1:" + getPort();
        mSeed = JsonParser.parseReader(seed).getAsJsonObject();
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject u = newUser("", s.get("name").getAsString(), s.get("password").getAsString(),
                    s.get("business").getAsString());
            u.addProperty("token", s.get("token").getAsString());
            u.add("detail", s.get("detail"));
            for (JsonElement t : s.getAsJsonArray("scenes")) {
                u.getAsJsonArray("scenes").add(userScene(scene(t.getAsString())));
            }
        }
    }

    /** Serves each connection on its own thread, one request per connection. */
    public void start() {
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // the accept failed: wait for the next connection
                }
            }
        }).start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The last code sent by SMS to that number, as the phone shows it; null if none is pending. */
    public synchronized String sms(String tel) {
        return mSms.get(tel);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        BackendServer server = new BackendServer(port, Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8));
        server.start();
        System.out.println("backend on http://127.0.0.1:" + server.getPort());
    }

    /** Reads the request line, the headers and a body of Content-Length bytes, answers and closes. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String target = line(in).split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                String[] kv = h.split(":", 2);
                headers.put(kv[0].trim().toLowerCase(), kv[1].trim());
            }
            // The body is read only by Content-Length, and without that header it is taken as
            // empty. A chunked body, which an HTTP/1.1 server must accept, is not decoded here.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            handle(target, headers.get("content-type"), body, s.getOutputStream());
        } catch (Exception e) {
            // the client went away or sent no request
        }
    }

    private synchronized void handle(String target, String type, byte[] body, OutputStream out) throws IOException {
        try {
            int q = target.indexOf('?');
            // A web server takes repeated slashes in a path as one ("//index.php" is "/index.php").
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            Map<String, String> p = form(q < 0 ? null : target.substring(q + 1));
            List<byte[]> files = new ArrayList<>();
            if (type != null && type.startsWith("multipart/")) {
                // The boundary is everything after "boundary=". A quoted boundary, which the
                // multipart format allows, therefore keeps its quotes here, and no part is found.
                multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                p.putAll(form(new String(body, UTF8)));
            }
            if (path.startsWith("/uploads/") && mUploads.containsKey(path.substring(9))) {
                send(out, 200, "image/jpeg", mUploads.get(path.substring(9)));
            } else if ("Index".equals(p.get("m")) || "app_map".equals(p.get("a"))) {
                send(out, 200, "text/html; charset=utf-8", page(p).getBytes(UTF8));
            } else if (path.equals("/index.php")) {
                send(out, 200, "application/json; charset=utf-8", api(s(p, "a"), p, files).toString().getBytes(UTF8));
            } else {
                send(out, 404, "text/plain", "not found".getBytes(UTF8));
            }
        } catch (Exception e) {
            send(out, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private JsonObject api(String a, Map<String, String> p, List<byte[]> files) {
        JsonObject u = mUsers.get(s(p, "wecha_id"));
        switch (a) {
            case "app_reg": {
                if (s(p, "uuid").isEmpty()) return fail(1, "缺少设备号");
                JsonObject r = find("uuid", s(p, "uuid"));
                if (r == null) r = newUser(s(p, "uuid"), "", Integer.toString(100000 + mRandom.nextInt(900000)), "common");
                return obj("status", 0, "error", "", "password", str(r, "password"));
            }
            case "app_login": {
                String name = s(p, "app_uname");
                JsonObject r = name.isEmpty() ? null : find("uuid", name);
                if (r == null && !name.isEmpty()) r = find("name", name);
                if (r == null || !str(r, "password").equals(s(p, "app_pwd"))) return fail(1, "用户名或密码错误");
                JsonArray top = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("scenes")) {
                    JsonObject sc = e.getAsJsonObject();
                    top.add(obj("mPrefix", str(sc, "baseurl"), "mToken", str(sc, "token"), "mTitle", str(sc, "title"),
                            "mSceneIcon", str(sc, "sceneicon"), "mSceneType", sc.get("scenetype")));
                }
                JsonObject detail = r.getAsJsonObject("detail");
                return obj("status", 0, "error", "", "login_token_value", str(r, "wecha_id"), "tel", str(detail, "tel"),
                        "token", str(r, "token"), "business", str(r, "business"), "detail", detail,
                        "top_scene", top, "homepage", str(r, "homepage"));
            }
            case "app_set_basicinfo": {
                if (u == null) return fail(1, "用户不存在");
                JsonObject detail = u.getAsJsonObject("detail");
                // A new number is taken only with the code sent to it (each code is good for one try).
                if (p.containsKey("tel") && !p.get("tel").equals(str(detail, "tel"))
                        && !s(p, "code").equals(mSms.remove(p.get("tel")))) return fail(1, "验证码错误");
                for (String k : new String[]{"truename", "province", "city", "tel", "memo", "pic"}) {
                    if (p.containsKey(k)) detail.addProperty(k, p.get(k));
                }
                if (p.containsKey("age") && !"-1".equals(p.get("age"))) detail.addProperty("age", p.get("age"));
                if (p.containsKey("sex") && !"-1".equals(p.get("sex"))) detail.addProperty("sex", Integer.parseInt(p.get("sex")));
                return obj("status", 0, "error", "", "business", str(u, "business"));
            }
            case "app_send_sms": {
                if (!s(p, "tel").matches("1\\d{10}")) return fail(1, "手机号码不正确");
                // The code goes to the phone only (printed here, as no SMS gateway is); app_set_basicinfo checks it.
                mSms.put(p.get("tel"), Integer.toString(100000 + mRandom.nextInt(900000)));
                System.out.println("SMS to " + p.get("tel") + ": " + mSms.get(p.get("tel")));
                return obj("status", 0, "error", "");
            }
            case "app_pushcid_bind":
                if (u == null || s(p, "cid").isEmpty()) return fail(1, "用户不存在");
                u.addProperty("cid", p.get("cid"));
                return obj("status", 0, "error", "");
            case "app_get_token":
                if (u == null) return fail(1, "用户不存在");
                return obj("status", 0, "error", "", "data", u.getAsJsonArray("scenes").deepCopy());
            case "app_add_token":
                return addToken(u, s(p, "type"), s(p, "list"));
            case "app_get_index_title": {
                JsonObject sc = scene(s(p, "token"));
                if (sc == null) return fail(1, "未知场景");
                return obj("status", 0, "error", "", "data", obj("wxname", str(sc, "title")),
                        "detail", obj("scenetype", sc.get("scenetype"), "sceneicon", str(sc, "sceneicon")));
            }
            case "app_findby_ibeacon":
                return findByIbeacon(s(p, "ibeacon"));
            case "app_findby_location": {
                JsonArray data = new JsonArray();
                for (JsonObject sc : byDistance(p)) {
                    data.add(obj("title", str(sc, "title"), "longurl", sceneUrl(sc), "tinyurl", sceneUrl(sc),
                            "distance", sc.get("distance"), "scenetype", sc.get("scenetype")));
                }
                return obj("status", 0, "error", "", "data", data);
            }
            case "app_get_classes":
                return obj("status", 0, "error", "", "data", mSeed.get("classes"));
            case "app_get_products":
                return list(u, "work", p, false);
            case "app_get_activity":
                return list(u, "activity", p, false);
            case "app_get_auctions":
                return list(u, "work", p, true);
            case "app_get_prod_info":
                return prodInfo(mItems.get(s(p, "id")));
            case "app_add_product":
            case "app_add_activity":
            case "app_set_product":
            case "app_set_activity":
                return saveItem(u, a, p);
            case "app_del_product": {
                JsonObject item = mItems.get(s(p, "id"));
                if (u == null || item == null || !str(item, "uid").equals(str(u, "wecha_id"))) return fail(1, "作品不存在");
                mItems.remove(s(p, "id"));
                mTags.values().removeAll(Collections.singleton(s(p, "id")));
                return obj("status", 0, "error", "");
            }
            case "app_add_auction":
                return addAuction(u, mItems.get(s(p, "content_id")), p);
            case "app_anti_bind":
                return antiBind(u, s(p, "p1"), s(p, "p2"), s(p, "p3"), s(p, "p4"));
            case "app_anti_check": {
                JsonObject item = mItems.get(mTags.get(s(p, "p1") + " " + s(p, "p2")));
                if (item == null) {
                    return obj("status", 1, "error", "未找到防伪信息", "verifyResult", "该标签未通过防伪认证，可能是仿品");
                }
                return obj("status", 0, "error", "", "url", itemUrl(item), "author_url", authorUrl(str(item, "uid")),
                        "verifyResult", "认证通过", "info", obj("title", str(item, "title"), "pic", str(item, "pic")));
            }
            case "app_upload_pic": {
                if (files.isEmpty()) return fail(1, "没有文件");
                String name = (mNextId++) + ".jpg";
                mUploads.put(name, files.get(0));
                return obj("status", 0, "url", "uploads/" + name);
            }
            default:
                return fail(1, "未知接口 " + a);
        }
    }

    /** type 0 adds the scenes the user lacks, 1 makes the first one the home page, 2 deletes them. */
    private JsonObject addToken(JsonObject u, String type, String list) {
        if (u == null) return fail(1, "用户不存在");
        JsonArray scenes = u.getAsJsonArray("scenes");
        for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String token = str(m, "mToken");
            String prefix = str(m, "mPrefix");
            JsonObject old = null;
            for (JsonElement o : scenes) {
                if (str(o.getAsJsonObject(), "token").equals(token)) old = o.getAsJsonObject();
            }
            if ("0".equals(type) && old == null) {
                scenes.add(obj("token", token, "title", str(m, "mTitle"), "baseurl", prefix,
                        "scenetype", m.has("mSceneType") ? m.get("mSceneType").getAsInt() : 0, "sceneicon", str(m, "mSceneIcon")));
            } else if ("1".equals(type)) {
                u.addProperty("homepage", prefix.isEmpty() ? token : "http://" + prefix + "/index.php?g=Wap&m=Index&a=index&token=" + token);
            } else if ("2".equals(type) && old != null) {
                scenes.remove(old);
            }
        }
        return obj("status", 0, "error", "");
    }

    /** beacons: "uuid major minor" entries joined by commas, strongest first. */
    private JsonObject findByIbeacon(String beacons) {
        JsonArray data = new JsonArray();
        List<String> found = new ArrayList<>();
        for (String b : beacons.split(",")) {
            for (JsonElement e : mSeed.getAsJsonArray("scenes")) {
                JsonObject sc = e.getAsJsonObject();
                for (JsonElement id : sc.getAsJsonArray("ibeacon")) {
                    if (id.getAsString().equalsIgnoreCase(b.trim()) && !found.contains(str(sc, "token"))) {
                        found.add(str(sc, "token"));
                        data.add(obj("id", str(sc, "token"), "title", str(sc, "title"), "longurl", sceneUrl(sc),
                                "tinyurl", sceneUrl(sc), "scenetype", str(sc, "scenetype"), "ibeacon", b.trim(),
                                "lng", str(sc, "lng"), "lat", str(sc, "lat"), "icon_url", str(sc, "sceneicon")));
                    }
                }
            }
        }
        return obj("status", 0, "error", "", "sound_type", 1, "data", data);
    }

    /** The seeded scenes, nearest first, each with its "distance" in metres from p's lng/lat. */
    private List<JsonObject> byDistance(Map<String, String> p) {
        double lng = Double.parseDouble(s(p, "lng").isEmpty() ? "0" : p.get("lng"));
        double lat = Double.parseDouble(s(p, "lat").isEmpty() ? "0" : p.get("lat"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mSeed.getAsJsonArray("scenes")) {
            JsonObject sc = e.getAsJsonObject().deepCopy();
            double dLat = Math.toRadians(sc.get("lat").getAsDouble() - lat);
            double dLng = Math.toRadians(sc.get("lng").getAsDouble() - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(sc.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
            sc.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
            list.add(sc);
        }
        Collections.sort(list, (x, y) -> Long.compare(x.get("distance").getAsLong(), y.get("distance").getAsLong()));
        return list.size() > 10 ? list.subList(0, 10) : list;
    }

    /** A page of the user's works or activities, newest first, older than last_id, matching keywords. */
    private JsonObject list(JsonObject u, String kind, Map<String, String> p, boolean auctions) {
        JsonArray data = new JsonArray();
        int length = s(p, "length").isEmpty() ? 20 : Integer.parseInt(p.get("length"));
        List<JsonObject> items = new ArrayList<>(mItems.values());
        Collections.reverse(items);
        for (JsonObject item : items) {
            boolean older = s(p, "last_id").isEmpty() || Integer.parseInt(str(item, "id")) < Integer.parseInt(p.get("last_id"));
            String text = str(item, "title") + " " + str(item, "info") + " " + str(item, "writer");
            if (u != null && str(item, "uid").equals(str(u, "wecha_id")) && kind.equals(str(item, "kind"))
                    && older && text.contains(s(p, "keywords")) && data.size() < length) {
                data.add(item.deepCopy());
            }
        }
        if (!auctions && "activity".equals(kind) && data.size() == 0 && !s(p, "last_id").isEmpty()) {
            return obj("status", 1, "error", "没有更多", "data", data);
        }
        return obj("status", 0, "error", "", "data", data);
    }

    /** A work or activity with its auction; from/to are the auction's times, else now and a week on. */
    private JsonObject prodInfo(JsonObject item) {
        if (item == null) return fail(1, "作品不存在");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonObject auction = item.getAsJsonObject("auction");
        String from = auction != null ? str(auction, "start") : f.format(new Date());
        String to = auction != null ? str(auction, "end") : f.format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        return obj("status", 0, "error", "", "data", item.deepCopy(),
                "from", from.length() > 16 ? from.substring(0, 16) : from, "to", to.length() > 16 ? to.substring(0, 16) : to);
    }

    private JsonObject saveItem(JsonObject u, String a, Map<String, String> p) {
        if (u == null) return fail(1, "用户不存在");
        String kind = a.endsWith("activity") ? "activity" : "work";
        JsonObject item;
        if (a.startsWith("app_add")) {
            item = obj("id", Integer.toString(mNextId++), "kind", kind, "uid", str(u, "wecha_id"),
                    "uname", str(u.getAsJsonObject("detail"), "truename"), "token", "article", "is_bind", "0",
                    "auction_status", "我要竞拍", "createtime", Long.toString(System.currentTimeMillis() / 1000));
        } else {
            item = mItems.get(s(p, "id"));
            if (item == null || !kind.equals(str(item, "kind")) || !str(item, "uid").equals(str(u, "wecha_id"))) {
                return fail(1, "作品不存在");
            }
        }
        if (s(p, "title").isEmpty()) return fail(2, "名称不能为空");
        for (String k : new String[]{"classid", "classname", "pic", "info", "title", "writer", "create_prod_time"}) {
            if (p.containsKey(k)) item.addProperty(k, p.get(k));
        }
        JsonArray pics = new JsonArray();
        for (String pic : s(p, "pic_arr").split(",")) {
            if (!pic.isEmpty()) pics.add(pic);
        }
        item.add("pic_arr", pics);
        mItems.put(str(item, "id"), item);
        item.addProperty("url", itemUrl(item));
        return obj("status", 0, "error", "", "in", str(item, "id"), "data", str(item, "id"));
    }

    private JsonObject addAuction(JsonObject u, JsonObject item, Map<String, String> p) {
        if (u == null || item == null || !"work".equals(str(item, "kind")) || !str(item, "uid").equals(str(u, "wecha_id"))) {
            return fail(1, "作品不存在");
        }
        if (item.has("auction")) return fail(2, "该作品已在竞拍");
        if (s(p, "start").isEmpty() || s(p, "end").compareTo(s(p, "start")) <= 0) return fail(3, "结束时间不得早于开始时间");
        JsonObject auction = new JsonObject();
        for (String k : new String[]{"wxtitle", "wxinfo", "startprice", "addprice", "start", "end"}) {
            auction.addProperty(k, s(p, k));
        }
        item.add("auction", auction);
        item.addProperty("auction_status", "竞拍中");
        return obj("status", 0, "error", "");
    }

    /** cid and cidm are the work id encoded by hello-jni with flag 1 and 0; the tag is chk and its encoded uid. */
    private JsonObject antiBind(JsonObject u, String chk, String uid, String cid, String cidm) {
        if (u == null) return fail(1, "用户不存在");
        if (chk.isEmpty() || uid.isEmpty()) return fail(2, "无法识别的标签");
        for (JsonObject item : mItems.values()) {
            String id = str(item, "id");
            if ("work".equals(str(item, "kind")) && encode(id, 1).equals(cid) && encode(id, 0).equals(cidm)) {
                String bound = mTags.get(chk + " " + uid);
                if (bound != null && !bound.equals(id)) return fail(3, "该标签已绑定其他作品");
                mTags.put(chk + " " + uid, id);
                item.addProperty("is_bind", "1");
                return obj("status", 0, "error", "");
            }
        }
        return fail(4, "作品不存在");
    }

    /** The encoding of src/main/c/hello-jni.c: 64-bit FNV-1a from a basis that depends on the flag. */
    static String encode(String text, int flag) {
        long hash = 0xcbf29ce484222325L ^ ((flag & 0xffL) * 0x9e3779b97f4a7c15L);
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }

    private String page(Map<String, String> p) {
        String a = s(p, "a");
        String title = a;
        StringBuilder body = new StringBuilder();
        if ("index".equals(a)) {
            JsonObject sc = scene(s(p, "token"));
            title = sc != null ? str(sc, "title") : "主页";
        } else if (a.startsWith("art_content")) {
            JsonObject item = mItems.get(s(p, "id"));
            title = item != null ? str(item, "title") : "作品不存在";
            if (item != null) body.append("<p>").append(esc(str(item, "info"))).append("</p>");
        } else if ("art_index".equals(a)) {
            JsonObject u = mUsers.get(s(p, "uid"));
            title = u != null ? str(u.getAsJsonObject("detail"), "truename") : "艺术家";
        } else if ("app_map".equals(a)) {
            title = "附近场景";
            for (JsonObject sc : byDistance(p)) {
                body.append("<p><a href=\"#\" onclick=\"jumpObj.jumpUrl('").append(sceneUrl(sc)).append("')\">")
                        .append(esc(str(sc, "title"))).append("</a></p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<script>function addImg(u){var i=document.createElement('img');i.src=u;document.body.appendChild(i);}</script>"
                + "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private JsonObject newUser(String uuid, String name, String password, String business) {
        String id = "wx" + (mNextId++);
        JsonObject u = obj("wecha_id", id, "uuid", uuid, "name", name, "password", password, "business", business,
                "token", "", "homepage", "", "detail", new JsonObject(), "scenes", new JsonArray());
        mUsers.put(id, u);
        return u;
    }

    private JsonObject find(String key, String value) {
        for (JsonObject u : mUsers.values()) {
            if (str(u, key).equals(value)) return u;
        }
        return null;
    }

    /** A seeded scene, or a scene some user keeps, by token; its baseurl points at this server. */
    private JsonObject scene(String token) {
        if (token.isEmpty()) return null;
        for (JsonElement e : mSeed.getAsJsonArray("scenes")) {
            if (str(e.getAsJsonObject(), "token").equals(token)) return e.getAsJsonObject();
        }
        for (JsonObject u : mUsers.values()) {
            for (JsonElement e : u.getAsJsonArray("scenes")) {
                if (str(e.getAsJsonObject(), "token").equals(token)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userScene(JsonObject sc) {
        return obj("token", str(sc, "token"), "title", str(sc, "title"), "baseurl", mHost,
                "scenetype", sc.get("scenetype"), "sceneicon", str(sc, "sceneicon"));
    }

    private String sceneUrl(JsonObject sc) {
        return "http://" + mHost + "/index.php?g=Wap&m=Index&a=index&token=" + str(sc, "token");
    }

    private String itemUrl(JsonObject item) {
        return "http://" + mHost + "/index.php?g=Wap&m=Index&a=" + ("work".equals(str(item, "kind")) ? "art_content" : "art_content_activity")
                + "&id=" + str(item, "id") + "&token=article";
    }

    private String authorUrl(String wechaId) {
        return "http://" + mHost + "/index.php?g=Wap&m=Index&a=art_index&token=article&uid=" + wechaId;
    }

    private static JsonObject fail(int status, String error) {
        return obj("status", status, "error", error);
    }

    /** A JSON object from key/value pairs; values are strings, numbers or JSON elements. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String s(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        if (text == null) return p;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF8), URLDecoder.decode(pair.substring(eq + 1), UTF8));
        }
        return p;
    }

    /** Splits a multipart body: parts with a filename go to files, the others to p. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<byte[]> files) throws IOException {
        byte[] mark = ("--" + boundary).getBytes(UTF8);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            if (head.contains("filename=")) {
                files.add(content);
            } else if (head.contains("name=\"")) {
                int n = head.indexOf("name=\"") + 6;
                p.put(head.substring(n, head.indexOf('"', n)), new String(content, UTF8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Reads one header line, ending in CRLF, as ISO-8859-1. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') out.write(c);
        }
        return out.toString("ISO-8859-1");
    }

    private static void send(OutputStream out, int code, String type, byte[] data) throws IOException {
        // Each answer closes the connection, unlike the persistent connections that HTTP/1.1
        // servers keep by default. The reason phrase is only "OK" or "Error", not the standard one
        // for the code; HTTP clients go by the number.
        out.write(("HTTP/1.1 " + code + " " + (code < 400 ? "OK" : "Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(data);
        out.flush();
    }
}
