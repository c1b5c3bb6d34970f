// Part of the server stand-in (stubs/server): transferring phones to another account and lending them for hours.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Request;
import standin.State.User;

/**
 * The transfer and authorize paths of core/DeviceApi.kt. A transfer moves the phones to the
 * account of to_phone; an authorization lends them to the account of phone for some hours and can
 * be cancelled. Both check the SMS code the stand-in sent to the signed-in user ("login" codes, as
 * the app asks for them), and keep the histories both sides list.
 */
public class TransferRoutes {
    /** The app's codes (DeviceTransferActivity / DeviceAuthorizeActivity handle them). */
    static final int TRANSFER_BAD_PHONE = 40021;
    static final int TRANSFER_BAD_DEVICES = 40014;
    static final int BAD_HOURS = 40016;
    static final int ACCREDIT_BAD_PHONE = 32804;
    static final int ACCREDIT_BAD_DEVICES = 32807;
    /** Ours: the record is cancelled or over already. */
    static final int ACCREDIT_OVER = 32810;

    private final State state;
    private final PushHub push;

    TransferRoutes(State state, PushHub push) {
        this.state = state;
        this.push = push;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/device_transfer/declaration", req -> {
            state.signedIn(req);
            return Map.of("content", "转移后云手机将归属对方账号，您将无法再使用，且不可撤回。");
        });
        r.post("/api/v2/cloudmobile/device_transfer/prechecks", req -> {
            User u = state.signedIn(req);
            check(u, req.str("to_phone"), devices(u, req, TRANSFER_BAD_DEVICES), TRANSFER_BAD_PHONE, TRANSFER_BAD_DEVICES);
            return Map.of();
        });
        r.post("/api/v2/cloudmobile/device_transfers", this::transfer);
        r.get("/api/v2/cloudmobile/device_transfers", this::transfers);
        r.post("/api/v2/cloudmobile/accredit/prechecks", req -> {
            User u = state.signedIn(req);
            hours(req);
            check(u, req.str("phone"), devices(u, req, ACCREDIT_BAD_DEVICES), ACCREDIT_BAD_PHONE, ACCREDIT_BAD_DEVICES);
            return Map.of();
        });
        r.post("/api/v2/cloudmobile/accredit_orders", this::accredit);
        r.post("/api/v2/cloudmobile/accredit_records/cancel", this::cancel);
        r.get("/api/v2/cloudmobile/accredit_orders", req -> orders(req, false));
        r.get("/api/v2/cloudmobile/accredited_orders", req -> orders(req, true));
        r.get("/api/v2/cloudmobile/accredit_orders/{order_no}/records", req -> records(req, false));
        r.get("/api/v2/cloudmobile/accredited_orders/{order_no}/records", req -> records(req, true));
    }

    /** The body's device ids, as sent. */
    private static List<String> devices(User u, Request req, int badDevices) {
        JsonElement e = req.json().get("device_ids");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().isEmpty()) throw new ApiError(400, badDevices, "请选择云手机");
        List<String> ids = new ArrayList<>();
        for (JsonElement id : (JsonArray) e) ids.add(id.getAsString());
        return ids;
    }

    private static int hours(Request req) {
        JsonElement h = req.json().get("hours");
        int hours = h == null ? 0 : h.getAsInt();
        if (hours < 1 || hours > 24 * 365) throw new ApiError(400, BAD_HOURS, "授权时长不正确");
        return hours;
    }

    /** The account of the phone number (another registered user) and the user's own phones, none of them lent out. */
    private User check(User u, String phone, List<String> ids, int badPhone, int badDevices) {
        synchronized (state) {
            User to = phone == null ? null : state.userByPhone(phone);
            if (to == null) throw new ApiError(400, badPhone, "该手机号未注册，请核对后重试");
            if (to == u) throw new ApiError(400, badPhone, "不能选择自己的账号");
            for (String id : ids) {
                Device d = state.device(id);
                if (d == null || !d.userId.equals(u.userId)) throw new ApiError(400, badDevices, "所选云手机不可用，请重新选择");
                if (state.activeAccredit(id) != null) throw new ApiError(400, badDevices, "“" + d.name + "”已授权给他人，请重新选择");
            }
            return to;
        }
    }

    private void takeCaptcha(User u, Request req) {
        if (!state.takeCode("login", u.phone, req.str("captcha"))) throw new ApiError(400, Codes.BAD_CAPTCHA, "验证码错误");
    }

    // ---- transfer ----

    private Object transfer(Request req) {
        User u = state.signedIn(req);
        List<String> ids = devices(u, req, TRANSFER_BAD_DEVICES);
        User to;
        Map<String, Object> t = new LinkedHashMap<>();
        synchronized (state) {
            to = check(u, req.str("to_phone"), ids, TRANSFER_BAD_PHONE, TRANSFER_BAD_DEVICES);
            takeCaptcha(u, req);
            long now = System.currentTimeMillis() / 1000;
            List<Object> detail = new ArrayList<>();
            for (String id : ids) {
                Device d = state.device(id);
                d.userId = to.userId;
                d.groupId = null;
                d.lastOp = "device_transfer";
                d.opCode = "succeed";
                detail.add(Map.of("device_id", d.id, "name", d.name, "mobile_type", d.mobileType,
                        "mobile_type_code", d.payRechargeTypeId, "remain_time", Math.max(0, d.expireTime - now)));
            }
            t.put("id", state.newId("t"));
            t.put("from_user_id", u.userId);
            t.put("to_user_id", to.userId);
            t.put("to_phone", to.phone);
            t.put("create_time", now);
            t.put("update_time", now);
            t.put("transfer_detail", detail);
            state.transfers.add(t);
        }
        push.push(u.userId, "device_transfer", Map.of("identity", "from"));
        push.push(to.userId, "device_transfer", Map.of("identity", "to"));
        return Map.of("id", t.get("id"), "success_cnt", ids.size(), "fail_cnt", 0);
    }

    /** The user's transfers (made by them), newest first. */
    private Object transfers(Request req) {
        User u = state.signedIn(req);
        List<Object> mine = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> t : state.transfers) {
                if (t.get("from_user_id").equals(u.userId)) mine.add(0, t);
            }
        }
        return page(mine, req);
    }

    // ---- authorize ----

    private Object accredit(Request req) {
        User u = state.signedIn(req);
        int hours = hours(req);
        List<String> ids = devices(u, req, ACCREDIT_BAD_DEVICES);
        synchronized (state) {
            User to = check(u, req.str("phone"), ids, ACCREDIT_BAD_PHONE, ACCREDIT_BAD_DEVICES);
            takeCaptcha(u, req);
            long now = System.currentTimeMillis() / 1000;
            String orderNo = state.newId("A");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", orderNo);
            o.put("order_no", orderNo);
            o.put("accredit_count", ids.size());
            o.put("accredit_phone", u.phone);
            o.put("accredit_user_id", u.userId);
            o.put("accredited_phone", to.phone);
            o.put("accredited_user_id", to.userId);
            o.put("user_id", u.userId);
            o.put("remark", "");
            o.put("create_time", now);
            o.put("start_time", now);
            o.put("end_time", now + hours * 3600L);
            o.put("update_time", now);
            state.accreditOrders.add(o);
            for (String id : ids) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", state.newId("ar"));
                r.put("order_no", orderNo);
                r.put("device_id", id);
                r.put("device_name", state.device(id).name);
                r.put("accredited_user_id", to.userId);
                r.put("canceled", false);
                r.put("cancel_time", 0L);
                r.put("create_time", now);
                r.put("start_time", now);
                r.put("end_time", now + hours * 3600L);
                state.accreditRecords.add(r);
            }
            return Map.of("success_num", ids.size(), "failed_num", 0, "order_no", orderNo);
        }
    }

    /** Cancels one lent phone of the user's order: it comes back at once. */
    private Object cancel(Request req) {
        User u = state.signedIn(req);
        String id = req.str("accredit_record_id");
        synchronized (state) {
            for (Map<String, Object> r : state.accreditRecords) {
                if (!r.get("id").equals(id)) continue;
                Map<String, Object> o = order((String) r.get("order_no"));
                if (!o.get("user_id").equals(u.userId)) break;
                long now = System.currentTimeMillis() / 1000;
                if ((Boolean) r.get("canceled") || (Long) r.get("end_time") <= now) throw new ApiError(400, ACCREDIT_OVER, "该授权已结束");
                r.put("canceled", true);
                r.put("cancel_time", now);
                o.put("update_time", now);
                return Map.of("cancel_time", now);
            }
        }
        throw new ApiError(404, Codes.NOT_FOUND, "授权记录不存在");
    }

    private Map<String, Object> order(String orderNo) {
        for (Map<String, Object> o : state.accreditOrders) {
            if (o.get("order_no").equals(orderNo)) return o;
        }
        return null;
    }

    /** Orders the user made (or, received, those made to them), newest first. */
    private Object orders(Request req, boolean received) {
        User u = state.signedIn(req);
        List<Object> list = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> o : state.accreditOrders) {
                if (o.get(received ? "accredited_user_id" : "user_id").equals(u.userId)) list.add(0, new LinkedHashMap<>(o));
            }
        }
        return Map.of("list", page(list, req), "total", list.size());
    }

    private Object records(Request req, boolean received) {
        User u = state.signedIn(req);
        synchronized (state) {
            Map<String, Object> o = order(req.param("order_no"));
            if (o == null || !o.get(received ? "accredited_user_id" : "user_id").equals(u.userId)) {
                throw new ApiError(404, Codes.NOT_FOUND, "授权订单不存在");
            }
            long now = System.currentTimeMillis() / 1000;
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : state.accreditRecords) {
                if (!r.get("order_no").equals(o.get("order_no"))) continue;
                Map<String, Object> shown = new LinkedHashMap<>(r);
                shown.put("left_time", (Boolean) r.get("canceled") ? 0 : Math.max(0, (Long) r.get("end_time") - now));
                list.add(shown);
            }
            return Map.of("accredit_order", new LinkedHashMap<>(o), "list", page(list, req), "total", list.size());
        }
    }

    private static List<Object> page(List<Object> all, Request req) {
        int page = intQuery(req, "page", 0);
        int size = intQuery(req, "page_size", 0);
        if (size <= 0) return all;
        return new ArrayList<>(all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size)));
    }

    private static int intQuery(Request req, String name, int fallback) {
        try {
            return Integer.parseInt(req.query.get(name));
        } catch (RuntimeException e) { // absent or not a number
            return fallback;
        }
    }
}
