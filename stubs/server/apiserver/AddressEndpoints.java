// Part of the backend API server stand-in (see ApiServer): saving an address picked on the map.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddressEndpoints {

    static void register(final ApiServer server) {
        // Adds an address for the signed-in user from the picked place ("building", "lat", "lng",
        // "adcode") and the typed detail ("address"); answers the new address (AddressItem).
        server.register("user/editaddress", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String building = request.param("building", "");
                if (building.isEmpty()) {
                    return ApiServer.fail("1", "请选择地址");
                }
                int number = server.table("addresses").size() + 1;
                while (StartEndpoints.find(server.table("addresses"), "id", String.format("a-%04d", number)) != null) {
                    number++;
                }
                JsonObject address = new JsonObject();
                address.addProperty("id", String.format("a-%04d", number));
                address.addProperty("user_id", MainEndpoints.userId(user));
                address.addProperty("address", (building + " " + request.param("address", "")).trim());
                address.addProperty("alias", building);
                address.addProperty("is_default", PayEndpoints.addresses(server, user).isEmpty() ? "1" : "0");
                address.addProperty("lat", request.param("lat", ""));
                address.addProperty("lng", request.param("lng", ""));
                address.addProperty("adcode", request.param("adcode", ""));
                server.table("addresses").add(address);
                JsonObject item = address.deepCopy();
                item.remove("user_id");
                return ApiServer.ok(item);
            }
        });
    }
}
