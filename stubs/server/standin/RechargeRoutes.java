// Part of the server stand-in (stubs/server): what can be bought, its price, and the IP proxy precheck.
package standin;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import standin.Router.ApiError;
import standin.Router.Request;
import standin.State.User;

/**
 * core/ConfirmApiService's recharge list and IP proxy order precheck, and OrderApi.computePrice,
 * answered from {@link State#rechargeTypes}. Paying is the orders' part.
 */
public class RechargeRoutes {
    private final State state;

    RechargeRoutes(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/recharges_list", this::list);
        r.post("/api/v2/ip_agent/order_prechecks", this::ipAgentPrecheck);
        r.get("/api/v2/cloudmobile/user_order_discount_cal", this::price);
    }

    /** The recharge types whose packages are of the asked product_types (cloud_mobile by default). */
    @SuppressWarnings("unchecked")
    private Object list(Request req) {
        state.signedIn(req);
        String asked = req.query.get("product_types");
        List<String> products = Arrays.asList((asked == null || asked.isBlank() ? "cloud_mobile" : asked).split(","));
        List<Object> answer = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> t : state.rechargeTypes) {
                List<Object> recharges = new ArrayList<>();
                for (Map<String, Object> r : (List<Map<String, Object>>) t.get("recharges")) {
                    if (products.contains(r.get("product_type"))) recharges.add(r);
                }
                if (recharges.isEmpty() || !matches(req, "id", t.get("id")) || !matches(req, "mobile_type", t.get("mobile_type"))
                        || !matches(req, "pay_recharge_type_id", t.get("pay_recharge_type_id"))) continue;
                Map<String, Object> copy = new LinkedHashMap<>(t);
                copy.put("recharges", recharges);
                answer.add(copy);
            }
        }
        return answer;
    }

    /** True when the query has no such filter or asks for this value. */
    private static boolean matches(Request req, String filter, Object value) {
        String asked = req.query.get(filter);
        return asked == null || asked.isBlank() || asked.equals(value);
    }

    /** {recharge_id, device_ids}: the phones must be the user's; expire_time_violates when their proxies end at different times. */
    private Object ipAgentPrecheck(Request req) {
        User u = state.signedIn(req);
        Map<String, Object> recharge = state.recharge(req.str("recharge_id"));
        if (recharge == null || !"ip_agent".equals(recharge.get("product_type"))) throw ApiError.badRequest("套餐不存在");
        JsonElement ids = req.json().get("device_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw ApiError.badRequest("请选择设备");
        Set<Long> ends = new HashSet<>();
        synchronized (state) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Device d = state.device(id.getAsString());
                if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DeviceRoutes.DEVICE_NOT_FOUND, "设备不存在");
                ends.add(d.proxy == null ? 0L : d.proxy.expireTime);
            }
        }
        return Map.of("expire_time_violates", ends.size() > 1);
    }

    /** recharge_id, count and preferential_type -> the price with coupons (PayRoutes.quote). */
    private Object price(Request req) {
        User u = state.signedIn(req);
        Map<String, Object> recharge = state.recharge(req.query.get("recharge_id"));
        if (recharge == null) throw ApiError.badRequest("套餐不存在");
        int count;
        try {
            count = Integer.parseInt(req.query.get("count"));
        } catch (RuntimeException e) { // absent or not a number
            throw ApiError.badRequest("数量不正确");
        }
        if (count <= 0) throw ApiError.badRequest("数量不正确");
        return PayRoutes.quote(state, u, recharge, count, req.query.get("preferential_type"));
    }
}
