// Stand-in for the app's server (every AppConfig URL: POST /api/<name>, signed form fields, JSON answers) and for
// Qiniu's upload host (form upload: multipart POST /, files served back at GET /<key> and /img/<key>), which can't be
// had here. An in-memory store seeded from /stubserver/seed.json; every answer is computed from the store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StubServer {
    private static final String SIGN_KEY = "youqu-app", AK = "youqu-ak", SK = "youqu-sk", BUCKET = "youqu";
    private static final long MIN = 60000L, DAY = 1440 * MIN, SMS_LIFE = 10 * MIN;
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    private static class User { String uid, phone, password, nickname, summary = "", birthday = "", address = "", head = "/img/avatar.png", sid = ""; int sex; long ctime; boolean verified; List<String> games = new ArrayList<>(); }
    private static class Game { String gid, name, img; int gtid; }
    private static class Article { String aid, gid, title, summary, source, author, content, itype; boolean top, hot; List<String> imgs, tags; long ctime; }
    private static class Member { String uid; int role; long joined; }
    private static class Group { String ggid, gid, name, summary, img; int type; Map<String, Member> members = new LinkedHashMap<>(); Map<String, Set<String>> signs = new HashMap<>(); }
    private static class Post { String bid, ggid, uid, title, content; int top, type; List<String> imgs; long ctime; }
    private static class Comment { String id, ctype, target, uid, content, source, parent, touid; List<String> imgs; Set<String> favors = new LinkedHashSet<>(); long ctime; }
    private static class Msg { String id, to, from, cid, src, ctype, target, content, pContent; int kind; long ctime; boolean read, seen; }
    private static class Notice { String id, content, url, to = ""; long ctime; Set<String> readBy = new HashSet<>(), seenBy = new HashSet<>(); }
    private static class Sms { String code; long time; }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Msg> msgs = new LinkedHashMap<>();
    private final Set<String> counted = new HashSet<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Set<String> reports = new HashSet<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final Random random = new SecureRandom();
    private final long t0 = System.currentTimeMillis();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a fresh stand-in (newly seeded store) on a free port of 127.0.0.1. */
    public static StubServer start() {
        return start(0);
    }

    /** Starts a fresh stand-in on the given port (0: a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made by registcode for that phone (null if none). */
    public static String smsCode(String phone) {
        return LAST_CODES.get(phone);
    }

    /** The feedbacks received so far: content, uid, contact, imgs (comma-joined file URLs). */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** How many calls the URL constant's path has had, for tests. */
    public synchronized int requests(String name) {
        return calls.getOrDefault(name, 0);
    }

    /** A system notice to one user, as the site's staff would send it, for tests. */
    public synchronized void notice(String to, String content) {
        Notice n = new Notice();
        n.id = String.valueOf(notices.size() + 1);
        n.content = content;
        n.url = "";
        n.to = to;
        n.ctime = System.currentTimeMillis();
        notices.add(n);
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("youqu stand-in server at " + s.url());
    }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/api/")) {
                JSONObject r;
                synchronized (this) {
                    calls.merge(path.substring(5), 1, Integer::sum);
                    r = api(path, form(new String(body, StandardCharsets.UTF_8)));
                }
                send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", (r == null ? err(404, "接口不存在") : r).toString());
            } else if ("POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", err(500, "服务器错误").toString());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith("/img/") ? path.substring(5) : path.substring(1);
        byte[] f;
        synchronized (this) {
            f = files.get(name);
        }
        String[] seg = path.split("/");
        if (f != null) {
            // The content type comes only from the key's ending (png, otherwise jpeg), where Qiniu
            // serves the type stored with the file.
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", f);
        } else if (path.startsWith("/img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else if (seg.length == 3 && Arrays.asList("article", "blog", "notice").contains(seg[1])) {
            String html;
            synchronized (this) {
                html = page(seg[1], seg[2]);
            }
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "not found" : html);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    //网页：文章原文、帖子分享页、系统通知
    private String page(String kind, String id) {
        String title, body;
        if (kind.equals("article") && articles.containsKey(id)) {
            Article a = articles.get(id);
            title = a.title;
            body = articleHtml(a);
        } else if (kind.equals("blog") && posts.containsKey(id)) {
            title = posts.get(id).title;
            body = postHtml(posts.get(id));
        } else {
            Notice n = notices.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
            if (n == null) return null;
            title = "系统通知";
            body = "<p>" + esc(n.content) + "</p>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    //签名校验后按接口名分发
    private JSONObject api(String path, Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder(path).append('?');
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        if (!md5(sb.append("key=").append(SIGN_KEY).toString()).equals(p.get("sign"))) return err(401, "签名错误");
        switch (path.substring(5)) {
            case "LoginUrl": return login(p);
            case "user_register": return register(p);
            case "registcode": return registcode(p);
            case "checkcode": return checkcode(p);
            case "user_info": return userInfo(p);
            case "update_user_info": return updateUserInfo(p);
            case "reset_password": return resetPassword(p);
            case "My_GameList": return myGames(p);
            case "game_by_type": return gamesByType(p);
            case "update_game": return updateGame(p);
            case "HomeArticle": return homeArticle(p);
            case "article_list": return articleList(p);
            case "search_article": return searchArticle(p);
            case "Newsdetail": return newsDetail(p);
            case "news_related": return newsRelated(p);
            case "list_by_aid": return listByAid(p, false);
            case "list_by_aid_author": return listByAid(p, true);
            case "comment_detail": return commentDetail(p);
            case "comment_add": return commentAdd(p);
            case "favor": return favor(p);
            case "report": return report(p);
            case "delete_commentreply": return deleteComment(p);
            case "profile_comment_list_by_uid": return commentsByUid(p);
            case "recommend": return recommend(p);
            case "my_group": return myGroups(p);
            case "all_group_by_type": return groupsByType(p);
            case "add_group": return joinGroup(p);
            case "delete_group": return leaveGroup(p);
            case "group_info": return groupInfo(p);
            case "member_app": return members(p);
            case "blog_top": return blogTop(p);
            case "blog_app": return blogs(p);
            case "user_in_group": return userInGroup(p);
            case "user_is_sign": return userIsSign(p);
            case "sign": return sign(p);
            case "blog_detail": return blogDetail(p);
            case "add_blog": return addBlog(p);
            case "delete_bbs": return deleteBlog(p);
            case "list_by_uid": return groupsByUid(p);
            case "list_by_uid_app": return blogsByUid(p);
            case "unread_msg": return unread(p);
            case "msg_all_list": return msgAllList(p);
            case "msg_list": return msgList(p);
            case "delete_notice": return deleteMsg(p);
            case "feedback": return feedback(p);
            case "imgtoken": return imgToken(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users
    private JSONObject login(Map<String, String> p) {
        String phone = g(p, "phone");
        if (phone.isEmpty()) return err(1, "请输入手机号");
        User u = byPhone(phone);
        if (u == null) return err(1, "该账号不存在");
        if (p.containsKey("password")) {
            if (!u.password.equalsIgnoreCase(g(p, "password"))) return err(1, "密码错误");
        } else {
            // SMS log-in (RegisterCode_Activity, Type 1 posts the phone and the code entered): allowed with the fresh code sent to it
            if (!codeOk(phone, g(p, "code"))) return err(1, "验证码错误");
            u.verified = true;
        }
        u.sid = hex(16);
        JSONObject r = o("uid", u.uid, "name", u.phone, "nickname", u.nickname, "summary", u.summary, "sex", u.sex,
                "ctime", String.valueOf(u.ctime / 1000), "sid", u.sid);
        return u.verified ? ok(r) : o("code", 202, "message", "请先验证手机", "result", r);
    }

    private JSONObject register(Map<String, String> p) {
        String phone = g(p, "phone");
        if (g(p, "nickname").isEmpty()) return err(1, "请输入昵称");
        if (!phone.matches("1\\d{10}")) return err(1, "请输入正确的手机号");
        if (g(p, "password").isEmpty()) return err(1, "请输入密码");
        if (byPhone(phone) != null) return err(1, "该手机号已注册");
        User u = new User();
        u.uid = next("user");
        u.phone = phone;
        u.nickname = g(p, "nickname");
        u.password = g(p, "password").toLowerCase();
        u.ctime = now();
        u.sid = hex(16);
        users.put(u.uid, u);
        return ok(o("uid", u.uid, "name", u.phone, "nickname", u.nickname, "sid", u.sid));
    }

    private JSONObject registcode(Map<String, String> p) {
        String phone = g(p, "phone");
        if (!phone.matches("1\\d{10}")) return err(1, "手机号有误");
        Sms s = new Sms();
        s.code = String.valueOf(100000 + random.nextInt(900000));
        s.time = now();
        sms.put(phone, s);
        LAST_CODES.put(phone, s.code);
        System.out.println("SMS code for " + phone + ": " + s.code);
        return ok("1000");
    }

    private boolean codeOk(String phone, String code) {
        Sms s = sms.get(phone);
        return s != null && !code.isEmpty() && s.code.equals(code) && now() - s.time <= SMS_LIFE;
    }

    private JSONObject checkcode(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        if (u == null) return err(1, "用户不存在");
        if (!codeOk(u.phone, g(p, "code"))) return err(1, "验证码错误");
        u.verified = true;
        return ok("验证成功");
    }

    private JSONObject resetPassword(Map<String, String> p) {
        User u = byPhone(g(p, "phone"));
        if (u == null) return err(1, "该手机号未注册");
        if (!codeOk(u.phone, g(p, "code"))) return err(1, "验证码错误");
        if (g(p, "password").isEmpty()) return err(1, "请输入新密码");
        u.password = g(p, "password").toLowerCase();
        u.verified = true;
        return ok("修改成功");
    }

    private JSONObject userInfo(Map<String, String> p) {
        User u = users.get(g(p, "other_uid"));
        if (u == null) return err(1, "用户不存在");
        JSONObject r = uinfo(u);
        put(r, "name", u.phone);
        put(r, "birthday", u.birthday);
        put(r, "address", u.address);
        put(r, "comment_num", String.valueOf(filter(comments.values(), c -> c.uid.equals(u.uid)).size()));
        put(r, "group_num", String.valueOf(filter(groups.values(), gr -> gr.members.containsKey(u.uid)).size()));
        put(r, "blog_num", String.valueOf(filter(posts.values(), b -> b.uid.equals(u.uid)).size()));
        return ok(r);
    }

    private JSONObject updateUserInfo(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        if (u == null) return err(1, "请先登录");
        if (p.containsKey("nickname") && g(p, "nickname").isEmpty()) return err(1, "昵称不能为空");
        if (p.containsKey("sex") && !g(p, "sex").matches("[012]")) return err(1, "性别有误");
        if (p.containsKey("nickname")) u.nickname = g(p, "nickname");
        if (p.containsKey("summary")) u.summary = g(p, "summary");
        if (p.containsKey("sex")) u.sex = Integer.parseInt(g(p, "sex"));
        if (p.containsKey("birthday")) u.birthday = g(p, "birthday");
        if (p.containsKey("address")) u.address = g(p, "address");
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- games
    private JSONObject gameRow(Game gm, User u) {
        return o("gid", gm.gid, "name", gm.name, "url", abs(gm.img), "gtid", gm.gtid, "hasAdd", u != null && u.games.contains(gm.gid) ? 1 : 0);
    }

    private JSONObject myGames(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        JSONArray a = new JSONArray();
        if (u != null) for (String gid : u.games) if (games.containsKey(gid)) a.put(gameRow(games.get(gid), u));
        return ok(a);
    }

    private JSONObject gamesByType(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        JSONArray a = new JSONArray();
        for (Game gm : games.values()) if (String.valueOf(gm.gtid).equals(g(p, "gtid"))) a.put(gameRow(gm, u));
        return ok(a);
    }

    private JSONObject updateGame(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        if (u == null) return err(1, "请先登录");
        u.games.clear();
        for (String gid : g(p, "gid").split(",")) if (games.containsKey(gid.trim()) && !u.games.contains(gid.trim())) u.games.add(gid.trim());
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- articles
    private List<Article> feed(Predicate<Article> f) {
        List<Article> l = filter(articles.values(), f);
        l.sort(Comparator.comparing((Article a) -> !a.top).thenComparing(a -> -a.ctime));
        return l;
    }

    private JSONObject articleRow(Article a) {
        List<String> imgs = a.imgs, names = new ArrayList<>();
        String summary = a.summary;
        if (a.hot) { //热门游戏行：名字与图标取自游戏表
            imgs = new ArrayList<>();
            for (Game gm : games.values()) { names.add(gm.name); imgs.add(gm.img); }
            summary = String.join(",", names);
        }
        return o("aid", a.aid, "gid", a.gid, "title", a.title, "summary", summary, "source", a.source, "author", a.author,
                "comment", String.valueOf(commentsOn("1", a.aid).size()), "is_top", a.top ? "1" : "0",
                "i_show_tpl", a.hot ? "tpl_addgame" : imgs.isEmpty() ? "tpl_nopic" : imgs.size() == 1 ? "tpl_onepic" : "tpl_morepic",
                "pic_num", String.valueOf(imgs.size()), "i_type", a.itype, "images", imgObjs(imgs),
                "ctime", String.valueOf(a.ctime / 1000), "time_str", ts(a.ctime));
    }

    private JSONArray articleRows(List<Article> l, Map<String, String> p, int size) {
        JSONArray a = new JSONArray();
        for (Article x : slice(l, num(p, "page", 1), size)) a.put(articleRow(x));
        return a;
    }

    private JSONObject homeArticle(Map<String, String> p) {
        String gid = g(p, "gid");
        boolean all = gid.isEmpty() || gid.equals("0");
        return ok(articleRows(feed(a -> all || a.gid.equals(gid) && !a.hot), p, 10));
    }

    private JSONObject articleList(Map<String, String> p) {
        String gid = g(p, "gid"), type = g(p, "type");
        if (!games.containsKey(gid)) return err(1, "游戏不存在");
        List<Article> l = feed(a -> a.gid.equals(gid) && !a.hot && (type.isEmpty() || type.equals("0") || type.equals(a.itype)));
        return ok(o("pageCount", pages(l.size(), 10), "rst", articleRows(l, p, 10)));
    }

    private JSONObject searchArticle(Map<String, String> p) {
        String k = g(p, "keyword").toLowerCase();
        if (k.isEmpty()) return err(1, "请输入关键词");
        List<Article> l = feed(a -> !a.hot && (a.title.toLowerCase().contains(k) || a.summary.toLowerCase().contains(k)));
        return ok(o("pageCount", pages(l.size(), 10), "rst", articleRows(l, p, 10)));
    }

    private String articleHtml(Article a) {
        StringBuilder sb = new StringBuilder(a.content);
        for (String i : a.imgs) sb.append("<p><img src=\"").append(abs(i)).append("\"/></p>");
        return sb.toString();
    }

    private JSONObject newsDetail(Map<String, String> p) {
        Article a = articles.get(g(p, "aid"));
        if (a == null || a.hot) return err(1, "文章不存在");
        JSONArray tags = new JSONArray();
        for (String t : a.tags) tags.put(o("name", t));
        String page = abs("/article/" + a.aid);
        return ok(o("aid", a.aid, "gid", a.gid, "title", a.title, "summary", a.summary, "source", a.source, "author", a.author,
                "time_str", ts(a.ctime), "url", page, "share_url", page, "share_icon", abs(a.imgs.isEmpty() ? games.get(a.gid).img : a.imgs.get(0)),
                "content", articleHtml(a), "tags", tags, "comment", String.valueOf(commentsOn("1", a.aid).size())));
    }

    private JSONObject newsRelated(Map<String, String> p) {
        Article a = articles.get(g(p, "aid"));
        if (a == null || a.hot) return err(1, "文章不存在");
        List<Article> l = feed(x -> x != a && !x.hot && x.gid.equals(a.gid));
        l.sort(Comparator.comparing(x -> Collections.disjoint(x.tags, a.tags))); //同标签的在前
        JSONArray r = new JSONArray();
        for (Article x : slice(l, 1, 5)) r.put(o("aid", x.aid, "title", x.title));
        return ok(o("articles", r));
    }

    // ---------------------------------------------------------------- comments
    private boolean exists(String ctype, String id) {
        return "1".equals(ctype) ? articles.containsKey(id) && !articles.get(id).hot : "2".equals(ctype) && posts.containsKey(id);
    }

    private String titleOf(String ctype, String id) {
        return "1".equals(ctype) ? (articles.containsKey(id) ? articles.get(id).title : "") : posts.containsKey(id) ? posts.get(id).title : "";
    }

    private List<Comment> commentsOn(String ctype, String id) {
        return filter(comments.values(), c -> c.ctype.equals(ctype) && c.target.equals(id));
    }

    private List<Comment> replies(Comment c) {
        return filter(comments.values(), r -> c.id.equals(r.parent));
    }

    //评论或回复（replyTo 为被回复的评论/回复）；给被评论、被回复的人发消息
    private Comment addComment(String id, User u, String ctype, String target, Comment replyTo, String touid, String content, List<String> imgs, long time) {
        Comment c = new Comment();
        c.id = id == null ? next("comment") : bump("comment", id);
        c.uid = u.uid;
        c.content = content;
        c.imgs = imgs;
        c.source = "3";
        c.ctime = time;
        if (replyTo != null) {
            c.parent = replyTo.parent == null ? replyTo.id : replyTo.parent;
            c.ctype = replyTo.ctype;
            c.target = replyTo.target;
            c.touid = users.containsKey(touid) ? touid : replyTo.uid;
        } else {
            c.ctype = ctype;
            c.target = target;
            c.touid = "";
        }
        comments.put(c.id, c);
        if (replyTo != null) notify(c.touid, c.ctype.equals("1") ? 1 : 3, u.uid, c, c.parent, replyTo.content);
        else if (c.ctype.equals("2")) notify(posts.get(target).uid, 2, u.uid, c, c.id, "");
        return c;
    }

    private void notify(String to, int kind, String from, Comment c, String cid, String pContent) {
        if (to == null || to.equals(from) || !users.containsKey(to)) return;
        Msg m = new Msg();
        m.id = next("msg");
        m.to = to;
        m.kind = kind;
        m.from = from;
        m.src = c.id;
        m.cid = cid;
        m.ctype = c.ctype;
        m.target = c.target;
        m.content = c.content;
        m.pContent = pContent;
        m.ctime = now();
        msgs.put(m.id, m);
    }

    private JSONObject commentAdd(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        if (u == null) return err(1, "请先登录");
        String content = g(p, "content");
        if (content.isEmpty()) return err(1, "请输入评论内容");
        Comment to = null;
        if (!g(p, "cid").isEmpty()) {
            to = comments.get(g(p, "cid"));
            if (to == null) return err(1, "评论不存在");
        } else if (!exists(g(p, "ctype"), g(p, "aid"))) {
            return err(1, "内容不存在或已删除");
        }
        Comment c = addComment(null, u, g(p, "ctype"), g(p, "aid"), to, g(p, "touid"), content, uploaded(g(p, "imgs")), now());
        return ok(o("id", c.id));
    }

    private JSONObject listByAid(Map<String, String> p, boolean authorOnly) {
        String ctype = g(p, "ctype").isEmpty() ? "1" : g(p, "ctype"), aid = g(p, "aid");
        if (!exists(ctype, aid)) return err(1, "内容不存在或已删除");
        String author = ctype.equals("2") ? posts.get(aid).uid : "";
        List<Comment> l = filter(commentsOn(ctype, aid), c -> c.parent == null && (!authorOnly || c.uid.equals(author)));
        //资讯评论新的在前，帖子回复按楼层
        l.sort(Comparator.comparing(c -> ctype.equals("1") ? -c.ctime : c.ctime));
        int count = num(p, "count", 20);
        JSONArray list = new JSONArray();
        JSONObject ui = new JSONObject();
        for (Comment c : slice(l, num(p, "page", 1), count)) {
            JSONArray rs = new JSONArray();
            List<Comment> replies = replies(c);
            for (Comment r : replies) {
                rs.put(o("id", r.id, "uid", r.uid, "touid", r.touid, "content", r.content, "favor_num", String.valueOf(r.favors.size()), "ctime", ts(r.ctime)));
                addUser(ui, r.uid);
                addUser(ui, r.touid);
            }
            addUser(ui, c.uid);
            list.put(o("id", c.id, "aid", c.target, "uid", c.uid, "content", c.content, "time_str", ts(c.ctime),
                    "favor_num", String.valueOf(c.favors.size()), "reply_num", String.valueOf(replies.size()), "status", "1",
                    "is_louzhu", c.uid.equals(author) ? "1" : "0", "images", imgObjs(c.imgs), "reply", rs));
        }
        return ok(o("pageCount", pages(l.size(), count), "list", list, "userinfo", ui));
    }

    private JSONObject commentDetail(Map<String, String> p) {
        Comment c = comments.get(g(p, "cid"));
        if (c == null) return err(1, "评论不存在");
        if (c.parent != null) c = comments.get(c.parent);
        User u = users.get(c.uid);
        JSONArray list = new JSONArray();
        for (Comment r : replies(c)) {
            User ru = users.get(r.uid), tu = users.get(r.touid);
            list.put(o("id", r.id, "uid", r.uid, "touid", r.touid, "username", ru == null ? "" : ru.nickname, "toUsername", tu == null ? "" : tu.nickname,
                    "content", r.content, "ctime", ts(r.ctime), "userhead", ru == null ? "" : abs(ru.head)));
        }
        return ok(o("comment", o("id", c.id, "uid", c.uid, "nickname", u == null ? "" : u.nickname, "url", u == null ? "" : abs(u.head),
                "content", c.content, "time_str", ts(c.ctime), "favor_num", String.valueOf(c.favors.size()), "ctype", c.ctype, "aid", c.target,
                "title", titleOf(c.ctype, c.target), "images", imgObjs(c.imgs)), "list", list));
    }

    private JSONObject favor(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        if (u == null) return err(1, "请先登录");
        Comment c = comments.get(g(p, "c_id"));
        if (c == null) return err(1, "评论不存在");
        if (!like(c, u)) return err(1, "您已经赞过了");
        return ok(o("favor_num", String.valueOf(c.favors.size())));
    }

    private boolean like(Comment c, User u) {
        if (!c.favors.add(u.uid)) return false;
        notify(c.uid, c.ctype.equals("1") ? 4 : 5, u.uid, c, c.parent == null ? c.id : c.parent, c.content);
        return true;
    }

    private JSONObject report(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        if (u == null) return err(1, "请先登录");
        String ctype = g(p, "type").equals("1") ? "2" : "1";
        if (!exists(ctype, g(p, "aid"))) return err(1, "内容不存在或已删除");
        if (!reports.add(u.uid + "|" + ctype + "|" + g(p, "aid"))) return err(1, "您已经举报过了");
        return ok("举报成功");
    }

    private JSONObject deleteComment(Map<String, String> p) {
        Comment c = comments.get(g(p, "c_id"));
        if (c == null) return err(1, "评论不存在");
        if (!c.uid.equals(g(p, "uid"))) return err(1, "只能删除自己的评论");
        removeComments(filter(comments.values(), x -> x == c || c.id.equals(x.parent)));
        return ok("删除成功");
    }

    private void removeComments(List<Comment> l) {
        Set<String> ids = new HashSet<>();
        for (Comment c : l) ids.add(c.id);
        comments.keySet().removeAll(ids);
        msgs.values().removeIf(m -> ids.contains(m.src) || ids.contains(m.cid));
    }

    private JSONObject commentsByUid(Map<String, String> p) {
        String uid = g(p, "other_uid");
        User u = users.get(uid);
        if (u == null) return err(1, "用户不存在");
        List<Comment> l = filter(comments.values(), c -> c.uid.equals(uid));
        l.sort(Comparator.comparing(c -> -c.ctime));
        JSONArray a = new JSONArray();
        for (Comment c : slice(l, num(p, "page", 1), 10)) {
            a.put(o("id", c.id, "uid", uid, "nickname", u.nickname, "url", abs(u.head), "content", c.content, "comment_Type", c.ctype,
                    "aid", c.target, "title", titleOf(c.ctype, c.target), "time_str", ts(c.ctime), "source", c.source, "status", "1",
                    "favor_num", String.valueOf(c.favors.size())));
        }
        return ok(o("pageCount", pages(l.size(), 10), "rst", a));
    }

    // ---------------------------------------------------------------- groups and posts
    private int blogNum(Group gr) {
        return filter(posts.values(), b -> b.ggid.equals(gr.ggid)).size();
    }

    private int signsToday(Group gr) {
        return filter(gr.signs.values(), s -> s.contains(day(now()))).size();
    }

    private JSONObject groupRow(Group gr, String uid) {
        return o("g_g_id", gr.ggid, "gid", gr.gid, "type", gr.type, "name", gr.name, "url", abs(gr.img), "summary", gr.summary,
                "hasAdd", gr.members.containsKey(uid) ? "1" : "0", "user_num", String.valueOf(gr.members.size()), "blog_num", String.valueOf(blogNum(gr)));
    }

    private boolean canManage(Post b, String uid) {
        Member m = groups.get(b.ggid).members.get(uid);
        return b.uid.equals(uid) || m != null && m.role < 2;
    }

    private JSONObject postRow(Post b, String viewer, boolean plainImages) {
        Group gr = groups.get(b.ggid);
        JSONArray imgs = new JSONArray();
        for (String i : b.imgs) imgs.put(plainImages ? abs(i) : o("z_image", abs(i), "o_image", abs(i)));
        return o("bid", b.bid, "userinfo", uinfo(users.get(b.uid)), "time_str", ts(b.ctime), "g_g_id", gr.ggid, "g_g_name", gr.name,
                "i_show_tpl", b.imgs.isEmpty() ? "tpl_nopic" : b.imgs.size() == 1 ? "tpl_onepic" : "tpl_morepic", "images", imgs,
                "summary", cut(b.content, 60), "is_top", b.top, "is_video", "0", "videoUrl", "", "video_screen", "",
                "reply_num", commentsOn("2", b.bid).size(), "title", b.title, "type", b.type, "canDelete", canManage(b, viewer) ? "1" : "0");
    }

    private JSONArray postRows(List<Post> l, Map<String, String> p, int size, String viewer, boolean plain) {
        JSONArray a = new JSONArray();
        for (Post b : slice(l, num(p, "page", 1), size)) a.put(postRow(b, viewer, plain));
        return a;
    }

    private List<Post> newest(Predicate<Post> f) {
        List<Post> l = filter(posts.values(), f);
        l.sort(Comparator.comparing(b -> -b.ctime));
        return l;
    }

    private JSONObject recommend(Map<String, String> p) {
        String uid = g(p, "uid");
        boolean mine = filter(groups.values(), gr -> gr.members.containsKey(uid)).size() > 0;
        List<Post> l = newest(b -> !mine || groups.get(b.ggid).members.containsKey(uid));
        return ok(postRows(l, p, 10, uid, false));
    }

    private JSONObject myGroups(Map<String, String> p) {
        String uid = g(p, "uid");
        if (!users.containsKey(uid)) return err(1, "请先登录");
        List<Group> l = filter(groups.values(), gr -> gr.members.containsKey(uid));
        l.sort(Comparator.comparing(gr -> -gr.members.get(uid).joined));
        JSONArray a = new JSONArray();
        for (Group gr : slice(l, 1, num(p, "num", 100))) a.put(groupRow(gr, uid));
        return ok(o("pageCount", 1, "rst", a));
    }

    private JSONObject groupsByType(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Group gr : groups.values()) if (String.valueOf(gr.type).equals(g(p, "type"))) a.put(groupRow(gr, g(p, "uid")));
        return ok(o("pageCount", 1, "rst", a));
    }

    private JSONObject joinGroup(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (!users.containsKey(g(p, "uid"))) return err(1, "请先登录");
        if (gr == null) return err(1, "小组不存在");
        if (gr.members.containsKey(g(p, "uid"))) return err(1, "您已经加入了该小组");
        Member m = new Member();
        m.uid = g(p, "uid");
        m.role = 2;
        m.joined = now();
        gr.members.put(m.uid, m);
        return ok("加入成功");
    }

    private JSONObject leaveGroup(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        Member m = gr.members.get(g(p, "uid"));
        if (m == null) return err(1, "您还没有加入该小组");
        if (m.role == 0) return err(1, "组长不能退出小组");
        gr.members.remove(m.uid);
        return ok("退出成功");
    }

    private JSONObject groupInfo(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        JSONObject r = groupRow(gr, g(p, "uid"));
        put(r, "signs", String.valueOf(signsToday(gr)));
        return ok(r);
    }

    private JSONObject members(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        List<Member> l = new ArrayList<>(gr.members.values());
        l.sort(Comparator.comparing((Member m) -> m.role).thenComparing(m -> -m.joined)); //组长、管理员，再按最新加入
        JSONArray a = new JSONArray();
        for (Member m : slice(l, num(p, "page", 1), 20)) {
            User u = users.get(m.uid);
            Set<String> s = gr.signs.get(m.uid);
            a.put(o("uid", m.uid, "nike_name", u.nickname, "url", abs(u.head), "sign", String.valueOf(s == null ? 0 : s.size()),
                    "blog", String.valueOf(filter(posts.values(), b -> b.ggid.equals(gr.ggid) && b.uid.equals(m.uid)).size()),
                    "day", String.valueOf((now() - m.joined) / DAY + 1), "type", String.valueOf(m.role)));
        }
        return ok(o("pageCount", pages(l.size(), 20), "rst", a));
    }

    private JSONObject blogTop(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Post b : newest(b -> b.ggid.equals(g(p, "ggid")) && b.top == 1)) a.put(o("bid", b.bid, "title", b.title));
        return ok(a);
    }

    private JSONObject blogs(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        boolean essence = g(p, "feed_type").equals("1");
        List<Post> l = newest(b -> b.ggid.equals(gr.ggid) && (!essence || b.type == 1));
        l.sort(Comparator.comparing(b -> -b.top));
        int size = num(p, "num", 20);
        return ok(o("pageCount", pages(l.size(), size), "rst", postRows(l, p, size, g(p, "uid"), false)));
    }

    private JSONObject userInGroup(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        Member m = gr.members.get(g(p, "uid"));
        return ok(new JSONArray().put(o("status", m == null ? 0 : 1, "type", m == null ? "" : String.valueOf(m.role))));
    }

    private JSONObject userIsSign(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        Set<String> s = gr.signs.get(g(p, "uid"));
        return ok(o("status", s != null && s.contains(day(now())) ? 1 : 0));
    }

    private JSONObject sign(Map<String, String> p) {
        Group gr = groups.get(g(p, "ggid"));
        if (gr == null) return err(1, "小组不存在");
        if (!gr.members.containsKey(g(p, "uid"))) return err(1, "请先加入小组");
        if (!gr.signs.computeIfAbsent(g(p, "uid"), k -> new HashSet<>()).add(day(now()))) return err(1, "今天已经签到过了");
        return ok(o("signs", String.valueOf(signsToday(gr))));
    }

    private String postHtml(Post b) {
        StringBuilder sb = new StringBuilder("<p>").append(esc(b.content).replace("\n", "<br/>")).append("</p>");
        for (String i : b.imgs) sb.append("<p><img src=\"").append(abs(i)).append("\"/></p>");
        return sb.toString();
    }

    private JSONObject blogDetail(Map<String, String> p) {
        Post b = posts.get(g(p, "bid"));
        if (b == null) return err(1, "帖子不存在或已删除");
        JSONObject r = postRow(b, g(p, "uid"), false);
        User u = users.get(b.uid);
        put(r, "userinfo", u == null ? JSONObject.NULL : uinfo(u));
        put(r, "content", postHtml(b));
        put(r, "share_url", abs("/blog/" + b.bid));
        put(r, "share_icon", abs(b.imgs.isEmpty() ? groups.get(b.ggid).img : b.imgs.get(0)));
        return ok(r);
    }

    private JSONObject addBlog(Map<String, String> p) {
        User u = users.get(g(p, "uid"));
        Group gr = groups.get(g(p, "ggid"));
        if (u == null) return err(1, "请先登录");
        if (gr == null) return err(1, "小组不存在");
        if (!gr.members.containsKey(u.uid)) return err(1, "请先加入小组");
        if (g(p, "title").isEmpty()) return err(1, "请输入标题");
        if (g(p, "content").isEmpty()) return err(1, "请输入内容");
        Post b = addPost(null, gr.ggid, u.uid, g(p, "title"), g(p, "content"), 0, 0, uploaded(g(p, "imgs")), now());
        return ok(o("bid", b.bid));
    }

    private Post addPost(String id, String ggid, String uid, String title, String content, int top, int type, List<String> imgs, long time) {
        Post b = new Post();
        b.bid = id == null ? next("post") : bump("post", id);
        b.ggid = ggid;
        b.uid = uid;
        b.title = title;
        b.content = content;
        b.top = top;
        b.type = type;
        b.imgs = imgs;
        b.ctime = time;
        posts.put(b.bid, b);
        return b;
    }

    private JSONObject deleteBlog(Map<String, String> p) {
        Post b = posts.get(g(p, "bid"));
        if (b == null) return err(1, "帖子不存在或已删除");
        if (!canManage(b, g(p, "uid"))) return err(1, "没有删除权限");
        posts.remove(b.bid);
        removeComments(commentsOn("2", b.bid));
        return ok("删除成功");
    }

    private JSONObject groupsByUid(Map<String, String> p) {
        String uid = g(p, "other_uid");
        if (!users.containsKey(uid)) return err(1, "用户不存在");
        List<Group> l = filter(groups.values(), gr -> gr.members.containsKey(uid));
        l.sort(Comparator.comparing(gr -> -gr.members.get(uid).joined));
        JSONArray a = new JSONArray();
        for (Group gr : slice(l, num(p, "page", 1), 10)) {
            a.put(o("gGid", gr.ggid, "uid", uid, "name", gr.name, "url", abs(gr.img), "summary", gr.summary, "signs", String.valueOf(gr.members.size()),
                    "blogs", String.valueOf(blogNum(gr)), "ctime", ts(gr.members.get(uid).joined)));
        }
        return ok(o("pageCount", pages(l.size(), 10), "rst", a));
    }

    private JSONObject blogsByUid(Map<String, String> p) {
        String uid = g(p, "other_uid");
        if (!users.containsKey(uid)) return err(1, "用户不存在");
        List<Post> l = newest(b -> b.uid.equals(uid));
        return ok(o("pageCount", pages(l.size(), 10), "rst", postRows(l, p, 10, g(p, "uid"), true)));
    }

    // ---------------------------------------------------------------- messages
    private static final List<Integer> COMMENT_KINDS = Arrays.asList(1, 4), BLOG_KINDS = Arrays.asList(2, 3, 5);

    private List<Msg> msgsOf(String uid, List<Integer> kinds) {
        List<Msg> l = filter(msgs.values(), m -> m.to.equals(uid) && kinds.contains(m.kind));
        l.sort(Comparator.comparing(m -> -m.ctime));
        return l;
    }

    //取过未读数之后列出的消息，从下一次取未读数之后算已读（页面同时取未读数和三个列表，先后不定）
    private JSONObject unread(Map<String, String> p) {
        String uid = g(p, "uid");
        if (!users.containsKey(uid)) return err(1, "请先登录");
        JSONObject r = o("system", filter(noticesOf(uid), n -> !n.readBy.contains(uid)).size(),
                "comment", filter(msgsOf(uid, COMMENT_KINDS), m -> !m.read).size(), "blog", filter(msgsOf(uid, BLOG_KINDS), m -> !m.read).size());
        for (Msg m : msgs.values()) m.read |= m.seen && m.to.equals(uid);
        for (Notice n : notices) if (n.seenBy.contains(uid)) n.readBy.add(uid);
        counted.add(uid);
        return ok(r);
    }

    private List<Notice> noticesOf(String uid) {
        return filter(notices, n -> n.to.isEmpty() || n.to.equals(uid));
    }

    private JSONObject msgRows(List<Msg> l, Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Msg m : slice(l, num(p, "page", 1), 10)) {
            User u = users.get(m.from);
            JSONObject msg = o("content", m.content, "cid", m.cid, "uid", m.from, "nickname", u == null ? "" : u.nickname, "head_url", u == null ? "" : abs(u.head),
                    "title", titleOf(m.ctype, m.target), "type", m.ctype, "p_content", m.pContent);
            put(msg, m.ctype.equals("1") ? "aid" : "bid", m.target);
            a.put(o("msgid", m.id, "msgType", String.valueOf(m.kind), "timeString", ts(m.ctime), "msg", msg));
        }
        if (counted.contains(g(p, "uid"))) for (Msg m : l) m.seen = true;
        return o("pageCount", pages(l.size(), 10), "rst", a);
    }

    private JSONObject msgAllList(Map<String, String> p) {
        String uid = g(p, "uid"), type = g(p, "type");
        if (!users.containsKey(uid)) return err(1, "请先登录");
        if (type.equals("0")) {
            List<Notice> l = noticesOf(uid);
            l.sort(Comparator.comparing(n -> -n.ctime));
            JSONArray a = new JSONArray();
            for (Notice n : slice(l, num(p, "page", 1), 10)) {
                a.put(o("msgid", "n" + n.id, "msgType", "0", "timeString", ts(n.ctime), "msg", o("content", n.content, "url", n.url.isEmpty() ? "" : abs(n.url))));
            }
            if (counted.contains(uid)) for (Notice n : l) n.seenBy.add(uid);
            return ok(o("pageCount", pages(l.size(), 10), "rst", a));
        }
        return ok(msgRows(msgsOf(uid, type.equals("2") ? BLOG_KINDS : COMMENT_KINDS), p));
    }

    private JSONObject msgList(Map<String, String> p) {
        String uid = g(p, "uid");
        if (!users.containsKey(uid)) return err(1, "请先登录");
        List<Msg> l = msgsOf(uid, Collections.singletonList(num(p, "type", 0)));
        JSONObject r = msgRows(l, p);
        return l.isEmpty() ? o("code", 1, "message", "暂时还没有消息", "result", r) : ok(r);
    }

    private JSONObject deleteMsg(Map<String, String> p) {
        Msg m = msgs.get(g(p, "id"));
        if (m == null || !m.to.equals(g(p, "uid"))) return err(1, "消息不存在");
        msgs.remove(m.id);
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- feedback and uploads
    private JSONObject feedback(Map<String, String> p) {
        if (g(p, "content").isEmpty()) return err(1, "请输入内容");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("content", g(p, "content"));
        f.put("uid", g(p, "uid"));
        f.put("contact", g(p, "contact"));
        List<String> imgs = new ArrayList<>();
        for (String i : uploaded(g(p, "imgs"))) imgs.add(abs(i));
        f.put("imgs", String.join(",", imgs));
        feedbacks.add(f);
        return ok("提交成功");
    }

    //imgs 为上传回执的列表文本，如 [{"key":"a.jpg","hash":"..."}, ...]；只取本机已收到的文件
    private List<String> uploaded(String imgs) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("\"key\"\\s*:\\s*\"([^\"]+)\"").matcher(imgs);
        while (m.find()) if (files.containsKey(m.group(1))) l.add("/" + m.group(1));
        return l;
    }

    private JSONObject imgToken(Map<String, String> p) {
        int n = num(p, "num", 0);
        if (n < 1 || n > 9) return err(1, "图片数量有误");
        JSONArray paths = new JSONArray();
        for (int i = 0; i < n; i++) paths.put("yq" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + next("file") + hex(4));
        String policy = b64(o("scope", BUCKET, "deadline", now() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return ok(o("token", AK + ":" + b64(hmac(policy)) + ":" + policy, "paths", paths));
    }

    //七牛表单上传：multipart 的 token、key、file（可带 crc32）
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String json = "application/json";
        ex.getResponseHeaders().set("X-Reqid", hex(8));
        if (!tokenOk(text(parts.get("token")))) {
            send(ex, 401, json, "{\"error\":\"bad token\"}");
            return;
        }
        byte[] data = parts.get("file");
        if (data == null) {
            send(ex, 400, json, "{\"error\":\"file is missing\"}");
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        if (parts.containsKey("crc32") && !text(parts.get("crc32")).equals(String.valueOf(crc.getValue()))) {
            send(ex, 406, json, "{\"error\":\"crc32 not match\"}");
            return;
        }
        String hash = etag(data), key = parts.containsKey("key") ? text(parts.get("key")) : hash;
        synchronized (this) {
            // An existing key is silently overwritten here; Qiniu, given a token whose scope names
            // only the bucket, refuses a different file under a taken key with status 614.
            files.put(key, data);
        }
        send(ex, 200, json, o("key", key, "hash", hash));
    }

    private boolean tokenOk(String token) {
        String[] s = token.split(":");
        if (s.length != 3 || !s[0].equals(AK) || !s[1].equals(b64(hmac(s[2])))) return false;
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(s[2]), StandardCharsets.UTF_8));
            // Only the bucket part of the scope is checked; Qiniu also limits the upload to the
            // key named after the colon.
            return policy.optString("scope").split(":")[0].equals(BUCKET) && policy.optLong("deadline") > now() / 1000;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, byte[]> multipart(String type, byte[] b) {
        Map<String, byte[]> out = new HashMap<>();
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) return out;
        byte[] delim = ("--" + type.substring(bi + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(b, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) out.put(m.group(1), Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = from; i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    //七牛 etag：4M 以内为 0x16 + sha1(数据)，更大为 0x96 + sha1(各 4M 块 sha1 的拼接)，再 URL 安全 base64
    private static String etag(byte[] d) {
        int block = 4 << 20;
        if (d.length <= block) return b64(concat((byte) 0x16, sha1(d)));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < d.length; i += block) all.writeBytes(sha1(Arrays.copyOfRange(d, i, Math.min(d.length, i + block))));
        return b64(concat((byte) 0x96, sha1(all.toByteArray())));
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] r = new byte[rest.length + 1];
        r[0] = first;
        System.arraycopy(rest, 0, r, 1, rest.length);
        return r;
    }

    // ---------------------------------------------------------------- seed
    private void seed() {
        JSONObject s;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject j : items(s, "games")) {
                Game gm = new Game();
                gm.gid = bump("game", j.getString("id"));
                gm.name = j.getString("name");
                gm.gtid = j.getInt("gtid");
                gm.img = "/img/" + j.getString("img") + ".png";
                games.put(gm.gid, gm);
            }
            for (JSONObject j : items(s, "users")) {
                User u = new User();
                u.uid = bump("user", j.getString("id"));
                u.phone = j.getString("phone");
                u.password = j.getString("password");
                u.nickname = j.getString("nickname");
                u.summary = j.optString("summary");
                u.sex = j.optInt("sex");
                u.birthday = j.optString("birthday");
                u.address = j.optString("address");
                u.head = "/img/u" + u.uid + ".png";
                u.ctime = ago(j);
                u.verified = !j.optBoolean("unverified");
                u.games = strings(j.optJSONArray("games"));
                users.put(u.uid, u);
            }
            for (JSONObject j : items(s, "groups")) {
                Group gr = new Group();
                gr.ggid = bump("group", j.getString("id"));
                gr.gid = j.getString("gid");
                gr.type = j.getInt("type");
                gr.name = j.getString("name");
                gr.summary = j.getString("summary");
                gr.img = "/img/" + j.getString("img") + ".png";
                JSONArray ms = j.getJSONArray("members"), ss = j.getJSONArray("signs");
                for (int i = 0; i < ms.length(); i++) {
                    Member m = new Member();
                    m.uid = ms.getJSONArray(i).getString(0);
                    m.role = ms.getJSONArray(i).getInt(1);
                    m.joined = t0 - ms.getJSONArray(i).getLong(2) * MIN;
                    gr.members.put(m.uid, m);
                }
                for (int i = 0; i < ss.length(); i++) {
                    gr.signs.computeIfAbsent(ss.getJSONArray(i).getString(0), k -> new HashSet<>()).add(day(t0 - ss.getJSONArray(i).getLong(1) * DAY));
                }
                groups.put(gr.ggid, gr);
            }
            for (JSONObject j : items(s, "articles")) {
                Article a = new Article();
                a.aid = bump("article", j.getString("id"));
                a.gid = j.getString("gid");
                a.title = j.getString("title");
                a.hot = j.optBoolean("hotgames");
                a.summary = j.optString("summary");
                a.source = j.optString("source", "游趣资讯");
                a.author = j.optString("author");
                a.content = j.optString("content");
                a.itype = j.optString("itype", "1");
                a.top = j.optBoolean("top");
                a.imgs = imgNames(j);
                a.tags = strings(j.optJSONArray("tags"));
                a.ctime = ago(j);
                articles.put(a.aid, a);
            }
            for (JSONObject j : items(s, "posts")) {
                addPost(j.getString("id"), j.getString("ggid"), j.getString("uid"), j.getString("title"), j.getString("content"),
                        j.optInt("top"), j.optInt("type"), imgNames(j), ago(j));
            }
            for (JSONObject j : items(s, "comments")) {
                addComment(j.getString("id"), users.get(j.getString("uid")), j.optString("ctype"), j.optString("aid"),
                        comments.get(j.optString("cid")), j.optString("touid"), j.getString("content"), imgNames(j), ago(j));
            }
            JSONArray likes = s.getJSONArray("likes");
            for (int i = 0; i < likes.length(); i++) like(comments.get(likes.getJSONArray(i).getString(0)), users.get(likes.getJSONArray(i).getString(1)));
            for (Msg x : msgs.values()) x.ctime = comments.get(x.src).ctime + (x.kind >= 4 ? MIN : 0); //种子消息的时间跟随其评论
            for (JSONObject j : items(s, "notices")) {
                Notice n = new Notice();
                n.id = j.getString("id");
                n.content = j.getString("content");
                n.url = j.optString("url", "/notice/" + n.id);
                n.ctime = ago(j);
                notices.add(n);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad seed", e);
        }
    }

    private static List<JSONObject> items(JSONObject s, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = s.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    private static List<String> imgNames(JSONObject j) throws JSONException {
        List<String> l = new ArrayList<>();
        for (String n : strings(j.optJSONArray("imgs"))) l.add("/img/" + n + ".png");
        return l;
    }

    private long ago(JSONObject j) {
        return t0 - j.optLong("ago") * MIN;
    }

    // ---------------------------------------------------------------- helpers
    private String next(String kind) {
        int n = seq.getOrDefault(kind, 0) + 1;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    private String bump(String kind, String id) {
        seq.put(kind, Math.max(seq.getOrDefault(kind, 0), Integer.parseInt(id)));
        return id;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private JSONObject uinfo(User u) {
        return o("uid", u.uid, "nickname", u.nickname, "url", abs(u.head), "summary", u.summary, "sex", u.sex);
    }

    private void addUser(JSONObject ui, String uid) {
        if (users.containsKey(uid)) put(ui, uid, uinfo(users.get(uid)));
    }

    private JSONArray imgObjs(List<String> imgs) {
        JSONArray a = new JSONArray();
        for (String i : imgs) a.put(o("o_image", abs(i), "z_image", abs(i)));
        return a;
    }

    private String abs(String path) {
        return path == null || path.isEmpty() ? "" : url() + path;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    private static String ts(long t) {
        long m = (now() - t) / MIN;
        return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m < 30 * 1440 ? m / 1440 + "天前" : day(t);
    }

    private static <T> List<T> filter(Collection<T> c, Predicate<T> f) {
        List<T> l = new ArrayList<>();
        for (T x : c) if (f.test(x)) l.add(x);
        return l;
    }

    private static <T> List<T> slice(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() || size < 1 ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    private static int pages(int n, int size) {
        return Math.max(1, (n + size - 1) / Math.max(1, size));
    }

    private static String g(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(g(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String cut(String s, int n) {
        s = s.replaceAll("<[^>]*>", "").replace("\n", " ");
        return s.length() > n ? s.substring(0, n) + "…" : s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    private static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v == null ? "" : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject ok(Object result) {
        return o("code", 0, "message", "成功", "result", result);
    }

    private static JSONObject err(int code, String message) {
        return o("code", code, "message", message, "result", message);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[] d) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    //种子图片：按名字取色的小方块 PNG
    private static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) im.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? rgb : rgb ^ 0x202020);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
