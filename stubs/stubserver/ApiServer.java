// Stand-in of the app's server, written from the app's callers (HttpUtil, WURLS, the javabean
// classes and the screens that read them). State lives in memory while it runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ApiServer implements HttpHandler {
    private static final int PAGE_SIZE = 10;

    /** A user; headUrl stays null until a head image is uploaded (the image loader refuses ""). */
    static class User {
        int id;
        String mobile, nickName = "", headUrl;
        long seenFollow, seenLove, seenComment, seenReply; // last event seq listed by my/* lists
    }

    static class Talk {
        int id, userId, reportCount;
        String content, pic;
        long time;
    }

    /** A like, comment, reply, follow or report: userId acts, toUserId is the one it reaches. */
    static class Entry {
        int id, userId, toUserId, talkId, commentId, type;
        String content;
        long time, seq;
    }

    /** Thrown to answer with a status other than "1000". */
    static class Fail extends Exception {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final String base;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final Map<String, String> codes = new HashMap<>(); // mobile -> code not yet used
    private final Map<String, User> tokens = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Talk> talks = new ArrayList<>();
    private final List<Entry> likes = new ArrayList<>(), comments = new ArrayList<>(),
            replies = new ArrayList<>(), follows = new ArrayList<>(), reports = new ArrayList<>();
    private final List<byte[]> pics = new ArrayList<>();
    private int nextId;
    private long seq;

    private ApiServer(String base) {
        this.base = base;
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free one) and returns its base URL. */
    public static String start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            server.createContext("/", new ApiServer(base));
            server.start();
            return base;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        if (path.matches("pic/\\d+\\.jpg")) {
            int n = Integer.parseInt(path.substring(4, path.length() - 4));
            out = n >= 1 && n <= pics.size() ? pics.get(n - 1) : null;
            type = "image/jpeg";
        } else {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
            } else if (body.length > 0) {
                for (Map.Entry<String, JsonElement> e : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object obj = call(path, params, files);
                answer.put("bisStatus", "1000");
                answer.put("bisMsg", "成功");
                answer.put("bisObj", obj);
            } catch (Fail f) {
                answer.put("bisStatus", f.status);
                answer.put("bisMsg", f.getMessage());
                answer.put("bisObj", null);
            }
            if (!"404".equals(answer.get("bisStatus"))) {
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Answers one WURLS path with its bisObj; a path that is none of them fails with "404". */
    private Object call(String path, Map<String, String> p, Map<String, byte[]> files) throws Fail {
        User me = tokens.get(p.get("token"));
        int page = Math.max(1, num(p.get("pageNo")));
        switch (path) {
            case "user/getVerifyCode.do": {
                String mobile = mobile(p);
                StringBuilder code = new StringBuilder();
                for (int n = 4 + random.nextInt(3); n > 0; n--) {
                    code.append(random.nextInt(10));
                }
                codes.put(mobile, code.toString());
                System.out.println("SMS to " + mobile + ": " + code);
                return "验证码已发送";
            }
            case "user/login.do": {
                String mobile = mobile(p);
                if (!str(p.get("verifyCode")).equals(codes.get(mobile))) {
                    throw new Fail("1001", "验证码错误或已失效");
                }
                codes.remove(mobile);
                User user = null;
                for (User u : users) {
                    if (u.mobile.equals(mobile)) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = new User();
                    user.id = ++nextId;
                    user.mobile = mobile;
                    users.add(user);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return map("token", token, "nickName", user.nickName);
            }
            case "user/first/set.do": {
                need(me);
                String nickName = str(p.get("nickName")).trim();
                if (nickName.isEmpty()) {
                    throw new Fail("1001", "请填写昵称");
                }
                me.nickName = nickName;
                if (files.containsKey("headUrl")) {
                    me.headUrl = store(files.get("headUrl"));
                }
                return null;
            }
            case "talk/list.do":
                return talkList(talksOf(null, null), me, page);
            case "talk/follow/list.do":
                return talkList(talksOf(null, need(me)), me, page);
            case "my/publish.do":
                return talkList(talksOf(need(me), null), me, page);
            case "talk/someone/list.do":
                return talkList(talksOf(user(p.get("userId")), null), me, page);
            case "talk/detail.do":
                return talkJson(talk(p), me);
            case "talk/publish.do": {
                need(me);
                String content = str(p.get("talkContent")).trim();
                if (content.isEmpty() && !files.containsKey("photo")) {
                    throw new Fail("1001", "说点什么吧");
                }
                Talk t = new Talk();
                t.id = ++nextId;
                t.userId = me.id;
                t.content = content;
                t.pic = files.containsKey("photo") ? store(files.get("photo")) : null;
                t.time = System.currentTimeMillis();
                talks.add(t);
                return null;
            }
            case "talk/delete.do": {
                Talk t = talk(p);
                if (t.userId != need(me).id) {
                    throw new Fail("1001", "只能删除自己的趣谈");
                }
                talks.remove(t);
                for (List<Entry> list : Arrays.asList(likes, comments, replies, reports)) {
                    list.removeIf(e -> e.talkId == t.id);
                }
                return null;
            }
            case "talk/love.do": {
                Talk t = talk(p);
                Entry like = find(likes, need(me).id, t.id);
                if ("1".equals(p.get("type")) && like == null) {
                    add(likes, me, t.userId, t.id, 0, 0, null);
                } else if ("0".equals(p.get("type")) && like != null) {
                    likes.remove(like);
                }
                return null;
            }
            case "talk/love/list.do": {
                List<Object> list = new ArrayList<>();
                for (Entry e : newest(likes)) {
                    if (e.talkId == num(p.get("talkId"))) {
                        User u = user(e.userId);
                        list.add(map("headUrl", u.headUrl, "nickName", u.nickName, "loveTime", time(e.time)));
                    }
                }
                return page(list, page);
            }
            case "talk/report.do": {
                Talk t = talk(p);
                add(reports, need(me), t.userId, t.id, 0, 0, str(p.get("reportContent")));
                t.reportCount++;
                return null;
            }
            case "talk/comment/list.do": {
                List<Object> list = new ArrayList<>();
                for (Entry c : newest(comments)) {
                    if (c.talkId == num(p.get("talkId"))) {
                        list.add(commentJson(c, me));
                    }
                }
                return page(list, page);
            }
            case "talk/comment.do": {
                Talk t = talk(p);
                String content = str(p.get("commentContent")).trim();
                if (content.isEmpty()) {
                    throw new Fail("1001", "评论内容不能为空");
                }
                add(comments, need(me), t.userId, t.id, 0, 0, content);
                return null;
            }
            case "talk/comment/delete.do": {
                Entry c = entry(comments, p.get("commentId"), "评论");
                if (c.userId != need(me).id) {
                    throw new Fail("1001", "只能删除自己的评论");
                }
                comments.remove(c);
                replies.removeIf(r -> r.commentId == c.id);
                return null;
            }
            case "talk/reply.do": {
                need(me);
                String content = str(p.get("replyContent")).trim();
                if (content.isEmpty()) {
                    throw new Fail("1001", "回复内容不能为空");
                }
                String replyType = str(p.get("replyType"));
                if (replyType.equals("1")) {
                    Entry c = entry(comments, p.get("dataId"), "评论");
                    add(replies, me, c.userId, c.talkId, c.id, 1, content);
                } else if (replyType.equals("2")) {
                    Entry r = entry(replies, p.get("dataId"), "回复");
                    add(replies, me, r.userId, r.talkId, r.commentId, 2, content);
                } else {
                    throw new Fail("1001", "回复类型不对");
                }
                return null;
            }
            case "talk/reply/list.do": {
                List<Object> list = new ArrayList<>();
                for (Entry r : replies) {
                    if (r.commentId == num(p.get("commentId"))) {
                        User from = user(r.userId);
                        list.add(map("id", r.id, "replyType", r.type, "replyContent", r.content,
                                "fromName", from.nickName, "fromHead", from.headUrl, "replyTime", time(r.time),
                                "isSelfReply", flag(me != null && r.userId == me.id),
                                "toName", r.type == 2 ? user(r.toUserId).nickName : null));
                    }
                }
                return list;
            }
            case "talk/reply/delete.do": {
                Entry r = entry(replies, p.get("replyId"), "回复");
                if (r.userId != need(me).id) {
                    throw new Fail("1001", "只能删除自己的回复");
                }
                replies.remove(r);
                return null;
            }
            case "user/follow.do": {
                User to = user(p.get("userId"));
                if (to == null) {
                    throw new Fail("1001", "用户不存在");
                }
                if (to == need(me)) {
                    throw new Fail("1001", "不能关注自己");
                }
                Entry f = find(follows, me.id, to.id);
                if ("1".equals(p.get("type")) && f == null) {
                    add(follows, me, to.id, 0, 0, 0, null);
                } else if ("0".equals(p.get("type")) && f != null) {
                    follows.remove(f);
                }
                return null;
            }
            case "user/follow/recommend.do": {
                List<Object> list = new ArrayList<>();
                for (User u : users) {
                    if (me == null || (u != me && find(follows, me.id, u.id) == null)) {
                        list.add(map("id", u.id, "nickName", u.nickName, "headUrl", u.headUrl));
                    }
                }
                // "change others" keeps asking for the next page: wrap around instead of running dry
                int pages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                return page(list, pages == 0 ? 1 : (page - 1) % pages + 1);
            }
            case "my/account.do":
                return account(need(me), me);
            case "his/account.do": {
                User u = user(p.get("userId"));
                if (u == null) {
                    throw new Fail("1001", "用户不存在");
                }
                return account(u, me);
            }
            case "my/me/follow.do":
                return followList(need(me), true, me, page);
            case "my/follow/me.do":
                need(me).seenFollow = seq;
                return followList(me, false, me, page);
            case "he/follow.do":
                return followList(user(p.get("userId")), true, me, page);
            case "follow/he.do":
                return followList(user(p.get("userId")), false, me, page);
            case "my/love/me.do": {
                need(me).seenLove = seq;
                List<Object> list = new ArrayList<>();
                for (Entry e : received(likes, me)) {
                    User u = user(e.userId);
                    Map<String, Object> row = noticeRow(e, u);
                    row.put("loveTime", time(e.time));
                    list.add(row);
                }
                return page(list, page);
            }
            case "my/comment/me.do": {
                need(me).seenComment = seq;
                List<Object> list = new ArrayList<>();
                for (Entry c : received(comments, me)) {
                    Map<String, Object> row = noticeRow(c, user(c.userId));
                    putComment(row, c);
                    list.add(row);
                }
                return page(list, page);
            }
            case "my/reply/me.do": {
                need(me).seenReply = seq;
                List<Object> list = new ArrayList<>();
                for (Entry r : received(replies, me)) {
                    Map<String, Object> row = noticeRow(r, user(r.userId));
                    row.put("replyContent", r.content);
                    row.put("replyTime", time(r.time));
                    for (Entry c : comments) {
                        if (c.id == r.commentId) {
                            putComment(row, c);
                        }
                    }
                    list.add(row);
                }
                return page(list, page);
            }
            default:
                throw new Fail("404", "not a WURLS path");
        }
    }

    private String mobile(Map<String, String> p) throws Fail {
        String mobile = str(p.get("mobile")).trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("1001", "请输入正确的手机号码");
        }
        return mobile;
    }

    private User need(User me) throws Fail {
        if (me == null) {
            throw new Fail("3002", "登录已失效，请重新登录");
        }
        return me;
    }

    private Talk talk(Map<String, String> p) throws Fail {
        for (Talk t : talks) {
            if (t.id == num(p.get("talkId"))) {
                return t;
            }
        }
        throw new Fail("1001", "趣谈不存在或已删除");
    }

    private Entry entry(List<Entry> list, String id, String what) throws Fail {
        for (Entry e : list) {
            if (e.id == num(id)) {
                return e;
            }
        }
        throw new Fail("1001", what + "不存在或已删除");
    }

    /** The entry of list made by userId on target (a talk for likes, a user for follows). */
    private Entry find(List<Entry> list, int userId, int target) {
        for (Entry e : list) {
            if (e.userId == userId && (list == follows ? e.toUserId : e.talkId) == target) {
                return e;
            }
        }
        return null;
    }

    private void add(List<Entry> list, User from, int toUserId, int talkId, int commentId, int type, String content) {
        Entry e = new Entry();
        e.id = ++nextId;
        e.userId = from.id;
        e.toUserId = toUserId;
        e.talkId = talkId;
        e.commentId = commentId;
        e.type = type;
        e.content = content;
        e.time = System.currentTimeMillis();
        e.seq = ++seq;
        list.add(e);
    }

    private User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) {
        return user(num(id));
    }

    /** Talks newest first, of one author or of the users a follower follows (both null: all). */
    private List<Talk> talksOf(User author, User follower) {
        List<Talk> list = new ArrayList<>();
        for (Talk t : newest(talks)) {
            if ((author == null || t.userId == author.id) && (follower == null || find(follows, follower.id, t.userId) != null)) {
                list.add(t);
            }
        }
        return list;
    }

    private List<Object> talkList(List<Talk> list, User me, int page) {
        List<Object> rows = new ArrayList<>();
        for (Talk t : page(list, page)) {
            rows.add(talkJson(t, me));
        }
        return rows;
    }

    private Map<String, Object> talkJson(Talk t, User me) {
        User author = user(t.userId);
        List<String> loveHeads = new ArrayList<>();
        boolean loved = false;
        for (Entry e : newest(likes)) {
            if (e.talkId == t.id) {
                loveHeads.add(user(e.userId).headUrl);
                loved |= me != null && e.userId == me.id;
            }
        }
        int commentCount = 0;
        for (Entry c : comments) {
            commentCount += c.talkId == t.id ? 1 : 0;
        }
        return map("id", t.id, "userId", t.userId, "talkContent", t.content, "loveCount", loveHeads.size(),
                "commentCount", commentCount, "isLoved", flag(loved), "reportCount", t.reportCount, "isShow", 1,
                "talkPics", t.pic == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(t.pic)),
                "nickName", author.nickName, "publishTime", time(t.time), "headUrl", author.headUrl,
                "loveHeads", loveHeads, "isDelete", flag(me != null && me.id == t.userId),
                "isFollowed", flag(me != null && find(follows, me.id, t.userId) != null));
    }

    private Map<String, Object> commentJson(Entry c, User me) {
        User u = user(c.userId);
        int replyCount = 0;
        for (Entry r : replies) {
            replyCount += r.commentId == c.id ? 1 : 0;
        }
        return map("id", c.id, "talkId", c.talkId, "userId", c.userId, "commentContent", c.content,
                "replyCount", replyCount, "isSelfComment", flag(me != null && c.userId == me.id),
                "nickName", u.nickName, "headUrl", u.headUrl, "commentTime", time(c.time));
    }

    private Map<String, Object> account(User u, User me) {
        int meFollow = 0, followMe = 0;
        for (Entry f : follows) {
            meFollow += f.userId == u.id ? 1 : 0;
            followMe += f.toUserId == u.id ? 1 : 0;
        }
        List<Entry> loves = received(likes, u), got = received(comments, u), answers = received(replies, u);
        boolean own = u == me;
        return map("userId", String.valueOf(u.id), "mobile", own ? u.mobile : null, "nickName", u.nickName,
                "headUrl", u.headUrl, "meFollowCount", String.valueOf(meFollow), "followMeCount", String.valueOf(followMe),
                "loveCount", loves.size(), "messageCount", got.size() + answers.size(),
                "hasFollow", flag(own && unseen(received(follows, u), u.seenFollow)),
                "hasLove", flag(own && unseen(loves, u.seenLove)),
                "hasMessage", flag(own && (unseen(got, u.seenComment) || unseen(answers, u.seenReply))));
    }

    /** Whom u follows (following) or who follows u, with the asker's relation to each row. */
    private List<Object> followList(User u, boolean following, User me, int page) {
        List<Object> rows = new ArrayList<>();
        for (Entry f : newest(follows)) {
            if (u != null && (following ? f.userId : f.toUserId) == u.id) {
                User other = user(following ? f.toUserId : f.userId);
                int followCount = 0;
                for (Entry g : follows) {
                    followCount += g.toUserId == other.id ? 1 : 0;
                }
                int rel = me == null || find(follows, me.id, other.id) == null ? 0
                        : find(follows, other.id, me.id) == null ? 1 : 2;
                rows.add(map("userId", String.valueOf(other.id), "headUrl", other.headUrl, "nickName", other.nickName,
                        "followCount", followCount, "followRel", rel));
            }
        }
        return page(rows, page);
    }

    /** Entries of list that reached u from someone else, newest first. */
    private List<Entry> received(List<Entry> list, User u) {
        List<Entry> got = new ArrayList<>();
        for (Entry e : newest(list)) {
            if (e.toUserId == u.id && e.userId != u.id) {
                got.add(e);
            }
        }
        return got;
    }

    private boolean unseen(List<Entry> list, long seen) {
        for (Entry e : list) {
            if (e.seq > seen) {
                return true;
            }
        }
        return false;
    }

    /** The common part of a likes / comments / replies received row: who, and on which talk. */
    private Map<String, Object> noticeRow(Entry e, User from) {
        Map<String, Object> row = map("id", e.id, "userId", from.id, "headUrl", from.headUrl, "nickName", from.nickName,
                "talkId", e.talkId);
        for (Talk t : talks) {
            if (t.id == e.talkId) {
                row.put("talkPic", t.pic);
                row.put("talkContent", t.content);
            }
        }
        return row;
    }

    private void putComment(Map<String, Object> row, Entry c) {
        User u = user(c.userId);
        row.put("commentId", c.id);
        row.put("commentNick", u.nickName);
        row.put("commentHead", u.headUrl);
        row.put("commentContent", c.content);
        row.put("commentTime", time(c.time));
    }

    private String store(byte[] picture) {
        pics.add(picture);
        return base + "pic/" + pics.size() + ".jpg";
    }

    private static <T> List<T> newest(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private String time(long millis) {
        return timeFormat.format(new Date(millis));
    }

    private static int flag(boolean b) {
        return b ? 1 : 0;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the rest to params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with "--boundary", which is the delimiter without its leading CRLF
        int start = indexOf(body, delimiter, 0, 2);
        while (start >= 0) {
            int headersStart = start + delimiter.length - (start == 0 ? 2 : 0) + 2;
            int end = indexOf(body, delimiter, headersStart, 0);
            int headersEnd = indexOf(body, blank, headersStart, 0);
            if (end < 0 || headersEnd < 0 || headersEnd > end) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
    }

    /** Index of needle in hay from from; skip leading bytes of needle (to match its tail). */
    private static int indexOf(byte[] hay, byte[] needle, int from, int skip) {
        outer:
        for (int i = from; i <= hay.length - needle.length + skip; i++) {
            for (int j = skip; j < needle.length; j++) {
                if (hay[i + j - skip] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
