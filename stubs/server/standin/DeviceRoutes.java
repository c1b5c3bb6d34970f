// Part of the server stand-in (stubs/server): the user's cloud phones and what the app does to them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Request;
import standin.State.Replacement;
import standin.State.User;

/**
 * The device paths of core/DeviceApi.kt and core/TopNewsService.kt, answered from the phones in
 * {@link State#devices}. Each action changes the phone and pushes device_status / device_info, as
 * the backend does, so every screen shows what the last action did; a reboot, restore or change
 * keeps the phone busy for {@link State#deviceOpMillis}, then it runs again.
 */
public class DeviceRoutes {
    /** The app's code for a phone that is gone (it closes the detail page). */
    static final int DEVICE_NOT_FOUND = 40005;
    /** Ours: the phone is busy with another operation. */
    static final int DEVICE_BUSY = 40010;
    /** Ours: no changes left. */
    static final int NO_REPLACE_LEFT = 40020;
    /** Ours: the phone has no (valid) IP proxy. */
    static final int NO_PROXY = 40030;
    private static final int NAME_MAX = 20;

    private final State state;
    private final PushHub push;
    /** "https://host", for the snapshot address the phones carry. */
    private final Supplier<String> origin;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in devices");
        t.setDaemon(true);
        return t;
    });

    DeviceRoutes(State state, PushHub push, Supplier<String> origin) {
        this.state = state;
        this.push = push;
        this.origin = origin;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/devices", this::list);
        r.get("/api/v2/cloudmobile/device_ids", this::ids);
        r.get("/api/v2/cloudmobile/devices/{device_id}", this::detail);
        r.get("/api/v2/cloudmobile/mobile_types", this::mobileTypes);
        r.get("/api/v2/cloudmobile/batch_operates", req -> {
            state.signedIn(req);
            return Map.of("display", state.batchOperates);
        });
        r.post("/api/v2/cloudmobile/free_devices", this::freeDevice);
        r.post("/api/v2/cloudmobile/snapshot_tokens", this::snapshotToken);
        r.get("/snapshots/app/v1/snapshot", this::snapshot);
        r.post("/api/v2/cloudmobile/devices/reboot", req -> operate(req, "reboot", "rebooting"));
        r.post("/api/v2/cloudmobile/devices/restore", req -> operate(req, "restore", "restoring"));
        r.post("/api/v2/cloudmobile/devices/reuse", this::reuse);
        r.post("/api/v2/cloudmobile/devices/remark", this::remark);
        r.post("/api/v2/ip_agent/operations/{op}", this::ipAgent);
        r.get("/api/v2/cloudmobile/devices/{device_id}/model", this::model);
        r.post("/api/v2/cloudmobile/devices/{device_id}/model/random", this::randomModel);
        r.post("/api/v2/cloudmobile/devices/{device_id}/model", this::saveModel);
        r.post("/api/v2/cloudmobile/device_replaces", this::replace);
        r.get("/api/v2/cloudmobile/device_replaces", this::replaceHistory);
        for (String v : new String[] {"v1", "v2"}) {
            r.get("/api/" + v + "/cloudmobile/top_news", this::topNews);
            r.get("/api/" + v + "/media-servers", this::mediaServers);
            r.get("/api/" + v + "/cloudmobile/resource_icons", this::resourceIcons);
        }
    }

    /** The user's phone of this id (its busy time settled), or 40005. */
    private Device own(User u, String id) {
        Device d = state.device(id);
        if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DEVICE_NOT_FOUND, "设备不存在");
        settle(d);
        return d;
    }

    /** The ids of a body's "device_ids", each one the user's phone. */
    private List<Device> owned(User u, Request req) {
        JsonElement e = req.json().get("device_ids");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().isEmpty()) throw ApiError.badRequest("请选择设备");
        List<Device> list = new ArrayList<>();
        for (JsonElement id : (JsonArray) e) list.add(own(u, id.getAsString()));
        return list;
    }

    private Map<String, Object> json(Device d, User u) {
        synchronized (state) {
            return d.json(origin.get(), u.userId, state.borrower(d.id));
        }
    }

    // ---- lists ----

    /** The user's phones (and those lent to the user, in the accredit_group) that pass the query's filters, in the asked order. */
    private List<Device> filtered(User u, Request req) {
        String group = req.query.get("group_id");
        String type = req.query.get("mobile_type");
        String ids = req.query.get("device_ids");
        String rechargeType = req.query.get("pay_recharge_type_id");
        List<String> wanted = ids == null || ids.isBlank() ? null : Arrays.asList(ids.split(","));
        List<Device> list = new ArrayList<>();
        for (Device d : state.usableBy(u.userId)) {
            settle(d);
            String groupId = d.userId.equals(u.userId) ? d.groupId : "accredit_group";
            if (group != null && !group.isEmpty() && !"all".equals(group)
                    && !("no_group".equals(group) ? groupId == null : group.equals(groupId))) continue;
            if (type != null && !type.isEmpty() && !type.equals(d.mobileType)) continue;
            if (wanted != null && !wanted.contains(d.id)) continue;
            // tag 1 (transferable) and 6 (authorizable) leave out the phones lent to others now.
            if (("1".equals(req.query.get("tag")) || "6".equals(req.query.get("tag"))) && state.activeAccredit(d.id) != null) continue;
            if (rechargeType != null && !rechargeType.isEmpty() && !rechargeType.equals(d.payRechargeTypeId)) continue;
            list.add(d);
        }
        String sort = req.query.getOrDefault("sort", "");
        Comparator<Device> order = null;
        if (sort.startsWith("expire_time")) order = Comparator.comparingLong(d -> d.expireTime);
        if (sort.startsWith("mobile_type_index")) order = Comparator.comparing(d -> d.mobileType);
        if (order != null) list.sort(sort.endsWith("_desc") ? order.reversed() : order);
        return list;
    }

    private Object list(Request req) {
        User u = state.signedIn(req);
        List<Device> all = filtered(u, req);
        int page = intQuery(req, "page", 0);
        int size = intQuery(req, "page_size", 0);
        List<Device> shown = size <= 0 ? all
                : all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size));
        List<Object> devices = new ArrayList<>();
        for (Device d : shown) devices.add(json(d, u));
        return Map.of("devices", devices, "total", all.size());
    }

    private Object ids(Request req) {
        List<String> ids = new ArrayList<>();
        for (Device d : filtered(state.signedIn(req), req)) ids.add(d.id);
        return ids;
    }

    /** The user's phone, or one lent to the user now. */
    private Object detail(Request req) {
        User u = state.signedIn(req);
        Device d = state.device(req.param("device_id"));
        return json(d != null && u.userId.equals(state.borrower(d.id)) ? d : own(u, req.param("device_id")), u);
    }

    /** The phone types (A, B, C) a user may buy or renew. */
    private Object mobileTypes(Request req) {
        state.signedIn(req);
        String[][] types = {{"A", "标准型"}, {"B", "高配型"}, {"C", "旗舰型"}};
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", "rt_" + types[i][0]);
            t.put("name", types[i][1]);
            t.put("mobile_type", types[i][0]);
            t.put("pay_type", "repay".equals(req.query.get("scene")) ? "repay" : "pay");
            t.put("desc", types[i][1] + "云手机");
            t.put("rank", i);
            t.put("valid", true);
            t.put("pay_recharge_type_id", "rt_" + types[i][0]);
            data.add(t);
        }
        return Map.of("data", data, "total", data.size());
    }

    /** The regions phones run in (where the media servers are), as [{region}]. */
    private Object mediaServers(Request req) {
        Set<String> regions = new LinkedHashSet<>(List.of(new Device().region));
        synchronized (state) {
            for (Device d : state.devices.values()) regions.add(d.region);
        }
        List<Object> servers = new ArrayList<>();
        for (String region : regions) servers.add(Map.of("region", region));
        return servers;
    }

    /** The new user's free phone; asking again (the app asks on every start) gives no other. */
    private Object freeDevice(Request req) {
        User u = state.signedIn(req);
        if (state.claimFreeDevice(u.userId)) push.push(u.userId, "new_devices", Map.of());
        return Map.of();
    }

    // ---- snapshots ----

    private Object snapshotToken(Request req) {
        User u = state.signedIn(req);
        return Map.of("token", state.newSnapshotToken(u.userId), "expire", 3600);
    }

    /** A plain placeholder image of the asked size, in the phone's own colour. */
    private Object snapshot(Request req) throws IOException {
        // A token serves its region's phones (the app keeps one per region, across accounts).
        if (state.userIdOfSnapshotToken(req.query.get("token")) == null) throw new ApiError(403, Codes.BAD_REQUEST, "快照令牌无效");
        Device device = null;
        synchronized (state) {
            for (Device d : state.devices.values()) {
                if (d.container.equals(req.query.get("mobile"))) device = d;
            }
        }
        if (device == null) throw new ApiError(404, DEVICE_NOT_FOUND, "设备不存在");
        int w = Math.max(1, Math.min(720, intQuery(req, "width", 180)));
        int h = Math.max(1, Math.min(1280, intQuery(req, "height", 320)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((device.container.hashCode() & 0xff) / 255f, 0.35f, 0.9f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        synchronized (state) {
            device.snapshots++;
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    // ---- operations ----

    private void requireRunning(Device d) {
        if (!"running".equals(d.containerStatus)) throw new ApiError(400, DEVICE_BUSY, "设备“" + d.name + "”当前状态不可操作");
    }

    /** Reboot / restore: each running phone named turns busy, then runs again; the others fail. */
    private Object operate(Request req, String op, String busyStatus) {
        User u = state.signedIn(req);
        return perPhone(owned(u, req), d -> {
            requireRunning(d);
            d.ops.add(op);
            if ("restore".equals(op)) d.root = false;
            startBusy(d, op, busyStatus);
        });
    }

    /**
     * A batch request: applies action to each phone on its own (under the lock) and answers per phone
     * {results:[{device_id, name, ok, msg}], success_cnt, fail_cnt}; the last phone's error when none succeeded.
     */
    private Map<String, Object> perPhone(List<Device> list, java.util.function.Consumer<Device> action) {
        List<Object> results = new ArrayList<>();
        ApiError last = null;
        int ok = 0;
        synchronized (state) {
            for (Device d : list) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("device_id", d.id);
                r.put("name", d.name);
                try {
                    action.accept(d);
                    ok++;
                    r.put("ok", true);
                } catch (ApiError e) {
                    last = e;
                    r.put("ok", false);
                    r.put("msg", e.getMessage());
                }
                results.add(r);
            }
        }
        if (ok == 0 && last != null) throw last;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("results", results);
        answer.put("success_cnt", ok);
        answer.put("fail_cnt", list.size() - ok);
        return answer;
    }

    private Object reuse(Request req) {
        User u = state.signedIn(req);
        for (Device d : owned(u, req)) {
            synchronized (state) {
                if (!"idle".equals(d.containerStatus) && !"entering_idle".equals(d.containerStatus)) continue;
                d.ops.add("reuse");
                d.containerStatus = "running";
            }
            pushStatus(d);
        }
        return Map.of();
    }

    /** Marks the phone busy with op and schedules its return to running. Call under the lock. */
    private void startBusy(Device d, String op, String busyStatus) {
        d.containerStatus = busyStatus;
        d.lastOp = op;
        d.opCode = "succeed";
        d.busyUntil = System.currentTimeMillis() + state.deviceOpMillis;
        pushStatus(d);
        timer.schedule(() -> settle(d), state.deviceOpMillis, TimeUnit.MILLISECONDS);
    }

    /** Ends a busy time that is over, telling the app. */
    private void settle(Device d) {
        synchronized (state) {
            if (d.busyUntil == 0 || System.currentTimeMillis() < d.busyUntil) return;
            d.busyUntil = 0;
            d.containerStatus = "running";
        }
        pushStatus(d);
    }

    private void pushStatus(Device d) {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (state) {
            data.put("id", d.id);
            data.put("container", d.container);
            data.put("container_status", d.containerStatus);
            data.put("root", d.root);
            if (d.lastOp != null) data.put("last_op", d.lastOp);
            if (d.opCode != null) data.put("op_code", d.opCode);
        }
        push.push(d.userId, "device_status", data);
    }

    private Object remark(Request req) {
        User u = state.signedIn(req);
        Device d = own(u, req.str("device_id"));
        String name = req.str("remark") == null ? "" : req.str("remark").trim();
        if (name.isEmpty()) throw ApiError.badRequest("设备名称不能为空");
        if (name.length() > NAME_MAX) throw ApiError.badRequest("设备名称不能超过" + NAME_MAX + "个字");
        synchronized (state) {
            d.name = name;
            d.ops.add("remark");
        }
        push.push(u.userId, "device_info", Map.of("id", d.id, "name", name));
        return Map.of();
    }

    /** switch_on / switch_off / change_ip of the main phone's proxy (and the others listed). */
    private Object ipAgent(Request req) {
        User u = state.signedIn(req);
        String op = req.param("op");
        if (!List.of("switch_on", "switch_off", "change_ip").contains(op)) throw ApiError.badRequest("不支持的操作");
        Device main = own(u, req.str("main_device_id"));
        List<Device> list = new ArrayList<>(List.of(main));
        if (req.json().has("device_ids")) {
            for (Device d : owned(u, req)) if (!list.contains(d)) list.add(d);
        }
        synchronized (state) {
            for (Device d : list) {
                if (d.proxy == null || d.proxy.expireTime * 1000 <= System.currentTimeMillis()) {
                    throw new ApiError(400, NO_PROXY, "设备“" + d.name + "”未开通IP代理");
                }
                if ("change_ip".equals(op) && !d.proxy.enabled) throw new ApiError(400, NO_PROXY, "请先启用IP代理");
            }
            for (Device d : list) {
                if (!"switch_off".equals(op) && (d.proxy.ip == null || "change_ip".equals(op))) d.proxy.ip = newIp(d.proxy.ip);
                if (!"change_ip".equals(op)) d.proxy.enabled = "switch_on".equals(op);
                d.ops.add("proxy_" + op);
            }
        }
        for (Device d : list) push.push(u.userId, "device_info", Map.of("id", d.id, "ip_agent", d.proxyJson()));
        synchronized (state) {
            Map<String, Object> agent = new LinkedHashMap<>();
            agent.put("ip", main.proxy.ip);
            agent.put("enabled", main.proxy.enabled);
            return Map.of("main_device_ip_agent", agent);
        }
    }

    private static String newIp(String old) {
        String ip;
        do {
            ip = "110." + (int) (Math.random() * 250 + 1) + "." + (int) (Math.random() * 250 + 1) + "." + (int) (Math.random() * 250 + 1);
        } while (ip.equals(old));
        return ip;
    }

    // ---- one-key new device ----

    private Object model(Request req) {
        Device d = own(state.signedIn(req), req.param("device_id"));
        synchronized (state) {
            d.draftModel = null;
            return new LinkedHashMap<>(d.model);
        }
    }

    private Object randomModel(Request req) {
        Device d = own(state.signedIn(req), req.param("device_id"));
        synchronized (state) {
            d.draftModel = state.randomModel();
            return new LinkedHashMap<>(d.draftModel);
        }
    }

    /** Saves the identity offered last (its model_id); the phone restarts with it. */
    private Object saveModel(Request req) {
        Device d = own(state.signedIn(req), req.param("device_id"));
        synchronized (state) {
            Map<String, String> draft = d.draftModel;
            if (draft == null || !draft.get("model_id").equals(req.str("model_id"))) throw ApiError.badRequest("请先生成新机型");
            requireRunning(d);
            d.model = draft;
            d.draftModel = null;
            d.ops.add("model");
            startBusy(d, "reboot", "rebooting");
        }
        return Map.of();
    }

    // ---- change (replace) ----

    /** Each phone gets a new container (and, unless keep_data, a new identity); the change is recorded. */
    private Object replace(Request req) {
        User u = state.signedIn(req);
        List<Device> list = owned(u, req);
        boolean keep = req.bool("keep_data");
        Map<String, Object> answer = perPhone(list, d -> {
            requireRunning(d);
            if (d.replaceRemain <= 0) throw new ApiError(400, NO_REPLACE_LEFT, "设备“" + d.name + "”的更换次数已用完");
            d.replaceRemain--;
            d.container = state.newId("c");
            if (!keep) d.model = state.randomModel();
            d.ops.add("replace");
            Replacement r = new Replacement();
            r.userId = u.userId;
            r.deviceId = d.id;
            r.deviceName = d.name;
            r.createTime = System.currentTimeMillis() / 1000;
            r.keepData = keep;
            state.replacements.add(r);
            startBusy(d, "device_replace", "restoring");
        });
        // The app shows msg as it is unless it is "ok".
        StringBuilder failed = new StringBuilder();
        for (Object o : (List<?>) answer.get("results")) {
            Map<?, ?> r = (Map<?, ?>) o;
            if (!(Boolean) r.get("ok")) failed.append(failed.length() == 0 ? "" : "；").append(r.get("msg"));
        }
        answer.put("code", 0);
        answer.put("msg", failed.length() == 0 ? "ok" : "已更换" + answer.get("success_cnt") + "台，" + answer.get("fail_cnt") + "台失败：" + failed);
        return answer;
    }

    private Object replaceHistory(Request req) {
        List<Replacement> all = state.replacementsOf(state.signedIn(req).userId);
        int page = intQuery(req, "page", 0);
        int size = intQuery(req, "page_size", 20);
        List<Object> records = new ArrayList<>();
        for (Replacement r : size <= 0 ? all
                : all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size))) {
            records.add(Map.of("device_name", r.deviceName, "create_time", r.createTime, "id", r.deviceId, "keep_data", r.keepData));
        }
        return Map.of("total", all.size(), "records", records);
    }

    // ---- top news and resource icons ----

    private Object topNews(Request req) {
        state.signedIn(req);
        synchronized (state) {
            if (state.topNews == null) throw new ApiError(404, Codes.NOT_FOUND, "暂无公告");
            return new LinkedHashMap<>(state.topNews);
        }
    }

    private Object resourceIcons(Request req) {
        User u = state.signedIn(req);
        String position = req.query.get("position");
        synchronized (state) {
            List<Map<String, Object>> icons = new ArrayList<>();
            for (Map<String, Object> icon : state.resourceIcons.getOrDefault(position, List.of())) {
                Map<String, Object> shown = new LinkedHashMap<>(icon);
                // A popup is read once it was served to this user: each user is shown it once.
                if ("popup".equals(position)) shown.put("is_read", Boolean.TRUE.equals(icon.get("is_read")) || !state.popupsSeen.add(u.userId + "/" + icon.get("id")));
                icons.add(shown);
            }
            return Map.of("icons", icons, "total", icons.size());
        }
    }

    private static int intQuery(Request req, String name, int fallback) {
        try {
            return Integer.parseInt(req.query.get(name));
        } catch (RuntimeException e) { // absent or not a number
            return fallback;
        }
    }
}
