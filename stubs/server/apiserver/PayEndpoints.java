// Part of the backend API server stand-in (see ApiServer): the endpoints of orders, coupons, addresses and payment (which stays unpaid: the server never marks an order paid by itself).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PayEndpoints {

    /** Seconds an order may wait to be paid. */
    static final long PAY_WINDOW = 30 * 60;
    static final int PAGE_SIZE = 10;

    static void register(final ApiServer server) {
        // The order to pay for a group (PayInfoResult): price, countdown, coupons and balance.
        server.register("group/payinfo", new ApiServer.Handler() {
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
                JsonObject order = orderOf(server, user, group);
                double price = order != null ? number(order, "price") : share(group);
                long remaining = order == null ? PAY_WINDOW
                        : Math.max(0, (long) number(order, "created_at") + PAY_WINDOW - now());
                List<JsonObject> coupons = usableCoupons(server, user);
                double balance = balance(server, user);

                JsonObject data = new JsonObject();
                data.addProperty("group_id", MainEndpoints.text(group, "group_id"));
                data.add("order_title", kv("课程", MainEndpoints.text(group, "course_title")));
                data.add("order_price", kv("订单金额", "¥" + money(price)));
                data.add("third_party_payment", kv("还需支付", "¥" + money(price)));
                JsonObject countdown = new JsonObject();
                countdown.addProperty("enable", remaining > 0 ? "1" : "0");
                countdown.addProperty("remaining", remaining);
                countdown.addProperty("tips", "请在倒计时结束前完成支付");
                data.add("countdown", countdown);
                JsonObject yhq = new JsonObject();
                yhq.addProperty("title", "优惠券");
                yhq.addProperty("text", coupons.size() + "张可用");
                yhq.addProperty("coupons_text", "不使用");
                yhq.addProperty("enable", coupons.isEmpty() ? "0" : "1");
                yhq.addProperty("clickable", coupons.isEmpty() ? "0" : "1");
                data.add("yhq_new", yhq);
                JsonArray list = new JsonArray();
                for (JsonObject coupon : coupons) {
                    list.add(payCoupon(coupon, price));
                }
                data.add("yhq_list", list);
                JsonObject xb = new JsonObject();
                xb.addProperty("enable", balance > 0 ? "1" : "0");
                xb.addProperty("title", "雪币");
                xb.addProperty("text", "余额 ¥" + money(balance));
                xb.addProperty("checked", "0");
                data.add("xb_new", xb);
                if (!MainEndpoints.text(group, "chat_gid").isEmpty()) {
                    JsonObject chat = new JsonObject();
                    chat.addProperty("chat_gid", MainEndpoints.text(group, "chat_gid"));
                    chat.addProperty("chat_gname", MainEndpoints.text(group, "chat_gname"));
                    data.add("chat", chat);
                }
                return ApiServer.ok(data);
            }
        });
        // The price with a coupon of the given value and, when use_xuebi is 1, the balance:
        // title (balance row), subtitle (coupon deduction, "" for none) and remaining.
        server.register("group/updatedisplayprice", new ApiServer.Handler() {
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
                JsonObject order = orderOf(server, user, group);
                double price = order != null ? number(order, "price") : share(group);
                double coupon;
                try {
                    coupon = Math.min(price, Math.max(0, Double.parseDouble(request.param("coupons_pay", "0").replace("¥", ""))));
                } catch (NumberFormatException e) {
                    return ApiServer.fail("1", "优惠金额不正确");
                }
                double balance = balance(server, user);
                double xuebi = "1".equals(request.param("use_xuebi")) ? Math.min(balance, price - coupon) : 0;
                JsonObject data = new JsonObject();
                data.addProperty("title", xuebi > 0 ? "- ¥" + money(xuebi) : "余额 ¥" + money(balance));
                data.addProperty("subtitle", coupon > 0 ? "¥" + money(coupon) : "");
                data.addProperty("remaining", "¥" + money(price - coupon - xuebi));
                return ApiServer.ok(data);
            }
        });
        // Makes (or keeps) the user's unpaid order for the group and answers what the chosen
        // provider needs to take the payment. An order is paid only through markPaid.
        server.register("group/payaction", new ApiServer.Handler() {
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
                String provider = request.param("pay_provider", "");
                if (!provider.equals("alipay") && !provider.equals("wxpay")) {
                    return ApiServer.fail("1", "不支持的支付方式");
                }
                JsonObject order = orderOf(server, user, group);
                if (order == null) {
                    order = newOrder(server, user, group);
                }
                JsonObject data = new JsonObject();
                data.addProperty("order_sn", MainEndpoints.text(order, "order_sn"));
                if ("paid".equals(MainEndpoints.text(order, "status"))) {
                    data.addProperty("pay_finish", "yes");
                    return ApiServer.ok(data);
                }
                double amount = number(order, "price");
                String couponId = request.param("coupons_id", "");
                if (!couponId.isEmpty()) {
                    JsonObject coupon = null;
                    for (JsonObject usable : usableCoupons(server, user)) {
                        if (couponId.equals(MainEndpoints.text(usable, "id"))) {
                            coupon = usable;
                        }
                    }
                    if (coupon == null) {
                        return ApiServer.fail("1", "优惠券不可用");
                    }
                    amount -= Math.min(amount, number(coupon, "faceval"));
                }
                order.addProperty("coupons_id", couponId);
                order.addProperty("pay_provider", provider);
                String orderSn = MainEndpoints.text(order, "order_sn");
                JsonObject payInfo = new JsonObject();
                payInfo.addProperty("order_sn", orderSn);
                payInfo.addProperty("code", "0");
                if (provider.equals("alipay")) {
                    JsonObject ali = new JsonObject();
                    ali.addProperty("out_id", orderSn);
                    ali.addProperty("subject", MainEndpoints.text(group, "course_title"));
                    ali.addProperty("body", MainEndpoints.text(group, "bname"));
                    ali.addProperty("price", money(amount));
                    ali.addProperty("full_notify_url", server.baseUrl() + "pay/alipaynotify");
                    payInfo.add("aliorder", ali);
                } else {
                    JsonObject wx = new JsonObject();
                    wx.addProperty("app_id", "");
                    wx.addProperty("mch_id", "");
                    wx.addProperty("mchpartner_key", Long.toHexString(orderSn.hashCode() & 0xffffffffL));
                    wx.addProperty("notify_url", server.baseUrl() + "pay/wxnotify");
                    wx.addProperty("body", MainEndpoints.text(group, "course_title"));
                    wx.addProperty("out_id", orderSn);
                    wx.addProperty("price", String.valueOf(Math.round(amount * 100)));
                    wx.addProperty("exp_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                            .format(new Date(((long) number(order, "created_at") + PAY_WINDOW) * 1000)));
                    payInfo.add("wxorder", wx);
                }
                data.addProperty("pay_finish", "no");
                data.add("pay_info", payInfo);
                return ApiServer.ok(data);
            }
        });
        // The outcome of paying for a group (PayResultData).
        server.register("group/payresultv2", new ApiServer.Handler() {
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
                JsonObject order = orderOf(server, user, group);
                int paid = 0;
                for (JsonElement row : server.table("orders")) {
                    if (MainEndpoints.text(group, "group_id").equals(MainEndpoints.text(row.getAsJsonObject(), "group_id"))
                            && "paid".equals(MainEndpoints.text(row.getAsJsonObject(), "status"))) {
                        paid++;
                    }
                }
                int members = (int) number(group, "member_number");
                boolean success = order != null && "paid".equals(MainEndpoints.text(order, "status"));
                JsonObject data = new JsonObject();
                data.addProperty("status", success ? "success" : "fail");
                data.addProperty("title", success ? "支付成功" : "支付失败");
                data.addProperty("subtitle_1", "「" + MainEndpoints.text(group, "course_title") + "」");
                data.addProperty("subtitle_2", order == null ? "" : "订单金额 ¥" + MainEndpoints.text(order, "price"));
                data.addProperty("subtitle_3", "还差" + Math.max(0, members - paid) + "人成团");
                data.addProperty("subtitle_4", "邀请好友一起来拼课吧");
                data.addProperty("is_full", paid >= members);
                JsonObject share = new JsonObject();
                share.addProperty("title", MainEndpoints.text(group, "course_title") + " 拼团");
                share.addProperty("img", MainEndpoints.image(server, MainEndpoints.text(group, "img_dl")));
                share.addProperty("content", MainEndpoints.text(group, "bname"));
                share.addProperty("url", server.baseUrl() + "share/group?group_id=" + MainEndpoints.text(group, "group_id"));
                data.add("share_info", share);
                return ApiServer.ok(data);
            }
        });
        // The user's orders with status all, paid or unpay, newest first, PAGE_SIZE a page (OrderResult).
        server.register("order/getmemberlistbystatus", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String status = request.param("status", "all");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement row : server.table("orders")) {
                    JsonObject order = row.getAsJsonObject();
                    if (MainEndpoints.userId(user).equals(MainEndpoints.text(order, "user_id"))
                            && (status.equals("all") || status.equals(MainEndpoints.text(order, "status")))) {
                        found.add(0, order);
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject order : page(found, request)) {
                    list.add(orderItem(server, order));
                }
                return ApiServer.ok(list);
            }
        });
        // type 0: attended lessons, PAGE_SIZE a page (ScheduleResult); type 1: the lessons of each
        // paid course that have no class time yet (NoScheduleResult).
        server.register("order/getstuptprocesslist", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonArray list = new JsonArray();
                if ("1".equals(request.param("type"))) {
                    for (JsonObject order : paidOrders(server, user)) {
                        JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", MainEndpoints.text(order, "group_id"));
                        JsonArray unscheduled = new JsonArray();
                        for (int no = 1; no <= (int) number(group, "lesson_qty"); no++) {
                            if (lesson(group, String.valueOf(no)) == null) {
                                unscheduled.add(String.valueOf(no));
                            }
                        }
                        if (unscheduled.size() > 0) {
                            JsonObject item = new JsonObject();
                            item.addProperty("id", MainEndpoints.text(group, "group_id"));
                            item.addProperty("order_sn", MainEndpoints.text(order, "order_sn"));
                            item.addProperty("course_title", MainEndpoints.text(group, "course_title"));
                            item.addProperty("teacher_id", MainEndpoints.text(group, "teacher_id"));
                            item.addProperty("teacher_name", MainEndpoints.text(group, "teacher_name"));
                            item.addProperty("teacher_cellphone", MainEndpoints.text(group, "teacher_cellphone"));
                            item.addProperty("lesson_qty", MainEndpoints.text(group, "lesson_qty"));
                            item.addProperty("address", MainEndpoints.text(group, "address"));
                            item.addProperty("class_time", MainEndpoints.text(group, "class_time"));
                            item.addProperty("remark", MainEndpoints.text(group, "remark"));
                            item.addProperty("group_ver", "1");
                            item.add("unsch", unscheduled);
                            list.add(item);
                        }
                    }
                    return ApiServer.ok(list);
                }
                for (JsonObject lesson : page(lessons(server, user, "1"), request)) {
                    list.add(lesson);
                }
                return ApiServer.ok(list);
            }
        });
        // Scheduled lessons still to attend (ScheduleResult).
        server.register("order/getstusch", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonArray list = new JsonArray();
                for (JsonObject lesson : lessons(server, user, "0")) {
                    list.add(lesson);
                }
                return ApiServer.ok(list);
            }
        });
        // balance: the number of usable coupons; main_balance: the xuebi balance (both text).
        server.register("user/getbalanceinfo", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonObject data = new JsonObject();
                data.addProperty("balance", String.valueOf(usableCoupons(server, user).size()));
                data.addProperty("main_balance", money(balance(server, user)));
                return ApiServer.ok(data);
            }
        });
        // The user's usable coupons (a list of CouponsData).
        server.register("promotion/getuseablecoupons", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                JsonArray list = new JsonArray();
                for (JsonObject coupon : usableCoupons(server, user)) {
                    list.add(couponItem(coupon));
                }
                return ApiServer.ok(list);
            }
        });
        // The user's used or expired coupons, PAGE_SIZE a page; a page past the end is an error.
        server.register("promotion/getunuseablecoupons", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                List<JsonObject> usable = usableCoupons(server, user);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement row : server.table("coupons")) {
                    JsonObject coupon = row.getAsJsonObject();
                    if (MainEndpoints.userId(user).equals(MainEndpoints.text(coupon, "user_id")) && !usable.contains(coupon)) {
                        found.add(coupon);
                    }
                }
                List<JsonObject> page = page(found, request);
                if (page.isEmpty()) {
                    return ApiServer.fail("1", "没有更多的优惠券了");
                }
                JsonArray list = new JsonArray();
                for (JsonObject coupon : page) {
                    list.add(couponItem(coupon));
                }
                return ApiServer.ok(list);
            }
        });
        // Redeems a coupon code: the unclaimed coupon with that code becomes the user's.
        server.register("promotion/coupon", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                String code = request.param("code", "");
                for (JsonElement row : server.table("coupons")) {
                    JsonObject coupon = row.getAsJsonObject();
                    if (!code.isEmpty() && code.equals(MainEndpoints.text(coupon, "code"))
                            && MainEndpoints.text(coupon, "user_id").isEmpty()) {
                        coupon.addProperty("user_id", MainEndpoints.userId(user));
                        return ApiServer.ok(couponItem(coupon));
                    }
                }
                return ApiServer.fail("1", "兑换码无效");
            }
        });
        // Makes one of the user's addresses the default; answers the addresses (AddressResult).
        server.register("user/setdefaultaddress", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                List<JsonObject> addresses = addresses(server, user);
                JsonObject chosen = null;
                for (JsonObject address : addresses) {
                    if (request.param("id", "").equals(MainEndpoints.text(address, "id"))) {
                        chosen = address;
                    }
                }
                if (chosen == null) {
                    return ApiServer.fail("1", "地址不存在");
                }
                for (JsonObject address : addresses) {
                    address.addProperty("is_default", address == chosen ? "1" : "0");
                }
                return ApiServer.ok(addressList(server, user));
            }
        });
        // Removes one of the user's addresses; answers the addresses left (AddressResult).
        server.register("user/removeaddress", new ApiServer.Handler() {
            @Override
            public JsonElement handle(ApiServer.Request request) {
                JsonObject user = request.user();
                if (user == null) {
                    return ApiServer.fail("2", "请先登录");
                }
                for (Iterator<JsonElement> it = server.table("addresses").iterator(); it.hasNext(); ) {
                    JsonObject address = it.next().getAsJsonObject();
                    if (MainEndpoints.userId(user).equals(MainEndpoints.text(address, "user_id"))
                            && request.param("id", "").equals(MainEndpoints.text(address, "id"))) {
                        it.remove();
                        return ApiServer.ok(addressList(server, user));
                    }
                }
                return ApiServer.fail("1", "地址不存在");
            }
        });
    }

    /**
     * Marks an order paid, as the payment provider's confirmation would; its coupon is used up.
     * Only a test calls this: the server never does it by itself.
     */
    public static void markPaid(ApiServer server, String orderSn) {
        synchronized (server) {
            JsonObject order = StartEndpoints.find(server.table("orders"), "order_sn", orderSn);
            order.addProperty("status", "paid");
            order.addProperty("pay_success_time", time(now()));
            String couponId = MainEndpoints.text(order, "coupons_id");
            if (!couponId.isEmpty()) {
                StartEndpoints.find(server.table("coupons"), "id", couponId).addProperty("status", "used");
            }
        }
    }

    /** A new unpaid order of the user for the group: the user's place in it. */
    static JsonObject newOrder(ApiServer server, JsonObject user, JsonObject group) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int no = server.table("orders").size() + 1;
        while (StartEndpoints.find(server.table("orders"), "order_sn", day + String.format("%04d", no)) != null) {
            no++; // a cancelled place left a gap
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_sn", day + String.format("%04d", no));
        order.addProperty("group_id", MainEndpoints.text(group, "group_id"));
        order.addProperty("user_id", MainEndpoints.userId(user));
        order.addProperty("price", money(share(group)));
        order.addProperty("status", "unpay");
        order.addProperty("created_at", now());
        order.addProperty("create_time", time(now()));
        order.addProperty("pay_success_time", "");
        server.table("orders").add(order);
        return order;
    }

    /** The user's order for the group, or null. */
    static JsonObject orderOf(ApiServer server, JsonObject user, JsonObject group) {
        for (JsonElement row : server.table("orders")) {
            JsonObject order = row.getAsJsonObject();
            if (MainEndpoints.userId(user).equals(MainEndpoints.text(order, "user_id"))
                    && MainEndpoints.text(group, "group_id").equals(MainEndpoints.text(order, "group_id"))) {
                return order;
            }
        }
        return null;
    }

    static List<JsonObject> paidOrders(ApiServer server, JsonObject user) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("orders")) {
            JsonObject order = row.getAsJsonObject();
            if (MainEndpoints.userId(user).equals(MainEndpoints.text(order, "user_id")) && "paid".equals(MainEndpoints.text(order, "status"))) {
                found.add(order);
            }
        }
        return found;
    }

    /** What one member pays: the total shared out when the group splits the bill, else all of it. */
    static double share(JsonObject group) {
        double total = number(group, "total_price");
        return "1".equals(MainEndpoints.text(group, "is_aa")) ? total / number(group, "member_number") : total;
    }

    /** Unused coupons of the user whose deadline has not passed. */
    static List<JsonObject> usableCoupons(ApiServer server, JsonObject user) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("coupons")) {
            JsonObject coupon = row.getAsJsonObject();
            if (MainEndpoints.userId(user).equals(MainEndpoints.text(coupon, "user_id"))
                    && "unused".equals(MainEndpoints.text(coupon, "status"))
                    && MainEndpoints.text(coupon, "deadline").compareTo(today) >= 0) {
                found.add(coupon);
            }
        }
        return found;
    }

    /** The xuebi balance: the sum of the user's ledger rows. */
    static double balance(ApiServer server, JsonObject user) {
        double sum = 0;
        for (JsonElement row : server.table("ledger")) {
            if (MainEndpoints.userId(user).equals(MainEndpoints.text(row.getAsJsonObject(), "user_id"))) {
                sum += number(row.getAsJsonObject(), "amount");
            }
        }
        return sum;
    }

    /** The scheduled lessons of the user's paid groups that are finished ("1") or not ("0"), as ScheduleData. */
    static List<JsonObject> lessons(ApiServer server, JsonObject user, String finished) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject order : paidOrders(server, user)) {
            JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", MainEndpoints.text(order, "group_id"));
            for (JsonElement row : group.getAsJsonArray("lessons")) {
                JsonObject lesson = row.getAsJsonObject();
                if (finished.equals(MainEndpoints.text(lesson, "finished"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uuid", MainEndpoints.text(group, "group_id") + "-" + MainEndpoints.text(lesson, "lesson_no"));
                    item.addProperty("group_id", MainEndpoints.text(group, "group_id"));
                    item.addProperty("order_sn", MainEndpoints.text(order, "order_sn"));
                    item.addProperty("course_title", MainEndpoints.text(group, "course_title"));
                    item.addProperty("teacher_id", MainEndpoints.text(group, "teacher_id"));
                    item.addProperty("teacher_name", MainEndpoints.text(group, "teacher_name"));
                    item.addProperty("teacher_cellphone", MainEndpoints.text(group, "teacher_cellphone"));
                    item.addProperty("lesson_no", MainEndpoints.text(lesson, "lesson_no"));
                    item.addProperty("lesson_qty", MainEndpoints.text(group, "lesson_qty"));
                    item.addProperty("intuitiondate", MainEndpoints.text(lesson, "date"));
                    item.addProperty("address", MainEndpoints.text(group, "address"));
                    item.addProperty("remark", MainEndpoints.text(group, "remark"));
                    item.addProperty("finish_code", "");
                    item.addProperty("assessed", "0");
                    item.addProperty("group_ver", "1");
                    found.add(item);
                }
            }
        }
        return found;
    }

    static JsonObject lesson(JsonObject group, String lessonNo) {
        return StartEndpoints.find(group.getAsJsonArray("lessons"), "lesson_no", lessonNo);
    }

    /** Page p (from 1) of the rows. */
    static List<JsonObject> page(List<JsonObject> rows, ApiServer.Request request) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(request.param("p", "1")));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(rows.size(), (p - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    /** An order in the OrderData shape. */
    static JsonObject orderItem(ApiServer server, JsonObject order) {
        JsonObject group = StartEndpoints.find(server.table("groups"), "group_id", MainEndpoints.text(order, "group_id"));
        int members = 0;
        for (JsonElement row : server.table("orders")) {
            if (MainEndpoints.text(group, "group_id").equals(MainEndpoints.text(row.getAsJsonObject(), "group_id"))) {
                members++;
            }
        }
        boolean paid = "paid".equals(MainEndpoints.text(order, "status"));
        JsonObject item = new JsonObject();
        item.addProperty("group_id", MainEndpoints.text(group, "group_id"));
        item.addProperty("course_title", MainEndpoints.text(group, "course_title"));
        item.addProperty("bname", MainEndpoints.text(group, "bname"));
        item.addProperty("teacher_name", MainEndpoints.text(group, "teacher_name"));
        item.addProperty("lesson_qty", MainEndpoints.text(group, "lesson_qty"));
        item.addProperty("finish_lessons", String.valueOf(lessonCount(group, "1")));
        item.addProperty("img_dl", MainEndpoints.image(server, MainEndpoints.text(group, "img_dl")));
        item.addProperty("img_md5", "");
        item.addProperty("order_sn", MainEndpoints.text(order, "order_sn"));
        item.addProperty("status", MainEndpoints.text(order, "status"));
        item.addProperty("status_name", paid ? "已付款" : "待付款");
        item.addProperty("isrefund", 0);
        item.addProperty("refund_status", "");
        item.addProperty("price", "¥" + MainEndpoints.text(order, "price"));
        item.addProperty("members", String.valueOf(members));
        item.addProperty("create_time", MainEndpoints.text(order, "create_time"));
        item.addProperty("pay_success_time", MainEndpoints.text(order, "pay_success_time"));
        item.addProperty("group_status", MainEndpoints.text(group, "status"));
        item.addProperty("group_ver", "1");
        return item;
    }

    static int lessonCount(JsonObject group, String finished) {
        int count = 0;
        for (JsonElement row : group.getAsJsonArray("lessons")) {
            if (finished.equals(MainEndpoints.text(row.getAsJsonObject(), "finished"))) {
                count++;
            }
        }
        return count;
    }

    /** A coupon in the CouponsData shape. */
    static JsonObject couponItem(JsonObject coupon) {
        JsonObject item = new JsonObject();
        item.addProperty("id", MainEndpoints.text(coupon, "id"));
        item.addProperty("faceval", "¥" + MainEndpoints.text(coupon, "faceval"));
        item.addProperty("title", MainEndpoints.text(coupon, "title"));
        item.addProperty("deadline", MainEndpoints.text(coupon, "deadline"));
        item.addProperty("setime", MainEndpoints.text(coupon, "setime"));
        item.addProperty("scope", MainEndpoints.text(coupon, "scope"));
        return item;
    }

    /** A coupon in the PayInfoDiscountList shape, for an order of the given price. */
    static JsonObject payCoupon(JsonObject coupon, double price) {
        JsonObject info = new JsonObject();
        info.addProperty("deductible", money(Math.min(price, number(coupon, "faceval"))));
        info.addProperty("use_xuebi", "0");
        info.addProperty("faceval", "¥" + MainEndpoints.text(coupon, "faceval"));
        info.addProperty("title", MainEndpoints.text(coupon, "title"));
        info.addProperty("setime", MainEndpoints.text(coupon, "setime"));
        info.addProperty("scope", MainEndpoints.text(coupon, "scope"));
        info.addProperty("deadline", MainEndpoints.text(coupon, "deadline"));
        JsonObject item = new JsonObject();
        item.addProperty("id", (int) number(coupon, "id"));
        item.addProperty("able", "1");
        item.add("info", info);
        return item;
    }

    static List<JsonObject> addresses(ApiServer server, JsonObject user) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement row : server.table("addresses")) {
            if (MainEndpoints.userId(user).equals(MainEndpoints.text(row.getAsJsonObject(), "user_id"))) {
                found.add(row.getAsJsonObject());
            }
        }
        return found;
    }

    /** The user's addresses in the AddressItem shape. */
    static JsonArray addressList(ApiServer server, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject address : addresses(server, user)) {
            JsonObject item = address.deepCopy();
            item.remove("user_id");
            list.add(item);
        }
        return list;
    }

    static JsonObject kv(String k, String v) {
        JsonObject kv = new JsonObject();
        kv.addProperty("k", k);
        kv.addProperty("v", v);
        return kv;
    }

    static double number(JsonObject row, String field) {
        String text = MainEndpoints.text(row, field);
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
