// Part of the backend API server stand-in (see ApiServer): the endpoints of the footprint feed, friends and messages.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The store: "footprints" rows {id, uid (the author: a users or a teachers row), content, foot_type,
 * create_time, images [paths] (null: sent as null), tag, lat, lng, group_id (a course footprint, shown as its group's
 * card), course_id (the course it was published with, the card when it has no group), likes
 * [user ids], comments [{id, user_id, content, reply_user_id}]}; "friends" rows {user_id,
 * friend_uid, remark, is_star}, one for each side; "friendRequests" rows {id, uid (who
 * asks), friend_uid (who is asked), explain, status, create_time, source}; "moodBanners" the discover
 * banners; "follows" (teacher/follow) the followed teachers.
 * Some of the app's keys are empty: the feeds' page key, the id key of comment/del and mood/del.
 * Those endpoints read the one parameter that is neither a session parameter nor one they name.
 */
public class FeedEndpoints {
    /**
     * Rows per page of every footprint feed: page n holds the sorted rows at indices (n-1)*5
     * through n*5-1, so page 2 shows rows 5 to 9, and a page past the end comes back as an empty
     * array.
     */
    static final int PAGE_SIZE = 5;
    /**
     * The parameters leftParam skips as belonging to the session rather than to the call. The
     * location keys are among them, so a feed's lat and lng are never mistaken for its page
     * number.
     */
    private static final List<String> SESSION_KEYS = Arrays.asList("access_token", "version", "device_id", "user_id", "adcode", "lat", "lng");

    /**
     * Each handler reads and changes the store's arrays in place through server.table, with no
     * copying. Every change, such as a new comment, like or friend request, is therefore visible
     * to the next call until the server stops.
     */
    static void register(final ApiServer server) {
        // The discover tab (DiscoverResult): banners, hot tags and a page of all footprints.
        server.register("mood/discover", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject data = new JsonObject();
                JsonArray banners = new JsonArray();
                for (JsonElement row : server.table("moodBanners")) {
                    // The banner is deep-copied so that rewriting img_dl through
                    // MainEndpoints.image changes only the answer, not the stored row.
                    JsonObject banner = row.getAsJsonObject().deepCopy();
                    banner.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(banner, "img_dl")));
                    banners.add(banner);
                }
                data.add("banner", banners);
                // Discover pages through every footprint, newest first, the same list the
                // root-path feed uses.
                data.add("footprint", page(server, request, footprints(server, null)));
                data.add("tag", hotTags(server));
                return ApiServer.ok(data);
            }
        });
        // The followed teachers' footprints (FootPrintResult), a page.
        server.register("mood/followteacher", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                // An empty list of authors is not the same as null: footprints gives every row for
                // null but none for an empty list. A caller who is not signed in, or who follows
                // nobody, therefore gets an empty page.
                List<String> teachers = new ArrayList<String>();
                JsonObject user = request.user();
                for (JsonElement row : server.table("follows")) {
                    if (user != null && MainEndpoints.userId(user).equals(MainEndpoints.text(row.getAsJsonObject(), "user_id"))) {
                        teachers.add(MainEndpoints.text(row.getAsJsonObject(), "teacher_id"));
                    }
                }
                return ApiServer.ok(page(server, request, footprints(server, teachers)));
            }
        });
        // The friends' footprints (FootPrintResult), a page.
        server.register("mood/friendsv2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                // As with followed teachers, a caller who is not signed in or has no friends gets
                // an empty list and so an empty page. The caller's own footprints are not
                // included.
                JsonObject user = request.user();
                List<String> friends = new ArrayList<String>();
                if (user != null) {
                    for (JsonObject row : friendRows(server, MainEndpoints.userId(user))) {
                        friends.add(MainEndpoints.text(row, "friend_uid"));
                    }
                }
                return ApiServer.ok(page(server, request, footprints(server, friends)));
            }
        });
        // The footprints nearest to the caller's lat/lng first (FootPrintResult), a page.
        server.register("mood/near", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                // When lat or lng is missing or not a number, here is null and the rows stay
                // newest first. Collections.sort is stable, so footprints that are equally far
                // keep their newest-first order among themselves. This includes every footprint
                // without coordinates, since each of those counts as Double.MAX_VALUE away.
                final double[] here = coordinates(request.param("lat"), request.param("lng"));
                List<JsonObject> rows = footprints(server, null);
                if (here != null) {
                    Collections.sort(rows, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Double.compare(distance(here, a), distance(here, b));
                        }
                    });
                }
                return ApiServer.ok(page(server, request, rows));
            }
        });
        // The latest tab: its path is an empty literal in the app, so it asks for the root path.
        server.register("", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                return ApiServer.ok(page(server, request, footprints(server, null)));
            }
        });
        // A user's profile ("extra") and a page of their footprints (UserInfoResult).
        server.register("user/detailv2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String uid = request.param("uid", "");
                // uid may name a users row or a teachers row, because author looks in both tables.
                JsonObject author = author(server, uid);
                if (author == null) {
                    return ApiServer.fail("1", "用户不存在");
                }
                JsonObject user = request.user();
                JsonObject extra = new JsonObject();
                extra.addProperty("username", MainEndpoints.text(author, "username"));
                extra.addProperty("img_md5", "");
                extra.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(author, "img_dl")));
                extra.addProperty("is_teacher", MainEndpoints.text(author, "is_teacher"));
                // relation looks only at the viewer's side of the friendship, the row whose
                // user_id is the viewer. A viewer who is not signed in always sees "no".
                extra.addProperty("relation", user != null && friendRow(server, MainEndpoints.userId(user), uid) != null ? "yes" : "no");
                // "uid" is passed as a named parameter so that leftParam skips it and takes the
                // page from the remaining parameter. For example, a query of
                // access_token=t&uid=u7&=2 gives page 2 of u7's footprints.
                JsonObject answer = ApiServer.ok(page(server, request, footprints(server, Collections.singletonList(uid)), "uid"));
                answer.add("extra", extra);
                return answer;
            }
        });
        // Comments on footprint foot_id, or replies to its comment reply_comment_id.
        server.register("comment/submit", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                JsonObject footprint = StartEndpoints.find(server.table("footprints"), "id", request.param("foot_id", ""));
                String content = request.param("content", "");
                // The checks run in this order: sign-in, then that the footprint exists, then that
                // the content is not blank. A caller who is not signed in gets error "2" even when
                // the footprint id is also wrong.
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                if (footprint == null) {
                    return ApiServer.fail("1", "雪印不存在");
                }
                if (content.trim().isEmpty()) {
                    return ApiServer.fail("1", "内容不能为空");
                }
                String replyTo = "";
                String replyId = request.param("reply_comment_id", "");
                // A reply must name a comment on the same footprint. The reply is stored against
                // that comment's author, not against the comment id, so later deleting the
                // replied-to comment leaves the reply and its reply_user_id unchanged.
                if (!replyId.isEmpty()) {
                    JsonObject replied = StartEndpoints.find(footprint.getAsJsonArray("comments"), "id", replyId);
                    if (replied == null) {
                        return ApiServer.fail("1", "评论不存在");
                    }
                    replyTo = MainEndpoints.text(replied, "user_id");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", "cm-" + UUID.randomUUID());
                comment.addProperty("user_id", MainEndpoints.userId(user));
                comment.addProperty("content", content);
                comment.addProperty("reply_user_id", replyTo);
                footprint.getAsJsonArray("comments").add(comment);
                // The new comment is answered as its own author sees it, so remark_username
                // describes the author's remark for themself, which is normally "".
                return ApiServer.ok(commentJson(server, comment, MainEndpoints.userId(user)));
            }
        });
        // Deletes one's own comment, named by the one parameter left.
        server.register("comment/del", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                // The id comes from the first leftover parameter in insertion order: query
                // parameters first, then the body. With no such parameter, id is null, no comment
                // matches and the call fails with the not-found message.
                String id = leftParam(request);
                for (JsonElement footprint : server.table("footprints")) {
                    Iterator<JsonElement> it = footprint.getAsJsonObject().getAsJsonArray("comments").iterator();
                    while (it.hasNext()) {
                        JsonObject comment = it.next().getAsJsonObject();
                        // Only the comment's own author may delete it; the footprint's author gets
                        // the refusal too. The search returns as soon as the id matches, so only
                        // the first comment with that id is considered.
                        if (MainEndpoints.text(comment, "id").equals(id)) {
                            if (!MainEndpoints.text(comment, "user_id").equals(MainEndpoints.userId(user))) {
                                return ApiServer.fail("1", "只能删除自己的评论");
                            }
                            // Removing through the iterator is required while walking the array,
                            // and the handler returns straight afterwards, so the walk never
                            // continues over the changed array.
                            it.remove();
                            return ApiServer.ok(JsonNull.INSTANCE);
                        }
                    }
                }
                return ApiServer.fail("1", "评论不存在");
            }
        });
        // Liking and unliking share one routine; the flag decides whether the caller's id is added
        // back after the old entries are cleared.
        server.register("comment/like", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                return like(server, request, true);
            }
        });
        server.register("comment/dislike", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                return like(server, request, false);
            }
        });
        // Deletes one's own footprint, named by the one parameter left.
        server.register("mood/del", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                // String.valueOf turns a missing id into the text "null", so a call without an id
                // fails with the not-found message unless some row's id is that text.
                JsonObject footprint = StartEndpoints.find(server.table("footprints"), "id", String.valueOf(leftParam(request)));
                if (footprint == null) {
                    return ApiServer.fail("1", "雪印不存在");
                }
                // Only the author may delete a footprint. Its comments and likes are stored inside
                // the row, so they go with it.
                if (!MainEndpoints.text(footprint, "uid").equals(MainEndpoints.userId(user))) {
                    return ApiServer.fail("1", "只能删除自己的雪印");
                }
                server.table("footprints").remove(footprint);
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
        // Asks friend_uid to become a friend, with the reason "explain".
        server.register("friends/add", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String friendUid = request.param("friend_uid", "");
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String uid = MainEndpoints.userId(user);
                // The person asked must exist as a user or a teacher; a teacher id passes this
                // check.
                if (author(server, friendUid) == null) {
                    return ApiServer.fail("1", "用户不存在");
                }
                if (friendUid.equals(uid)) {
                    return ApiServer.fail("1", "不能添加自己为好友");
                }
                // Friendship is checked only from the asker's side. A row held only by the other
                // side does not block a new request.
                if (friendRow(server, uid, friendUid) != null) {
                    return ApiServer.fail("1", "你们已经是好友了");
                }
                JsonObject asked = null;
                // A pending request from this asker to the same person is reused rather than
                // duplicated. If several match, the last one in the table is kept. A request in
                // the opposite direction is not considered.
                for (JsonElement row : server.table("friendRequests")) {
                    JsonObject r = row.getAsJsonObject();
                    if (uid.equals(MainEndpoints.text(r, "uid")) && friendUid.equals(MainEndpoints.text(r, "friend_uid"))
                            && "pending".equals(MainEndpoints.text(r, "status"))) {
                        asked = r;
                    }
                }
                if (asked == null) {
                    asked = new JsonObject();
                    asked.addProperty("id", "fr-" + UUID.randomUUID());
                    asked.addProperty("uid", uid);
                    asked.addProperty("friend_uid", friendUid);
                    asked.addProperty("status", "pending");
                    asked.addProperty("source", "");
                    server.table("friendRequests").add(asked);
                }
                // Reusing a request still refreshes its reason and time. The time is formatted in
                // the server's default time zone, as text such as "2024-05-01 09:30" in the
                // minute-precision pattern.
                asked.addProperty("explain", request.param("explain", ""));
                asked.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
        // The signed-in user's friends, {"ret":0,"data":[...]}; "sort" yes puts starred friends
        // first, then orders by name.
        server.register("friends/listv5", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                // This endpoint answers with "ret" and "data" rather than the ApiServer.ok
                // envelope. A caller who is not signed in gets ret 2 with the message and no data.
                JsonObject answer = new JsonObject();
                if (user == null) {
                    answer.addProperty("ret", 2);
                    answer.addProperty("msg", "请先登录");
                    return answer;
                }
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject row : friendRows(server, MainEndpoints.userId(user))) {
                    // A friend row whose friend_uid matches neither a user nor a teacher is still
                    // listed. Its item is marked is_valid "no" and has empty name, signature and
                    // header image.
                    JsonObject friend = author(server, MainEndpoints.text(row, "friend_uid"));
                    JsonObject item = new JsonObject();
                    // user_id carries the viewer's own id on every item; the friend's id is in
                    // friend_uid.
                    item.addProperty("user_id", MainEndpoints.userId(user));
                    item.addProperty("user_name", friend == null ? "" : MainEndpoints.text(friend, "username"));
                    item.addProperty("is_star", MainEndpoints.text(row, "is_star"));
                    item.addProperty("user_signature", friend == null ? "" : MainEndpoints.text(friend, "signature"));
                    item.addProperty("header_img", friend == null ? "" : MainEndpoints.image(server, MainEndpoints.text(friend, "img_dl")));
                    item.addProperty("is_valid", friend == null ? "no" : "yes");
                    item.addProperty("friend_uid", MainEndpoints.text(row, "friend_uid"));
                    // The remark key is left out entirely, rather than sent empty, when no remark
                    // is set.
                    if (!MainEndpoints.text(row, "remark").isEmpty()) {
                        item.addProperty("remark", MainEndpoints.text(row, "remark"));
                    }
                    list.add(item);
                }
                if ("yes".equals(request.param("sort"))) {
                    Collections.sort(list, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            // b is compared before a, so a starred friend comes first. For
                            // example, a starred and b not gives Boolean.compare(false, true) =
                            // -1, which places a ahead of b. Ties are broken by comparing
                            // user_name as Java strings, char by char, not by locale collation.
                            // Without sort=yes, the friends table order is kept.
                            int star = Boolean.compare("yes".equals(MainEndpoints.text(b, "is_star")), "yes".equals(MainEndpoints.text(a, "is_star")));
                            return star != 0 ? star : MainEndpoints.text(a, "user_name").compareTo(MainEndpoints.text(b, "user_name"));
                        }
                    });
                }
                JsonArray data = new JsonArray();
                for (JsonObject item : list) {
                    data.add(item);
                }
                answer.addProperty("ret", 0);
                answer.add("data", data);
                return answer;
            }
        });
        // Sets the remark the signed-in user gives friend_uid.
        server.register("friends/remark", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                // Only the caller's own row changes, so the remark is one-sided. An empty or
                // missing remark parameter stores "".
                JsonObject row = friendRow(server, MainEndpoints.userId(user), request.param("friend_uid", ""));
                if (row == null) {
                    return ApiServer.fail("1", "不是好友");
                }
                row.addProperty("remark", request.param("remark", ""));
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
        // Ends the friendship with friend_uid, on both sides.
        server.register("friends/del", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String uid = MainEndpoints.userId(user);
                String friendUid = request.param("friend_uid", "");
                // The caller's own row must exist. The other side's row is removed when present,
                // but its absence does not stop the deletion.
                JsonObject row = friendRow(server, uid, friendUid);
                if (row == null) {
                    return ApiServer.fail("1", "不是好友");
                }
                server.table("friends").remove(row);
                JsonObject other = friendRow(server, friendUid, uid);
                if (other != null) {
                    server.table("friends").remove(other);
                }
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
    }

    /** The value of the one parameter that is no session parameter and none of the named ones. */
    static String leftParam(ApiServer.Request request, String... named) {
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            if (!SESSION_KEYS.contains(entry.getKey()) && !Arrays.asList(named).contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The page the request asks for (counted from 1) of the rows, as the app's FootPrintData. */
    static JsonArray page(ApiServer server, ApiServer.Request request, List<JsonObject> rows, String... named) {
        int page;
        try {
            // A missing page, where leftParam gives null and String.valueOf makes "null", or a
            // page that is not a number, both fall back to page 1. So do zero and negative pages,
            // through Math.max.
            page = Math.max(1, Integer.parseInt(String.valueOf(leftParam(request, named))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonObject user = request.user();
        // An anonymous viewer is "", so no footprint is marked as liked by them and no remarks are
        // looked up for them.
        String viewer = user == null ? "" : MainEndpoints.userId(user);
        double[] here = coordinates(request.param("lat"), request.param("lng"));
        JsonArray list = new JsonArray();
        // The loop stops at whichever comes first, the end of the page or the end of the rows.
        // With 7 rows, page 2 holds rows 5 and 6.
        for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
            list.add(footprintJson(server, rows.get(i), viewer, here));
        }
        return list;
    }

    /** The footprints, newest first; with authors, only theirs. */
    static List<JsonObject> footprints(ApiServer server, List<String> authors) {
        // With authors null every footprint is kept; with a list, only rows whose uid is in it, so
        // an empty list keeps none. The returned list holds the stored row objects themselves.
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("footprints")) {
            if (authors == null || authors.contains(MainEndpoints.text(row.getAsJsonObject(), "uid"))) {
                rows.add(row.getAsJsonObject());
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // create_time is compared as text, newest first. This orders correctly only while
                // all rows share one fixed-width, zero-padded format. The stable sort keeps rows
                // with equal times in store order.
                return MainEndpoints.text(b, "create_time").compareTo(MainEndpoints.text(a, "create_time"));
            }
        });
        return rows;
    }

    /**
     * The user or teacher with the id as {username, img_dl, signature, is_teacher}, or null.
     */
    static JsonObject author(ApiServer server, String id) {
        // users rows are searched by user_id before teachers rows by id, so if both share an id,
        // the user wins.
        JsonObject user = StartEndpoints.find(server.table("users"), "user_id", id);
        JsonObject author = new JsonObject();
        if (user != null) {
            author.addProperty("username", MainEndpoints.text(user, "username"));
            author.addProperty("img_dl", MainEndpoints.text(user, "img_dl"));
            author.addProperty("signature", MainEndpoints.text(user, "signature"));
            author.addProperty("is_teacher", "no");
            return author;
        }
        JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", id);
        if (teacher == null) {
            return null;
        }
        // A teacher is mapped onto the same four fields as a user: realname becomes the name,
        // headimg the picture and subtitle the signature. Callers can then treat both alike.
        author.addProperty("username", MainEndpoints.text(teacher, "realname"));
        author.addProperty("img_dl", MainEndpoints.text(teacher, "headimg"));
        author.addProperty("signature", MainEndpoints.text(teacher, "subtitle"));
        author.addProperty("is_teacher", "yes");
        return author;
    }

    /**
     * Every row whose user_id is uid. Friendships are stored once for each side, so this is
     * exactly uid's side of each friendship.
     */
    static List<JsonObject> friendRows(ApiServer server, String uid) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("friends")) {
            if (uid.equals(MainEndpoints.text(row.getAsJsonObject(), "user_id"))) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The row saying uid has friendUid as a friend, or null. */
    static JsonObject friendRow(ApiServer server, String uid, String friendUid) {
        // The first matching row in table order.
        for (JsonObject row : friendRows(server, uid)) {
            if (friendUid.equals(MainEndpoints.text(row, "friend_uid"))) {
                return row;
            }
        }
        return null;
    }

    /** The remark the viewer gives the user, "" for none. */
    static String remark(ApiServer server, String viewer, String uid) {
        // "" both when the viewer has no friend row for uid and when the row has an empty remark.
        JsonObject row = friendRow(server, viewer, uid);
        return row == null ? "" : MainEndpoints.text(row, "remark");
    }

    static String name(ApiServer server, String uid) {
        JsonObject author = author(server, uid);
        // "" for an id that matches neither a user nor a teacher.
        return author == null ? "" : MainEndpoints.text(author, "username");
    }

    /** A stored footprint as the app's FootPrintData, seen by the viewer from here. */
    static JsonObject footprintJson(ApiServer server, JsonObject row, String viewer, double[] here) {
        String uid = MainEndpoints.text(row, "uid");
        JsonObject author = author(server, uid);
        JsonObject item = new JsonObject();
        // These fields are copied as text. group_id is copied even when it names no group, and
        // course_id is written further down from the card lookup.
        for (String key : new String[]{"id", "uid", "content", "foot_type", "create_time", "tag", "lat", "lng", "group_id"}) {
            item.addProperty(key, MainEndpoints.text(row, key));
        }
        item.addProperty("username", author == null ? "" : MainEndpoints.text(author, "username"));
        item.addProperty("head_url", author == null ? "" : MainEndpoints.image(server, MainEndpoints.text(author, "img_dl")));
        item.addProperty("head_md5", "");
        // is_self is "yes" only when the author is the viewer.
        item.addProperty("is_self", uid.equals(viewer) ? "yes" : "no");
        // Double.MAX_VALUE is the "unknown" value. It covers both a caller without a location and
        // a footprint without one, and gives an empty distance. Otherwise one decimal is shown
        // with a dot because of Locale.US, for example "3.2km".
        double km = here == null ? Double.MAX_VALUE : distance(here, row);
        item.addProperty("distance", km == Double.MAX_VALUE ? "" : String.format(Locale.US, "%.1fkm", km));
        JsonArray images = new JsonArray();
        // Every footprint row must carry "images", "likes" and "comments" keys: get on a missing
        // key returns null and this line would throw. When images is JSON null, the loop walks the
        // new empty array, so it does nothing.
        for (JsonElement path : row.get("images").isJsonNull() ? images : row.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            // img_dl is the path passed through MainEndpoints.image, while img_url keeps the
            // stored path as it is.
            image.addProperty("img_dl", MainEndpoints.image(server, path.getAsString()));
            image.addProperty("img_url", path.getAsString());
            image.addProperty("img_md5", "");
            images.add(image);
        }
        // A stored null stays null in the answer instead of becoming an empty array.
        item.add("images", row.get("images").isJsonNull() ? JsonNull.INSTANCE : images);
        JsonArray likers = row.getAsJsonArray("likes");
        JsonObject likes = new JsonObject();
        likes.addProperty("count", String.valueOf(likers.size()));
        JsonArray users = new JsonArray();
        boolean liked = false;
        for (JsonElement liker : likers) {
            String id = liker.getAsString();
            // liked becomes true if any liker is the viewer. An anonymous viewer's "" matches no
            // stored id unless a liker's id is "".
            liked |= id.equals(viewer);
            JsonObject likeUser = new JsonObject();
            likeUser.addProperty("user_id", id);
            likeUser.addProperty("username", name(server, id));
            JsonObject likerRow = author(server, id);
            likeUser.addProperty("headimg", likerRow == null ? "" : MainEndpoints.image(server, MainEndpoints.text(likerRow, "img_dl")));
            likeUser.addProperty("headimg_md5", "");
            likeUser.addProperty("remark_name", remark(server, viewer, id));
            users.add(likeUser);
        }
        likes.addProperty("liked", liked ? "yes" : "no");
        likes.add("user", users);
        item.add("likes", likes);
        JsonArray comments = new JsonArray();
        for (JsonElement comment : row.getAsJsonArray("comments")) {
            comments.add(commentJson(server, comment.getAsJsonObject(), viewer));
        }
        item.add("comments", comments);
        item.addProperty("comment_num", String.valueOf(comments.size()));
        // The course card: from the footprint's group, or else from the course it was published with;
        // "" for a field that neither gives.
        JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", MainEndpoints.text(row, "group_id"));
        // With a group, the course id comes from the group row and the footprint's own course_id
        // is ignored. Without one, the footprint's course_id is used.
        String courseId = group == null ? MainEndpoints.text(row, "course_id") : MainEndpoints.text(group, "course_id");
        JsonObject course = StartEndpoints.find(server.table("courses"), "id", courseId);
        // The card is the group, else the course, else an empty object. Each card field read below
        // then comes out as "".
        JsonObject card = group != null ? group : course != null ? course : new JsonObject();
        JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", MainEndpoints.text(card, "teacher_id"));
        item.addProperty("course_id", courseId);
        // A group card names its course under course_title, while a course row uses course_name,
        // hence the two keys.
        item.addProperty("course_name", group != null ? MainEndpoints.text(group, "course_title") : MainEndpoints.text(card, "course_name"));
        item.addProperty("teacher_id", MainEndpoints.text(card, "teacher_id"));
        item.addProperty("teacher_headimg", teacher == null ? "" : MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
        item.addProperty("class_time", MainEndpoints.text(card, "class_time"));
        item.addProperty("address", MainEndpoints.text(card, "address"));
        // The price is read only from the course row, found through the group's course id when
        // there is a group.
        item.addProperty("price", course == null ? "" : MainEndpoints.text(course, "price"));
        item.addProperty("select_by_num", MainEndpoints.text(card, "member_number"));
        return item;
    }

    /** A stored comment as the app's Comments, with the names (and the viewer's remarks) of both sides. */
    static JsonObject commentJson(ApiServer server, JsonObject comment, String viewer) {
        JsonObject item = new JsonObject();
        String uid = MainEndpoints.text(comment, "user_id");
        String replyUid = MainEndpoints.text(comment, "reply_user_id");
        item.addProperty("id", MainEndpoints.text(comment, "id"));
        item.addProperty("user_id", uid);
        item.addProperty("username", name(server, uid));
        item.addProperty("remark_username", remark(server, viewer, uid));
        item.addProperty("content", MainEndpoints.text(comment, "content"));
        item.addProperty("reply_user_id", replyUid);
        // A comment that is no reply has an empty reply_user_id, and both reply fields stay ""
        // instead of being looked up.
        item.addProperty("reply_username", replyUid.isEmpty() ? "" : name(server, replyUid));
        item.addProperty("remark_reply_username", replyUid.isEmpty() ? "" : remark(server, viewer, replyUid));
        return item;
    }

    /** The tags of the footprints, most used first: the first, and the others. */
    static JsonObject hotTags(ApiServer server) {
        // The LinkedHashMap keeps tags in the order first met over the newest-first footprints.
        // Empty tags are not counted.
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject row : footprints(server, null)) {
            String tag = MainEndpoints.text(row, "tag");
            if (!tag.isEmpty()) {
                counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
            }
        }
        List<String> tags = new ArrayList<String>(counts.keySet());
        // The stable sort orders by count, highest first; equal counts keep first-seen order. For
        // example, tags "a", "b", "a" from newest to oldest give a with weight 2 first and b
        // second.
        Collections.sort(tags, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonObject hot = new JsonObject();
        JsonArray other = new JsonArray();
        for (int i = 0; i < tags.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", tags.get(i));
            item.addProperty("tag", tags.get(i));
            item.addProperty("title", tags.get(i));
            item.addProperty("weight", String.valueOf(counts.get(tags.get(i))));
            item.addProperty("is_first", i == 0 ? "yes" : "no");
            item.addProperty("img_dl", "");
            item.addProperty("img_md5", "");
            // The top tag goes under "first" and the rest under "other". With no tags, "first" is
            // absent and "other" is an empty array.
            if (i == 0) {
                hot.add("first", item);
            } else {
                other.add(item);
            }
        }
        hot.add("other", other);
        return hot;
    }

    /** Likes (or stops liking) footprint foot_id as the signed-in user; answers the new count. */
    static JsonElement like(ApiServer server, ApiServer.Request request, boolean like) {
        JsonObject user = request.user();
        if (user == null) {
            return ApiServer.fail("2", "请先登录");
        }
        JsonObject footprint = StartEndpoints.find(server.table("footprints"), "id", request.param("foot_id", ""));
        if (footprint == null) {
            return ApiServer.fail("1", "雪印不存在");
        }
        JsonArray likes = footprint.getAsJsonArray("likes");
        String uid = MainEndpoints.userId(user);
        // Every entry of the caller's id is removed before the flag decides whether to add it back
        // once. Liking twice therefore leaves one entry, and unliking a footprint never liked
        // still succeeds.
        for (Iterator<JsonElement> it = likes.iterator(); it.hasNext(); ) {
            if (it.next().getAsString().equals(uid)) {
                it.remove();
            }
        }
        if (like) {
            likes.add(uid);
        }
        JsonObject data = new JsonObject();
        // count is the number of likers after the change, sent as text. liked simply echoes the
        // flag.
        data.addProperty("count", String.valueOf(likes.size()));
        data.addProperty("liked", like ? "yes" : "no");
        return ApiServer.ok(data);
    }

    /**
     * A missing value makes parseDouble throw NullPointerException and a non-number throws
     * NumberFormatException. Catching RuntimeException turns both into null, meaning "no
     * location".
     */
    static double[] coordinates(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Kilometres from here to the footprint; one without coordinates is farthest. */
    static double distance(double[] here, JsonObject row) {
        double[] there = coordinates(MainEndpoints.text(row, "lat"), MainEndpoints.text(row, "lng"));
        // A footprint without readable coordinates counts as infinitely far and sorts last in
        // mood/near.
        if (there == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(there[0] - here[0]);
        double dLng = Math.toRadians(there[1] - here[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(here[0])) * Math.cos(Math.toRadians(there[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
