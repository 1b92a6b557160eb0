package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import stubserver.Store.User;
import stubserver.StubServer.Request;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * The U circle: circles and their categories (seed file circles.json), follows per user, posts
 * with pictures, comments and replies, likes per user, and each user's page cover. Feeds come in
 * pages of PAGE posts with the number of pages as "pageCount" (the app sends that number back as
 * "pageCount", so it is not a page size here).
 */
class CircleApi {
    static final int PAGE = 10;
    static final int MAX_TEXT = 200, MAX_PICTURES = 9;
    static final String NOFOCUS = "NOFOCUS";

    /** A circle (版块). */
    static class Forum {
        String forumId, forumName, forumSimpleContext, forumContext, typeName;
        boolean recommended;
    }

    /** A post (动态) with its pictures (file ids), likes (user ids) and comments. */
    static class Post {
        String forumPostsId, userId, forumId, dynamicText, createdDate;
        Double lat, lng;
        int seq;
        final List<String> pictures = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    /** A comment; rRevId names the comment it answers, if any. */
    static class Comment {
        String revId, userId, revContext, createdDate, rRevId;
        final Set<String> likes = new LinkedHashSet<>();
    }

    final Store store;
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final List<String> categories = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    /** userId -> (forumId -> follow id), in the order followed. */
    final Map<String, Map<String, String>> follows = new LinkedHashMap<>();
    /** userId -> file id of the cover of the user's page (their "album" picture). */
    final Map<String, String> covers = new LinkedHashMap<>();

    CircleApi(Store store) {
        this.store = store;
        JSONObject seed = store.seed("circles.json");
        for (Object c : seed.getJSONArray("categories")) {
            JSONObject category = (JSONObject) c;
            categories.add(category.getString("typeName"));
            for (Object f : category.getJSONArray("forums")) {
                JSONObject json = (JSONObject) f;
                Forum forum = new Forum();
                forum.forumId = json.getString("forumId");
                forum.forumName = json.getString("forumName");
                forum.forumSimpleContext = json.getString("forumSimpleContext");
                forum.forumContext = json.getString("forumContext");
                forum.recommended = json.getBooleanValue("recommended");
                forum.typeName = category.getString("typeName");
                forums.put(forum.forumId, forum);
            }
        }
        JSONObject seedUser = seed.getJSONObject("seedUser");
        User helper = store.addUser(seedUser.getString("phone"), UUID.randomUUID().toString());
        helper.nickName = seedUser.getString("nickName");
        for (Object p : seed.getJSONArray("posts")) {
            JSONObject json = (JSONObject) p;
            Post post = addPost(helper, json.getString("forumId"), json.getString("dynamicText"),
                    json.getDouble("lat"), json.getDouble("lng"));
            post.createdDate = json.getString("createdDate");
        }
        store.dynamicCount = user -> select(post -> post.userId.equals(user.userId)).size();
    }

    static void register(final StubServer server) {
        final CircleApi api = new CircleApi(server.store);
        final Store store = server.store;

        // Circles: recommended (31), followed (63), all by category (64, as AllCirclesActivity reads it),
        // one circle with the follow state (41, as the circle screens read it).
        server.route(31, true, r -> {
            List<Object> list = new ArrayList<>();
            for (Forum forum : api.forums.values()) {
                if (forum.recommended) list.add(api.forumJson(forum, r.user));
            }
            return ok(obj("list", list));
        });
        server.route(63, true, r -> {
            List<Object> list = new ArrayList<>();
            for (String forumId : api.followsOf(r.user).keySet()) {
                list.add(api.forumJson(api.forums.get(forumId), r.user));
            }
            return ok(obj("list", list));
        });
        server.route(64, true, r -> {
            List<Object> types = new ArrayList<>();
            for (String typeName : api.categories) {
                List<Object> forumL = new ArrayList<>();
                for (Forum forum : api.forums.values()) {
                    if (forum.typeName.equals(typeName)) forumL.add(api.forumJson(forum, r.user));
                }
                types.add(obj("typeName", typeName, "forumL", forumL));
            }
            return ok(obj("fList", types));
        });
        server.route(41, true, r -> {
            Forum forum = api.forums.get(r.get("forumId", ""));
            if (forum == null) return fail("圈子不存在");
            int focusFlag = api.followsOf(r.user).containsKey(forum.forumId) ? 1 : 0;
            return ok(obj("focusFlag", focusFlag, "forumInfo", api.forumJson(forum, r.user)));
        });

        // Follow (35) and unfollow (65).
        server.route(35, true, r -> {
            Forum forum = api.forums.get(r.get("forumId", ""));
            if (forum == null) return fail("圈子不存在");
            Map<String, String> mine = api.followsOf(r.user);
            if (mine.containsKey(forum.forumId)) return fail("您已加入该圈子");
            mine.put(forum.forumId, UUID.randomUUID().toString().replace("-", ""));
            return ok("加入圈子成功", null);
        });
        server.route(65, true, r -> {
            Map<String, String> mine = api.followsOf(r.user);
            if (mine.remove(r.get("forumId", "")) == null) return fail("您还没有加入该圈子");
            return ok("已退出圈子", null);
        });

        // Feeds: hot (34), newest (43), a circle's (42), nearby (62), a user's (10).
        server.route(34, true, r -> api.feed(r, "forumPostsList", api.select(p -> true),
                Comparator.comparingInt((Post p) -> p.likes.size() + p.comments.size()).reversed()
                        .thenComparing(NEWEST)));
        server.route(43, true, r -> api.feed(r, "forumPostsList", api.select(p -> true), NEWEST));
        server.route(42, true, r -> {
            String forumId = r.get("forumId", "");
            if (!api.forums.containsKey(forumId)) return fail("圈子不存在");
            return api.feed(r, "forumPostsList", api.select(p -> p.forumId.equals(forumId)), NEWEST);
        });
        server.route(62, true, r -> {
            final Double lat = number(r.get("lat")), lng = number(r.get("lng"));
            return api.feed(r, "forumPostsList", api.select(p -> true),
                    Comparator.comparingDouble((Post p) -> {
                        Double km = distance(lat, lng, p);
                        return km == null ? Double.MAX_VALUE : km;
                    }).thenComparing(NEWEST));
        });
        server.route(10, true, r -> {
            String userNo = r.get("userNo", "");
            return api.feed(r, "dynamicMessageList", api.select(p -> p.userId.equals(userNo)), NEWEST);
        });

        // One post (58), like it (57), delete my own (66).
        server.route(58, true, r -> {
            Post post = api.post(r.get("forumPostsId"));
            if (post == null) return fail("动态不存在或已删除");
            return ok(obj("forumPost", api.postJson(post, r)));
        });
        server.route(57, true, r -> {
            Post post = api.post(r.get("forumPostsId"));
            if (post == null) return fail("动态不存在或已删除");
            return like(post.likes, r);
        });
        server.route(66, true, r -> {
            Post post = api.post(r.get("dynamicId"));
            if (post == null) return fail("动态不存在或已删除");
            if (!post.userId.equals(r.user.userId)) return fail("只能删除自己的动态");
            api.posts.remove(post);
            return ok("删除成功", null);
        });

        // Comments: write one or a reply (59), a page of them, oldest first (60), like one (61).
        server.route(59, true, r -> {
            Post post = api.post(r.get("forumPostsId"));
            if (post == null) return fail("动态不存在或已删除");
            String text = r.get("revContext", "").trim();
            if (text.isEmpty()) return fail("评论内容不能为空");
            String rRevId = r.get("rRevId");
            if (rRevId != null && !rRevId.isEmpty() && api.comment(post, rRevId) == null) return fail("回复的评论不存在");
            Comment comment = new Comment();
            comment.revId = UUID.randomUUID().toString().replace("-", "");
            comment.userId = r.user.userId;
            comment.revContext = text;
            comment.rRevId = rRevId == null || rRevId.isEmpty() ? null : rRevId;
            comment.createdDate = now();
            post.comments.add(comment);
            return ok("评论成功", api.commentJson(post, comment, r.user));
        });
        server.route(60, true, r -> {
            Post post = api.post(r.get("forumPostsId"));
            if (post == null) return fail("动态不存在或已删除");
            List<Object> revList = new ArrayList<>();
            for (Comment comment : StubServer.page(post.comments, r, PAGE)) {
                revList.add(api.commentJson(post, comment, r.user));
            }
            return ok(obj("revList", revList, "pageCount", StubServer.pages(post.comments.size(), PAGE),
                    "pageNum", Math.max(1, r.getInt("pageNum", 1))));
        });
        server.route(61, true, r -> {
            for (Post post : api.posts) {
                Comment comment = api.comment(post, r.get("revId", ""));
                if (comment != null) return like(comment.likes, r);
            }
            return fail("评论不存在");
        });

        // Publish a post with up to 9 pictures (9).
        server.route(9, true, r -> {
            Forum forum = api.forums.get(r.get("forumId", ""));
            if (forum == null) return fail("找不到该圈子");
            String text = r.get("dynamicText", "").trim();
            if (text.isEmpty() && r.files.isEmpty()) return fail("请输入动态内容或添加图片");
            if (text.length() > MAX_TEXT) return fail("动态内容不能超过" + MAX_TEXT + "字");
            if (r.files.size() > MAX_PICTURES) return fail("最多只能上传" + MAX_PICTURES + "张图片");
            Post post = api.addPost(r.user, forum.forumId, text, number(r.get("lat")), number(r.get("lng")));
            for (byte[] file : r.files) {
                post.pictures.add(store.saveFile(file));
            }
            return ok("发布成功", null);
        });

        // A user's page: header (44), new cover picture for my own page (45), chat peer (52).
        server.route(44, true, r -> {
            User user = store.users.get(r.get("userNo", ""));
            if (user == null) return fail("用户不存在");
            return ok(obj("name", displayName(user), "pricture", user.picture,
                    "forumPricture", api.covers.getOrDefault(user.userId, ""),
                    "sex", user.sex, "signature", user.signature));
        });
        server.route(45, true, r -> {
            if (r.files.isEmpty()) return fail("请选择图片");
            api.covers.put(r.user.userId, store.saveFile(r.files.get(0)));
            return ok("相册图片已更新", null);
        });
        server.route(52, true, r -> {
            User user = store.users.get(r.get("userNo", ""));
            if (user == null) return fail("用户不存在");
            return ok(obj("nickName", displayName(user), "headPic", user.picture));
        });
    }

    static final Comparator<Post> NEWEST = Comparator.comparing((Post p) -> p.createdDate)
            .thenComparingInt(p -> p.seq).reversed();

    Post addPost(User user, String forumId, String text, Double lat, Double lng) {
        Post post = new Post();
        post.forumPostsId = UUID.randomUUID().toString().replace("-", "");
        post.userId = user.userId;
        post.forumId = forumId;
        post.dynamicText = text;
        post.lat = lat;
        post.lng = lng;
        post.createdDate = now();
        post.seq = posts.size() + 1;
        posts.add(post);
        return post;
    }

    Map<String, String> followsOf(User user) {
        return follows.computeIfAbsent(user.userId, id -> new LinkedHashMap<>());
    }

    List<Post> select(Predicate<Post> which) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (which.test(post)) list.add(post);
        }
        return list;
    }

    Post post(String forumPostsId) {
        for (Post post : posts) {
            if (post.forumPostsId.equals(forumPostsId)) return post;
        }
        return null;
    }

    Comment comment(Post post, String revId) {
        for (Comment comment : post.comments) {
            if (comment.revId.equals(revId)) return comment;
        }
        return null;
    }

    /** One page of a feed, sorted, as {pageCount, <key>: [post...]}. */
    StubServer.Reply feed(Request r, String key, List<Post> list, Comparator<Post> order) {
        list.sort(order);
        List<Object> page = new ArrayList<>();
        for (Post post : StubServer.page(list, r, PAGE)) {
            page.add(postJson(post, r));
        }
        return ok(obj("pageCount", StubServer.pages(list.size(), PAGE), key, page));
    }

    /** isSup "1" likes, "0" takes the like back; each user's like counts once. */
    static StubServer.Reply like(Set<String> likes, Request r) {
        if ("1".equals(r.get("isSup"))) {
            if (!likes.add(r.user.userId)) return fail("您已经赞过了");
            return ok("点赞成功", null);
        }
        if (!likes.remove(r.user.userId)) return fail("您还没有点赞");
        return ok("已取消点赞", null);
    }

    Map<String, Object> forumJson(Forum forum, User user) {
        int focusNum = 0;
        for (Map<String, String> mine : follows.values()) {
            if (mine.containsKey(forum.forumId)) focusNum++;
        }
        return obj("forumId", forum.forumId, "forumImage", "", "forumBG", "", "forumName", forum.forumName,
                "forumSimpleContext", forum.forumSimpleContext, "forumContext", forum.forumContext,
                "focusNum", String.valueOf(focusNum),
                "postNum", String.valueOf(select(p -> p.forumId.equals(forum.forumId)).size()),
                "typeName", forum.typeName, "isLink", followsOf(user).getOrDefault(forum.forumId, NOFOCUS));
    }

    Map<String, Object> postJson(Post post, Request r) {
        User author = store.users.get(post.userId);
        Double km = distance(number(r.get("lat")), number(r.get("lng")), post);
        return obj("forumPostsId", post.forumPostsId, "userId", post.userId, "name", displayName(author),
                "picture", author.picture, "dynamicText", post.dynamicText, "listPic", post.pictures,
                "createdDate", post.createdDate,
                "distance", km == null ? "" : String.format(Locale.US, "%.1f", km),
                "forumId", post.forumId, "forumName", forums.get(post.forumId).forumName,
                "supNum", post.likes.size(), "revNum", post.comments.size(),
                "isSup", post.likes.contains(r.user.userId) ? 1 : 0,
                "isMine", post.userId.equals(r.user.userId) ? 1 : 0);
    }

    Map<String, Object> commentJson(Post post, Comment comment, User me) {
        User author = store.users.get(comment.userId);
        Comment answered = comment.rRevId == null ? null : comment(post, comment.rRevId);
        User answeredUser = answered == null ? null : store.users.get(answered.userId);
        return obj("revId", comment.revId, "userId", comment.userId, "nickName", displayName(author),
                "picture", author.picture, "revContext", comment.revContext, "createdDate", comment.createdDate,
                "supNum", String.valueOf(comment.likes.size()), "isSup", comment.likes.contains(me.userId) ? 1 : 0,
                "rUserId", answeredUser == null ? null : answeredUser.userId,
                "rNickName", answeredUser == null ? null : displayName(answeredUser));
    }

    /** The nickname, or the phone number while none is set (as MineFragment shows it). */
    static String displayName(User user) {
        return user.nickName == null || user.nickName.isEmpty() ? user.phone : user.nickName;
    }

    /** Kilometres between a position and a post, null when either has none. */
    static Double distance(Double lat, Double lng, Post post) {
        if (lat == null || lng == null || post.lat == null || post.lng == null) return null;
        double dLat = Math.toRadians(post.lat - lat), dLng = Math.toRadians(post.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(post.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static Double number(String text) {
        try {
            return Double.valueOf(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
