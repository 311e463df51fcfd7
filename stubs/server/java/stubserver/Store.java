// Stand-in server (not the real one), part 2: the in-memory store seeded from stubs/server/seed.json
// and the GyCmdService.ashx commands (CmdType/CmdCode) the app sends, each answering from the
// store and changing it where the request does.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Store {
    static final String ROOT = "00000000-0000-0000-0000-000000000000";
    static final int PAGE = 10;

    /** A command's answer: the fields of the app's helper.ResultEntity. */
    static class Result {
        String ResultStr;
        String ResultList;
        boolean isError;
        String TokenId;
        int CmdCode;
    }

    /** An error answered with isError=true and this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject seed;
    final List<JsonObject> users, news, tasks, wxUsers, posts = new ArrayList<JsonObject>();
    final Map<String, String> tokens = new HashMap<String, String>();    // IMEI -> TokenId
    final Map<String, JsonObject> devices = new HashMap<String, JsonObject>(); // IMEI -> last 10001/19001 params
    final Map<String, String> codes = new HashMap<String, String>();     // mobile or captcha id -> code ("outbox")
    final Map<String, String[]> tickets = new HashMap<String, String[]>(); // checkOid -> {mobile, user id or null}
    final Map<String, byte[]> files = new HashMap<String, byte[]>();     // uploaded file id -> bytes
    final Map<String, Integer> words = new HashMap<String, Integer>();   // search text -> times searched
    final Map<String, String> recommends = new HashMap<String, String>(); // device id -> recommender phone
    final Random random = new Random();

    Store(String seedText) {
        seed = JsonParser.parseString(seedText).getAsJsonObject();
        users = list("users");
        news = list("news");
        tasks = list("tasks");
        wxUsers = list("wechatUsers");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("hotWords").entrySet()) {
            words.put(e.getKey(), e.getValue().getAsInt());
        }
    }

    private List<JsonObject> list(String name) {
        return list(seed.getAsJsonArray(name));
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int n(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String guid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    private JsonObject find(List<JsonObject> l, String field, String value) {
        for (JsonObject o : l) {
            if (value != null && value.equalsIgnoreCase(s(o, field))) {
                return o;
            }
        }
        return null;
    }

    JsonObject newsItem(String id) {
        return find(news, "NewsId", id);
    }

    JsonObject task(String oid) {
        return find(tasks, "oid", oid);
    }

    JsonObject user(String id) {
        return find(users, "UserId", id);
    }

    JsonObject dept(String guid) {
        return find(list("depts"), "ModelGuid", guid);
    }

    private JsonObject mustNews(String id) {
        JsonObject o = newsItem(id);
        if (o == null) {
            throw new Fail("新闻不存在");
        }
        return o;
    }

    /** The user as the app's entity.UserInfo (no password). */
    private String userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"UserId", "UserMobile", "IsCanSay", "UserState", "ExtColumn1", "ExtColumn2",
                "UserImgUrl", "UserType"}) {
            o.addProperty(f, s(u, f));
        }
        return o.toString();
    }

    /** The signed-in user sending the request (ClientId is the app's user oid). */
    private JsonObject current(JsonObject cmd) {
        JsonObject u = find(users, "UserId", s(cmd, "ClientId"));
        return u != null && u.has("Online") && u.get("Online").getAsBoolean() ? u : null;
    }

    private JsonObject signIn(JsonObject u) {
        if (!"1".equals(s(u, "UserState"))) {
            throw new Fail("账号被停用");
        }
        u.addProperty("Online", true);
        return u;
    }

    private JsonObject login(String mobile, String password) {
        JsonObject u = mobile == null || mobile.isEmpty() ? null : find(users, "UserMobile", mobile);
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        if (!String.valueOf(s(u, "Password")).equals(password)) {
            throw new Fail("密码错误");
        }
        return signIn(u);
    }

    private JsonObject newUser(String mobile, String name, String img) {
        JsonObject u = new JsonObject();
        u.addProperty("UserId", guid());
        u.addProperty("UserMobile", mobile);
        u.addProperty("UserState", "1");
        u.addProperty("IsCanSay", "1");
        u.addProperty("ExtColumn1", name);
        u.addProperty("ExtColumn2", "");
        u.addProperty("UserImgUrl", img);
        u.addProperty("UserType", "0");
        users.add(u);
        return u;
    }

    private static List<JsonObject> page(List<JsonObject> l, String pageIndex) {
        int from = (Math.max(1, n(pageIndex, 1)) - 1) * PAGE;
        return from >= l.size() ? new ArrayList<JsonObject>() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    /** News of a column (not the members of a special), newest first. */
    private List<JsonObject> column(String modelId, String parentId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : news) {
            boolean in = parentId != null ? parentId.equalsIgnoreCase(s(o, "ParentId"))
                    : modelId != null && modelId.equalsIgnoreCase(s(o, "ModelId")) && !o.has("ParentId");
            if (in) {
                l.add(o);
            }
        }
        sort(l, "NewsPubTime");
        return l;
    }

    private static void sort(List<JsonObject> l, final String field) {
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                String x = s(a, field), y = s(b, field);
                if ("ReadTimes".equals(field)) {
                    return n(y, 0) - n(x, 0);
                }
                return String.valueOf(y).compareTo(String.valueOf(x));
            }
        });
    }

    /** An item as the app's entity.TopPicNews. */
    private JsonObject topPic(JsonObject o, String img, String desc) {
        JsonObject t = new JsonObject();
        t.addProperty("NewsId", s(o, "NewsId"));
        t.addProperty("NewsTitle", s(o, "NewsTitle"));
        t.addProperty("NewsDesc", desc);
        t.addProperty("NewsImgPath", img);
        t.addProperty("NewsPubTime", s(o, "NewsPubTime"));
        t.addProperty("NewsModelType", s(o, "NewsModelType"));
        t.addProperty("IsCanSay", s(o, "IsCanSay"));
        return t;
    }

    private JsonArray topPics(String modelId) {
        JsonArray a = new JsonArray();
        for (JsonObject o : column(modelId, null)) {
            if (o.has("Top")) {
                a.add(topPic(o, s(o, "NewsImgPath"), s(o, "NewsTopContent")));
            }
        }
        return a;
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000)).substring(2); // 4 digits
    }

    String json(Object o) {
        return o instanceof JsonElement ? o.toString() : gson.toJson(o);
    }

    /** Answers one decrypted CmdEntity. */
    synchronized Result handle(JsonObject cmd) {
        Map<String, String> p = new HashMap<String, String>();
        if (cmd.has("ListParm") && cmd.get("ListParm").isJsonArray()) {
            for (JsonElement e : cmd.getAsJsonArray("ListParm")) {
                String name = s(e.getAsJsonObject(), "ParmName"), value = s(e.getAsJsonObject(), "ParmValue");
                if (name != null && value != null && !p.containsKey(name)) {
                    p.put(name, value);
                }
            }
        }
        Result r = new Result();
        r.CmdCode = cmd.has("CmdCode") ? cmd.get("CmdCode").getAsInt() : 0;
        r.TokenId = s(cmd, "TokenId");
        try {
            run(cmd, r.CmdCode, p, r);
        } catch (Fail f) {
            r.isError = true;
            r.ResultStr = f.getMessage();
            r.ResultList = null;
        }
        return r;
    }

    private void run(JsonObject cmd, int code, Map<String, String> p, Result r) {
        JsonObject u = current(cmd);
        String device = s(cmd, "DeviceId");
        switch (code) {
        // ---- type 1: device and account
        case 10001: { // device check-in: token and the current version ("" when the device has it)
            String imei = p.get("IMEI") != null ? p.get("IMEI") : String.valueOf(device);
            if (!tokens.containsKey(imei)) {
                tokens.put(imei, guid());
            }
            devices.put(imei, gson.toJsonTree(p).getAsJsonObject());
            r.TokenId = tokens.get(imei);
            boolean current = n(p.get("AppNo"), 0) >= seed.getAsJsonObject("version").get("versionCode").getAsInt();
            r.ResultStr = current ? "" : StubServer.enc(seed.get("version").toString());
            break;
        }
        case 10007: // the current version
            r.ResultStr = StubServer.enc(seed.get("version").toString());
            break;
        case 10003: { // register
            String mobile = p.get("UserName");
            if (mobile == null || p.get("Pwd") == null) {
                throw new Fail("手机号和密码不能为空");
            }
            if (find(users, "UserMobile", mobile) != null) {
                throw new Fail("该手机号已注册");
            }
            JsonObject nu = newUser(mobile, p.get("NickName"), "");
            nu.addProperty("Password", p.get("Pwd"));
            nu.addProperty("ExtColumn2", p.get("UserMail"));
            r.ResultStr = "注册成功";
            r.ResultList = s(nu, "UserId");
            break;
        }
        case 10004: { // the old login screen reads UserState itself: a disabled account is answered as it is
            JsonObject x = find(users, "UserMobile", p.get("UserName"));
            r.ResultStr = StubServer.enc(userInfo(x != null && "0".equals(s(x, "UserState"))
                    && String.valueOf(s(x, "Password")).equals(p.get("Pwd")) ? x : login(p.get("UserName"), p.get("Pwd"))));
            break;
        }
        case 19004:
            r.ResultStr = StubServer.enc(userInfo(login(p.get("MobileNumber"), p.get("Password"))));
            break;
        case 10005: { // change password
            JsonObject x = find(users, "UserId", p.get("UserOid"));
            if (x == null || !String.valueOf(s(x, "Password")).equals(p.get("OldPwd"))) {
                throw new Fail("原密码错误");
            }
            if (p.get("newPwd1") == null || !p.get("newPwd1").equals(p.get("newPwd2"))) {
                throw new Fail("两次输入的新密码不一致");
            }
            x.addProperty("Password", p.get("newPwd1"));
            r.ResultStr = "修改成功";
            break;
        }
        case 10006: { // profile update (the picture comes with UploadUserImg.ashx)
            JsonObject x = find(users, "UserId", p.get("UserOid"));
            if (x == null || x != u) {
                throw new Fail("请先登录");
            }
            x.addProperty("ExtColumn1", p.get("UserName"));
            x.addProperty("UserMobile", p.get("UserMobile"));
            x.addProperty("ExtColumn2", p.get("UserMail"));
            r.ResultStr = "保存成功";
            break;
        }
        case 10009: { // auto-login refresh
            JsonObject x = find(users, "UserId", p.get("UserOid"));
            if (x == null) {
                throw new Fail("用户不存在");
            }
            r.ResultStr = StubServer.enc(userInfo(signIn(x)));
            break;
        }
        case 10011: { // third-party (SSO) sign-in
            String key = p.get("PlatFormName") + ":" + p.get("UserId");
            JsonObject x = find(users, "Sso", key);
            if (x == null) {
                x = newUser("", p.get("NickName"), p.get("UserImg"));
                x.addProperty("Sso", key);
            }
            signIn(x);
            r.ResultStr = "注册成功";
            r.ResultList = s(x, "UserId");
            break;
        }
        case 19001: { // push registration id (readable at /outbox/<deviceId>)
            if (p.get("deviceId") == null || p.get("regId") == null) {
                throw new Fail("缺少设备或注册编号");
            }
            JsonObject d = devices.containsKey(p.get("deviceId")) ? devices.get(p.get("deviceId")) : new JsonObject();
            d.addProperty("regId", p.get("regId"));
            devices.put(p.get("deviceId"), d);
            codes.put(p.get("deviceId"), p.get("regId"));
            r.ResultStr = "OK";
            break;
        }
        case 19005: // logout
            if (u == null) {
                throw new Fail("请先登录");
            }
            u.addProperty("Online", false);
            r.ResultStr = "OK";
            break;
        case 19006:
        case 19010: { // verification code by SMS (reset / bind)
            String mobile = p.get("MobileNumber");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Fail("手机号格式不正确");
            }
            JsonObject owner = find(users, "UserMobile", mobile);
            if (code == 19006 && owner == null) {
                throw new Fail("该手机号未注册");
            }
            if (code == 19010 && (u == null || owner != null && owner != u)) {
                throw new Fail(u == null ? "请先登录" : "该手机号已被绑定");
            }
            codes.put(mobile, code());
            // No SMS leaves this stub: the code is only printed to the console and kept in codes
            // until 19008 or 19011 checks it, whereas the real service sends it to the phone by
            // text message.
            System.out.println("stub server SMS to " + mobile + ": " + codes.get(mobile));
            r.ResultStr = "OK";
            break;
        }
        case 19008:
        case 19011: { // check the code: answers the ticket (checkOid) for 19007
            String mobile = p.get("MobileNumber");
            if (mobile == null || p.get("Code") == null || !p.get("Code").equals(codes.get(mobile))) {
                throw new Fail("验证码错误");
            }
            codes.remove(mobile);
            String ticket = guid();
            tickets.put(ticket, new String[] {mobile, code == 19011 && u != null ? s(u, "UserId") : null});
            r.ResultStr = ticket;
            break;
        }
        case 19007: { // set the password: with a ticket (reset / bind) or as the signed-in user
            String[] t = p.get("UserOid") == null ? null : tickets.remove(p.get("UserOid"));
            JsonObject x;
            if (t != null) {
                x = t[1] != null ? find(users, "UserId", t[1]) : find(users, "UserMobile", t[0]);
                if (x == null) {
                    throw new Fail("用户不存在");
                }
                x.addProperty("UserMobile", t[0]);
            } else if (u != null) {
                x = u;
            } else {
                throw new Fail("验证已失效，请重新获取验证码");
            }
            if (p.get("Password") == null || p.get("Password").isEmpty()) {
                throw new Fail("密码不能为空");
            }
            x.addProperty("Password", p.get("Password"));
            r.ResultStr = StubServer.enc(userInfo(signIn(x)));
            break;
        }
        case 19009: { // WeChat sign-in
            JsonObject x = find(users, "WxOpenId", p.get("openId"));
            if (x == null) {
                x = newUser("", p.get("nickName"), p.get("headImageUrl"));
                x.addProperty("WxOpenId", p.get("openId"));
            }
            r.ResultStr = StubServer.enc(userInfo(signIn(x)));
            break;
        }
        case 19012:
            if (u == null) {
                throw new Fail("请先登录");
            }
            r.ResultStr = StubServer.enc(userInfo(u));
            break;
        // ---- type 2: news, surveys, votes
        case 20021:
        case 30010: { // news columns / departments, only when the version differs
            String version = s(seed, code == 20021 ? "newsVersion" : "deptVersion");
            r.ResultStr = version;
            if (!version.equals(p.get(code == 20021 ? "NewsVersion" : "ZWVersion"))) {
                r.ResultList = StubServer.enc(seed.get(code == 20021 ? "newsModels" : "depts").toString());
            }
            break;
        }
        case 20004:
        case 30008: { // past the last page the answer has no list
            List<JsonObject> l = page(column(p.get("ModelId"), null), p.get("PageIndex"));
            r.ResultList = l.isEmpty() && n(p.get("PageIndex"), 1) > 1 ? null : json(l);
            break;
        }
        case 20006:
        case 30009:
            r.ResultList = json(page(column(null, p.get("newsGuid")), p.get("PageIndex")));
            break;
        case 20003:
        case 30003:
            r.ResultList = StubServer.enc(topPics(p.get("ModelId")).toString());
            break;
        case 20005: { // the pictures of a picture news
            JsonArray a = new JsonArray();
            JsonObject o = mustNews(p.get("newsGuid"));
            if (o.has("Pics")) {
                for (JsonElement e : o.getAsJsonArray("Pics")) {
                    a.add(topPic(o, s(e.getAsJsonObject(), "NewsImgPath"), s(e.getAsJsonObject(), "NewsDesc")));
                }
            }
            r.ResultList = a.toString();
            break;
        }
        case 20008: { // praise / criticism counts
            JsonObject o = mustNews(p.get("newsOid"));
            if ("2".equals(p.get("isUpdate"))) {
                String f = "1".equals(p.get("IsAdd")) ? "Praise" : "Criticism";
                o.addProperty(f, n(s(o, f), 0) + 1);
            }
            r.ResultStr = n(s(o, "Praise"), 0) + "," + n(s(o, "Criticism"), 0);
            break;
        }
        case 20037: { // search by text
            String text = p.get("SearchText") == null ? "" : p.get("SearchText").trim();
            if (text.isEmpty()) {
                throw new Fail("请输入搜索内容");
            }
            words.put(text, words.containsKey(text) ? words.get(text) + 1 : 1);
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject o : news) {
                if (String.valueOf(s(o, "NewsTitle")).contains(text) || String.valueOf(s(o, "Content")).contains(text)) {
                    l.add(o);
                }
            }
            sort(l, "NewsPubTime");
            r.ResultList = json(l);
            break;
        }
        case 20038: { // suggestions: the most searched texts
            List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(words.entrySet());
            Collections.sort(l, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                    return b.getValue() - a.getValue();
                }
            });
            List<String> out = new ArrayList<String>();
            for (Map.Entry<String, Integer> e : l.subList(0, Math.min(8, l.size()))) {
                out.add(e.getKey());
            }
            r.ResultList = json(out);
            break;
        }
        case 20012: { // surveys of a column, sorted and filtered; counts in NewsTopContent/NewsImages/NewsFrom
            List<JsonObject> l = new ArrayList<JsonObject>();
            String filter = p.get("FilterType") == null ? "0" : p.get("FilterType");
            for (JsonObject o : column(p.get("ModelOid"), null)) {
                if ("0".equals(filter) || filter.equals(s(o, "State"))) {
                    JsonObject c = o.deepCopy();
                    int[] v = votes(o);
                    c.addProperty("NewsTopContent", String.valueOf(v[0]));
                    c.addProperty("NewsImages", String.valueOf(v[1]));
                    c.addProperty("NewsFrom", String.valueOf(v[2]));
                    c.addProperty("ReadTimes", String.valueOf(v[0] + v[1] + v[2]));
                    l.add(c);
                }
            }
            if ("2".equals(p.get("SortType"))) {
                sort(l, "ReadTimes");
            }
            r.ResultList = json(page(l, p.get("PageIndex")));
            break;
        }
        case 20013:
            r.ResultList = StubServer.enc(seed.get("surveySorts").toString());
            break;
        case 20014:
            r.ResultList = StubServer.enc(seed.get("surveyFilters").toString());
            break;
        case 20016: {
            int[] v = votes(mustNews(p.get("NewsOid")));
            r.ResultStr = v[0] + "," + v[1] + "," + v[2];
            break;
        }
        case 20017: { // verification image: 32-char id + Base64 PNG of the code
            String id = UUID.randomUUID().toString().replace("-", "");
            codes.put(id, code());
            r.ResultStr = id + java.util.Base64.getEncoder().encodeToString(StubServer.digits(codes.get(id)));
            break;
        }
        case 20018: { // survey vote with the verification code
            JsonObject o = mustNews(p.get("NewsOid"));
            String id = p.get("verificationId");
            if (id == null || p.get("verificationCode") == null || !p.get("verificationCode").equals(codes.remove(id))) {
                throw new Fail("验证码错误");
            }
            if ("2".equals(s(o, "State"))) {
                throw new Fail("调查已结束");
            }
            int i = n(p.get("SupportType"), 0) - 1;
            if (i < 0 || i > 2) {
                throw new Fail("请选择评价");
            }
            int[] v = votes(o);
            v[i]++;
            o.add("Votes", gson.toJsonTree(v));
            r.ResultStr = "投票成功";
            break;
        }
        case 20009: { // a vote (poll) with its options: title, time range, description, options with counts
            JsonObject o = mustNews(p.get("NewsOid")), v = new JsonObject();
            for (String f : new String[] {"NewsTitle", "StartTime", "EndTime"}) {
                v.addProperty(f, s(o, f));
            }
            v.addProperty("Description", s(o, "Content"));
            v.add("Items", o.has("Options") ? o.get("Options") : new JsonArray());
            r.ResultStr = v.toString();
            break;
        }
        case 20010: { // vote for an option (NewsOid is the option's id)
            JsonObject option = null;
            for (JsonObject o : news) {
                if (option == null && o.has("Options")) {
                    option = find(list(o.getAsJsonArray("Options")), "NewsId", p.get("NewsOid"));
                }
            }
            if (option == null) {
                throw new Fail("投票选项不存在");
            }
            if (u == null) {
                throw new Fail("login");
            }
            option.addProperty("ReadTimes", String.valueOf(n(s(option, "ReadTimes"), 0) + 1));
            r.ResultStr = "投票成功";
            break;
        }
        case 20023:
            r.ResultStr = StubServer.enc(mustNews(p.get("newsOid")).toString());
            break;
        case 20024: { // vote list with its filters
            List<JsonObject> l = new ArrayList<JsonObject>();
            String area = p.get("area"), type = p.get("type"), text = p.get("content");
            for (JsonObject o : column(p.get("id"), null)) {
                if ((area == null || "0".equals(area) || area.equals(s(o, "Area")))
                        && (type == null || "0".equals(type) || type.equals(s(o, "Kind")))
                        && (text == null || String.valueOf(s(o, "NewsTitle")).contains(text))) {
                    l.add(o);
                }
            }
            if ("2".equals(p.get("sort"))) {
                sort(l, "ReadTimes");
            }
            JsonObject so = new JsonObject();
            so.add("lsFilter", seed.get("voteFilters"));
            l = page(l, p.get("pageNo"));
            so.add("voteEntity", gson.toJsonTree(l));
            r.ResultList = l.isEmpty() && n(p.get("pageNo"), 1) > 1 ? null : StubServer.enc(so.toString()); // past the last page: no list
            break;
        }
        case 20025: { // vote: "login" / "mobile" as the callers expect
            JsonObject o = mustNews(p.get("newsId"));
            if (u == null) {
                throw new Fail("login");
            }
            if (s(u, "UserMobile") == null || s(u, "UserMobile").isEmpty()) {
                throw new Fail("mobile");
            }
            o.addProperty("ReadTimes", String.valueOf(n(s(o, "ReadTimes"), 0) + 1));
            r.ResultStr = "投票成功";
            break;
        }
        // ---- type 3: government
        case 30006: { // complaint / report with the uploaded picture ids
            if (p.get("PostValue") == null || p.get("PostValue").trim().isEmpty()) {
                throw new Fail("内容不能为空");
            }
            JsonObject post = gson.toJsonTree(p).getAsJsonObject();
            for (int i = 0; i < n(p.get("picsCount"), 0); i++) {
                if (!files.containsKey(p.get("Pics" + i))) {
                    throw new Fail("图片不存在: " + p.get("Pics" + i));
                }
            }
            post.addProperty("PostOid", guid());
            posts.add(post);
            codes.put("posts", json(posts)); // readable at /outbox/posts
            r.ResultStr = "OK";
            break;
        }
        case 30011: { // government index: header pictures and a page of the list
            JsonObject o = new JsonObject();
            o.add("topPicNews", topPics(p.get("id")));
            o.add("listNews", gson.toJsonTree(page(column(p.get("id"), null), p.get("pageNo"))));
            r.ResultList = StubServer.enc(o.toString());
            break;
        }
        // ---- type 8: tasks
        case 80002: { // tasks of a user by state; processed ones ("0") within the date range
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject t : tasks) {
                if (String.valueOf(p.get("UserOid")).equalsIgnoreCase(s(t, "UserOid"))
                        && String.valueOf(p.get("NewsMark")).equals(s(t, "NewsMark"))
                        && ("1".equals(s(t, "NewsMark")) || inRange(s(t, "TaskDate"), p.get("BeginDate"), p.get("EndDate")))) {
                    l.add(t);
                }
            }
            sort(l, "TaskDate");
            r.ResultList = json(page(l, p.get("PageIndex")));
            break;
        }
        case 80004: {
            JsonObject t = task(p.get("taskOid"));
            if (t == null) {
                throw new Fail("任务不存在");
            }
            r.ResultStr = StubServer.enc(t.toString());
            break;
        }
        case 80005: { // handle a task
            JsonObject t = task(p.get("taskOid"));
            if (t == null) {
                throw new Fail("任务不存在");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("DoMemos", p.get("DoMemos"));
            reply.addProperty("SelectIndex", p.get("SelectIndex"));
            reply.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            if (!t.has("Replies")) {
                t.add("Replies", new JsonArray());
            }
            t.getAsJsonArray("Replies").add(reply);
            t.addProperty("NewsMark", "0");
            r.ResultStr = "处理成功";
            break;
        }
        // ---- type 9: system and recommender
        case 90002: // "0" = this device has named no recommender yet
            r.ResultStr = recommends.containsKey(device) ? "" : "0";
            break;
        case 90003: { // how many named the signed-in user as recommender
            int count = 0;
            for (String phone : recommends.values()) {
                if (u != null && phone.equals(s(u, "UserMobile"))) {
                    count++;
                }
            }
            r.ResultStr = String.valueOf(count);
            break;
        }
        case 90004: { // 1 ok, 3 unknown phone, 4 already named, 5 own number
            String phone = p.get("phoneNumber");
            if (phone == null || find(users, "UserMobile", phone) == null) {
                r.ResultStr = "3";
            } else if (recommends.containsKey(device)) {
                r.ResultStr = "4";
            } else if (u != null && phone.equals(s(u, "UserMobile"))) {
                r.ResultStr = "5";
            } else {
                recommends.put(device, phone);
                r.ResultStr = "1";
            }
            break;
        }
        case 90005:
            r.ResultStr = s(seed, "background");
            break;
        case 90009: { // ad pictures when the version differs
            JsonObject ads = seed.getAsJsonObject("adPics");
            if (!s(ads, "version").equals(p.get("CurrentVersion"))) {
                r.ResultStr = s(ads, "version");
                r.ResultList = ads.get("pics").toString();
            } else {
                r.ResultStr = "";
            }
            break;
        }
        default:
            throw new Fail("不支持的命令 " + s(cmd, "CmdType") + "/" + code);
        }
    }

    /** Survey counts: satisfied, generic, dissatisfied. */
    private int[] votes(JsonObject o) {
        return o.has("Votes") ? gson.fromJson(o.get("Votes"), int[].class) : new int[3];
    }

    private static boolean inRange(String date, String begin, String end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
        try {
            long d = f.parse(date).getTime();
            return (begin == null || begin.isEmpty() || d >= f.parse(begin).getTime())
                    && (end == null || end.isEmpty() || d <= f.parse(end).getTime());
        } catch (Exception e) {
            return false;
        }
    }
}
