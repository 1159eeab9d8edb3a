// Part of the backend API server stand-in (see ApiServer): the friend screens' endpoints (search users,
// the friend requests asked of the signed-in user, agree and ignore). friends/add and friends/listv5
// are FeedEndpoints'.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The store: "users" and "teachers" are searched by name; "friendRequests" rows {id, uid (who asks),
 * friend_uid (who is asked), explain, status (pending, agreed, ignored), create_time, source};
 * agreeing adds a "friends" row for each side.
 */
public class FriendEndpoints {

    static void register(final ApiServer server) {
        // Users and teachers whose name holds q, but not the caller (FriendSearchResult), page p.
        server.register("friends/search", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String q = request.param("q", "").trim();
                if (q.isEmpty()) {
                    return ApiServer.fail("1", "关键字不能为空");
                }
                JsonObject user = request.user();
                String self = user == null ? "" : MainEndpoints.userId(user);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (String table : new String[]{"users", "teachers"}) {
                    for (JsonElement row : server.table(table)) {
                        String id = MainEndpoints.text(row.getAsJsonObject(), "users".equals(table) ? "user_id" : "id");
                        JsonObject author = FeedEndpoints.author(server, id);
                        if (!id.equals(self) && MainEndpoints.text(author, "username").contains(q)) {
                            JsonObject item = new JsonObject();
                            item.addProperty("id", id);
                            item.addProperty("username", MainEndpoints.text(author, "username"));
                            item.addProperty("img", MainEndpoints.text(author, "img_dl"));
                            item.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(author, "img_dl")));
                            item.addProperty("img_md5", "");
                            item.addProperty("is_teacher", MainEndpoints.text(author, "is_teacher"));
                            found.add(item);
                        }
                    }
                }
                return ApiServer.ok(page(request, found));
            }
        });
        // The requests of status (pending when none) asked of the caller, newest first
        // (FriendRequestResult), page p.
        server.register("friends/requests", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String status = request.param("status", "pending");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement row : server.table("friendRequests")) {
                    JsonObject r = row.getAsJsonObject();
                    if (MainEndpoints.userId(user).equals(MainEndpoints.text(r, "friend_uid")) && status.equals(MainEndpoints.text(r, "status"))) {
                        rows.add(r);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return MainEndpoints.text(b, "create_time").compareTo(MainEndpoints.text(a, "create_time"));
                    }
                });
                List<JsonObject> items = new ArrayList<JsonObject>();
                for (JsonObject row : rows) {
                    JsonObject item = row.deepCopy();
                    JsonObject id = new JsonObject();
                    id.addProperty("$oid", MainEndpoints.text(row, "id"));
                    item.add("_id", id);
                    JsonObject asker = FeedEndpoints.author(server, MainEndpoints.text(row, "uid"));
                    item.addProperty("username", asker == null ? "" : MainEndpoints.text(asker, "username"));
                    item.addProperty("img", asker == null ? "" : MainEndpoints.text(asker, "img_dl"));
                    item.addProperty("img_dl", asker == null ? "" : MainEndpoints.image(server, MainEndpoints.text(asker, "img_dl")));
                    item.addProperty("img_md5", "");
                    item.addProperty("is_valid", asker == null ? "no" : "yes");
                    item.addProperty("remark", FeedEndpoints.remark(server, MainEndpoints.userId(user), MainEndpoints.text(row, "uid")));
                    items.add(item);
                }
                return ApiServer.ok(page(request, items));
            }
        });
        // Agrees to request_id: both sides become friends.
        server.register("friends/agree", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject asked = answer(server, request, "agreed");
                if (asked.has("error")) {
                    return asked;
                }
                String uid = MainEndpoints.text(asked, "uid");
                String friendUid = MainEndpoints.text(asked, "friend_uid");
                befriend(server, uid, friendUid);
                befriend(server, friendUid, uid);
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
        server.register("friends/ignore", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject asked = answer(server, request, "ignored");
                return asked.has("error") ? asked : ApiServer.ok(JsonNull.INSTANCE);
            }
        });
    }

    /** Sets the status of the caller's pending request request_id and returns it, or an error answer. */
    static JsonObject answer(ApiServer server, ApiServer.Request request, String status) {
        JsonObject user = request.user();
        if (user == null) {
            return ApiServer.fail("2", "请先登录");
        }
        JsonObject asked = StartEndpoints.find(server.table("friendRequests"), "id", request.param("request_id", ""));
        if (asked == null || !MainEndpoints.userId(user).equals(MainEndpoints.text(asked, "friend_uid"))) {
            return ApiServer.fail("1", "请求不存在");
        }
        if (!"pending".equals(MainEndpoints.text(asked, "status"))) {
            return ApiServer.fail("1", "请求已处理");
        }
        asked.addProperty("status", status);
        return asked;
    }

    static void befriend(ApiServer server, String uid, String friendUid) {
        if (FeedEndpoints.friendRow(server, uid, friendUid) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", uid);
            row.addProperty("friend_uid", friendUid);
            row.addProperty("remark", "");
            row.addProperty("is_star", "no");
            server.table("friends").add(row);
        }
    }

    /** Page p (counted from 1) of the items, FeedEndpoints.PAGE_SIZE a page. */
    static JsonArray page(ApiServer.Request request, List<JsonObject> items) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(request.param("p", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * FeedEndpoints.PAGE_SIZE; i < items.size() && i < page * FeedEndpoints.PAGE_SIZE; i++) {
            list.add(items.get(i));
        }
        return list;
    }
}
