// Part of the backend API server stand-in (see ApiServer): the endpoints of the home tab's city choice and category screens.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeEndpoints {

    static void register(final ApiServer server) {
        // The city list (model.city.CityResult): topCitys are the cities where courses are offered, citys all cities.
        server.register("baseinfo/hotcity", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonArray top = new JsonArray();
                JsonArray all = new JsonArray();
                for (JsonElement row : server.table("cities")) {
                    JsonObject city = row.getAsJsonObject();
                    String adcode = MainEndpoints.text(city, "adcode");
                    JsonObject info = new JsonObject();
                    info.addProperty("id", adcode);
                    info.addProperty("city", MainEndpoints.text(city, "name"));
                    info.addProperty("pinyin", MainEndpoints.text(city, "pinyin"));
                    all.add(info);
                    if (StartEndpoints.find(server.table("courses"), "adcode", adcode) != null) {
                        top.add(info.deepCopy());
                    }
                }
                JsonObject data = new JsonObject();
                data.add("topCitys", top);
                data.add("citys", all);
                return ApiServer.ok(data);
            }
        });
        // The category tree (model.category.CategoryResult): each category with its subcategories.
        server.register("ptlist/category", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonArray list = new JsonArray();
                for (JsonElement row : server.table("categories")) {
                    JsonObject category = row.getAsJsonObject();
                    JsonObject icon = new JsonObject();
                    icon.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(category, "img_dl")));
                    icon.addProperty("img_md5", MainEndpoints.text(category, "img_md5"));
                    JsonArray children = new JsonArray();
                    for (JsonElement sub : server.table("subcategories")) {
                        if (MainEndpoints.text(sub.getAsJsonObject(), "parent_id").equals(MainEndpoints.text(category, "id"))) {
                            JsonObject child = sub.getAsJsonObject().deepCopy();
                            child.remove("parent_id");
                            child.add("icon", icon);
                            children.add(child);
                        }
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("uuid", MainEndpoints.text(category, "uuid"));
                    item.addProperty("id", MainEndpoints.text(category, "id"));
                    item.addProperty("cname", MainEndpoints.text(category, "cname"));
                    item.addProperty("cat_sort", String.valueOf(list.size() + 1));
                    item.add("icon", icon);
                    item.add("data", children);
                    list.add(item);
                }
                return ApiServer.ok(list);
            }
        });
    }
}
