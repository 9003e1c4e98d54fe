// Stand-in for the app's backend server, for tests and local runs. Clients reach it as their HTTP
// proxy (http.proxyHost/http.proxyPort), so it routes by the request path and ignores the host.
// It answers /api/<name> with the {status, msg} envelope, reads what the backend's staff would
// enter from stubs/server/data.json, keeps users, posts and the rest in memory, and serves uploads
// and placeholder pictures under /uploads/ and the staff's web pages under /app/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static final long DAY = 24L * 3600 * 1000;
    // post type of a vote; "0" is a plain post
    private static final String VOTE = "1";
    // user-update attributes that are stored as sent
    private static final List<String> PLAIN_ATTRIBUTES = Arrays.asList("interest", "marital_status", "img",
            "background_image", "city");
    // 她币 for check-in day 1, 2, 3 and 4 on
    private static final int[] AWARDS = {5, 10, 15, 20};

    private final JSONObject data;
    private final Set<String> pictures = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    // user: the UserInfo keys; interest holds tag ids joined by commas
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();     // user id -> password
    private final Map<String, String[]> codes = new HashMap<>();       // mobile -> {code, type}, until used
    private final Map<String, String> lastCodes = new HashMap<>();     // mobile -> last code sent
    // post: id, user_id, group_id, topic_id, content, type, pic_list, thumb_list, created_at,
    // views_num, stick, digest, and options [{id, option}] for a vote
    private final List<JSONObject> posts = new ArrayList<>();
    // comment: id, post_id, user_id, comment, created_at
    private final List<JSONObject> comments = new ArrayList<>();
    // notice: user_id, kind ("reply" or "system"), read (boolean), and what the message lists show;
    // a reply also has from_id, type (1 comment on a post, 2 like of a comment, 3 like of a post),
    // message, reply_id (the post) and postType; a system one is a copy of a staff notice (notice_id,
    // content, time_at, type)
    private final List<JSONObject> notices = new ArrayList<>();
    private final Map<String, Set<String>> members = new HashMap<>();   // group id -> user ids
    private final Map<String, Set<String>> likes = new HashMap<>();     // "post:<id>" / "comment:<id>" -> user ids
    private final Map<String, Map<String, String>> votes = new HashMap<>(); // post id -> user id -> option id
    private final Map<String, Set<Long>> checkins = new HashMap<>();    // user id -> local day numbers
    // clicks and shares as the app reports them: userId and the other params named in api()
    private final List<JSONObject> clicks = new ArrayList<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    // order: bonus_id, user_id, goods_id, bonus_sn, created_at
    private final List<JSONObject> orders = new ArrayList<>();
    // task rewards paid: "<user id>:<task id>", with ":<day>" after it for a daily task
    private final Set<String> rewarded = new HashSet<>();
    private final Map<String, String> cardMonths = new HashMap<>();   // user id -> month ("yyyyMM") of the last make-up card
    private final List<String> accessLog = new ArrayList<>();       // "METHOD uri" of each request, as a server's access log keeps it
    private final Random random = new Random();
    private HttpServer server;
    private volatile int busy;

    private StandInServer(JSONObject data) throws JSONException {
        this.data = data;
        collectPictures(data);
    }

    public static StandInServer start(int port) throws IOException, JSONException {
        StandInServer s = new StandInServer(new JSONObject(
                new String(Files.readAllBytes(Paths.get(DATA_FILE)), "UTF-8")));
        // The server listens only on the loopback address, so only programs on the same machine
        // can reach it, unlike a deployed backend.
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** True while a request is being answered. */
    public boolean busy() {
        return busy > 0;
    }

    public synchronized String codeFor(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The "reports" or "shares" received so far. */
    public synchronized JSONArray recorded(String kind) {
        return array(kind.equals("reports") ? reports : shares);
    }

    /** The request lines received so far. */
    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server listening on port " + s.port());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        busy++;
        try {
            answer(ex);
        } finally {
            busy--;
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body = null;
        try {
            synchronized (this) {
                accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                if (path.equals("/api/cooperative")) {
                    Map<String, String> p = new HashMap<>();
                    form(ex.getRequestURI().getRawQuery(), p);
                    body = cooperative(p);
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/api/")) {
                    Map<String, String> p = new HashMap<>();
                    form(ex.getRequestURI().getRawQuery(), p);
                    if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                        form(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
                    }
                    body = api(path.substring(5), p).toString().getBytes("UTF-8");
                } else if (path.startsWith("/uploads/")) {
                    body = image(path.substring(9));
                    if (body != null) {
                        type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
                        if (type == null) {
                            type = "application/octet-stream";
                        }
                    }
                } else if (path.startsWith("/app/")) {
                    type = "text/html; charset=utf-8";
                    body = page(path.substring(5));
                }
            }
            if (body == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = ("not found: " + path).getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "application/json; charset=utf-8";
            body = ("{\"status\":0,\"msg\":" + JSONObject.quote("服务器错误：" + e) + "}").getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject api(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "send-mobile": return sendMobile(p);
            case "register": return register(p);
            case "login": return login(p);
            case "reset-password": return resetPassword(p);
            case "upload-img": return uploadImg(p);
            case "banner": return banner(p);
            case "topic-list": return topicList(p);
            case "group-list": return groupList(p);
            case "user-group-list": return userGroupList(p);
            case "group-info": return groupInfo(p);
            case "join-group": return joinGroup(p);
            case "post-list": return postList(p);
            case "notice-unread": return noticeUnread(p);
            case "user-checkin-info": return userCheckinInfo(p);
            case "user-checkin": return userCheckin(p);
            case "user-retroactive-checkin": return userRetroactiveCheckin(p);
            case "task-list": return taskList(p);
            case "goods-list": return goodsList(p);
            case "exchange-goods": return exchangeGoods(p);
            case "orders-list": return ordersList(p);
            case "shop-rule": return link("shop-rule");
            case "read-article": return paged("articles", p);
            case "get-user-info": return getUserInfo(p);
            case "user-update": return userUpdate(p);
            case "vote-list": p.put("type", VOTE); return postList(p);
            case "tags-list": return paged("tags", p);
            case "taste-test": return paged("tests", p);
            case "logistics": return logistics(p);
            case "add-clicks": return record(clicks, p, "type");
            case "add-share": return record(shares, p, "type", "groupId");
            case "add-post": return addPost(p, "0");
            case "add-vote": return addPost(p, VOTE);
            case "post-info": return postInfo(p);
            case "vote-info": return postInfo(p);
            case "like-list": return likeList(p);
            case "add-like": return addLike(p);
            case "comment-list": return commentList(p);
            case "add-comment": return addComment(p);
            case "add-vote-option": return addVoteOption(p);
            case "post-report": return record(reports, p, "postId", "message");
            case "reply-msgs": return readNotices(p, "reply");
            case "system-notices": return readNotices(p, "system");
            case "norms-link": return link("norms");
            case "user-config": return userConfig(p);
            case "get-dress": return getDress(p);
            case "abount-link": return link("about");
            case "suggest-link": return link("suggest");
            case "user-post-list": return userPostList(p);
            case "user-comment-list": return userCommentList(p);
            default: return reply(0, "接口不存在：" + name);
        }
    }

    // ---- account

    private JSONObject sendMobile(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        String type = p.get("type");
        if (empty(mobile) || empty(type)) {
            return reply(-3, "参数不全");
        }
        if (!type.equals("1") && !type.equals("2")) {
            return reply(10, "参数异常");
        }
        if (!mobile.matches("1\\d{10}")) {
            return reply(0, "手机号格式不正确");
        }
        JSONObject user = find(users, "mobile", mobile);
        if (type.equals("1") && user != null) {
            return reply(-4, "该手机号已注册");
        }
        if (type.equals("2") && user == null) {
            return reply(-2, "账户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new String[] {code, type});
        lastCodes.put(mobile, code);
        System.out.println("stand-in SMS to " + mobile + ": " + code);
        return reply(1, "验证码已发送");
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        if (empty(mobile) || empty(p.get("password")) || empty(p.get("captcha"))) {
            return reply(-3, "参数不全");
        }
        if (find(users, "mobile", mobile) != null) {
            return reply(-4, "该手机号已注册");
        }
        if (!useCode(mobile, p.get("captcha"), "1")) {
            return reply(-8, "验证码失效或错误");
        }
        String id = String.valueOf(users.size() + 1);
        String name = "她" + mobile.substring(mobile.length() - 4);
        JSONObject u = new JSONObject();
        for (String k : new String[] {"email", "sex", "remark", "img", "background_image", "province",
                "city", "interest", "birth_day", "birth_month", "birth_year"}) {
            u.put(k, "");
        }
        u.put("id", id);
        u.put("userId", id);
        u.put("username", find(users, "username", name) == null ? name : name + id);
        u.put("mobile", mobile);
        u.put("status", "1");
        u.put("created_at", "" + now());
        u.put("post_reply", "1");
        u.put("post_like", "1");
        u.put("credits", "0");
        u.put("vip", "0");
        u.put("money", "0");
        u.put("retroactive", "0");
        u.put("marital_status", "0");
        users.add(u);
        passwords.put(id, p.get("password"));
        return reply(1, "注册成功");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        if (empty(p.get("mobile")) || empty(p.get("password"))) {
            return reply(-3, "参数不全");
        }
        JSONObject u = find(users, "mobile", p.get("mobile"));
        if (u == null) {
            return reply(-2, "账户不存在");
        }
        if (!p.get("password").equals(passwords.get(u.getString("id")))) {
            return reply(-1, "帐号或密码错误");
        }
        return reply(1, userJson(u));
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        if (empty(mobile) || empty(p.get("newPassword")) || empty(p.get("captcha"))) {
            return reply(-3, "参数不全");
        }
        JSONObject u = find(users, "mobile", mobile);
        if (u == null) {
            return reply(-2, "账户不存在");
        }
        if (!useCode(mobile, p.get("captcha"), "2")) {
            return reply(-8, "验证码失效或错误");
        }
        passwords.put(u.getString("id"), p.get("newPassword"));
        return reply(1, "修改密码成功");
    }

    private JSONObject getUserInfo(Map<String, String> p) throws JSONException {
        if (empty(p.get("userId"))) {
            return reply(0, "请先登录");
        }
        JSONObject u = user(p);
        return u == null ? reply(-5, "请重新登录") : reply(1, userJson(u));
    }

    private JSONObject userUpdate(Map<String, String> p) throws JSONException {
        String attribute = p.get("attribute");
        String content = p.get("content");
        JSONObject u = user(p);
        if (u == null) {
            return reply(-5, "请重新登录");
        }
        if (empty(attribute) || content == null) {
            return reply(-3, "参数不全");
        }
        if (attribute.equals("username")) {
            JSONObject other = find(users, "username", content);
            if (other != null && other != u) {
                return reply(11, "昵称已存在");
            }
            u.put("username", content);
        } else if (attribute.equals("mobile")) {
            // content is "mobile,code", the code sent by send-mobile type 1
            String[] parts = content.split(",");
            if (parts.length != 2 || find(users, "mobile", parts[0]) != null) {
                return reply(-4, "该手机号已注册");
            }
            if (!useCode(parts[0], parts[1], "1")) {
                return reply(-8, "验证码失效或错误");
            }
            u.put("mobile", parts[0]);
        } else if (attribute.equals("birthday")) {
            // content is in seconds
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lng(content) * 1000);
            u.put("birth_year", "" + c.get(Calendar.YEAR));
            u.put("birth_month", "" + (c.get(Calendar.MONTH) + 1));
            u.put("birth_day", "" + c.get(Calendar.DAY_OF_MONTH));
        } else if (PLAIN_ATTRIBUTES.contains(attribute)) {
            u.put(attribute, content);
        } else {
            return reply(10, "参数异常");
        }
        return reply(1, "修改成功");
    }

    private JSONObject userConfig(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return reply(-5, "请重新登录");
        }
        for (String k : new String[] {"post_reply", "post_like"}) {
            if (!"0".equals(p.get(k)) && !"1".equals(p.get(k))) {
                return reply(10, "参数异常");
            }
        }
        u.put("post_reply", p.get("post_reply"));
        u.put("post_like", p.get("post_like"));
        return reply(1, "设置成功");
    }

    private JSONObject uploadImg(Map<String, String> p) throws JSONException {
        String file = p.get("imgFile");
        if (empty(file)) {
            return reply(-3, "参数不全");
        }
        byte[] bytes;
        try {
            // Base64.DEFAULT breaks lines; a '+' left unencoded in a form arrives as a space
            bytes = Base64.getMimeDecoder().decode(file.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return reply(0, "图片数据有误");
        }
        String path = word(p.get("type"), "post") + "/" + (uploads.size() + 1) + "." + word(p.get("imgType"), "jpg");
        uploads.put(path, bytes);
        return reply(1, path);
    }

    // ---- home screen

    private JSONObject banner(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : staff("banners")) {
            if (is(b, "type", p.get("type"))) {
                list.add(b);
            }
        }
        sort(list, "sort_id", true);
        return reply(1, array(list.subList(0, Math.min(list.size(), Math.max(0, num(p.get("num"), 5))))));
    }

    private JSONObject topicList(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String recommend = p.get("recommend");
        for (JSONObject t : staff("topics")) {
            if (is(t, "group_id", p.get("group_id")) && flag(t, p, "home_recommend") && flag(t, p, "group_recommend")
                    && ("all".equals(recommend) || is(t, "recommend", recommend))) {
                list.add(topicJson(t));
            }
        }
        sort(list, p);
        return reply(1, page(list, p));
    }

    private JSONObject groupList(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : staff("groups")) {
            if (is(g, "label", p.get("label"))) {
                list.add(groupJson(g, p.get("userId")));
            }
        }
        sort(list, p);
        if (!empty(p.get("interest"))) {
            // circles on the user's interest tags come first
            List<String> tags = Arrays.asList(p.get("interest").split(","));
            List<JSONObject> rest = new ArrayList<>();
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                JSONObject g = it.next();
                if (!tags.contains(g.optString("label"))) {
                    it.remove();
                    rest.add(g);
                }
            }
            list.addAll(rest);
        }
        return reply(1, page(list, p));
    }

    private JSONObject userGroupList(Map<String, String> p) throws JSONException {
        String userId = p.get("userId");
        if (empty(userId)) {
            return reply(-3, "参数不全");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : staff("groups")) {
            if (set(members, g.getString("id")).contains(userId)) {
                list.add(groupJson(g, userId));
            }
        }
        return reply(1, page(list, p));
    }

    private JSONObject groupInfo(Map<String, String> p) throws JSONException {
        JSONObject g = find(staff("groups"), "id", p.get("groupId"));
        if (g == null) {
            return reply(0, "圈子不存在");
        }
        return reply(1, groupJson(g, p.get("userId")));
    }

    /** Joins the circle or, for a member, leaves it. */
    private JSONObject joinGroup(Map<String, String> p) throws JSONException {
        String userId = word(p.get("userId"), "-");
        if (user(p) == null) {
            return reply(-5, "请重新登录");
        }
        if (find(staff("groups"), "id", p.get("groupId")) == null) {
            return reply(0, "圈子不存在");
        }
        Set<String> m = set(members, p.get("groupId"));
        if (m.remove(userId)) {
            return reply(1, "退出成功");
        }
        m.add(userId);
        return reply(1, "加入成功");
    }

    private JSONObject postList(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : posts) {
            if (is(post, "group_id", p.get("groupId")) && is(post, "topic_id", p.get("topicId"))
                    && is(post, "type", p.get("type")) && is(post, "stick", p.get("stick"))
                    && (!"1".equals(p.get("digest")) || is(post, "digest", "1"))) {
                list.add(postJson(post, p.get("userId"), num(p.get("replyNum"), 0)));
            }
        }
        sort(list, p);
        return reply(1, page(list, p));
    }

    private JSONObject noticeUnread(Map<String, String> p) throws JSONException {
        String userId = p.get("userId");
        if (empty(userId)) {
            return reply(-3, "参数不全");
        }
        int replies = 0;
        int system = 0;
        deliver(userId);
        for (JSONObject n : notices) {
            if (n.optString("user_id").equals(userId) && !n.optBoolean("read")) {
                if (n.optString("kind").equals("system")) {
                    system++;
                } else {
                    replies++;
                }
            }
        }
        JSONObject msg = new JSONObject();
        msg.put("replynum", "" + replies);
        msg.put("systemnum", "" + system);
        return reply(1, msg);
    }

    private JSONObject userCheckinInfo(Map<String, String> p) throws JSONException {
        String userId = p.get("userId");
        if (empty(userId)) {
            return reply(-3, "参数不全");
        }
        JSONObject u = find(users, "id", userId);
        if (u == null) {
            return reply(-2, "账户不存在");
        }
        tasks(u);
        boolean done = set(checkins, userId).contains(today());
        int streak = streak(userId);
        JSONObject msg = new JSONObject();
        msg.put("isCheckin", done ? "1" : "0");
        msg.put("checkin_num", "" + streak);
        msg.put("userMoney", u.getString("money"));
        msg.put("isDouble", "0");
        msg.put("todayAward", "" + award(done ? streak : streak + 1));
        msg.put("retroactive", u.getString("retroactive"));
        msg.put("grade", grade(u).getString("grade"));
        return reply(1, msg);
    }

    private JSONObject userCheckin(Map<String, String> p) throws JSONException {
        JSONObject u = find(users, "id", word(p.get("uid"), "-"));
        if (u == null) {
            return reply(-2, "账户不存在");
        }
        if (!set(checkins, u.getString("id")).add(today())) {
            return reply(0, "今天已经签到过了");
        }
        long before = lng(u.getString("money"));
        int days = streak(u.getString("id"));
        gain(u, "money", award(days));
        tasks(u);
        return reply(1, days).put("money", lng(u.getString("money")) - before);
    }

    /** A make-up card fills the day missed just before the current run of check-ins. */
    private JSONObject userRetroactiveCheckin(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return reply(-2, "账户不存在");
        }
        String id = u.getString("id");
        if (!set(checkins, id).contains(today())) {
            return reply(0, "您今天还没有签到喔~");
        }
        tasks(u);
        if (lng(u.getString("retroactive")) <= 0) {
            return reply(0, "您暂时没有补签卡");
        }
        int before = streak(id);
        set(checkins, id).add(today() - before);
        int after = streak(id);
        gain(u, "retroactive", -1);
        gain(u, "money", award(after - before));
        return reply(1, after).put("money", award(after - before));
    }

    private JSONObject taskList(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        return reply(1, array(u == null ? staff("tasks") : tasks(u)));
    }

    private JSONObject goodsList(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u != null) {
            tasks(u);
        }
        JSONObject msg = new JSONObject();
        msg.put("userMoney", u == null ? 0 : lng(u.getString("money")));
        msg.put("goods_list", page(staff("goods"), p));
        return reply(1, msg);
    }

    private JSONObject exchangeGoods(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return reply(-5, "请重新登录");
        }
        JSONObject goods = find(staff("goods"), "id", p.get("goodsId"));
        if (goods == null) {
            return reply(0, "商品不存在");
        }
        tasks(u);
        long price = lng(goods.getString("money_price"));
        if (lng(u.getString("money")) < price) {
            return reply(0, "您的她币不足喔~");
        }
        gain(u, "money", -price);
        String code = String.format("MG%04d%06d", orders.size() + 1, random.nextInt(1000000));
        JSONObject order = new JSONObject();
        order.put("bonus_id", "" + (orders.size() + 1));
        order.put("user_id", u.getString("id"));
        order.put("goods_id", goods.getString("id"));
        order.put("bonus_sn", code);
        order.put("created_at", "" + now());
        orders.add(order);
        return reply(1, code);
    }

    private JSONObject ordersList(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return reply(-5, "请重新登录");
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (order.getString("user_id").equals(u.getString("id"))) {
                JSONObject goods = find(staff("goods"), "id", order.getString("goods_id"));
                JSONObject r = new JSONObject();
                r.put("bonus_id", order.getString("bonus_id"));
                r.put("goods_id", order.getString("goods_id"));
                r.put("bonus_sn", order.getString("bonus_sn"));
                r.put("used_time", order.getString("created_at"));
                r.put("name", goods.getString("name"));
                r.put("money_price", goods.getString("money_price"));
                r.put("link", goods.getString("link"));
                list.add(r);
            }
        }
        return reply(1, page(list, p));
    }

    /** The tasks with the user's taskStatus; pays the reward of each newly done task, and a make-up card a month
     *  once the user is past the first grade. */
    private List<JSONObject> tasks(JSONObject u) throws JSONException {
        String id = u.getString("id");
        List<JSONObject> list = staff("tasks");
        for (JSONObject t : list) {
            boolean done = done(u, t.getString("scriptname"));
            if (done && rewarded.add(id + ":" + t.getString("taskid") + (t.getString("type").equals("1") ? "" : ":" + today()))) {
                gain(u, "money", lng(t.getString("awardgold")));
                gain(u, "credits", lng(t.getString("gradegold")));
            }
            t.put("taskStatus", done);
        }
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        if (lng(grade(u).getString("grade")) > 1 && !month.equals(cardMonths.get(id))) {
            cardMonths.put(id, month);
            gain(u, "retroactive", 1);
        }
        return list;
    }

    private boolean done(JSONObject u, String task) throws JSONException {
        String id = u.getString("id");
        switch (task) {
            case "avatar": return !empty(u.getString("img"));
            case "interest": return !empty(u.getString("interest"));
            case "checkin": return set(checkins, id).contains(today());
            case "post":
                for (JSONObject post : posts) {
                    if (post.getString("user_id").equals(id) && day(lng(post.getString("created_at")) * 1000) == today()) {
                        return true;
                    }
                }
                return false;
            default: return false;
        }
    }

    // ---- posts, votes, comments and likes

    private JSONObject addPost(Map<String, String> p, String type) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return reply(-5, "请重新登录");
        }
        if (empty(p.get("content")) || empty(p.get("groupId"))) {
            return reply(-3, "参数不全");
        }
        JSONObject post = new JSONObject();
        post.put("id", "" + (posts.size() + 1));
        post.put("user_id", u.getString("id"));
        post.put("group_id", p.get("groupId"));
        post.put("topic_id", word(p.get("topicId"), ""));
        post.put("content", p.get("content"));
        post.put("type", type);
        if (!empty(p.get("picList")) && new JSONArray(p.get("picList")).length() > 0) {
            post.put("pic_list", p.get("picList"));
            post.put("thumb_list", p.get("picList"));
        }
        post.put("created_at", "" + now());
        post.put("views_num", "0");
        post.put("stick", "0");
        post.put("digest", "0");
        if (type.equals(VOTE)) {
            JSONArray texts = new JSONArray(empty(p.get("optionList")) ? "[]" : p.get("optionList"));
            if (texts.length() < 2) {
                return reply(-3, "参数不全");
            }
            JSONArray options = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                options.put(new JSONObject().put("id", post.getString("id") + "0" + i).put("option", texts.getString(i)));
            }
            post.put("options", options);
        }
        posts.add(post);
        return reply(1, post.getString("id"));
    }

    /** One post or vote, counted as viewed. */
    private JSONObject postInfo(Map<String, String> p) throws JSONException {
        JSONObject post = find(posts, "id", p.get("postId"));
        if (post == null) {
            return reply(0, "帖子不存在");
        }
        post.put("views_num", "" + (lng(post.getString("views_num")) + 1));
        return reply(1, postJson(post, p.get("userId"), 0));
    }

    private JSONObject likeList(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (String userId : set(likes, "post:" + p.get("id"))) {
            JSONObject u = find(users, "id", userId);
            list.add(new JSONObject().put("user_id", userId).put("username", u.getString("username"))
                    .put("img", u.getString("img")));
        }
        return reply(1, array(list));
    }

    /** Likes or, when the user already likes it, unlikes a post (type 1) or a comment (type 2). */
    private JSONObject addLike(Map<String, String> p) throws JSONException {
        String userId = word(p.get("userId"), "-");
        JSONObject post = find(posts, "id", p.get("postId"));
        boolean ofComment = "2".equals(p.get("type"));
        JSONObject target = ofComment ? find(comments, "id", p.get("commentId")) : post;
        if (user(p) == null) {
            return reply(-5, "请重新登录");
        }
        if (post == null || target == null) {
            return reply(0, "帖子不存在");
        }
        Set<String> liked = set(likes, (ofComment ? "comment:" : "post:") + target.getString("id"));
        if (liked.remove(userId)) {
            return reply(1, "取消点赞");
        }
        liked.add(userId);
        notifyReply(target.getString("user_id"), userId, ofComment ? 2 : 3, ofComment ? target.getString("comment")
                : post.getString("content"), post);
        return reply(1, "点赞成功");
    }

    private JSONObject commentList(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("post_id").equals(p.get("postId"))) {
                JSONObject o = copy(c);
                JSONObject author = find(users, "id", c.getString("user_id"));
                Set<String> liked = set(likes, "comment:" + c.getString("id"));
                o.put("username", author.getString("username"));
                o.put("author", author.getString("username"));
                o.put("img", author.getString("img"));
                o.put("like_num", "" + liked.size());
                o.put("isLike", liked.contains(p.get("userId")) ? "1" : "0");
                list.add(o);
            }
        }
        sort(list, p);
        return reply(1, page(list, p));
    }

    private JSONObject addComment(Map<String, String> p) throws JSONException {
        String userId = word(p.get("userId"), "-");
        JSONObject post = find(posts, "id", p.get("postId"));
        if (user(p) == null) {
            return reply(-5, "请重新登录");
        }
        if (post == null || empty(p.get("comment"))) {
            return reply(-3, "参数不全");
        }
        JSONObject c = new JSONObject();
        c.put("id", "" + (comments.size() + 1));
        c.put("post_id", post.getString("id"));
        c.put("user_id", userId);
        c.put("comment", p.get("comment"));
        c.put("created_at", "" + now());
        comments.add(c);
        notifyReply(post.getString("user_id"), userId, 1, p.get("comment"), post);
        return reply(1, "评论成功");
    }

    /** A user's posts, newest first: type "1" asks for posts, "2" for votes, "" for both. */
    private JSONObject userPostList(Map<String, String> p) throws JSONException {
        String type = "1".equals(p.get("type")) ? "0" : "2".equals(p.get("type")) ? VOTE : "";
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : posts) {
            if (post.getString("user_id").equals(p.get("userId")) && is(post, "type", type)) {
                list.add(0, postJson(post, p.get("curUserID"), num(p.get("replyNum"), 0)));
            }
        }
        return reply(1, page(list, p));
    }

    /** The user's comments, newest first, each with the id, text and type of its post. */
    private JSONObject userCommentList(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return reply(-5, "请重新登录");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("user_id").equals(u.getString("id"))) {
                JSONObject post = find(posts, "id", c.getString("post_id"));
                list.add(0, new JSONObject().put("id", post.getString("id")).put("content", post.getString("content"))
                        .put("type", post.getString("type")).put("comment", c.getString("comment"))
                        .put("cid", c.getString("id")).put("created_at", c.getString("created_at"))
                        .put("username", u.getString("username")).put("img", u.getString("img")));
            }
        }
        return reply(1, page(list, p));
    }

    /** Casts the user's one vote on a vote post. */
    private JSONObject addVoteOption(Map<String, String> p) throws JSONException {
        String userId = word(p.get("userId"), "-");
        JSONObject post = find(posts, "id", p.get("voteId"));
        if (user(p) == null) {
            return reply(-5, "请重新登录");
        }
        if (post == null || find(list(post.optJSONArray("options")), "id", p.get("optionId")) == null) {
            return reply(0, "投票不存在");
        }
        if (!votes.containsKey(post.getString("id"))) {
            votes.put(post.getString("id"), new HashMap<String, String>());
        }
        Map<String, String> cast = votes.get(post.getString("id"));
        if (cast.containsKey(userId)) {
            return reply(0, "您已经投过票了");
        }
        cast.put(userId, p.get("optionId"));
        return reply(1, "投票成功");
    }

    /** A reply notice for the owner of what was commented on or liked, unless that is the user himself. */
    private void notifyReply(String ownerId, String fromId, int type, String message, JSONObject post)
            throws JSONException {
        if (ownerId.equals(fromId)) {
            return;
        }
        JSONObject n = new JSONObject();
        n.put("id", "" + (notices.size() + 1));
        n.put("user_id", ownerId);
        n.put("kind", "reply");
        n.put("read", false);
        n.put("from_id", fromId);
        n.put("type", "" + type);
        n.put("message", message);
        n.put("reply_id", post.getString("id"));
        n.put("postType", post.getString("type"));
        n.put("created_at", "" + now());
        notices.add(n);
    }

    /** Hands the user, once, each system notice that the staff wrote for every user. */
    private void deliver(String userId) throws JSONException {
        if (find(users, "id", userId) == null) {
            return;
        }
        for (JSONObject s : staff("notices")) {
            boolean had = false;
            for (JSONObject n : notices) {
                had |= n.getString("user_id").equals(userId) && s.getString("id").equals(n.optString("notice_id"));
            }
            if (!had) {
                s.put("notice_id", s.getString("id"));
                s.put("id", "" + (notices.size() + 1));
                s.put("user_id", userId);
                s.put("kind", "system");
                s.put("read", false);
                notices.add(s);
            }
        }
    }

    /** A page of the user's notices of one kind, newest first; the ones listed are read from then on. */
    private JSONObject readNotices(Map<String, String> p, String kind) throws JSONException {
        String userId = word(p.get("userId"), "-");
        if (user(p) == null) {
            return reply(-5, "请重新登录");
        }
        deliver(userId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : notices) {
            if (n.getString("user_id").equals(userId) && n.getString("kind").equals(kind)) {
                list.add(n);
            }
        }
        sort(list, "id", false);
        JSONArray shown = new JSONArray();
        for (JSONObject n : list(page(list, p))) {
            JSONObject o = copy(n);
            n.put("read", true);
            if (n.has("from_id")) {
                JSONObject from = find(users, "id", n.getString("from_id"));
                o.put("username", from.getString("username"));
                o.put("img", from.getString("img"));
            }
            shown.put(o);
        }
        return reply(1, shown);
    }

    // ---- what the answers are made of

    private JSONObject userJson(JSONObject u) throws JSONException {
        tasks(u);
        JSONObject o = copy(u);
        String id = u.getString("id");
        int groups = 0;
        for (Set<String> m : members.values()) {
            groups += m.contains(id) ? 1 : 0;
        }
        o.put("post_num", "" + count(posts, "user_id", id));
        o.put("comment_num", "" + count(comments, "user_id", id));
        o.put("group_num", "" + groups);
        o.put("join_group_num", "" + groups);
        o.put("vipGrade", grade(u));
        List<String> ids = Arrays.asList(u.getString("interest").split(","));
        JSONArray interest = new JSONArray();
        for (JSONObject tag : staff("tags")) {
            if (ids.contains(tag.getString("tagid"))) {
                interest.put(tag);
            }
        }
        o.put("interest", interest);
        return o;
    }

    private JSONObject groupJson(JSONObject g, String userId) throws JSONException {
        String id = g.getString("id");
        Set<String> m = set(members, id);
        int today = 0;
        for (JSONObject post : posts) {
            if (post.getString("group_id").equals(id) && day(lng(post.getString("created_at")) * 1000) == today()) {
                today++;
            }
        }
        g.put("user_num", "" + m.size());
        g.put("post_num", "" + count(posts, "group_id", id));
        g.put("nowDayNum", "" + today);
        g.put("isJoin", empty(userId) ? 2 : m.contains(userId) ? 1 : 0);
        return g;
    }

    private JSONObject topicJson(JSONObject t) throws JSONException {
        Set<String> authors = new HashSet<>();
        for (JSONObject post : posts) {
            if (post.getString("topic_id").equals(t.getString("id"))) {
                authors.add(post.getString("user_id"));
            }
        }
        t.put("post_num", "" + count(posts, "topic_id", t.getString("id")));
        t.put("user_num", "" + authors.size());
        t.put("groupName", groupName(t.optString("group_id")));
        return t;
    }

    private JSONObject postJson(JSONObject post, String viewer, int replyNum) throws JSONException {
        JSONObject o = copy(post);
        String id = post.getString("id");
        JSONObject author = find(users, "id", post.getString("user_id"));
        o.put("username", author.getString("username"));
        o.put("author", author.getString("username"));
        o.put("img", author.getString("img"));
        o.put("groupName", groupName(post.getString("group_id")));
        o.put("group_name", groupName(post.getString("group_id")));
        o.put("display_time", post.getString("created_at"));
        Set<String> liked = set(likes, "post:" + id);
        o.put("like_num", "" + liked.size());
        o.put("isLike", liked.contains(viewer) ? "1" : "0");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("post_id").equals(id)) {
                list.add(c);
            }
        }
        o.put("comment_num", "" + list.size());
        JSONArray latest = new JSONArray();
        for (int i = list.size() - 1; i >= 0 && latest.length() < replyNum; i--) {
            JSONObject c = copy(list.get(i));
            c.put("author", find(users, "id", c.getString("user_id")).getString("username"));
            c.put("like_num", "" + set(likes, "comment:" + c.getString("id")).size());
            c.put("updated_at", (int) lng(c.getString("created_at")));
            latest.put(c);
        }
        o.put("comment", latest);
        Map<String, String> cast = votes.containsKey(id) ? votes.get(id) : new HashMap<String, String>();
        JSONArray options = post.optJSONArray("options");
        if (options != null) {
            options = new JSONArray(options.toString());
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                option.put("vote_num", "" + Collections.frequency(cast.values(), option.getString("id")));
            }
            o.put("options", options);
        }
        o.put("options_count", "" + (options == null ? 0 : options.length()));
        o.put("vote_count", "" + cast.size());
        o.put("isVoted", cast.containsKey(viewer) ? "1" : "0");
        o.put("userVoteId", cast.containsKey(viewer) ? cast.get(viewer) : "");
        return o;
    }

    private JSONObject grade(JSONObject u) throws JSONException {
        JSONObject best = null;
        for (JSONObject g : staff("grades")) {
            if (lng(g.getString("integral")) <= lng(u.getString("credits"))
                    && (best == null || lng(g.getString("integral")) > lng(best.getString("integral")))) {
                best = g;
            }
        }
        return best;
    }

    private String groupName(String groupId) throws JSONException {
        JSONObject g = find(staff("groups"), "id", groupId);
        return g == null ? "" : g.getString("name");
    }

    private int streak(String userId) {
        Set<Long> days = set(checkins, userId);
        long d = days.contains(today()) ? today() : today() - 1;
        int n = 0;
        while (days.contains(d - n)) {
            n++;
        }
        return n;
    }

    private static int award(int day) {
        return AWARDS[Math.max(0, Math.min(day, AWARDS.length) - 1)];
    }

    private boolean useCode(String mobile, String captcha, String type) {
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(captcha) || !c[1].equals(type)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        if (!pictures.contains(name)) {
            return null;
        }
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void collectPictures(Object o) throws JSONException {
        if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                collectPictures(((JSONArray) o).get(i));
            }
        } else if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equals("img") || k.equals("picture") || k.equals("icon")) {
                    pictures.add(j.getString(k));
                } else {
                    collectPictures(j.get(k));
                }
            }
        }
    }

    // ---- content

    private JSONObject paged(String key, Map<String, String> p) throws JSONException {
        return reply(1, page(staff(key), p));
    }

    private JSONObject getDress(Map<String, String> p) throws JSONException {
        List<JSONObject> list = staff("dress");
        return reply(1, array(list.subList(0, Math.min(list.size(), Math.max(0, num(p.get("num"), 10))))));
    }

    /** The address of one of the data file's pages, URL-encoded as the app expects. */
    private JSONObject link(String name) throws Exception {
        JSONObject page = find(staff("pages"), "name", name);
        return page == null ? reply(0, "页面不存在") : reply(1, URLEncoder.encode(page.getString("url"), "UTF-8"));
    }

    /** The web pages under /app/: the data file's pages, and the points rule made from the tasks and grades. */
    private byte[] page(String name) throws Exception {
        String title;
        StringBuilder body = new StringBuilder();
        if (name.equals("integral-rule")) {
            title = "积分规则";
            body.append("<h2>做任务得积分</h2><ul>");
            for (JSONObject t : staff("tasks")) {
                body.append("<li>").append(t.getString("name")).append("：").append(t.getString("gradegold")).append(" 积分</li>");
            }
            body.append("</ul><h2>积分等级</h2><ul>");
            for (JSONObject g : staff("grades")) {
                body.append("<li>").append(g.getString("name")).append("：").append(g.getString("integral")).append(" 积分</li>");
            }
            body.append("</ul>");
        } else {
            JSONObject page = find(staff("pages"), "name", name);
            if (page == null) {
                return null;
            }
            title = page.getString("title");
            body.append(page.getString("body"));
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes("UTF-8");
    }

    /** The shipping track of an order, as far as it has got since it was placed. */
    private JSONObject logistics(Map<String, String> p) throws JSONException {
        JSONObject order = find(orders, "bonus_id", p.get("bonusId"));
        if (order == null) {
            return reply(0, "订单不存在");
        }
        // The track is made up here, not taken from any courier: step i appears once i days have
        // passed since the order. One day after ordering, the first two steps show, newest first.
        String[] steps = {"订单已提交，等待发货", "商品已发货", "快件已签收"};
        long placed = lng(order.getString("created_at"));
        List<JSONObject> track = new ArrayList<>();
        for (int i = 0; i < steps.length && placed + i * DAY / 1000 <= now(); i++) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(placed * 1000 + i * DAY));
            track.add(0, new JSONObject().put("time", time).put("ftime", time).put("context", steps[i]));
        }
        return reply(1, array(track));
    }

    /** A goods page for the user, opened in the app's web view. */
    private byte[] cooperative(Map<String, String> p) throws Exception {
        JSONObject goods = find(staff("goods"), "link", p.get("url"));
        if (goods == null) {
            return null;
        }
        return ("<html><head><meta charset=\"utf-8\"><title>" + goods.getString("name") + "</title></head><body><h3>"
                + goods.getString("name") + "</h3><img src=\"" + goods.getString("link") + "\" width=\"100%\"><p>"
                + goods.getString("money_price") + "她币</p></body></html>").getBytes("UTF-8");
    }

    // ---- statistics

    private JSONObject record(List<JSONObject> list, Map<String, String> p, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("userId", word(p.get("userId"), ""));
        for (String k : keys) {
            if (empty(p.get(k))) {
                return reply(-3, "参数不全");
            }
            o.put(k, p.get(k));
        }
        list.add(o);
        return reply(1, list.size());
    }

    // ---- small helpers

    /** The calling user, by the userId parameter; null for none or an unknown one. */
    private JSONObject user(Map<String, String> p) {
        return find(users, "id", word(p.get("userId"), "-"));
    }

    private static JSONObject reply(int status, Object msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("msg", msg);
        return o;
    }

    /** Copies of the data file's entries under key, free to add computed fields to. */
    private List<JSONObject> staff(String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(copy(a.getJSONObject(i)));
        }
        return list;
    }

    private static void gain(JSONObject o, String key, long n) throws JSONException {
        o.put(key, "" + (lng(o.getString(key)) + n));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static int count(List<JSONObject> list, String key, String value) {
        int n = 0;
        for (JSONObject o : list) {
            n += o.optString(key).equals(value) ? 1 : 0;
        }
        return n;
    }

    /** True when the filter value is empty or the object's field equals it. */
    private static boolean is(JSONObject o, String key, String value) {
        return empty(value) || value.equals(o.optString(key));
    }

    /** A "1" in the request asks for objects flagged "1"; anything else does not filter. */
    private static boolean flag(JSONObject o, Map<String, String> p, String key) {
        return !"1".equals(p.get(key)) || "1".equals(o.optString(key));
    }

    private static <T> Set<T> set(Map<String, Set<T>> map, String key) {
        Set<T> s = map.get(key);
        if (s == null) {
            s = new HashSet<>();
            map.put(key, s);
        }
        return s;
    }

    private static void sort(List<JSONObject> list, Map<String, String> p) {
        sort(list, p.get("orderBy"), "ASC".equalsIgnoreCase(p.get("sort")));
    }

    /** Sorts by a numeric field, or by id when the objects lack it; ties go by id. */
    private static void sort(List<JSONObject> list, String key, final boolean asc) {
        final String k = !empty(key) && !list.isEmpty() && list.get(0).has(key) ? key : "id";
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(lng(a.optString(k)), lng(b.optString(k)));
                if (c == 0) {
                    c = Long.compare(lng(a.optString("id")), lng(b.optString("id")));
                }
                return asc ? c : -c;
            }
        });
    }

    /** page is 1-based, pageSize defaults to 10. */
    private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
        long size = Math.max(1, num(p.get("pageSize"), 10));
        long from = (Math.max(1, num(p.get("page"), 1)) - 1) * size;
        JSONArray a = new JSONArray();
        for (long i = from; i < list.size() && i < from + size; i++) {
            a.put(list.get((int) i));
        }
        return a;
    }

    private static JSONArray array(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            a.put(o);
        }
        return a;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (empty(s)) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String word(String s, String fallback) {
        String w = s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "");
        return w.isEmpty() ? fallback : w;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long lng(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long day(long ms) {
        return (ms + TimeZone.getDefault().getOffset(ms)) / DAY;
    }

    private static long today() {
        return day(System.currentTimeMillis());
    }
}
