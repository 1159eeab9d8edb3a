// Part of the backend API server stand-in (see ApiServer): the footprints of a tag or a teacher, and publishing a
// footprint (the courses it may link, a group's course, the photo upload, the footprint itself).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The publish screen reads another envelope than the rest of the app: {"status":"1","info":..,"data":..}, status 1
 * being success. Uploaded photos are kept as "moodImages" rows {path, user_id}; a footprint may only name photos its
 * author uploaded.
 */
public class FootprintEndpoints {

    static void register(final ApiServer server) {
        // The footprints under a tag (FootPrintResult), a page ("p").
        server.register("mood/taglist", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject row : FeedEndpoints.footprints(server, null)) {
                    if (MainEndpoints.text(row, "tag").equals(request.param("tag", ""))) {
                        rows.add(row);
                    }
                }
                return ApiServer.ok(FeedEndpoints.page(server, request, rows, "tag"));
            }
        });
        // A teacher's footprints (FootPrintResult), a page ("p").
        server.register("mood/teacherv2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                List<String> teacher = Collections.singletonList(request.param("teacher_id", ""));
                return ApiServer.ok(FeedEndpoints.page(server, request, FeedEndpoints.footprints(server, teacher), "teacher_id"));
            }
        });
        // The courses a footprint of the signed-in user may link: those of the groups they paid for or lead.
        server.register("mood/select", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return status(0, "请先登录", null);
                }
                String uid = MainEndpoints.userId(user);
                List<String> courseIds = new ArrayList<String>();
                for (JsonElement element : server.table("groups")) {
                    JsonObject group = element.getAsJsonObject();
                    String groupId = MainEndpoints.text(group, "group_id");
                    boolean paid = false;
                    for (JsonElement order : server.table("orders")) {
                        JsonObject o = order.getAsJsonObject();
                        paid |= uid.equals(MainEndpoints.text(o, "user_id")) && groupId.equals(MainEndpoints.text(o, "group_id"))
                                && "paid".equals(MainEndpoints.text(o, "status"));
                    }
                    String courseId = MainEndpoints.text(group, "course_id");
                    if ((paid || uid.equals(MainEndpoints.text(group, "leader_id"))) && !courseIds.contains(courseId)) {
                        courseIds.add(courseId);
                    }
                }
                JsonArray data = new JsonArray();
                for (String courseId : courseIds) {
                    JsonObject course = StartEndpoints.find(server.table("courses"), "id", courseId);
                    JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", MainEndpoints.text(course, "teacher_id"));
                    JsonObject item = new JsonObject();
                    item.addProperty("course_id", courseId);
                    item.addProperty("course_title", MainEndpoints.text(course, "course_name"));
                    item.addProperty("teacher_name", teacher == null ? "" : MainEndpoints.text(teacher, "realname"));
                    data.add(item);
                }
                return status(1, "", data);
            }
        });
        // The course of group group_id, as a one-item list of the app's CourseFootPrintData.
        server.register("mood/getgroup", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", request.param("group_id", ""));
                if (group == null) {
                    return status(0, "课程不存在", new JsonArray());
                }
                JsonObject course = StartEndpoints.find(server.table("courses"), "id", MainEndpoints.text(group, "course_id"));
                JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", MainEndpoints.text(group, "teacher_id"));
                JsonObject item = new JsonObject();
                item.addProperty("teacher_name", MainEndpoints.text(group, "teacher_name"));
                item.addProperty("teacher_id", MainEndpoints.text(group, "teacher_id"));
                item.addProperty("thumb_img", MainEndpoints.image(server, MainEndpoints.text(group, "img_dl")));
                item.addProperty("course_title", MainEndpoints.text(group, "course_title"));
                item.addProperty("course_id", MainEndpoints.text(group, "course_id"));
                item.addProperty("address", MainEndpoints.text(group, "address"));
                item.addProperty("price", course == null ? "0" : MainEndpoints.text(course, "price"));
                item.addProperty("teacher_headimg_dl", teacher == null ? "" : MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
                item.addProperty("selected_buy_num", MainEndpoints.text(group, "member_number"));
                item.addProperty("total_price", MainEndpoints.text(group, "total_price"));
                item.addProperty("class_time", MainEndpoints.text(group, "class_time"));
                JsonArray data = new JsonArray();
                data.add(item);
                return status(1, "", data);
            }
        });
        // One photo of a footprint to come (file part "image"); info is the path the footprint names it by.
        server.register("mood/updateimg", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String fileName = request.param("image", "");
                if (user == null) {
                    return status(0, "请先登录", null);
                }
                if (fileName.isEmpty()) {
                    return status(0, "没有收到图片", null);
                }
                String path = "img/mood/" + UUID.randomUUID() + "-" + fileName;
                JsonObject row = new JsonObject();
                row.addProperty("path", path);
                row.addProperty("user_id", MainEndpoints.userId(user));
                uploads(server).add(row);
                return status(1, path, null);
            }
        });
        // A new footprint: content and the uploaded photos ("||"-joined) with an optional course_id, or a group_id;
        // an optional tag. One with neither text nor photo nor group is refused.
        server.register("mood/addfootprintv2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return status(0, "请先登录", null);
                }
                String uid = MainEndpoints.userId(user);
                String groupId = request.param("group_id", "");
                if (!groupId.isEmpty() && StartEndpoints.find(server.table("groups"), "group_id", groupId) == null) {
                    return status(0, "课程不存在", null);
                }
                JsonArray images = new JsonArray();
                for (String path : request.param("image", "").split("\\|\\|")) {
                    if (path.isEmpty()) {
                        continue;
                    }
                    JsonObject upload = StartEndpoints.find(uploads(server), "path", path);
                    if (upload == null || !uid.equals(MainEndpoints.text(upload, "user_id"))) {
                        return status(0, "图片不存在，请重新上传", null);
                    }
                    images.add(path);
                }
                String content = request.param("content", "").trim();
                if (content.isEmpty() && images.size() == 0 && groupId.isEmpty()) {
                    return status(0, "请输入内容或添加图片", null);
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", "f-" + UUID.randomUUID());
                row.addProperty("uid", uid);
                row.addProperty("content", content);
                row.addProperty("foot_type", groupId.isEmpty() ? "1" : "2");
                row.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                row.add("images", images);
                row.addProperty("tag", request.param("tag", ""));
                row.addProperty("course_id", request.param("course_id", ""));
                row.addProperty("group_id", groupId);
                row.addProperty("lat", request.param("lat", ""));
                row.addProperty("lng", request.param("lng", ""));
                row.add("likes", new JsonArray());
                row.add("comments", new JsonArray());
                server.table("footprints").add(row);
                return status(1, "发布成功", null);
            }
        });
    }

    /** The publish screen's envelope. */
    static JsonObject status(int status, String info, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", String.valueOf(status));
        answer.addProperty("info", info);
        answer.add("data", data);
        return answer;
    }

    static JsonArray uploads(ApiServer server) {
        if (!server.store.has("moodImages")) {
            server.store.add("moodImages", new JsonArray());
        }
        return server.table("moodImages");
    }
}
