// Part of the server stand-in (stubs/server): coupons, prices, orders and what a paid order brings.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Reply;
import standin.Router.Request;
import standin.State.User;

/**
 * core/OrderApi (coupons, orders, UnionPay QR codes) and the media servers a purchase asks for.
 * Orders stay unpaid: paying is billing. Only a test's own {@link State#markPaid} pays one; then
 * the new phones are added (or the chosen phones renewed) and order_paid is pushed.
 */
public class PayRoutes {
    /** OrderApi error codes the app knows (SelectPayTypeDialog). */
    static final int UNDER_STOCK = 2, RECHARGE_GONE = 40002, PRICE_CHANGED = 40006;
    /** A 1x1 PNG standing for the QR code image. */
    private static final String QR_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private final State state;
    private final PushHub push;
    /** UnionPay QR code id -> order id. */
    private final Map<String, String> qrcodes = new LinkedHashMap<>();

    PayRoutes(State state, PushHub push) {
        this.state = state;
        this.push = push;
        state.paidListener = this::paid;
    }

    void register(Router r) {
        r.get("/api/v2/my_coupons", this::coupons);
        r.post("/api/v2/orders", req -> order(req, false));
        r.post("/api/v2/unionpay-qrcodes", req -> order(req, true));
        r.on("DELETE", "/api/v2/unionpay-qrcodes/{id}", this::deleteQrCode);
    }

    /** The user's coupons for recharge_id and count, "enable" when they apply to that total. */
    private Object coupons(Request req) {
        User u = state.signedIn(req);
        Map<String, Object> recharge = state.recharge(req.query.get("recharge_id"));
        if (recharge == null) throw new ApiError(400, RECHARGE_GONE, "套餐不存在");
        double total = total(recharge, count(req.query.get("count")));
        List<Object> list = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> c : state.couponsOf(u.userId)) {
                Map<String, Object> copy = new LinkedHashMap<>(c);
                copy.put("enable", applies(c, recharge, total));
                list.add(copy);
            }
        }
        return Map.of("coupons", list);
    }

    private static int count(String s) {
        try {
            int n = Integer.parseInt(s);
            if (n > 0) return n;
        } catch (RuntimeException e) { // absent or not a number
        }
        throw ApiError.badRequest("数量不正确");
    }

    private static double total(Map<String, Object> recharge, int count) {
        return Math.round(((Number) recharge.get("original_price")).doubleValue() * count * 100) / 100.0;
    }

    private static boolean applies(Map<String, Object> coupon, Map<String, Object> recharge, double total) {
        return "cloud_mobile".equals(recharge.get("product_type")) && total >= (double) coupon.get("price");
    }

    /**
     * The price of count of the recharge (ComputePriceResponse shape): with the asked coupon
     * ("init_price" = none), or the best usable one when none is asked. An asked coupon that does
     * not apply is refused (PRICE_CHANGED).
     */
    static Map<String, Object> quote(State state, User u, Map<String, Object> recharge, int count, String asked) {
        double origin = total(recharge, count);
        Map<String, Object> chosen = null;
        boolean any = false;
        synchronized (state) {
            for (Map<String, Object> c : state.couponsOf(u.userId)) {
                if (!applies(c, recharge, origin)) continue;
                any = true;
                boolean better = chosen == null || (double) c.get("reduce_price") > (double) chosen.get("reduce_price");
                if (asked == null || asked.isBlank() ? better : asked.equals(c.get("preferential_type"))) chosen = c;
            }
        }
        if (asked != null && !asked.isBlank() && !"init_price".equals(asked) && chosen == null) {
            throw new ApiError(400, PRICE_CHANGED, "优惠券不可用，请重新选择");
        }
        double reduce = chosen == null ? 0 : (double) chosen.get("reduce_price");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("price", Math.round((origin - reduce) * 100) / 100.0);
        p.put("origin_price", origin);
        p.put("unit_price", Math.round((origin - reduce) / count * 100) / 100.0);
        p.put("reduce_price", reduce);
        p.put("preferential_type", chosen == null ? "init_price" : chosen.get("preferential_type"));
        p.put("has_preferential", any);
        if (chosen != null) p.put("prompt", chosen.get("name"));
        return p;
    }

    /**
     * PayOrderParam {recharge_id, count, pay_method, extra{preferential_type, regions, device_ids,
     * trade_price}} -> an unpaid order. Refused: a recharge gone, phones not the user's, more new
     * phones than in stock (errcode 2 with data.remain), a trade_price other than the quote.
     */
    @SuppressWarnings("unchecked")
    private Object order(Request req, boolean qrcode) {
        User u = state.signedIn(req);
        JsonObject body = req.json();
        JsonObject extra = body.has("extra") && body.get("extra").isJsonObject() ? body.getAsJsonObject("extra") : new JsonObject();
        Map<String, Object> recharge = state.recharge(req.str("recharge_id"));
        Map<String, Object> type = state.rechargeTypeOf(req.str("recharge_id"));
        if (recharge == null) throw new ApiError(400, RECHARGE_GONE, "套餐已下架，请重新选择");
        int count = count(req.str("count"));
        List<String> deviceIds = new ArrayList<>();
        if (extra.has("device_ids") && extra.get("device_ids").isJsonArray()) {
            for (JsonElement id : extra.getAsJsonArray("device_ids")) deviceIds.add(id.getAsString());
        }
        Map<String, Object> order;
        synchronized (state) {
            for (String id : deviceIds) {
                Device d = state.device(id);
                if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DeviceRoutes.DEVICE_NOT_FOUND, "设备不存在");
            }
            if (!deviceIds.isEmpty() && deviceIds.size() != count) throw ApiError.badRequest("数量不正确");
            int left = (int) recharge.get("stock");
            if (deviceIds.isEmpty() && "cloud_mobile".equals(recharge.get("product_type")) && count > left) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("errcode", UNDER_STOCK);
                err.put("errmsgcn", left == 0 ? "库存不足" : "库存不足，仅剩" + left + "台");
                err.put("data", Map.of("remain", left));
                return new Reply(400, "application/json; charset=utf-8", Router.GSON.toJson(err));
            }
            String asked = extra.has("preferential_type") && !extra.get("preferential_type").isJsonNull()
                    ? extra.get("preferential_type").getAsString() : null;
            Map<String, Object> quote = quote(state, u, recharge, count, asked);
            double price = (double) quote.get("price");
            if (!extra.has("trade_price") || Math.abs(extra.get("trade_price").getAsDouble() - price) > 0.005) {
                throw new ApiError(400, PRICE_CHANGED, "价格已变化，请重新下单");
            }
            int days = (int) recharge.get("days");
            order = state.newOrder(u, type.get("name") + "-" + recharge.get("name"), count, String.format("%.2f", price), days);
            order.put("recharge_id", recharge.get("id"));
            order.put("device_ids", deviceIds);
            order.put("pay_method", req.str("pay_method"));
            order.put("preferential_type", quote.get("preferential_type"));
            order.put("recharge_type_info", Map.of("name", type.get("name"), "pay_type", deviceIds.isEmpty() ? "pay" : "repay"));
        }
        String orderId = (String) order.get("order_id");
        if (qrcode) {
            String id = state.newId("qr");
            synchronized (qrcodes) {
                qrcodes.put(id, orderId);
            }
            Map<String, Object> qr = new LinkedHashMap<>();
            qr.put("id", id);
            qr.put("expires", System.currentTimeMillis() / 1000 + 300);
            qr.put("time_left", 300);
            qr.put("qrcode", "data:image/png;base64," + QR_PNG);
            order.put("qrcode_id", id);
            return qr;
        }
        Map<String, Object> biz = Map.of("order_id", orderId, "amount", order.get("trade_amount"), "pay_method", String.valueOf(req.str("pay_method")));
        return Map.of("order_id", orderId, "biz_data", Router.GSON.toJson(biz));
    }

    /** Withdraws a QR code; its order stays unpaid. */
    private Object deleteQrCode(Request req) {
        state.signedIn(req);
        synchronized (qrcodes) {
            if (qrcodes.remove(req.param("id")) == null) throw new ApiError(404, Codes.NOT_FOUND, "二维码不存在");
        }
        return Map.of();
    }

    /** A paid order of ours: new phones (stock goes down) or renewed ones, the coupon used up, then order_paid. */
    @SuppressWarnings("unchecked")
    private void paid(Map<String, Object> o) {
        Map<String, Object> recharge = state.recharge((String) o.get("recharge_id"));
        if (recharge == null) return; // an order made without a recharge
        Map<String, Object> type = state.rechargeTypeOf((String) recharge.get("id"));
        String userId = (String) o.get("user_id");
        long seconds = (int) recharge.get("days") * 24 * 3600L;
        long now = System.currentTimeMillis() / 1000;
        List<String> ids = (List<String>) o.get("device_ids");
        boolean proxy = "ip_agent".equals(recharge.get("product_type"));
        for (String id : ids) {
            Device d = state.device(id);
            if (proxy) {
                if (d.proxy == null) d.proxy = new Device.Proxy();
                d.proxy.expireTime = Math.max(now, d.proxy.expireTime) + seconds;
                push.push(userId, "device_info", Map.of("id", d.id, "ip_agent", d.proxyJson()));
            } else {
                d.expireTime = Math.max(now, d.expireTime) + seconds;
                if ("expired".equals(d.containerStatus)) d.containerStatus = "running";
                push.push(userId, "device_info", Map.of("id", d.id, "expire_time", d.expireTime));
            }
        }
        if (ids.isEmpty() && !proxy) {
            int count = (int) o.get("count");
            recharge.put("stock", (int) recharge.get("stock") - count);
            for (int i = 0; i < count; i++) state.addDevice(userId, (String) type.get("mobile_type"), seconds);
            push.push(userId, "new_devices", Map.of());
        }
        if (o.get("qrcode_id") != null) { // the payer's bank app scanned the code, then paid
            push.push(userId, "qrcode_order_created", Map.of("qrcode_id", o.get("qrcode_id"), "order_id", o.get("order_id"), "time_left", 900));
        }
        state.couponsOf(userId).removeIf(c -> c.get("preferential_type").equals(o.get("preferential_type")));
        push.push(userId, "order_paid", Map.of("order_id", o.get("order_id"),
                "recharge_type", Map.of("name", type.get("name"), "mobile_type", String.valueOf(type.get("mobile_type"))),
                "recharge", Map.of("days", recharge.get("days"))));
    }
}
