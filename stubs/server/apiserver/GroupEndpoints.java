// Part of the backend API server stand-in (see ApiServer): the endpoints of groups (open, detail, join, invite,
// class info), cancelling or refunding a place, the coupons for a group, the xuebi ledger and the invite code.
// A member's place in a group is their order (see PayEndpoints); a group is formed once all its places are paid.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupEndpoints {

    /** The xuebi a user earns for a friend's first paid group, as the invite page and the gift tell it. */
    static final int INVITE_REWARD = 30;

    static void register(final ApiServer server) {
        // What a new group of the spec would be (CreateConfirmData): prices, the user's default address.
        server.register("group/createconfirm2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonObject spec = StartEndpoints.find(server.table("specs"), "id", request.param("spec_id", ""));
                int members = memberNumber(spec, request.param("member_number", ""));
                if (members == 0) {
                    return ApiServer.fail("1", "课程规格不存在或人数不对");
                }
                JsonObject course = StartEndpoints.find(server.table("courses"), "id", MainEndpoints.text(spec, "course_id"));
                double total = PayEndpoints.number(spec, "price") * members;
                double pay = "yes".equals(request.param("is_aa")) ? total / members : total;
                JsonObject data = new JsonObject();
                data.addProperty("member_number", String.valueOf(members));
                data.addProperty("is_aa", request.param("is_aa", ""));
                data.addProperty("spec", MainEndpoints.text(spec, "id"));
                JsonArray desc = new JsonArray(); // the screen shows v on the left, k on the right
                desc.add(PayEndpoints.kv(MainEndpoints.text(course, "course_name"), "课程"));
                desc.add(PayEndpoints.kv(MainEndpoints.text(spec, "lesson_qty") + "节", "课时数"));
                desc.add(PayEndpoints.kv(members + "人", "拼团人数"));
                data.add("desc", desc);
                data.add("teacher_address", address("", "", ""));
                JsonObject home = defaultAddress(server, user);
                JsonObject userAddress = address(home == null ? "" : MainEndpoints.text(home, "address"),
                        home == null ? "" : MainEndpoints.text(home, "lat"), home == null ? "" : MainEndpoints.text(home, "lng"));
                userAddress.addProperty("id", home == null ? "" : MainEndpoints.text(home, "id"));
                data.add("user_address", userAddress);
                data.addProperty("te_text", "");
                data.addProperty("help_link", "");
                data.addProperty("update_address", "1");
                data.addProperty("pay_button", "确认开团");
                JsonObject price = new JsonObject();
                price.addProperty("order_price_origin", "¥" + PayEndpoints.money(pay));
                price.addProperty("average_course_price", "¥" + PayEndpoints.money(total / members));
                price.addProperty("total_course_price", "¥" + PayEndpoints.money(total));
                price.addProperty("average_traveling_expenses", "");
                data.add("price", price);
                data.addProperty("class_time", "");
                JsonObject breakTime = new JsonObject();
                breakTime.addProperty("has", false);
                breakTime.addProperty("content", "");
                data.add("break_time", breakTime);
                return ApiServer.ok(data);
            }
        });
        // Opens a group of the spec with the user as its leader, holding the leader's unpaid place.
        server.register("group/creategroup", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonObject spec = StartEndpoints.find(server.table("specs"), "id", request.param("spec_id", ""));
                int members = memberNumber(spec, request.param("member_number", ""));
                if (members == 0) {
                    return ApiServer.fail("1", "课程规格不存在或人数不对");
                }
                if (request.param("class_time", "").trim().isEmpty()) {
                    return ApiServer.fail("1", "请设置时间");
                }
                if (request.param("address", "").trim().isEmpty()) {
                    return ApiServer.fail("1", "请设置地址");
                }
                JsonObject course = StartEndpoints.find(server.table("courses"), "id", MainEndpoints.text(spec, "course_id"));
                JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", MainEndpoints.text(course, "teacher_id"));
                int no = server.table("groups").size() + 1;
                while (StartEndpoints.find(server.table("groups"), "group_id", String.format("g-%04d", no)) != null) {
                    no++;
                }
                String groupId = String.format("g-%04d", no);
                JsonObject group = new JsonObject();
                group.addProperty("group_id", groupId);
                group.addProperty("course_id", MainEndpoints.text(course, "id"));
                group.addProperty("course_title", MainEndpoints.text(course, "course_name"));
                group.addProperty("bname", MainEndpoints.text(course, "course_name") + " " + members + "人班");
                group.addProperty("teacher_id", MainEndpoints.text(teacher, "id"));
                group.addProperty("teacher_name", MainEndpoints.text(teacher, "realname"));
                group.addProperty("teacher_cellphone", "");
                group.addProperty("img_dl", MainEndpoints.text(course, "coverimg"));
                group.addProperty("lesson_qty", MainEndpoints.text(spec, "lesson_qty"));
                group.addProperty("member_number", String.valueOf(members));
                group.addProperty("is_aa", "yes".equals(request.param("is_aa")) ? "1" : "0");
                group.addProperty("total_price", PayEndpoints.money(PayEndpoints.number(spec, "price") * members));
                group.addProperty("leader_id", MainEndpoints.userId(user));
                group.addProperty("status", "0");
                group.addProperty("class_time", request.param("class_time"));
                group.addProperty("address", request.param("address"));
                group.addProperty("class_lat", request.param("class_lat", ""));
                group.addProperty("class_lng", request.param("class_lng", ""));
                group.addProperty("remark", request.param("remark", ""));
                group.addProperty("create_time", PayEndpoints.time(PayEndpoints.now()));
                group.addProperty("chat_gid", groupId);
                group.addProperty("chat_gname", MainEndpoints.text(course, "course_name"));
                group.add("lessons", new JsonArray());
                server.table("groups").add(group);
                PayEndpoints.newOrder(server, user, group);
                JsonObject data = new JsonObject();
                data.addProperty("group_id", groupId);
                return ApiServer.ok(data);
            }
        });
        // The group as the viewer sees it (GroupDetailData): members, places left, their own order and next step.
        server.register("group/detail", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", request.param("group_id", ""));
                if (group == null) {
                    return ApiServer.fail("1", "拼团不存在");
                }
                return ApiServer.ok(detail(server, group, request.user()));
            }
        });
        // The user takes a free place of an open group.
        server.register("group/joingroup", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", request.param("group_id", ""));
                return group == null ? ApiServer.fail("1", "拼团不存在") : join(server, group, user);
            }
        });
        // A member brings a friend of theirs into a free place.
        server.register("group/addxbfriends", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = memberGroup(server, request);
                if (group == null) {
                    return ApiServer.fail("1", "你不在这个团里");
                }
                String friendUid = request.param("friend_uid", "");
                JsonObject friend = StartEndpoints.find(server.table("users"), "user_id", friendUid);
                if (friend == null || FeedEndpoints.friendRow(server, MainEndpoints.userId(request.user()), friendUid) == null) {
                    return ApiServer.fail("1", "不是你的好友");
                }
                return join(server, group, friend);
            }
        });
        // A member brings the user with that cellphone number (a contact) into a free place.
        server.register("group/addcontacts", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = memberGroup(server, request);
                if (group == null) {
                    return ApiServer.fail("1", "你不在这个团里");
                }
                JsonObject contact = StartEndpoints.find(server.table("users"), "cellphone", request.param("cellphone", "").replaceAll("[^0-9]", ""));
                return contact == null ? ApiServer.fail("1", "该手机号还没有注册") : join(server, group, contact);
            }
        });
        // The class time, remark and addresses of a group, for its leader to edit (GroupClassData).
        server.register("group/groupclassinfo2", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = leaderGroup(server, request);
                if (group == null) {
                    return ApiServer.fail("1", "只有团长可以修改上课信息");
                }
                JsonObject data = new JsonObject();
                data.addProperty("class_time", MainEndpoints.text(group, "class_time"));
                data.addProperty("remark", MainEndpoints.text(group, "remark"));
                data.add("user_address", address(MainEndpoints.text(group, "address"), MainEndpoints.text(group, "class_lat"), MainEndpoints.text(group, "class_lng")));
                data.add("teacher_address", address("", "", ""));
                return ApiServer.ok(data);
            }
        });
        // The leader changes the class time and remark of a group not yet formed.
        server.register("group/updateclassinfo", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = leaderGroup(server, request);
                if (group == null || formed(server, group)) {
                    return ApiServer.fail("1", "只有团长可以修改上课信息");
                }
                group.addProperty("class_time", request.param("class_time", ""));
                group.addProperty("remark", request.param("remark", ""));
                JsonObject data = new JsonObject();
                data.addProperty("group_id", MainEndpoints.text(group, "group_id"));
                return ApiServer.ok(data);
            }
        });
        // What leaving the group takes (CancelGroupData): a paid place is refunded to an account the user names.
        server.register("pt/getrefundnotic", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = memberGroup(server, request);
                if (group == null) {
                    return ApiServer.fail("1", "你不在这个团里");
                }
                JsonObject order = PayEndpoints.orderOf(server, request.user(), group);
                if (refunding(server, order)) {
                    return ApiServer.fail("1", "已申请退款");
                }
                boolean paid = "paid".equals(MainEndpoints.text(order, "status"));
                JsonObject data = new JsonObject();
                data.addProperty("paid", paid ? "1" : "0");
                data.addProperty("refund_account", "退款账号（支付宝）");
                data.addProperty("refund_realname", "真实姓名");
                data.addProperty("bname", MainEndpoints.text(group, "bname"));
                data.addProperty("placeholder", paid ? "请填写退款原因" : "请填写取消原因");
                data.addProperty("title", paid ? "申请退款 ¥" + MainEndpoints.text(order, "price") : "取消拼团");
                data.addProperty("desc", paid ? "退款原因" : "取消原因");
                data.addProperty("submit_more", paid ? "enable" : "disable");
                return ApiServer.ok(data);
            }
        });
        // Leaves the group: an unpaid place is given up, a paid one becomes a refund request.
        server.register("pt/applyrefund", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject group = memberGroup(server, request);
                if (group == null) {
                    return ApiServer.fail("1", "你不在这个团里");
                }
                JsonObject user = request.user();
                JsonObject order = PayEndpoints.orderOf(server, user, group);
                if (refunding(server, order)) {
                    return ApiServer.fail("1", "已申请退款");
                }
                if (request.param("refund_remark", "").trim().isEmpty()) {
                    return ApiServer.fail("1", "请填写原因");
                }
                if (!"paid".equals(MainEndpoints.text(order, "status"))) {
                    server.table("orders").remove(order);
                    return ApiServer.ok(JsonNull.INSTANCE);
                }
                if (request.param("refund_account", "").isEmpty() || request.param("refund_realname", "").isEmpty()) {
                    return ApiServer.fail("1", "请填写退款账号和真实姓名");
                }
                JsonObject refund = new JsonObject();
                refund.addProperty("user_id", MainEndpoints.userId(user));
                refund.addProperty("rname", request.param("refund_realname"));
                refund.addProperty("refund_account", request.param("refund_account"));
                refund.addProperty("refund_remark", request.param("refund_remark"));
                refund.addProperty("order_sn", MainEndpoints.text(order, "order_sn"));
                refund.addProperty("price", MainEndpoints.text(order, "price"));
                refund.addProperty("refund_start_time", PayEndpoints.time(PayEndpoints.now()));
                refund.addProperty("refund_status", "1");
                refund.addProperty("course_title", MainEndpoints.text(group, "course_title"));
                refund.addProperty("group_id", MainEndpoints.text(group, "group_id"));
                refund.addProperty("teacher_name", MainEndpoints.text(group, "teacher_name"));
                refund.addProperty("img_md5", "");
                refund.addProperty("img_dl", "");
                server.table("refunds").add(refund);
                return ApiServer.ok(JsonNull.INSTANCE);
            }
        });
        // The user's usable coupons for a group's order (a list of PayInfoDiscountList).
        server.register("group/availablecoupons", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", request.param("group_id", ""));
                if (group == null) {
                    return ApiServer.fail("1", "拼团不存在");
                }
                JsonObject order = PayEndpoints.orderOf(server, user, group);
                double price = order != null ? PayEndpoints.number(order, "price") : PayEndpoints.share(group);
                JsonArray list = new JsonArray();
                for (JsonObject coupon : PayEndpoints.usableCoupons(server, user)) {
                    list.add(PayEndpoints.payCoupon(coupon, price));
                }
                return ApiServer.ok(list);
            }
        });
        // The user's xuebi ledger, newest first, PAGE_SIZE a page (a list of XueBiListData); past the end, an empty list.
        server.register("user/getxuebiblotter", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement row : server.table("ledger")) {
                    if (MainEndpoints.userId(user).equals(MainEndpoints.text(row.getAsJsonObject(), "user_id"))) {
                        rows.add(row.getAsJsonObject());
                    }
                }
                Collections.reverse(rows);
                JsonArray list = new JsonArray();
                for (JsonObject row : PayEndpoints.page(rows, request)) {
                    double amount = PayEndpoints.number(row, "amount");
                    JsonObject item = new JsonObject();
                    item.addProperty("title", MainEndpoints.text(row, "title"));
                    item.addProperty("amount", (amount > 0 ? "+" : "") + PayEndpoints.money(amount));
                    item.addProperty("time", MainEndpoints.text(row, "time"));
                    list.add(item);
                }
                return ApiServer.ok(list);
            }
        });
        // The user's invite code and its share texts (InviteData); the code is made from the user's number.
        server.register("promotion/getcode", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String phone = MainEndpoints.text(user, "cellphone");
                String code = "XB" + phone.substring(Math.max(0, phone.length() - 6));
                JsonObject data = new JsonObject();
                data.addProperty("faceval", "¥" + INVITE_REWARD);
                data.addProperty("code", code);
                data.addProperty("desc", "好友填写你的邀请码并首次拼团付款后，你得¥" + INVITE_REWARD + "雪币");
                data.addProperty("msg", MainEndpoints.text(user, "username") + "邀请你一起拼课，注册时填写邀请码 " + code);
                data.addProperty("share_title", "送你¥" + INVITE_REWARD + "雪币，一起拼课");
                data.addProperty("share_desc", "邀请码 " + code);
                data.addProperty("page_url", server.baseUrl() + "invite?code=" + code);
                data.addProperty("share_type", "webpage");
                data.addProperty("sharecode_desc", "我的邀请码");
                return ApiServer.ok(data);
            }
        });
    }

    /** The member number asked for when the spec exists and allows it, else 0. */
    static int memberNumber(JsonObject spec, String asked) {
        try {
            int members = Integer.parseInt(asked);
            return spec != null && members >= 1 && members <= (int) PayEndpoints.number(spec, "max_students") ? members : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject address(String address, String lat, String lng) {
        JsonObject row = new JsonObject();
        row.addProperty("address", address);
        row.addProperty("lat", lat);
        row.addProperty("lng", lng);
        return row;
    }

    /** The user's default address, else their first, else null. */
    static JsonObject defaultAddress(ApiServer server, JsonObject user) {
        List<JsonObject> addresses = PayEndpoints.addresses(server, user);
        for (JsonObject address : addresses) {
            if ("1".equals(MainEndpoints.text(address, "is_default"))) {
                return address;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** The places (orders) of the group, the leader's first. */
    static List<JsonObject> places(ApiServer server, JsonObject group) {
        List<JsonObject> places = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("orders")) {
            JsonObject order = row.getAsJsonObject();
            if (MainEndpoints.text(group, "group_id").equals(MainEndpoints.text(order, "group_id"))) {
                boolean leader = MainEndpoints.text(group, "leader_id").equals(MainEndpoints.text(order, "user_id"));
                places.add(leader ? 0 : places.size(), order);
            }
        }
        return places;
    }

    /** Formed: every place of the group is paid (or the seed says so). */
    static boolean formed(ApiServer server, JsonObject group) {
        int paid = 0;
        for (JsonObject order : places(server, group)) {
            paid += "paid".equals(MainEndpoints.text(order, "status")) ? 1 : 0;
        }
        return "1".equals(MainEndpoints.text(group, "status")) || paid >= (int) PayEndpoints.number(group, "member_number");
    }

    /** Whether a refund of the (paid) order was asked for. */
    static boolean refunding(ApiServer server, JsonObject order) {
        return StartEndpoints.find(server.table("refunds"), "order_sn", MainEndpoints.text(order, "order_sn")) != null;
    }

    /** Gives the user a free place of the open group. */
    static JsonObject join(ApiServer server, JsonObject group, JsonObject user) {
        if (PayEndpoints.orderOf(server, user, group) != null) {
            return ApiServer.fail("1", "已经在团里了");
        }
        if (formed(server, group) || places(server, group).size() >= (int) PayEndpoints.number(group, "member_number")) {
            return ApiServer.fail("1", "拼团已满");
        }
        JsonObject order = PayEndpoints.newOrder(server, user, group);
        JsonObject data = new JsonObject();
        data.addProperty("group_id", MainEndpoints.text(group, "group_id"));
        data.addProperty("order_sn", MainEndpoints.text(order, "order_sn"));
        return ApiServer.ok(data);
    }

    /** The request's group when the signed-in user has a place in it, else null. */
    static JsonObject memberGroup(ApiServer server, ApiServer.Request request) {
        JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", request.param("group_id", ""));
        return group == null || request.user() == null || PayEndpoints.orderOf(server, request.user(), group) == null ? null : group;
    }

    /** The request's group when the signed-in user leads it, else null. */
    static JsonObject leaderGroup(ApiServer server, ApiServer.Request request) {
        JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", request.param("group_id", ""));
        return group == null || request.user() == null
                || !MainEndpoints.userId(request.user()).equals(MainEndpoints.text(group, "leader_id")) ? null : group;
    }

    /** The group as GroupDetailData, for the viewer (null: nobody signed in). */
    static JsonObject detail(ApiServer server, JsonObject group, JsonObject viewer) {
        List<JsonObject> places = places(server, group);
        int size = (int) PayEndpoints.number(group, "member_number");
        int paid = 0;
        for (JsonObject order : places) {
            paid += "paid".equals(MainEndpoints.text(order, "status")) ? 1 : 0;
        }
        boolean formed = formed(server, group);
        JsonObject mine = viewer == null ? null : PayEndpoints.orderOf(server, viewer, group);
        boolean minePaid = mine != null && "paid".equals(MainEndpoints.text(mine, "status"));
        boolean leader = viewer != null && MainEndpoints.userId(viewer).equals(MainEndpoints.text(group, "leader_id"));
        String action = mine == null ? (formed || places.size() >= size ? "new" : "join")
                : !minePaid ? "pay" : refunding(server, mine) ? "recreate"
                : formed ? "process" : places.size() >= size ? "disable" : "invite";

        JsonObject data = new JsonObject();
        data.addProperty("group_id", MainEndpoints.text(group, "group_id"));
        JsonObject notice = new JsonObject();
        notice.addProperty("enable", "1");
        notice.addProperty("txt", formed ? "拼团成功，按时上课哦" : "还差" + (size - paid) + "人付款成团");
        data.add("notice", notice);
        JsonObject course = new JsonObject();
        course.addProperty("teacher_id", MainEndpoints.text(group, "teacher_id"));
        course.addProperty("teacher_name", MainEndpoints.text(group, "teacher_name"));
        course.addProperty("course_title", MainEndpoints.text(group, "course_title"));
        course.addProperty("lesson_qty", MainEndpoints.text(group, "lesson_qty"));
        course.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(group, "img_dl")));
        course.addProperty("selected_buy_num", MainEndpoints.text(group, "member_number"));
        data.add("course", course);
        JsonObject price = new JsonObject();
        price.addProperty("group_price", PayEndpoints.money(PayEndpoints.number(group, "total_price")));
        price.addProperty("aa_pay", PayEndpoints.money(PayEndpoints.share(group)));
        price.addProperty("need_pay", PayEndpoints.money(PayEndpoints.share(group)));
        data.add("price", price);
        JsonObject classInfo = new JsonObject();
        classInfo.addProperty("class_time", MainEndpoints.text(group, "class_time"));
        classInfo.addProperty("address", MainEndpoints.text(group, "address"));
        classInfo.addProperty("remark", MainEndpoints.text(group, "remark"));
        classInfo.addProperty("editable", leader && !formed ? "1" : "0");
        data.add("class_info", classInfo);
        JsonObject teacher = StartEndpoints.find(server.table("teachers"), "id", MainEndpoints.text(group, "teacher_id"));
        JsonObject chat = new JsonObject();
        chat.addProperty("chat_enable", teacher == null ? "0" : "1");
        chat.addProperty("chat_gid", MainEndpoints.text(group, "chat_gid"));
        chat.addProperty("chat_gname", MainEndpoints.text(group, "chat_gname"));
        chat.addProperty("username", teacher == null ? "" : MainEndpoints.text(teacher, "realname"));
        chat.addProperty("headimg", teacher == null ? "" : MainEndpoints.image(server, MainEndpoints.text(teacher, "headimg")));
        chat.addProperty("to_user_id", MainEndpoints.text(group, "teacher_id"));
        data.add("chat", chat);
        JsonObject status = new JsonObject();
        status.addProperty("group_status", formed ? "1" : "0");
        status.addProperty("is_in_group", mine != null ? "1" : "0");
        status.addProperty("is_leader", leader ? "1" : "0");
        status.addProperty("my_userid", viewer == null ? "" : MainEndpoints.userId(viewer));
        status.addProperty("your_status", mine == null ? "" : MainEndpoints.text(mine, "status"));
        data.add("status", status);
        JsonArray order = new JsonArray();
        if (mine != null) {
            order.add(PayEndpoints.kv("订单号", MainEndpoints.text(mine, "order_sn")));
            order.add(PayEndpoints.kv("下单时间", MainEndpoints.text(mine, "create_time")));
            order.add(PayEndpoints.kv("订单金额", "¥" + MainEndpoints.text(mine, "price")));
            order.add(PayEndpoints.kv("订单状态", refunding(server, mine) ? "退款中" : minePaid ? "已付款" : "待付款"));
        }
        data.add("order", order);
        JsonObject orderButton = new JsonObject();
        orderButton.addProperty("enable", mine != null && !refunding(server, mine) ? "1" : "0");
        orderButton.addProperty("text", minePaid ? "申请退款" : "取消拼团");
        data.add("order_button", orderButton);
        JsonArray members = new JsonArray();
        for (JsonObject place : places) {
            JsonObject member = StartEndpoints.find(server.table("users"), "user_id", MainEndpoints.text(place, "user_id"));
            JsonObject item = new JsonObject();
            item.addProperty("username", MainEndpoints.text(member, "username"));
            item.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(member, "img_dl")));
            item.addProperty("status", MainEndpoints.text(place, "status"));
            item.addProperty("type", MainEndpoints.text(group, "leader_id").equals(MainEndpoints.text(place, "user_id")) ? "leader" : "member");
            item.addProperty("refund_status", refunding(server, place) ? "3" : "");
            members.add(item);
        }
        for (int free = places.size(); free < size; free++) {
            JsonObject item = new JsonObject();
            item.addProperty("type", formed ? "nothing" : mine == null ? "join" : "invite");
            members.add(item);
        }
        data.add("member", members);
        JsonObject button = new JsonObject();
        button.addProperty("button", action);
        data.add("action", button);
        long remaining = mine == null ? 0 : Math.max(0, (long) PayEndpoints.number(mine, "created_at") + PayEndpoints.PAY_WINDOW - PayEndpoints.now());
        JsonObject countdown = new JsonObject();
        countdown.addProperty("enable", mine != null && !minePaid && remaining > 0 ? 1 : 0);
        countdown.addProperty("remaining", remaining);
        countdown.addProperty("tips", "请在倒计时结束前完成支付");
        data.add("countdown", countdown);
        JsonObject share = new JsonObject();
        share.addProperty("url", server.baseUrl() + "share/group?group_id=" + MainEndpoints.text(group, "group_id"));
        share.addProperty("title", MainEndpoints.text(group, "course_title") + " 拼团");
        share.addProperty("intro", MainEndpoints.text(group, "bname"));
        data.add("share", share);
        JsonObject gift = new JsonObject();
        gift.addProperty("enable", 1);
        JsonArray text = new JsonArray();
        text.add(giftText("#333333", "每邀请一位好友付款成团，你得"));
        text.add(giftText("#FF5A5F", "¥" + INVITE_REWARD + "雪币"));
        gift.add("text", text);
        data.add("gift_icon", gift);
        return data;
    }

    static JsonObject giftText(String color, String text) {
        JsonObject row = new JsonObject();
        row.addProperty("color", color);
        row.addProperty("text", text);
        return row;
    }
}
