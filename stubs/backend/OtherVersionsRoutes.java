// Stand-in for the backend, other versions part: the older endpoints that the screens of other versions call through
// ApiFactory/ApiFactoryTest (user/..., moment, order, collect, remind, friends, focus, feedback, v4/upload),
// written from those screens' calls and the beans they read, answered from the same store as the current ones.
// Old ids are the store's ids as strings; "moment" posts are the store's moments, "order" posts its 快讯.
package backend;

import static backend.Backend.fail;
import static backend.Backend.invalid;
import static backend.Backend.list;
import static backend.Backend.m;
import static backend.Backend.rec;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class OtherVersionsRoutes {

    private OtherVersionsRoutes() {
    }

    /** The id of the newest post of a registered user (as the old screens' extra "orderId"), or null. */
    public static String lastPost(String phone) {
        Backend b = Backend.get();
        synchronized (b) {
            int uid = b.byMobile(phone).i("user_id");
            return b.posts.values().stream().filter(p -> p.i("user_id") == uid && !p.b("deleted"))
                    .map(p -> p.s("id")).reduce((x, y) -> y).orElse(null);
        }
    }

    static void install(Backend b) {
        // ---- old login, register, password (LoginPresenter, ForgetFragment)
        b.pub("POST", "user/code", r -> {
            String mobile = r.need("mobile", "手机号不能为空");
            if (!mobile.matches("\\d{6,15}")) throw invalid("mobile", "手机号格式不正确");
            b.sms.put(mobile, String.format("%06d", (int) (Math.random() * 1000000)));
            return m("message", "验证码已发送");
        });
        b.pub("POST", "user/register", r -> {
            String mobile = r.need("mobile", "手机号不能为空"), password = r.need("password", "请输入密码");
            if (b.byMobile(mobile) != null) throw invalid("mobile", "该手机号已注册");
            b.checkSms(mobile, r.p("code"));
            b.newUser(mobile, r.p("zip_code", "86")).put("password", password);
            return m();
        });
        b.pub("POST", "user/login", r -> {
            Backend.Rec u = b.byMobile(r.need("mobile", "请输入手机号"));
            if (u == null || u.get("password") == null || !u.s("password").equals(r.p("password"))) throw fail(401, "手机号或密码错误");
            return m("token", b.issue(u), "netease_token", u.s("netease_token"), "user", m("id", u.s("user_id"), "zipcode", u.s("area_code")));
        });
        b.pub("PUT", "user/password", r -> {
            String mobile = r.need("mobile", "请输入手机号"), password = r.need("password", "请输入密码");
            Backend.Rec u = b.byMobile(mobile);
            if (u == null) throw invalid("mobile", "该手机号未注册");
            if (password.length() < 6) throw invalid("password", "密码最少六位");
            b.checkSms(mobile, r.p("code"));
            u.put("password", password);
            return m();
        });

        // ---- old post screens (PublishPresenter)
        b.on("GET", "moment", r -> detail(b, r, post(b, r, "moment_id")));
        b.on("GET", "order", r -> detail(b, r, post(b, r, "order_id")));
        b.on("PUT", "moment", r -> like(b, r, post(b, r, "moment_id")));
        b.on("PUT", "order", r -> like(b, r, post(b, r, "order_id")));
        b.on("POST", "collect", r -> {
            Backend.Rec p = post(b, r, "_id");
            if (b.faved(r.uid, p.i("id"))) throw invalid("_id", "已经收藏过了");
            b.favorites.add(0, m("user_id", r.uid, "post_id", p.i("id"), "time", System.currentTimeMillis() / 1000));
            return m("message", "收藏成功");
        });
        b.on("DELETE", "collect", r -> {
            int id = post(b, r, "_id").i("id");
            if (!b.favorites.removeIf(f -> f.i("user_id") == r.uid && f.i("post_id") == id)) throw fail(404, "没有收藏");
            return m("message", "已取消收藏");
        });
        b.on("POST", "moment_comment", r -> comment(b, r, post(b, r, "moment_id")));
        b.on("POST", "order_comment", r -> comment(b, r, post(b, r, "order_id")));
        b.on("DELETE", "moment", r -> {
            Backend.Rec p = post(b, r, "moment_id");
            if (p.i("user_id") != r.uid) throw fail(403, "只能删除自己的文章");
            p.put("deleted", true);
            return m();
        });
        b.on("POST", "moment_share", r -> {
            Backend.Rec p = post(b, r, "moment_id");
            int id = b.next();
            Backend.Rec copy = rec(p);
            copy.putAll(m("id", id, "user_id", r.uid, "class_id", "moment_share", "created_at", Backend.now(), "pv", 0,
                    "likes", new LinkedHashSet<Integer>(), "whitelist", List.of(), "blacklist", List.of(), "at", List.of()));
            b.posts.put(id, copy);
            return m("message", "分享成功", "moment_id", String.valueOf(id));
        });
        b.on("GET", "moment/hot", r -> {
            List<Backend.Rec> all = b.posts.values().stream().filter(p -> b.canSee(p, r.uid) && !Backend.isNote(p))
                    .sorted(Comparator.comparingInt((Backend.Rec p) -> -b.score(p)).thenComparingInt(p -> -p.i("id"))).collect(Collectors.toList());
            int page = Math.max(1, r.i("page", 1)), from = Math.min(all.size(), (page - 1) * 20), to = Math.min(all.size(), from + 20);
            List<Backend.Rec> out = new ArrayList<>();
            for (Backend.Rec p : all.subList(from, to)) {
                Backend.Rec d = summary(b, r, p);
                d.put("type", p.s("type").equals("url") ? 1 : Backend.isOrder(p) ? 3 : 2);
                out.add(d);
            }
            return m("data", out);
        });
        b.on("GET", "remind", r -> m("count", reminds(b, r).size()));
        b.on("GET", "remind/list", r -> m("data", reminds(b, r).stream().map(n -> {
            Backend.Rec p = b.posts.get((int) Backend.num(n.get("post_id")).doubleValue());
            Backend.Rec from = b.uv(n.i("from"));
            return m("_id", n.s("post_id"), "type", p != null && !b.images(p).isEmpty() ? 2 : 1,
                    "data", m("text", n.s("message"), "delete", p == null || p.b("deleted")),
                    "user", m("avatar", from.s("avatar"), "username", from.s("username")));
        }).collect(Collectors.toList())));
        b.on("DELETE", "remind", r -> {
            b.notices.removeIf(n -> n.i("to") == r.uid);
            return m("message", "已清空");
        });

        // ---- old publish screens: a moment, a free 快讯 (an unpaid one is never published), images, re-edit
        b.on("POST", "moment", r -> {
            List<Object> content = list(r.j("content"));
            String title = r.p("title", "");
            if (content.isEmpty() && title.isEmpty()) throw invalid("content", "内容不能为空");
            Backend.Rec p = newPost(b, r, "moment", title, content);
            p.put("whitelist", Backend.ints(r.p("whitelist")));
            p.put("blacklist", Backend.ints(r.p("blacklist")));
            p.put("at", Backend.ints(r.p("at")));
            for (int at : Backend.ints(r.p("at"))) b.notice(at, r.uid, p.i("id"), "at", "在动态中提到了你");
            return m("moment_id", p.s("id"));
        });
        b.on("POST", "order", r -> {
            String title = r.p("title", "");
            if (title.isEmpty()) throw invalid("title", "请输入标题");
            if (r.me.i("level") < b.seedRec("levels").i("order")) throw fail(403, "Token值达到" + b.seedRec("levels").i("order") + "分才能发送公链");
            Backend.Rec p = newPost(b, r, "order", title, list(r.j("content")));
            p.put("description", r.p("description", ""));
            return m("order_id", p.s("id"));
        });
        b.on("POST", "order_pay", r -> {
            if (r.p("title", "").isEmpty()) throw invalid("title", "请输入标题");
            String no = b.hex(8);
            b.orders.put(no, m("out_trade_no", no, "user_id", r.uid, "paid", false, "what", "order_pay", "title", r.p("title"), "created_at", Backend.now()));
            return m("order_id", "", "tran_no", no);
        });
        b.pub("POST", "v4/upload", r -> {
            Integer uid = b.tokens.get(r.p("token", ""));
            if (uid == null) throw fail(401, "Unauthenticated.");
            Backend.Rec p = b.posts.get(r.i("_id", 0));
            if (p == null || p.i("user_id") != uid) throw fail(404, "文章不存在");
            String url = b.saveFile(r.file("img"));
            List<Object> body = list(p.get("body"));
            int eq = r.i("eq", -1);
            if (eq >= 0 && eq < body.size()) body.set(eq, m("type", "img", "path", url, "width", rec(body.get(eq)).get("width"), "height", rec(body.get(eq)).get("height")));
            else body.add(m("type", "img", "path", url));
            return m("url", url);
        });
        b.pub("POST", "v4/upload/user_avatar", r -> {
            if (!b.tokens.containsKey(r.p("token", ""))) throw fail(401, "Unauthenticated.");
            return m("path", b.saveFile(r.file("img")), "chk_id", r.p("chk_id", ""));
        });
        b.on("GET", "moment/edit", r -> {
            Backend.Rec p = post(b, r, "moment_id");
            if (p.i("user_id") != r.uid) throw fail(403, "只能编辑自己的文章");
            return m("title", p.s("title"), "content", content(p), "content_imgs", imgs(b, p));
        });
        b.on("PUT", "moment/edit", r -> {
            Backend.Rec p = post(b, r, "moment_id");
            if (p.i("user_id") != r.uid) throw fail(403, "只能编辑自己的文章");
            if (r.p("title") != null) p.put("title", r.p("title"));
            if (r.j("content") != null) p.put("body", body(list(r.j("content"))));
            return m("message", "修改成功", "moment_id", p.s("id"));
        });

        // ---- old friends screens (FriendsPresenter, UserPresenter)
        b.on("GET", "friends", r -> {
            String key = r.p("key", "");
            List<Backend.Rec> out = new ArrayList<>();
            for (Backend.Rec u : b.users.values()) {
                int id = u.i("user_id");
                if (id == r.uid || key.isEmpty() || b.blacks(id).contains(r.uid)) continue;
                if (u.s("mobile").equals(key) || String.valueOf(id).equals(key) || u.s("username").contains(key)) out.add(person(b, r, id));
            }
            int page = Math.max(1, r.i("page", 1));
            return m("data", out.subList(Math.min(out.size(), (page - 1) * 20), Math.min(out.size(), page * 20)));
        });
        b.on("DELETE", "friends", r -> {
            int id = r.i("friend_id", 0);
            if (b.friends(r.uid).remove(id) == null) throw fail(404, "不是好友");
            b.friends(id).remove(r.uid);
            return m("message", "已删除好友");
        });
        b.on("PATCH", "address_book", r -> {
            List<Backend.Rec> out = new ArrayList<>();
            for (String mobile : r.p("mobile", "").split("[,\\s\\[\\]\"]+")) {
                Backend.Rec u = mobile.isEmpty() ? null : b.byMobile(mobile);
                if (u == null || u.i("user_id") == r.uid) continue;
                out.add(m("id", u.s("user_id"), "name", "", "mobile", mobile, "initial", "#", "username", u.s("username"),
                        "avatar", u.s("avatar"), "level", u.s("level"), "is_friend", b.friends(r.uid).containsKey(u.i("user_id"))));
            }
            return m("data", out);
        });
        b.on("GET", "user", r -> {
            int id = r.i("user_id", r.uid);
            Backend.Rec u = b.user(id);
            List<String> imgs = new ArrayList<>();
            b.posts.values().stream().filter(p -> p.i("user_id") == id && Backend.isMoment(p) && b.canSee(p, r.uid)).forEach(p -> imgs.addAll(imgs(b, p)));
            return m("moment_imgs", imgs, "info", m("user_id", u.s("user_id"), "username", u.s("username"), "avatar", u.s("avatar"),
                    "level", u.s("level"), "sex", u.s("sex"), "is_focus", b.fo(r.uid, id), "merchant", null));
        });
        b.on("PATCH", "user/moment", r -> {
            int id = r.i("user_id", r.uid);
            b.user(id);
            return m("next_page", "", "data", b.posts.values().stream().filter(p -> p.i("user_id") == id && Backend.isMoment(p) && b.canSee(p, r.uid))
                    .sorted(Comparator.comparingInt((Backend.Rec p) -> -p.i("id")))
                    .map(p -> m("_id", p.s("id"), "url", "", "type", b.images(p).isEmpty() ? "1" : "2", "title", p.s("title"), "created_at", p.s("created_at"),
                            "comment_count", String.valueOf(b.commentCount(p)), "view_count", p.s("pv"), "good_count", String.valueOf(b.likes(p).size()),
                            "img", imgs(b, p))).collect(Collectors.toList()));
        });
        b.on("POST", "focus", r -> {
            int id = r.i("focus_id", 0);
            b.user(id);
            if (id == r.uid) throw invalid("focus_id", "不能关注自己");
            b.follows(r.uid).add(id);
            return m("message", "关注成功");
        });
        b.on("DELETE", "focus", r -> {
            b.follows(r.uid).remove(r.i("focus_id", 0));
            return m("message", "已取消关注");
        });
        b.on("POST", "report", r -> {
            int id = r.i("uid", 0), rid = b.next();
            b.user(id);
            b.reports.put(rid, m("id", rid, "user_id", r.uid, "type", "user", "topic_id", "", "mark", "", "imgs", null,
                    "illegal_user_id", id, "status", "wait", "ban_mark", "", "created_at", Backend.now()));
            return m("message", "举报成功");
        });

        // ---- old account screens (UserPresenter, FriendsPresenter.setFeedBack)
        b.on("PUT", "user", r -> {
            for (String k : List.of("username", "desc", "avatar")) if (r.p(k) != null) r.me.put(k, r.p(k).trim());
            if (r.p("username") != null && r.p("username").trim().isEmpty()) throw invalid("username", "昵称不能为空");
            if (r.p("sex") != null) r.me.put("sex", "1".equals(r.p("sex")) ? "man" : "woman");
            if (r.p("age") != null) r.me.put("age", r.i("age", 0));
            ChatRoutes.nimUser(r.me);
            return m("message", "修改成功");
        });
        b.on("POST", "feedback", r -> {
            b.feedback.add(m("user_id", r.uid, "body", r.need("content", "请填写内容再提交"), "created_at", Backend.now()));
            return m("message", "提交成功");
        });
        b.on("GET", "user/clean", r -> {
            Backend.Rec c = b.cancels.get(r.uid);
            return c == null ? m("state", 0, "clean_time", 0) : m("state", 3, "clean_time", cleanTime(c));
        });
        b.on("POST", "user/clean", r -> {
            if (b.cancels.containsKey(r.uid)) throw fail(422, "已经提交过注销申请");
            Backend.Rec c = m("status", "wait", "clean_time", LocalDateTime.now().plusDays(b.seedRec("levels").i("cancel_days"))
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "created_at", Backend.now());
            b.cancels.put(r.uid, c);
            return m("message", "注销申请已提交", "data", m("clean_time", cleanTime(c)));
        });
        b.on("DELETE", "user/clean", r -> {
            if (b.cancels.remove(r.uid) == null) throw fail(404, "没有注销申请");
            return m("message", "已取消注销");
        });
    }

    /** The post named by this query parameter, as the reader may see it. */
    private static Backend.Rec post(Backend b, Backend.Req r, String param) {
        Backend.Rec p = b.posts.get(r.i(param, 0));
        if (p == null) throw fail(404, "文章不存在");
        if (p.b("deleted")) throw fail(404, "该文章已删除");
        if (!b.canSee(p, r.uid)) throw fail(403, "没有权限查看");
        return p;
    }

    /** Body items as the old screens read them (RedactBean: type text|img, text, url). */
    private static List<Object> content(Backend.Rec p) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(p.get("body"))) {
            Backend.Rec c = rec(o);
            boolean img = List.of("img", "cover").contains(c.s("type"));
            out.add(m("type", img ? "img" : "text", "text", c.get("text"), "url", img ? c.s("path") : null, "width", c.get("width"), "height", c.get("height")));
        }
        if (out.isEmpty() || !"text".equals(rec(out.get(0)).s("type"))) out.add(0, m("type", "text", "text", b(p)));
        return out;
    }

    private static String b(Backend.Rec p) {
        return p.s("description").isEmpty() ? p.s("title") : p.s("description");
    }

    /** Old body items (RedactBean) as the store keeps them; an image not yet uploaded keeps "local". */
    private static List<Object> body(List<Object> content) {
        List<Object> out = new ArrayList<>();
        for (Object o : content) {
            Backend.Rec c = rec(o);
            out.add("img".equals(c.s("type")) ? m("type", "img", "path", c.s("url"), "width", c.get("width"), "height", c.get("height"))
                    : m("type", "text", "text", c.s("text")));
        }
        return out;
    }

    private static List<String> imgs(Backend b, Backend.Rec p) {
        List<String> out = new ArrayList<>();
        for (Object o : b.images(p)) {
            String path = o instanceof Map ? rec(o).s("path") : String.valueOf(o);
            if (!path.isEmpty() && !"local".equals(path)) out.add(path);
        }
        return out;
    }

    private static Backend.Rec newPost(Backend b, Backend.Req r, String cls, String title, List<Object> content) {
        int id = b.next();
        Backend.Rec p = m("id", id, "user_id", r.uid, "class_id", cls, "type", "article", "title", title, "description", "",
                "body", body(content), "imgs", List.of(), "whitelist", List.of(), "blacklist", List.of(), "at", List.of(), "bisynes", null,
                "created_at", Backend.now(), "pv", 0, "likes", new LinkedHashSet<Integer>(), "deleted", false);
        b.posts.put(id, p);
        b.addLevel(r.uid, b.seedRec("levels").i("per_post"));
        return p;
    }

    private static Backend.Rec summary(Backend b, Backend.Req r, Backend.Rec p) {
        Backend.Rec u = b.uv(p.i("user_id"));
        List<String> imgs = imgs(b, p);
        return m("_id", p.s("id"), "url", b.baseUrl() + "share/post/" + p.i("id"), "user_id", p.s("user_id"), "title", p.s("title"),
                "img", imgs.isEmpty() ? "" : imgs.get(0), "created_at", p.s("created_at"), "good_count", b.likes(p).size(),
                "comment_count", String.valueOf(b.commentCount(p)), "view_count", p.s("pv"), "is_vote", b.likes(p).contains(r.uid),
                "user_info", m("avatar", u.s("avatar"), "username", u.s("username")));
    }

    private static Backend.Rec detail(Backend b, Backend.Req r, Backend.Rec p) {
        p.put("pv", p.i("pv") + 1);
        int id = p.i("id");
        Backend.Rec author = b.uv(p.i("user_id"));
        List<Backend.Rec> comments = b.comments.values().stream().filter(c -> c.i("post_id") == id)
                .sorted(Comparator.comparingInt((Backend.Rec c) -> -c.i("id"))).map(c -> {
                    Backend.Rec u = b.uv(c.i("user_id"));
                    return m("text", c.s("content"), "created_at", c.s("created_at"), "user_info", m("avatar", u.s("avatar"), "username", u.s("username")));
                }).collect(Collectors.toList());
        List<Backend.Rec> votes = b.likes(p).stream().map(v -> m("avatar", b.uv(v).s("avatar"))).collect(Collectors.toList());
        return m("comment_next_page", "", "data", m("_id", p.s("id"), "user_id", p.s("user_id"), "title", p.s("title"),
                "created_at_p", p.s("created_at"), "good_count", b.likes(p).size(), "comment_count", String.valueOf(comments.size()),
                "view_count", p.s("pv"), "is_me", p.i("user_id") == r.uid, "is_vote", b.likes(p).contains(r.uid), "is_collect", b.faved(r.uid, id),
                "img", imgs(b, p), "content", content(p), "comment", comments, "votes", votes,
                "user_info", m("avatar", author.s("avatar"), "username", author.s("username"))));
    }

    /** The old like button toggles: a second press takes the like back. */
    private static Backend.Rec like(Backend b, Backend.Req r, Backend.Rec p) {
        if (b.likes(p).remove(r.uid)) return m("message", "已取消点赞");
        b.likes(p).add(r.uid);
        b.addLevel(p.i("user_id"), b.seedRec("levels").i("per_like"));
        b.notice(p.i("user_id"), r.uid, p.i("id"), "like", "赞了你的文章");
        return m("message", "点赞成功");
    }

    private static Backend.Rec comment(Backend b, Backend.Req r, Backend.Rec p) {
        String text = r.p("comment", r.p("content", ""));
        if (text.trim().isEmpty()) throw invalid("comment", "请输入评论内容");
        int id = b.next();
        b.comments.put(id, m("id", id, "post_id", p.i("id"), "parent", 0, "user_id", r.uid, "to_uid", 0, "content", text.trim(), "created_at", Backend.now()));
        b.addLevel(p.i("user_id"), b.seedRec("levels").i("per_comment"));
        b.notice(p.i("user_id"), r.uid, p.i("id"), "comment", "评论了你的文章：" + text.trim());
        return m("message", "评论成功");
    }

    private static List<Backend.Rec> reminds(Backend b, Backend.Req r) {
        return b.notices.stream().filter(n -> n.i("to") == r.uid).collect(Collectors.toList());
    }

    private static Backend.Rec person(Backend b, Backend.Req r, int id) {
        Backend.Rec u = b.users.get(id);
        return m("id", u.s("user_id"), "username", u.s("username"), "avatar", u.s("avatar"), "sex", u.s("sex"), "age", u.s("age"),
                "level", u.s("level"), "location", u.s("location"), "industry", u.s("industry"), "is_friend", b.friends(r.uid).containsKey(id));
    }

    private static long cleanTime(Backend.Rec c) {
        return LocalDateTime.parse(c.s("clean_time").replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
