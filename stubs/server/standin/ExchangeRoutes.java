// Part of the server stand-in (stubs/server): exchange codes redeemed for new phones or renewals, and their history.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Request;
import standin.State.ExchangeCode;
import standin.State.User;

/** ExchangeApi, answered from {@link State#exchangeCodes} and {@link State#exchangeRecords}. */
public class ExchangeRoutes {
    private final State state;
    private final PushHub push;

    ExchangeRoutes(State state, PushHub push) {
        this.state = state;
        this.push = push;
    }

    void register(Router r) {
        r.post("/api/v2/exchange_codes/new_devices", this::newDevices);
        r.post("/api/v2/exchange_codes/renewals", this::renewals);
        r.get("/api/v2/exchange_codes/records", this::records);
    }

    private static List<String> strings(Request req, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = req.json().get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) list.add(x.getAsString());
        }
        return list;
    }

    /** The codes sent, each unused and of one type; otherwise an error naming the invalid ones. */
    private List<ExchangeCode> validCodes(List<String> codes, String mobileType) {
        if (codes.isEmpty()) throw ApiError.badRequest("请输入兑换码");
        List<ExchangeCode> valid = new ArrayList<>();
        List<String> invalid = new ArrayList<>();
        for (String code : codes) {
            ExchangeCode c = state.exchangeCodes.get(code);
            if (c == null || c.usedBy != null || (mobileType != null && !mobileType.equals(c.mobileType))) invalid.add(code);
            else valid.add(c);
        }
        if (!invalid.isEmpty()) throw new InvalidCodes(invalid);
        for (ExchangeCode c : valid) {
            if (!c.mobileType.equals(valid.get(0).mobileType)) throw ApiError.badRequest("批量兑换时必须为同一机型的兑换码");
        }
        return valid;
    }

    private void record(User u, ExchangeCode c, Device d) {
        c.usedBy = u.userId;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", c.code);
        r.put("device_name", d.name);
        r.put("days", c.days);
        r.put("exchange_time", System.currentTimeMillis() / 1000);
        state.exchangeRecords.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(r);
    }

    private Object newDevices(Request req) {
        User u = state.signedIn(req);
        List<String> codes = strings(req, "codes");
        try {
            synchronized (state) {
                for (ExchangeCode c : validCodes(codes, null)) {
                    record(u, c, state.addDevice(u.userId, c.mobileType, c.days * 24 * 3600L));
                }
            }
        } catch (InvalidCodes e) {
            return e.answer();
        }
        push.push(u.userId, "new_devices", Map.of());
        return Map.of("msg", "兑换成功，新设备已加入设备列表", "invalid_codes", List.of());
    }

    private Object renewals(Request req) {
        User u = state.signedIn(req);
        List<String> codes = strings(req, "codes");
        List<String> deviceIds = strings(req, "device_ids");
        try {
            synchronized (state) {
                List<ExchangeCode> valid = validCodes(codes, req.str("mobile_type"));
                if (valid.size() != deviceIds.size()) throw ApiError.badRequest("兑换码数量需匹配已选台数");
                for (ExchangeCode c : valid) {
                    if (c.days != valid.get(0).days) throw ApiError.badRequest("兑换码可兑换天数需全部相同");
                }
                List<Device> devices = new ArrayList<>();
                for (String id : deviceIds) {
                    Device d = state.device(id);
                    if (d == null || !u.userId.equals(d.userId)) throw new ApiError(404, Codes.NOT_FOUND, "设备不存在");
                    devices.add(d);
                }
                for (int i = 0; i < devices.size(); i++) {
                    Device d = devices.get(i);
                    d.expireTime = Math.max(d.expireTime, System.currentTimeMillis() / 1000) + valid.get(i).days * 24 * 3600L;
                    record(u, valid.get(i), d);
                }
            }
        } catch (InvalidCodes e) {
            return e.answer();
        }
        return Map.of("msg", "兑换成功，设备已续费", "invalid_codes", List.of());
    }

    /** The user's redemptions, newest first, page by page from page 0. */
    private Object records(Request req) {
        User u = state.signedIn(req);
        int page = Integer.parseInt(req.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(req.query.getOrDefault("page_size", "20"));
        List<Map<String, Object>> all;
        synchronized (state) {
            all = new ArrayList<>(state.exchangeRecords.getOrDefault(u.userId, List.of()));
        }
        java.util.Collections.reverse(all);
        int from = Math.min(all.size(), page * size);
        return Map.of("total", all.size(), "records", all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Codes unknown, used or of another type: a 400 whose data lists them, which the app marks red. */
    private static class InvalidCodes extends RuntimeException {
        final List<String> codes;

        InvalidCodes(List<String> codes) {
            super("兑换码无效或已使用");
            this.codes = codes;
        }

        MockResponse answer() {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errcode", Codes.BAD_REQUEST);
            body.put("errmsgcn", getMessage());
            body.put("data", Map.of("invalid_codes", codes));
            return new MockResponse().setResponseCode(400)
                    .setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(Router.GSON.toJson(body));
        }
    }
}
