// Part of the backend API server stand-in (see ApiServer): the endpoints of the teacher detail, course
// detail, group list, followed teachers and teacher square screens.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The store: "teacherPages" rows {teacher_id, teachage, available, intro, hs_address, hs_lat, hs_lng,
 * hs_available_zone, available_time, desc_images [paths], desc_url, wanfa_link, durations {course id:
 * text}}; "specs" rows {id, course_id, lesson_qty, price, max_students}; "teacherBanners" rows
 * {banner_id, banner_title, adcode, img_dl, teachers [ids]}; "contactRequests" rows {user_id,
 * teacher_id}. A current group is one still forming (status "0") with fewer paid places than members.
 */
public class TeacherEndpoints {

    static void register(final ApiServer server) {
        // The teacher detail page (DetailData): profile, courses with specs, current groups, students' footprints.
        server.register("teacher/detail", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String id = request.param("id", "");
                JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", id);
                if (teacher == null) {
                    return ApiServer.fail("1", "老师不存在");
                }
                JsonObject page = page(server, id);
                JsonObject data = new JsonObject();
                data.addProperty("teacher_id", id);
                data.addProperty("realname", MainEndpoints.text(teacher, "realname"));
                data.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
                data.addProperty("is_followed", MainEndpoints.follows(server, request.user(), id) ? "yes" : "no");
                data.addProperty("scores", String.valueOf(followers(server, id)));
                data.add("tags", teacher.get("tags").deepCopy());
                JsonArray promises = new JsonArray();
                for (JsonElement tag : teacher.getAsJsonArray("auth_tags")) {
                    JsonObject promise = new JsonObject();
                    promise.addProperty("text", tag.getAsString());
                    promise.addProperty("enable", "yes");
                    promises.add(promise);
                }
                data.add("fwbz", promises);
                for (String key : new String[]{"teachage", "available", "intro", "hs_address", "hs_lat", "hs_lng", "hs_available_zone", "available_time"}) {
                    data.addProperty(key, MainEndpoints.text(page, key));
                }
                double[] here = FeedEndpoints.coordinates(request.param("lat"), request.param("lng"));
                JsonObject place = new JsonObject();
                place.addProperty("lat", MainEndpoints.text(page, "hs_lat"));
                place.addProperty("lng", MainEndpoints.text(page, "hs_lng"));
                double km = here == null ? Double.MAX_VALUE : FeedEndpoints.distance(here, place);
                data.addProperty("distance", km == Double.MAX_VALUE ? "" : String.format(Locale.US, "%.1fkm", km));
                data.addProperty("desc_url", MainEndpoints.image(server, MainEndpoints.text(page, "desc_url")));
                data.addProperty("wanfa_link", MainEndpoints.image(server, MainEndpoints.text(page, "wanfa_link")));
                data.addProperty("wx_url", server.baseUrl() + "share/teacher?id=" + id);
                data.addProperty("wx_title", MainEndpoints.text(teacher, "realname"));
                data.addProperty("wx_desc", MainEndpoints.text(teacher, "subtitle"));
                JsonObject video = new JsonObject();
                video.addProperty("show", !MainEndpoints.text(teacher, "video_url").isEmpty());
                video.addProperty("url", MainEndpoints.text(teacher, "video_url"));
                data.add("video", video);
                JsonArray images = new JsonArray();
                if (page.has("desc_images")) {
                    for (JsonElement path : page.getAsJsonArray("desc_images")) {
                        JsonObject image = new JsonObject();
                        image.addProperty("img_dl", MainEndpoints.image(server, path.getAsString()));
                        images.add(image);
                    }
                }
                JsonObject descImages = new JsonObject();
                descImages.add("images", images);
                descImages.addProperty("count", images.size());
                data.add("desc_images", descImages);
                data.add("courses", courses(server, id, page));
                data.add("group_list", groupList(server, id));
                data.add("xy_list", studentFootprints(server, id));
                return ApiServer.ok(data);
            }
        });
        // The signed-in user asks to be put in touch with the teacher: kept, answered with the contact page.
        server.register("teacher/requestcontact", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String teacherId = request.param("teacher_id", "");
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                if (StartEndpoints.find(server.table("teachers"), "id", teacherId) == null) {
                    return ApiServer.fail("1", "老师不存在");
                }
                JsonObject row = new JsonObject();
                row.addProperty("user_id", MainEndpoints.userId(user));
                row.addProperty("teacher_id", teacherId);
                server.table("contactRequests").add(row);
                return ApiServer.ok(new com.google.gson.JsonPrimitive(server.baseUrl() + "page/contact.html?teacher_id=" + teacherId));
            }
        });
        // The course page (CourseData): its teacher, specs, first current group and the teacher's detail blocks.
        server.register("master/courseinfo", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject course = StartEndpoints.find(server.table("courses"), "id", request.param("id", ""));
                if (course == null) {
                    return ApiServer.fail("1", "课程不存在");
                }
                String teacherId = MainEndpoints.text(course, "teacher_id");
                JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", teacherId);
                JsonObject page = page(server, teacherId);
                JsonObject category = StartEndpoints.find(server.table("categories"), "id", MainEndpoints.text(course, "cat_id"));
                JsonObject info = new JsonObject();
                info.addProperty("tch_id", teacherId);
                info.addProperty("realname", MainEndpoints.text(teacher, "realname"));
                info.addProperty("subtitle", MainEndpoints.text(teacher, "subtitle"));
                info.addProperty("headimg", MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
                info.addProperty("available", MainEndpoints.text(page, "available"));
                info.add("auth_tags", teacher.get("auth_tags").deepCopy());
                JsonObject detail = new JsonObject();
                detail.addProperty("course_name", MainEndpoints.text(course, "course_name"));
                detail.addProperty("cover_img", MainEndpoints.image(server, MainEndpoints.text(course, "coverimg")));
                JsonArray baseInfo = new JsonArray();
                baseInfo.add(PayEndpoints.kv("上课老师", MainEndpoints.text(teacher, "realname")));
                baseInfo.add(PayEndpoints.kv("课程类目", category == null ? "" : MainEndpoints.text(category, "cname")));
                baseInfo.add(PayEndpoints.kv("上课地点", MainEndpoints.text(page, "hs_address")));
                detail.add("base_info", baseInfo);
                JsonArray specs = new JsonArray();
                for (JsonObject spec : specs(server, MainEndpoints.text(course, "id"))) {
                    specs.add(spec.deepCopy());
                }
                detail.add("spec_list", specs);
                List<JsonObject> groups = currentGroups(server, "course_id", MainEndpoints.text(course, "id"));
                JsonObject groupInfo = new JsonObject();
                groupInfo.addProperty("title", groups.size() + "个拼团进行中");
                groupInfo.addProperty("show", !groups.isEmpty());
                if (!groups.isEmpty()) {
                    groupInfo.add("group", raidItem(server, groups.get(0)));
                }
                detail.add("group_info", groupInfo);
                detail.add("detail_list", teacher.get("detail_list").deepCopy());
                JsonObject data = new JsonObject();
                data.addProperty("guide_url", MainEndpoints.image(server, MainEndpoints.text(page, "wanfa_link")));
                data.add("tch_info", info);
                data.add("course", detail);
                return ApiServer.ok(data);
            }
        });
        // The current groups of a course ("course_id") or of a teacher ("teacher_id") (RaidListResult).
        server.register("group/list", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String courseId = request.param("course_id", "");
                List<JsonObject> groups = courseId.isEmpty() ? currentGroups(server, "teacher_id", request.param("teacher_id", ""))
                        : currentGroups(server, "course_id", courseId);
                JsonArray list = new JsonArray();
                for (JsonObject group : groups) {
                    list.add(raidItem(server, group));
                }
                return ApiServer.ok(list);
            }
        });
        // The teachers the signed-in user follows, with the teacher-square banner of the user's city, status 1.
        server.register("friends/followedteacher", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return MainEndpoints.status(0, "请先登录");
                }
                List<String> ids = new ArrayList<String>();
                for (JsonElement row : server.table("follows")) {
                    if (MainEndpoints.userId(user).equals(MainEndpoints.text(row.getAsJsonObject(), "user_id"))) {
                        ids.add(MainEndpoints.text(row.getAsJsonObject(), "teacher_id"));
                    }
                }
                JsonObject answer = teachers(server, ids);
                JsonObject banner = StartEndpoints.find(server.table("teacherBanners"), "adcode", request.param("adcode", StartEndpoints.DEFAULT_ADCODE));
                if (banner != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("banner_id", MainEndpoints.text(banner, "banner_id"));
                    item.addProperty("banner_title", MainEndpoints.text(banner, "banner_title"));
                    item.addProperty("title", MainEndpoints.text(banner, "banner_title"));
                    item.addProperty("img", MainEndpoints.image(server, MainEndpoints.text(banner, "img_dl")));
                    item.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(banner, "img_dl")));
                    item.addProperty("img_md5", "");
                    JsonObject extra = new JsonObject();
                    extra.add("banner", item);
                    answer.add("extra", extra);
                }
                return answer;
            }
        });
        // The teachers of a teacher-square banner ("banner_id"), status 1.
        server.register("teacher/square", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject banner = StartEndpoints.find(server.table("teacherBanners"), "banner_id", request.param("banner_id", ""));
                if (banner == null) {
                    return MainEndpoints.status(0, "专题不存在");
                }
                List<String> ids = new ArrayList<String>();
                for (JsonElement id : banner.getAsJsonArray("teachers")) {
                    ids.add(id.getAsString());
                }
                return teachers(server, ids);
            }
        });
    }

    /** The teacher's teacherPages row, or an empty one. */
    static JsonObject page(ApiServer server, String teacherId) {
        JsonObject page = StartEndpoints.find(server.table("teacherPages"), "teacher_id", teacherId);
        return page == null ? new JsonObject() : page;
    }

    static int followers(ApiServer server, String teacherId) {
        int count = 0;
        for (JsonElement row : server.table("follows")) {
            count += teacherId.equals(MainEndpoints.text(row.getAsJsonObject(), "teacher_id")) ? 1 : 0;
        }
        return count;
    }

    static List<JsonObject> specs(ApiServer server, String courseId) {
        List<JsonObject> specs = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("specs")) {
            if (courseId.equals(MainEndpoints.text(row.getAsJsonObject(), "course_id"))) {
                specs.add(row.getAsJsonObject());
            }
        }
        return specs;
    }

    /** The teacher's courses as the app's Courses, each spec recommending half its places (rounded up). */
    static JsonArray courses(ApiServer server, String teacherId, JsonObject page) {
        JsonArray courses = new JsonArray();
        for (JsonElement row : server.table("courses")) {
            JsonObject course = row.getAsJsonObject();
            if (!teacherId.equals(MainEndpoints.text(course, "teacher_id"))) {
                continue;
            }
            String id = MainEndpoints.text(course, "id");
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("course_name", MainEndpoints.text(course, "course_name"));
            JsonObject durations = page.getAsJsonObject("durations");
            item.addProperty("new_duration", durations == null ? "" : MainEndpoints.text(durations, id));
            JsonArray specs = new JsonArray();
            for (JsonObject spec : specs(server, id)) {
                JsonObject copy = spec.deepCopy();
                int recommend = (spec.get("max_students").getAsInt() + 1) / 2;
                copy.addProperty("recommend_num", recommend);
                copy.addProperty("recommend_txt", "推荐" + recommend + "人成团");
                specs.add(copy);
            }
            item.add("spec", specs);
            courses.add(item);
        }
        return courses;
    }

    static int paidPlaces(ApiServer server, JsonObject group) {
        int paid = 0;
        for (JsonElement row : server.table("orders")) {
            JsonObject order = row.getAsJsonObject();
            paid += MainEndpoints.text(group, "group_id").equals(MainEndpoints.text(order, "group_id"))
                    && "paid".equals(MainEndpoints.text(order, "status")) ? 1 : 0;
        }
        return paid;
    }

    /** The groups whose field has the value and that are still forming with free places. */
    static List<JsonObject> currentGroups(ApiServer server, String field, String value) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("groups")) {
            JsonObject group = row.getAsJsonObject();
            if (value.equals(MainEndpoints.text(group, field)) && "0".equals(MainEndpoints.text(group, "status"))
                    && paidPlaces(server, group) < (int) PayEndpoints.number(group, "member_number")) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** A group as the app's RaidListItem / CourseGroupInfo. */
    static JsonObject raidItem(ApiServer server, JsonObject group) {
        JsonObject leader = FeedEndpoints.author(server, MainEndpoints.text(group, "leader_id"));
        JsonObject item = new JsonObject();
        item.addProperty("group_id", MainEndpoints.text(group, "group_id"));
        item.addProperty("course", MainEndpoints.text(group, "bname"));
        item.addProperty("leader_name", leader == null ? "" : MainEndpoints.text(leader, "username"));
        item.addProperty("headimg", leader == null ? "" : MainEndpoints.image(server, MainEndpoints.text(leader, "img_dl")));
        item.addProperty("process", paidPlaces(server, group) + "/" + MainEndpoints.text(group, "member_number") + "人");
        item.addProperty("price", PayEndpoints.money(PayEndpoints.share(group)));
        item.addProperty("distance", "");
        return item;
    }

    /** The teacher's current groups as the app's GroupList: count and RaidItems. */
    static JsonObject groupList(ApiServer server, String teacherId) {
        JsonArray list = new JsonArray();
        for (JsonObject group : currentGroups(server, "teacher_id", teacherId)) {
            JsonObject raid = raidItem(server, group);
            JsonObject item = new JsonObject();
            item.addProperty("id", MainEndpoints.text(raid, "group_id"));
            item.addProperty("course", MainEndpoints.text(raid, "course"));
            item.addProperty("username", MainEndpoints.text(raid, "leader_name"));
            item.addProperty("img_dl", MainEndpoints.text(raid, "headimg"));
            item.addProperty("num", MainEndpoints.text(raid, "process"));
            item.addProperty("price", "¥" + MainEndpoints.text(raid, "price"));
            item.addProperty("distance", "");
            list.add(item);
        }
        JsonObject groups = new JsonObject();
        groups.addProperty("count", list.size());
        groups.add("list", list);
        return groups;
    }

    /** Footprints of the users with a place in one of the teacher's groups, newest first (FootPrintList). */
    static JsonObject studentFootprints(ApiServer server, String teacherId) {
        List<String> students = new ArrayList<String>();
        for (JsonElement row : server.table("orders")) {
            JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", MainEndpoints.text(row.getAsJsonObject(), "group_id"));
            if (group != null && teacherId.equals(MainEndpoints.text(group, "teacher_id"))) {
                students.add(MainEndpoints.text(row.getAsJsonObject(), "user_id"));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : FeedEndpoints.footprints(server, students)) {
            String uid = MainEndpoints.text(row, "uid");
            JsonObject author = FeedEndpoints.author(server, uid);
            JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", MainEndpoints.text(row, "group_id"));
            JsonArray images = row.getAsJsonArray("images");
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("username", MainEndpoints.text(author, "username"));
            item.addProperty("teacher_id", teacherId);
            item.addProperty("course_name", group == null ? "" : MainEndpoints.text(group, "course_title"));
            item.addProperty("create_time", MainEndpoints.text(row, "create_time"));
            item.addProperty("content", MainEndpoints.text(row, "content"));
            item.add("img", image(server, images.size() == 0 ? "" : images.get(0).getAsString()));
            item.add("headimg", image(server, MainEndpoints.text(author, "img_dl")));
            list.add(item);
        }
        JsonObject extension = new JsonObject();
        extension.addProperty("count", list.size());
        JsonObject footprints = new JsonObject();
        footprints.add("data", list);
        footprints.add("extension", extension);
        return footprints;
    }

    static JsonObject image(ApiServer server, String path) {
        JsonObject image = new JsonObject();
        image.addProperty("img_dl", MainEndpoints.image(server, path));
        image.addProperty("img_md5", "");
        return image;
    }

    /** The teachers with the ids as the app's TeacherFollowedData, under status 1. */
    static JsonObject teachers(ApiServer server, List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", id);
            if (teacher != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("realname", MainEndpoints.text(teacher, "realname"));
                item.addProperty("username", MainEndpoints.text(teacher, "realname"));
                item.addProperty("img", MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
                item.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
                item.addProperty("img_md5", "");
                list.add(item);
            }
        }
        JsonObject answer = ApiServer.ok(list);
        answer.addProperty("status", 1);
        return answer;
    }
}
