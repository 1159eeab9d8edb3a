// Part of the backend API server stand-in (see ApiServer): the endpoints of the start, sign-in, city and home screens.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

public class StartEndpoints {

    /** The city a request without an adcode is answered for (the app's default city). */
    static final String DEFAULT_ADCODE = "330100";

    static void register(final ApiServer server) {
        // The latest version for the client's os when it is newer than the client's, else null.
        server.register("version/checkupdatev2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject latest = find(server.table("versions"), "os", request.param("os", "android"));
                if (latest == null || compareVersions(request.param("version", ""), latest.get("update_version").getAsString()) >= 0) {
                    return ApiServer.ok(JsonNull.INSTANCE);
                }
                JsonObject data = latest.deepCopy();
                data.remove("os");
                return ApiServer.ok(data);
            }
        });
        // The city of a located adcode; a district's adcode (e.g. 330106) names its city (330100).
        server.register("baseinfo/checkadcode", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String adcode = request.param("adcode", "");
                JsonObject city = find(server.table("cities"), "adcode", adcode);
                if (city == null && adcode.length() == 6) {
                    city = find(server.table("cities"), "adcode", adcode.substring(0, 4) + "00");
                }
                if (city == null) {
                    return ApiServer.fail("1", "暂未开通该城市");
                }
                return ApiServer.ok(cityData(city));
            }
        });
        server.register("ptlist/bannerandcategory", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String adcode = request.param("adcode", DEFAULT_ADCODE);
                JsonObject banner = new JsonObject();
                banner.add("big", banners(server, adcode, "big"));
                banner.add("small", banners(server, adcode, "small"));
                JsonArray categories = new JsonArray();
                for (JsonElement row : server.table("categories")) {
                    categories.add(withImages(server, row.getAsJsonObject()));
                }
                banner.add("cat", categories);
                JsonObject search = new JsonObject();
                JsonObject city = find(server.table("cities"), "adcode", adcode);
                search.addProperty("placeholder", city == null ? "搜索老师和课程" : "搜索" + city.get("name").getAsString() + "的老师和课程");
                JsonObject data = new JsonObject();
                data.add("banner", banner);
                data.add("search", search);
                return ApiServer.ok(data);
            }
        });
        server.register("ptlist/morebanner", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String adcode = request.param("adcode", DEFAULT_ADCODE);
                JsonObject data = new JsonObject();
                data.add("a", banners(server, adcode, "more_a"));
                data.add("b", banners(server, adcode, "more_b"));
                return ApiServer.ok(data);
            }
        });
        // The SMS code request: a new code is made and kept for the phone (ApiServer.codeSentTo).
        server.register("member/cellphonesignincode", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                return sendCode(server, request, "验证码已发送");
            }
        });
        // The voice code: the call reads out a new code, kept like the SMS one.
        server.register("member/voicesignincode", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                return sendCode(server, request, "语音验证码已发送，请注意接听");
            }
        });
        // Sign-in and sign-up in one: the phone's code must match; an unknown phone becomes a user.
        server.register("member/signupcellphone", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String phone = request.param("cellphone", "");
                String code = server.codeSentTo(phone);
                if (code == null || !code.equals(request.param("code"))) {
                    return ApiServer.fail("1", "验证码错误");
                }
                JsonObject user = find(server.table("users"), "cellphone", phone);
                boolean newUser = user == null;
                if (newUser) {
                    String id = UUID.randomUUID().toString();
                    user = new JsonObject();
                    user.addProperty("user_id", id);
                    user.addProperty("cellphone", phone);
                    user.addProperty("access_token", "token-" + UUID.randomUUID());
                    user.addProperty("username", "雪友" + phone.substring(Math.max(0, phone.length() - 4)));
                    user.addProperty("img_dl", "");
                    user.addProperty("balance", "0.00");
                    user.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
                    user.addProperty("change_avatar_username", 2);
                    server.table("users").add(user);
                }
                user.addProperty("client_id", request.param("client_id", ""));
                JsonObject userinfo = new JsonObject();
                userinfo.addProperty("id", user.get("user_id").getAsString());
                userinfo.addProperty("username", user.get("username").getAsString());
                userinfo.addProperty("img", user.get("img_dl").getAsString());
                userinfo.addProperty("img_md5", "");
                userinfo.addProperty("img_dl", user.get("img_dl").getAsString());
                userinfo.addProperty("is_public_teacher", "0");
                JsonObject data = new JsonObject();
                data.addProperty("user_id", user.get("user_id").getAsString());
                data.addProperty("uuid", user.get("user_id").getAsString());
                data.addProperty("access_token", user.get("access_token").getAsString());
                data.addProperty("create_time", user.has("create_time") ? user.get("create_time").getAsString() : "");
                data.addProperty("expires", "2592000");
                data.addProperty("status", "1");
                data.addProperty("new_user", newUser);
                data.add("userinfo", userinfo);
                data.addProperty("change_avatar_username", user.has("change_avatar_username") ? user.get("change_avatar_username").getAsInt() : 0);
                return ApiServer.ok(data);
            }
        });
        server.register("user/rename", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String name = request.param("newname", "").trim();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                if (name.isEmpty()) {
                    return ApiServer.fail("1", "昵称不能为空");
                }
                user.addProperty("username", name);
                user.addProperty("renamed", true);
                updateProfileFlag(user);
                JsonObject data = new JsonObject();
                data.addProperty("username", name);
                return ApiServer.ok(data);
            }
        });
        server.register("user/gender", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String gender = request.param("gender", "");
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                if (!gender.equals("male") && !gender.equals("female")) {
                    return ApiServer.fail("1", "性别不正确");
                }
                user.addProperty("gender", gender);
                JsonObject data = new JsonObject();
                data.addProperty("gender", gender);
                return ApiServer.ok(data);
            }
        });
        // The upload's file part is "image"; the stand-in keeps its name, not its bytes.
        server.register("user/avatar", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                String fileName = request.param("image", "");
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                if (fileName.isEmpty()) {
                    return ApiServer.fail("1", "没有收到图片");
                }
                String url = server.baseUrl() + "avatar/" + user.get("user_id").getAsString() + "/" + fileName;
                user.addProperty("img_dl", url);
                updateProfileFlag(user);
                JsonObject data = new JsonObject();
                data.addProperty("img", url);
                data.addProperty("img_md5", "");
                data.addProperty("img_dl", url);
                return ApiServer.ok(data);
            }
        });
        server.register("log/feedback", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                String content = request.param("content", "").trim();
                if (content.isEmpty()) {
                    return ApiServer.fail("1", "反馈内容不能为空");
                }
                JsonObject user = request.user();
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user == null ? "" : user.get("user_id").getAsString());
                row.addProperty("content", content);
                row.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
                server.table("feedback").add(row);
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
    }

    /** The first row whose field equals the value, or null. */
    public static JsonObject find(JsonArray table, String field, String value) {
        for (JsonElement row : table) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (cell != null && cell.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); "" is the oldest. */
    static int compareVersions(String a, String b) {
        String[] left = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] right = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int x = i < left.length ? parse(left[i]) : 0;
            int y = i < right.length ? parse(right[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return left.length == 0 && right.length > 0 ? -1 : 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A city row in the CityData shape, its address as far as the city level. */
    static JsonObject cityData(JsonObject city) {
        String province = city.has("province") ? city.get("province").getAsString() : "";
        String cityName = city.has("city") ? city.get("city").getAsString() : city.get("name").getAsString();
        JsonObject component = new JsonObject();
        component.addProperty("city", cityName);
        component.addProperty("province", province);
        component.addProperty("citycode", city.get("citycode").getAsString());
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", province.equals(cityName) ? cityName : province + cityName);
        regeocode.add("addressComponent", component);
        JsonObject amapInfo = new JsonObject();
        amapInfo.addProperty("status", "1");
        amapInfo.addProperty("info", "OK");
        amapInfo.addProperty("infocode", "10000");
        amapInfo.add("regeocode", regeocode);
        JsonObject data = new JsonObject();
        data.addProperty("adcode", city.get("adcode").getAsString());
        data.addProperty("name", city.get("name").getAsString());
        data.addProperty("citycode", city.get("citycode").getAsString());
        data.addProperty("parent_code", "");
        data.addProperty("level", "city");
        data.add("amap_info", amapInfo);
        return data;
    }

    /** The city's banners of one place, in seed order, their images on this server. */
    static JsonArray banners(ApiServer server, String adcode, String place) {
        JsonArray list = new JsonArray();
        for (JsonElement row : server.table("banners")) {
            JsonObject banner = row.getAsJsonObject();
            if (adcode.equals(banner.get("adcode").getAsString()) && place.equals(banner.get("place").getAsString())) {
                JsonObject item = withImages(server, banner);
                item.remove("adcode");
                item.remove("place");
                if (item.has("content")) {
                    JsonArray content = new JsonArray();
                    for (JsonElement entry : item.getAsJsonArray("content")) {
                        content.add(withImages(server, entry.getAsJsonObject()));
                    }
                    item.add("content", content);
                }
                list.add(item);
            }
        }
        return list;
    }

    /** A copy whose img / img_dl paths are full URLs on this server. */
    static JsonObject withImages(ApiServer server, JsonObject row) {
        JsonObject copy = row.deepCopy();
        for (String key : new String[]{"img", "img_dl"}) {
            if (copy.has(key) && !copy.get(key).getAsString().startsWith("http")) {
                copy.addProperty(key, server.baseUrl() + copy.get(key).getAsString());
            }
        }
        return copy;
    }

    /** Keeps a new code for a valid phone number (an SMS or a call would carry it). */
    static JsonElement sendCode(ApiServer server, ApiServer.Request request, String sentMessage) {
        String phone = request.param("cellphone", "");
        if (!phone.matches("1\\d{10}")) {
            return ApiServer.fail("1", "手机号格式不正确");
        }
        server.sendCode(phone);
        JsonObject answer = ApiServer.ok(JsonNull.INSTANCE);
        answer.addProperty("msg", sentMessage);
        return answer;
    }

    /** 2: no avatar yet, 1: avatar but the name not chosen, 0: the profile is set. */
    static void updateProfileFlag(JsonObject user) {
        if (user.has("change_avatar_username") && user.get("change_avatar_username").getAsInt() != 0) {
            boolean renamed = user.has("renamed") && user.get("renamed").getAsBoolean();
            user.addProperty("change_avatar_username", user.get("img_dl").getAsString().isEmpty() ? 2 : renamed ? 0 : 1);
        }
    }
}
