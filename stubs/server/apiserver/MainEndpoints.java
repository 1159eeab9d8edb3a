// Part of the backend API server stand-in (see ApiServer): the endpoints of the teacher, course, group and user screens.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MainEndpoints {

    static void register(final ApiServer server) {
        // The signed-in user's addresses (AddressResult).
        server.register("user/addresslist", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonArray list = new JsonArray();
                for (JsonElement row : server.table("addresses")) {
                    if (userId(user).equals(row.getAsJsonObject().get("user_id").getAsString())) {
                        JsonObject item = row.getAsJsonObject().deepCopy();
                        item.remove("user_id");
                        list.add(item);
                    }
                }
                return ApiServer.ok(list);
            }
        });
        // A user's profile by uid, else the signed-in user's (PersonalInfoResult: a list of one).
        server.register("user/info", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String uid = request.param("uid", "");
                JsonObject user = uid.isEmpty() ? request.user() : StartEndpoints.find(server.table("users"), "user_id", uid);
                if (user == null) {
                    return ApiServer.fail("1", "用户不存在");
                }
                JsonObject info = new JsonObject();
                info.addProperty("id", userId(user));
                info.addProperty("username", text(user, "username"));
                info.addProperty("img", text(user, "img_dl"));
                info.addProperty("img_md5", "");
                info.addProperty("img_dl", text(user, "img_dl"));
                info.addProperty("mobile", text(user, "cellphone"));
                info.addProperty("balance", text(user, "balance"));
                info.addProperty("gender", text(user, "gender"));
                JsonArray list = new JsonArray();
                list.add(info);
                return ApiServer.ok(list);
            }
        });
        // The teacher page (TeacherInfoResult), with "status" 1.
        server.register("master/pageinfo", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", request.param("id", ""));
                if (teacher == null) {
                    return status(0, "老师不存在");
                }
                String id = teacher.get("id").getAsString();
                JsonObject base = new JsonObject();
                base.addProperty("realname", text(teacher, "realname"));
                base.addProperty("subtitle", text(teacher, "subtitle"));
                base.addProperty("headimg", image(server, text(teacher, "headimg")));
                base.add("auth_tags", teacher.get("auth_tags").deepCopy());
                base.add("tags", teacher.get("tags").deepCopy());
                base.add("extinfo", teacher.get("extinfo").deepCopy());
                JsonObject video = new JsonObject();
                video.addProperty("video_url", text(teacher, "video_url"));
                video.addProperty("has_video", !text(teacher, "video_url").isEmpty());
                base.add("video", video);
                JsonArray courses = new JsonArray();
                for (JsonElement row : server.table("courses")) {
                    if (id.equals(row.getAsJsonObject().get("teacher_id").getAsString())) {
                        courses.add(courseItem(server, row.getAsJsonObject()));
                    }
                }
                JsonObject courseInfo = new JsonObject();
                courseInfo.addProperty("course_qty", String.valueOf(courses.size()));
                courseInfo.addProperty("show_limit", text(teacher, "show_limit"));
                courseInfo.add("course_list", courses);
                JsonObject share = new JsonObject();
                share.addProperty("title", text(teacher, "realname"));
                share.addProperty("content", text(teacher, "subtitle"));
                share.addProperty("img", image(server, text(teacher, "headimg")));
                share.addProperty("url", server.baseUrl() + "share/teacher?id=" + id);
                JsonObject data = new JsonObject();
                data.add("share_info", share);
                data.addProperty("following", follows(server, request.user(), id) ? "1" : "0");
                data.addProperty("back_img", image(server, text(teacher, "back_img")));
                data.add("base_info", base);
                data.add("course_info", courseInfo);
                data.add("detail_list", teacher.get("detail_list").deepCopy());
                JsonObject answer = ApiServer.ok(data);
                answer.addProperty("status", 1);
                return answer;
            }
        });
        // Whether the signed-in user follows the teacher: "follow_state" 1 or 0.
        server.register("master/checkfollow", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return status(0, "请先登录");
                }
                JsonObject answer = status(1, "");
                answer.addProperty("follow_state", follows(server, user, request.param("tch_id", "")) ? 1 : 0);
                return answer;
            }
        });
        // "act" fo follows the teacher "id", unfo stops following; answers the new follow_state.
        server.register("teacher/follow", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String teacherId = request.param("id", "");
                String act = request.param("act", "");
                if (user == null) {
                    return status(0, "请先登录");
                }
                if (StartEndpoints.find(server.table("teachers"), "id", teacherId) == null) {
                    return status(0, "老师不存在");
                }
                if (!act.equals("fo") && !act.equals("unfo")) {
                    return status(0, "参数不正确");
                }
                JsonArray follows = server.table("follows");
                for (Iterator<JsonElement> it = follows.iterator(); it.hasNext(); ) {
                    JsonObject row = it.next().getAsJsonObject();
                    if (userId(user).equals(text(row, "user_id")) && teacherId.equals(text(row, "teacher_id"))) {
                        it.remove();
                    }
                }
                if (act.equals("fo")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("user_id", userId(user));
                    row.addProperty("teacher_id", teacherId);
                    follows.add(row);
                }
                JsonObject answer = status(1, "");
                answer.addProperty("follow_state", act.equals("fo") ? 1 : 0);
                return answer;
            }
        });
        // The city's courses whose name, teacher or category holds the keyword; "sort" price is
        // cheapest first, anything else the stored order.
        server.register("ptlist/search", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String keyword = request.param("keyword", "");
                String adcode = request.param("adcode", StartEndpoints.DEFAULT_ADCODE);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement row : server.table("courses")) {
                    JsonObject course = row.getAsJsonObject();
                    JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", text(course, "teacher_id"));
                    JsonObject category = StartEndpoints.find(server.table("categories"), "id", text(course, "cat_id"));
                    String words = text(course, "course_name") + " " + (teacher == null ? "" : text(teacher, "realname"))
                            + " " + (category == null ? "" : text(category, "cname"));
                    if (adcode.equals(text(course, "adcode")) && words.contains(keyword)) {
                        found.add(course);
                    }
                }
                if ("price".equals(request.param("sort"))) {
                    Collections.sort(found, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Double.compare(Double.parseDouble(text(a, "price")), Double.parseDouble(text(b, "price")));
                        }
                    });
                }
                JsonArray list = new JsonArray();
                for (JsonObject course : found) {
                    list.add(courseItem(server, course));
                }
                return ApiServer.ok(list);
            }
        });
        // The signed-in user's refund requests (RefundResult).
        server.register("pt/refundlist", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonArray list = new JsonArray();
                for (JsonElement row : server.table("refunds")) {
                    if (userId(user).equals(text(row.getAsJsonObject(), "user_id"))) {
                        JsonObject item = row.getAsJsonObject().deepCopy();
                        item.remove("user_id");
                        list.add(item);
                    }
                }
                return ApiServer.ok(list);
            }
        });
    }

    /** A course in the TeacherCourseItem shape; id and course_id are both the course's id. */
    static JsonObject courseItem(ApiServer server, JsonObject course) {
        JsonObject item = new JsonObject();
        item.addProperty("id", text(course, "id"));
        item.addProperty("course_id", text(course, "id"));
        item.addProperty("course_name", text(course, "course_name"));
        item.addProperty("price", text(course, "price"));
        item.addProperty("coverimg", image(server, text(course, "coverimg")));
        return item;
    }

    static boolean follows(ApiServer server, JsonObject user, String teacherId) {
        if (user == null) {
            return false;
        }
        for (JsonElement row : server.table("follows")) {
            if (userId(user).equals(text(row.getAsJsonObject(), "user_id")) && teacherId.equals(text(row.getAsJsonObject(), "teacher_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The answer {"status":status,"msg":msg} of the status-style endpoints. */
    static JsonObject status(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    static String userId(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    /** The field as text, "" when it is missing. */
    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A stored image path as a full URL on this server; "" stays "". */
    static String image(ApiServer server, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : server.baseUrl() + path;
    }
}
