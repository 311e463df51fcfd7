// Stand-in server (not the real one), part 1: the HTTP side on 127.0.0.1. It speaks the app's
// protocol (form field P = DESede+Base64 CmdEntity JSON, reply = DESede+Base64 ResultEntity JSON) at
// /NewAPI/GyCmdService.ashx, takes the uploads, serves the web pages, pictures and the update file,
// answers the WeChat OAuth calls under /wechat/ and shows sent SMS / verification codes under
// /outbox/<mobile or id>. Commands and data: Store.java, seeded from stubs/server/seed.json.
// In tests: StubServer.start(); from a shell: the README command (main) prints the settings.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    private static byte[] key;
    private static String base;
    private static Store store;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String> wxTokens = new ConcurrentHashMap<String, String>(); // token -> openid

    /**
     * Starts the server once per JVM (keyed on the System property, as Robolectric may load this
     * class more than once) and points the app's settings at it. Returns the server base URL.
     */
    public static synchronized String start() throws IOException {
        if (System.getProperty("solrovel.server") != null) {
            return System.getProperty("solrovel.server");
        }
        String k = System.getProperty("solrovel.key");
        if (k == null) {
            byte[] b = new byte[24];
            new SecureRandom().nextBytes(b);
            k = Base64.getEncoder().encodeToString(b);
        }
        key = Base64.getMimeDecoder().decode(k);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        base = host + "NewAPI/";
        String seed = new String(Files.readAllBytes(new File(System.getProperty("solrovel.seed",
                "stubs/server/seed.json")).toPath()), StandardCharsets.UTF_8);
        store = new Store(seed.replace("{base}", base));
        server.createContext("/NewAPI/", handler(0));
        server.createContext("/wechat/", handler(1));
        server.createContext("/outbox/", handler(2));
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        System.setProperty("solrovel.key", k);
        System.setProperty("solrovel.wechat", host + "wechat/");
        System.setProperty("solrovel.server", base);
        return base;
    }

    public static void main(String[] args) throws Exception {
        start();
        for (String s : new String[] {"solrovel.server", "solrovel.key", "solrovel.wechat"}) {
            System.out.println("-D" + s + "=" + System.getProperty(s));
        }
        System.out.println("stub server running; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    // ---- the cipher of connection.SymmetricMethod: DESede (ECB/PKCS5), Base64 with "\n" every 76 chars, UTF-8

    static String enc(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        try {
            Cipher c = Cipher.getInstance("DESede");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whitespace is dropped; a space is a '+' that came through a form unencoded. */
    static String dec(String s) throws Exception {
        Cipher c = Cipher.getInstance("DESede");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(s.replace(' ', '+'))), StandardCharsets.UTF_8);
    }

    // ---- HTTP

    private static HttpHandler handler(final int kind) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
                    Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                    if (kind == 0) {
                        api(ex, path.substring("/NewAPI/".length()), q);
                    } else if (kind == 1) {
                        send(ex, 200, "application/json; charset=utf-8", wechat(path.substring("/wechat/".length()), q));
                    } else {
                        String code = store.codes.get(URLDecoder.decode(path.substring("/outbox/".length()), "UTF-8"));
                        send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "" : code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
                } finally {
                    ex.close();
                }
            }
        };
    }

    private static void api(HttpExchange ex, String rel, Map<String, String> q) throws Exception {
        String lower = rel.toLowerCase();
        byte[] body = read(ex.getRequestBody());
        if (lower.equals("gycmdservice.ashx")) {
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            String p = f.containsKey("P") ? f.get("P") : q.get("P");
            Store.Result r;
            try {
                JsonObject cmd = JsonParser.parseString(dec(p)).getAsJsonObject();
                // a test holds the reply to one command (CmdCode in stubserver.hold; 10 s at most): a slow network
                for (int i = 0; i < 1000 && String.valueOf(Store.s(cmd, "CmdCode")).equals(System.getProperty("stubserver.hold")); i++) {
                    Thread.sleep(10);
                }
                r = store.handle(cmd);
            } catch (Exception e) {
                r = new Store.Result();
                r.isError = true;
                r.ResultStr = "请求无法解析";
            }
            send(ex, 200, "text/plain; charset=utf-8", enc(GSON.toJson(r)));
        } else if (lower.equals("uploadinfo.ashx") || lower.equals("uploaduserimg.ashx")) {
            send(ex, 200, "text/plain; charset=utf-8", upload(lower.equals("uploaduserimg.ashx"), q.get("P"),
                    ex.getRequestHeaders().getFirst("Content-Type"), body));
        } else if (lower.startsWith("update/")) {
            send(ex, 200, "application/vnd.android.package-archive",
                    ("stand-in update package " + Store.s(store.seed.getAsJsonObject("version"), "versionName")));
        } else if (lower.matches(".*\\.(png|jpe?g|gif)") || lower.startsWith("userheadimages/")
                || lower.startsWith("deptmodellogo/") || lower.startsWith("uploadpics/")) {
            String name = rel.substring(rel.lastIndexOf('/') + 1).replaceAll("\\..*", "");
            byte[] file = store.files.get(name);
            ex.getResponseHeaders().set("Content-Type", file != null ? "image/jpeg" : "image/png");
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(file != null ? file : placeholder(rel));
        } else {
            String html = page(rel, q);
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                    html == null ? "<html><body><p>页面不存在</p></body></html>" : html);
        }
    }

    /** Keeps the file; answers its 36-char id, or for a user picture its URL (set on the user). */
    private static String upload(boolean userImg, String p, String contentType, byte[] body) {
        String[] who;
        try {
            who = dec(p).split(",", -1);
        } catch (Exception e) {
            return "error";
        }
        if (contentType != null && contentType.contains("boundary=")) {
            byte[] mark = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int from = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
            int to = indexOf(body, mark, from);
            body = java.util.Arrays.copyOfRange(body, from, to < 0 ? body.length : to);
        }
        if (body.length == 0) {
            return "error";
        }
        String id = Store.guid();
        synchronized (store) {
            store.files.put(id, body);
            if (!userImg) {
                return id;
            }
            String url = base + "UserHeadImages/" + id + ".jpg";
            for (JsonObject u : store.users) {
                if (who.length > 2 && who[2].equalsIgnoreCase(Store.s(u, "UserId"))) {
                    u.addProperty("UserImgUrl", url);
                }
            }
            return url;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- web pages made from the stored items (the id is any query value naming one)

    private static String page(String rel, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        synchronized (store) {
            if (rel.equalsIgnoreCase("GyBuy.aspx")) {
                b.append("<h1>便民商城</h1><ul>");
                for (JsonElement e : store.seed.getAsJsonArray("shop")) {
                    b.append("<li>").append(esc(Store.s(e.getAsJsonObject(), "name"))).append(" ￥")
                            .append(esc(Store.s(e.getAsJsonObject(), "price"))).append("</li>");
                }
                return html("便民商城", b.append("</ul>"));
            }
            if (rel.equalsIgnoreCase("Down.aspx")) {
                return html("下载", b.append("<a href=\"").append(Store.s(store.seed.getAsJsonObject("version"), "apkPath"))
                        .append("\">下载客户端</a>"));
            }
            for (String v : q.values()) {
                JsonObject n = store.newsItem(v), t = store.task(v), d = store.dept(v);
                if (n != null) {
                    // the text of the asked Page (from 0): Content, then the seed's MorePages; past the last, a note
                    int at = Store.n(q.get("Page"), 0), pages = n.has("MorePages") ? n.getAsJsonArray("MorePages").size() : 0;
                    String text = at <= 0 ? Store.s(n, "Content")
                            : at <= pages ? n.getAsJsonArray("MorePages").get(at - 1).getAsString() : "已是最后一页";
                    b.append("<h1>").append(esc(Store.s(n, "NewsTitle"))).append("</h1><p>")
                            .append(esc(Store.s(n, "NewsPubTime"))).append(' ').append(esc(Store.s(n, "NewsFrom")))
                            .append("</p><p>").append(esc(text)).append("</p>");
                    if (Store.s(n, "NewsImgPath") != null) {
                        b.append("<img src=\"").append(Store.s(n, "NewsImgPath")).append("\"/>");
                    }
                    if (Store.s(n, "OnlineUrl") != null) {
                        b.append("<p><a href=\"javascript:ZgyWeb.PlayVideo('").append(Store.s(n, "OnlineUrl"))
                                .append("')\">播放</a></p>");
                    }
                    if (n.has("Votes")) {
                        b.append("<p>满意/一般/不满意: ").append(n.get("Votes")).append("</p>");
                    }
                    return html(Store.s(n, "NewsTitle"), b.append("<p>赞 ").append(Store.n(Store.s(n, "Praise"), 0))
                            .append(" · 踩 ").append(Store.n(Store.s(n, "Criticism"), 0)).append("</p>"));
                }
                if (t != null) {
                    b.append("<h1>").append(esc(Store.s(t, "title"))).append("</h1><p>")
                            .append(esc(Store.s(t, "descinfo"))).append("</p><ul>");
                    if (t.has("Replies")) {
                        for (JsonElement e : t.getAsJsonArray("Replies")) {
                            JsonObject r = e.getAsJsonObject();
                            b.append("<li>").append(esc(Store.s(r, "Time"))).append(' ')
                                    .append(esc(Store.s(r, "DoMemos"))).append("</li>");
                        }
                    }
                    return html(Store.s(t, "title"), b.append("</ul>"));
                }
                if (store.user(v) != null) { // the replies a user gave to his tasks
                    b.append("<h1>我的回复</h1><ul>");
                    for (JsonObject o : store.tasks) {
                        if (v.equalsIgnoreCase(Store.s(o, "UserOid")) && o.has("Replies")) {
                            for (JsonElement e : o.getAsJsonArray("Replies")) {
                                b.append("<li>").append(esc(Store.s(o, "title"))).append(": ")
                                        .append(esc(Store.s(e.getAsJsonObject(), "Time"))).append(' ')
                                        .append(esc(Store.s(e.getAsJsonObject(), "DoMemos"))).append("</li>");
                            }
                        }
                    }
                    return html("我的回复", b.append("</ul>"));
                }
                if (d != null) {
                    b.append("<h1>").append(esc(Store.s(d, "ModelName"))).append("</h1><ul>");
                    for (JsonObject o : store.news) {
                        if (v.equalsIgnoreCase(Store.s(o, "ModelId"))) {
                            b.append("<li><a href=\"javascript:ZgyWeb.OpenDetail('").append(Store.s(o, "NewsId"))
                                    .append("')\">").append(esc(Store.s(o, "NewsTitle"))).append("</a></li>");
                        }
                    }
                    return html(Store.s(d, "ModelName"), b.append("</ul>"));
                }
            }
        }
        return null;
    }

    private static String html(String title, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- WeChat OAuth stand-in: code "wxcode-<n>" (from the WeChat SDK stand-in) -> seeded WeChat user n

    private static String wechat(String rel, Map<String, String> q) {
        List<JsonObject> wx = store.wxUsers;
        JsonObject o = new JsonObject();
        String openid = null;
        if (rel.equals("sns/oauth2/access_token")) {
            String code = q.get("code");
            // The code request ignores appid, secret and grant_type, and the same code can be sent
            // again and again, always giving the same openid; WeChat checks the app's credentials
            // and accepts each code only once.
            if (code != null && code.startsWith("wxcode-")) {
                openid = Store.s(wx.get(Math.max(0, Store.n(code.substring(7), 1) - 1) % wx.size()), "openid");
            }
        } else if (rel.equals("sns/oauth2/refresh_token")) {
            openid = wxTokens.get(String.valueOf(q.get("refresh_token")));
        } else if (rel.equals("sns/userinfo")) {
            String id = wxTokens.get(String.valueOf(q.get("access_token")));
            if (id != null && id.equals(q.get("openid"))) {
                for (JsonObject u : wx) {
                    if (id.equals(Store.s(u, "openid"))) {
                        return u.toString();
                    }
                }
            }
            o.addProperty("errcode", 40001);
            o.addProperty("errmsg", "invalid credential, access_token is invalid");
            return o.toString();
        }
        if (openid == null) {
            o.addProperty("errcode", rel.contains("refresh") ? 40030 : 40029);
            o.addProperty("errmsg", rel.contains("refresh") ? "invalid refresh_token" : "invalid code");
            return o.toString();
        }
        // Both tokens stay valid for as long as this server runs, although expires_in reports 7200
        // seconds; WeChat's access token stops working once that time has passed.
        String token = "at-" + Store.guid(), refresh = "rt-" + Store.guid();
        wxTokens.put(token, openid);
        wxTokens.put(refresh, openid);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", refresh);
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        return o.toString();
    }

    // ---- pictures: tiny PNGs made here

    private static byte[] placeholder(String name) {
        int[] px = new int[16 * 16];
        java.util.Arrays.fill(px, name.hashCode() & 0x7f7f7f | 0x404040);
        return png(16, 16, px);
    }

    /** The verification code drawn with a 3x5 digit font, 4x scaled. */
    static byte[] digits(String code) {
        int[] font = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
        int s = 4, w = (code.length() * 4 + 1) * s, h = 7 * s;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xffffff);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x / s - 1, cy = y / s - 1, d = cx / 4, col = cx % 4;
                if (cx >= 0 && cy >= 0 && cy < 5 && col < 3 && d < code.length()) {
                    int bits = font[code.charAt(d) - '0'];
                    if ((bits >> ((4 - cy) * 3 + (2 - col)) & 1) == 1) {
                        px[y * w + x] = 0x203080;
                    }
                }
            }
        }
        return png(w, h, px);
    }

    private static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- small HTTP helpers

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
    }
}
