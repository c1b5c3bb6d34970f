// Part of the server stand-in (stubs/server): the backend's in-memory state.
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Everything the stand-in knows. Every access goes through this object's lock. */
public class State {

    /** One account, created by its first sign-in. */
    public static class User {
        public String userId;
        public String phone;
        public String token;
        /** The per-user encrypt key the app keeps and hands to push and the gaming SDK. */
        public String encrypt;
        public String nickname;
        /** Seconds since the epoch. */
        public long registerTime;
        public String userType = "normal";
        public double amount;
        public boolean debug;
        public boolean exclusive;
        public boolean exclusiveShown;
        /** Set by a self-cancellation; a later sign-in must ask to remove it. */
        public boolean cancelling;
    }

    /** Issued SMS codes by purpose ("login", "cancel") and phone. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> authTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;

    // Room for the features to come; each holds JSON-ready maps keyed by id.
    /** Every user's cloud phones by id, oldest first (see the device section at the end). */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Every user's device groups by id. */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    public final Map<String, List<Map<String, Object>>> messagesByUser = new HashMap<>();
    /** Analytics events the app uploaded (fcount), oldest first. */
    public final List<Map<String, Object>> analyticsEvents = new ArrayList<>();
    /** Log files the app reported uploaded (POST /api/v1/uploaded-log), oldest first. */
    public final List<Map<String, Object>> uploadedLogs = new ArrayList<>();

    /** Issues a fresh 6-digit code for the phone (replacing an earlier one) and returns it. */
    /** Remote configuration: group -> key -> value (strings, as the app reads them). */
    public final Map<String, Map<String, String>> config = new HashMap<>();

    public synchronized Map<String, String> configGroup(String group) {
        return new LinkedHashMap<>(config.getOrDefault(group, Map.of()));
    }

    public synchronized String issueCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, code);
        return code;
    }

    /** True if the code is the one issued for this phone; a matching code is used up. */
    public synchronized boolean takeCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    /** The code last issued for the phone and not yet used, or null (for tests). */
    public synchronized String lastCode(String purpose, String phone) {
        return codes.get(purpose + ":" + phone);
    }

    public synchronized User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** The user the request's bearer token signs in; else 401 with NOT_LOGGED_IN. */
    public User signedIn(Router.Request req) {
        User u = userByToken(req.bearer());
        if (u == null) throw new Router.ApiError(401, Router.Codes.NOT_LOGGED_IN, "登录已失效，请重新登录");
        return u;
    }

    public synchronized User userById(String userId) {
        for (User u : usersByPhone.values()) {
            if (u.userId.equals(userId)) return u;
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersByPhone.values());
    }

    /** Creates the account for a phone on its first sign-in. */
    public synchronized User createUser(String phone) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.phone = phone;
        u.encrypt = randomHex(16);
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.registerTime = System.currentTimeMillis() / 1000;
        usersByPhone.put(phone, u);
        return u;
    }

    /** Gives the user a new session token; the previous one stops working. */
    public synchronized String newToken(User u) {
        if (u.token != null) usersByToken.remove(u.token);
        u.token = randomHex(20);
        usersByToken.put(u.token, u);
        return u.token;
    }

    /** A short-lived token for the app's web pages, mapped back to its user. */
    public synchronized String newAuthToken(User u) {
        String t = randomHex(16);
        authTokens.put(t, u.userId);
        return t;
    }

    public synchronized String userIdOfAuthToken(String authToken) {
        return authTokens.get(authToken);
    }

    public synchronized String newId(String prefix) {
        return prefix + randomHex(6);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // Background jobs: uploaded files, app releases, client reports.

    /** A file the app posted to the upload server (/{project}/file/new/). */
    public static class UploadedFile {
        public String project;
        public String userId;
        public String url;
        public byte[] bytes;
    }

    /** Upload tokens (the Authorization of an upload) -> user id. */
    private final Map<String, String> uploadTokens = new HashMap<>();
    public final List<UploadedFile> uploadedFiles = new ArrayList<>();

    public synchronized String newUploadToken(User u) {
        String t = randomHex(16);
        uploadTokens.put(t, u.userId);
        return t;
    }

    public synchronized String userIdOfUploadToken(String token) {
        return token == null ? null : uploadTokens.get(token);
    }

    /** A version of the app offered for upgrade; apk is what its download serves. */
    public static class Release {
        public String packageName;
        public long version;
        public String versionName;
        public String tips;
        public boolean force;
        public long createTime;
        public byte[] apk;
    }

    /** Published releases, oldest first. */
    public final List<Release> releases = new ArrayList<>();

    /** Publishes a version of the package; its package file is built here (about 300 KB). */
    public synchronized Release publishRelease(String packageName, long version, String versionName, String tips, boolean force) {
        Release r = new Release();
        r.packageName = packageName;
        r.version = version;
        r.versionName = versionName;
        r.tips = tips;
        r.force = force;
        r.createTime = System.currentTimeMillis() / 1000;
        r.apk = ("stand-in package " + packageName + " " + versionName + "\n").repeat(10_000)
                .getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        releases.add(r);
        return r;
    }

    public synchronized void withdrawRelease(Release r) {
        releases.remove(r);
    }

    /** The highest version published for the package, or null. */
    public synchronized Release latestRelease(String packageName) {
        Release best = null;
        for (Release r : releases) {
            if (r.packageName.equals(packageName) && (best == null || r.version > best.version)) best = r;
        }
        return best;
    }

    /** Client reports by kind ("behaviors", "errors", "events"), oldest first. */
    public final Map<String, List<Map<String, Object>>> clientReports = new HashMap<>();
    /** While true the report endpoints answer 503, as when that server is down. */
    public volatile boolean reportsDown;
    /** Reports refused while down, by kind, oldest first (what the app tried to send). */
    public final Map<String, List<Map<String, Object>>> refusedReports = new HashMap<>();

    public synchronized List<Map<String, Object>> clientReports(String kind) {
        return new ArrayList<>(clientReports.getOrDefault(kind, List.of()));
    }

    public synchronized List<Map<String, Object>> refusedReports(String kind) {
        return new ArrayList<>(refusedReports.getOrDefault(kind, List.of()));
    }

    // ---- Cloud phones: every screen that lists or acts on a user's phones reads and changes these ----

    /** A device group of one user. */
    public static class Group {
        public String id;
        public String userId;
        public String name;
    }

    /** One "更换设备" a user made, for the change history. */
    public static class Replacement {
        public String userId;
        public String deviceId;
        public String deviceName;
        /** Seconds since the epoch. */
        public long createTime;
        public boolean keepData;
    }

    /** How long a reboot, restore, change or new identity keeps a phone busy, in ms. */
    public volatile long deviceOpMillis = 1500;
    /** Changes made, oldest first. */
    public final List<Replacement> replacements = new ArrayList<>();
    /** The top-news banner (id, content, valid_end_time in s); null = none. */
    public Map<String, Object> topNews;
    /** Resource icons by position (buy, background, popup): {id, image, link, rank, is_read}. */
    public final Map<String, List<Map<String, Object>>> resourceIcons = new HashMap<>();
    /** Batch operations the device tab's menu may offer ("sync_operate" = batch control). */
    public final List<String> batchOperates = new ArrayList<>(List.of("sync_operate"));
    /** Users who claimed the new user's free phone. */
    private final java.util.Set<String> freeDeviceUsers = new java.util.HashSet<>();
    /** Snapshot tokens -> user id. */
    private final Map<String, String> snapshotTokens = new HashMap<>();
    private int nextDevice = 1;
    private int nextGroup = 1;

    /** Gives the user n running phones of type A with 30 days left; returns them. */
    public synchronized List<Device> addDevices(String userId, int n) {
        List<Device> added = new ArrayList<>();
        for (int i = 0; i < n; i++) added.add(addDevice(userId, "A", 30 * 24 * 3600L));
        return added;
    }

    /** Gives the user one running phone of this type for this many seconds. */
    public synchronized Device addDevice(String userId, String mobileType, long seconds) {
        Device d = new Device();
        d.id = "d" + (nextDevice++);
        d.userId = userId;
        d.name = "云手机" + (devicesOf(userId).size() + 1);
        d.container = newId("c");
        d.mobileType = mobileType;
        d.payRechargeTypeId = "rt_" + mobileType;
        d.expireTime = System.currentTimeMillis() / 1000 + seconds;
        d.model = randomModel();
        devices.put(d.id, d);
        return d;
    }

    /** The user's phones, oldest first. */
    public synchronized List<Device> devicesOf(String userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.userId.equals(userId)) list.add(d);
        }
        return list;
    }

    public synchronized Device device(String id) {
        return devices.get(id);
    }

    /** Gives the free phone (1 day) once per user; false if it was claimed already. */
    public synchronized boolean claimFreeDevice(String userId) {
        if (!freeDeviceUsers.add(userId)) return false;
        addDevice(userId, "A", 24 * 3600L);
        return true;
    }

    public synchronized Group addGroup(String userId, String name) {
        Group g = new Group();
        g.id = "g" + (nextGroup++);
        g.userId = userId;
        g.name = name;
        groups.put(g.id, g);
        return g;
    }

    public synchronized List<Group> groupsOf(String userId) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.userId.equals(userId)) list.add(g);
        }
        return list;
    }

    /** The user's changes, newest first. */
    public synchronized List<Replacement> replacementsOf(String userId) {
        List<Replacement> list = new ArrayList<>();
        for (Replacement r : replacements) {
            if (r.userId.equals(userId)) list.add(0, r);
        }
        return list;
    }

    public synchronized String newSnapshotToken(String userId) {
        String t = randomHex(12);
        snapshotTokens.put(t, userId);
        return t;
    }

    public synchronized String userIdOfSnapshotToken(String token) {
        return token == null ? null : snapshotTokens.get(token);
    }

    /** A made-up phone identity, as "一键新机" shows it. */
    public synchronized Map<String, String> randomModel() {
        String[][] models = {{"HUAWEI", "Mate 40"}, {"Xiaomi", "Mi 11"}, {"OPPO", "Reno 6"}, {"vivo", "X60"}, {"HONOR", "V40"}};
        String[] m = models[random.nextInt(models.length)];
        Map<String, String> model = new LinkedHashMap<>();
        model.put("model_id", newId("m"));
        model.put("brand", m[0]);
        model.put("device_model", m[1]);
        model.put("serial_num", randomHex(8).toUpperCase());
        model.put("android_id", randomHex(8));
        model.put("phone_num", "1" + (30 + random.nextInt(60)) + String.format("%08d", random.nextInt(100_000_000)));
        model.put("imei", "86" + String.format("%013d", (long) (random.nextDouble() * 1e13)));
        model.put("imsi", "46000" + String.format("%010d", (long) (random.nextDouble() * 1e10)));
        model.put("iccid", "8986" + String.format("%016d", (long) (random.nextDouble() * 1e16)));
        model.put("wifi", "WiFi-" + randomHex(2).toUpperCase());
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) mac.append(i == 0 ? "" : ":").append(randomHex(1));
        model.put("wifimac", mac.toString());
        return model;
    }

    /**
     * What can be bought (RechargeListInfo shape: id, name, mobile_type, recharges [RechargeInfo:
     * id, name, days, hours, product_type, original_price, ...]). Holds the IP proxy packages.
     */
    public final List<Map<String, Object>> rechargeTypes = new ArrayList<>(List.of(rechargeType("rt_ip", "IP代理", null,
            recharge("r_ip30", "IP代理30天", 30, "ip_agent", 15.0), recharge("r_ip90", "IP代理90天", 90, "ip_agent", 40.0))));

    @SafeVarargs
    static Map<String, Object> rechargeType(String id, String name, String mobileType, Map<String, Object>... recharges) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("name", name);
        t.put("mobile_type", mobileType);
        t.put("valid", true);
        t.put("recharges", new ArrayList<>(List.of(recharges)));
        return t;
    }

    static Map<String, Object> recharge(String id, String name, int days, String productType, double price) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("name", name);
        r.put("days", days);
        r.put("hours", days * 24);
        r.put("product_type", productType);
        r.put("original_price", price);
        r.put("valid", true);
        r.put("stock", 1);
        return r;
    }

    /** The recharge (package) of this id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> recharge(String id) {
        for (Map<String, Object> t : rechargeTypes) {
            for (Map<String, Object> r : (List<Map<String, Object>>) t.get("recharges")) {
                if (r.get("id").equals(id)) return r;
            }
        }
        return null;
    }

    /** Removes the group; its phones become ungrouped. */
    public synchronized void deleteGroup(String groupId) {
        groups.remove(groupId);
        for (Device d : devices.values()) {
            if (groupId.equals(d.groupId)) d.groupId = null;
        }
    }

    /** The help list's questions (JSON-ready), as the service's staff wrote them. */
    public final List<Map<String, Object>> questions = new ArrayList<>(List.of(
            question("q1", "云手机可以关机吗？", "云手机一直在线运行，退出画面后仍在运行，无需关机。", 1, "常见问题"),
            question("q2", "如何续费云手机？", "在“续费”页选择设备和时长，支付后即完成续费。", 2, "购买与续费"),
            question("q3", "云手机卡顿怎么办？", "请检查网络，或在设备详情里重启云手机。", 3, "常见问题")));
    /** Feedback the app submitted, oldest first. */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private int nextOrderNo = 1;

    private static Map<String, Object> question(String id, String title, String content, int rank, String type) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("question_id", id);
        q.put("title", title);
        q.put("content", content);
        q.put("create_time", 1700000000L);
        q.put("update_time", 1700000000L);
        q.put("rank", rank);
        q.put("type", type);
        return q;
    }

    /** An unpaid order of the user for count devices of days each, in {@link #orders}. */
    public synchronized Map<String, Object> newOrder(User u, String goodsName, int count, String tradeAmount, int days) {
        Map<String, Object> o = new LinkedHashMap<>();
        int no = nextOrderNo++;
        o.put("id", no);
        o.put("order_id", newId("order" + no + "_"));
        o.put("user_id", u.userId);
        o.put("phone", u.phone);
        o.put("goods_name", goodsName);
        o.put("count", count);
        o.put("trade_amount", tradeAmount);
        o.put("status", "unpaid");
        o.put("create_time", System.currentTimeMillis() / 1000);
        o.put("paid_time", 0L);
        o.put("recharge_info", Map.of("days", days, "hours", days * 24, "name", goodsName));
        o.put("recharge_type_info", Map.of("name", goodsName, "pay_type", "pay"));
        orders.put((String) o.get("order_id"), o);
        return o;
    }

    /** Marks the order paid now (what a finished payment does); only tests call it. */
    public synchronized void markPaid(String orderId) {
        Map<String, Object> o = orders.get(orderId);
        o.put("status", "paid");
        o.put("paid_time", System.currentTimeMillis() / 1000);
        if (paidListener != null) paidListener.accept(o);
    }

    // ---- Buying and renewing phones (PayRoutes) ----
    /** Runs (under this lock) when an order is marked paid: adds or renews what it bought. */
    public java.util.function.Consumer<Map<String, Object>> paidListener;

    {
        rechargeTypes.add(rechargeType("rt_A", "安卓标准版", "A", phonePlan("r_A30", "30天", 30, 29.9), phonePlan("r_A7", "7天", 7, 9.9)));
        rechargeTypes.add(rechargeType("rt_B", "安卓高配版", "B", phonePlan("r_B30", "30天", 30, 59.9)));
        for (Map<String, Object> t : rechargeTypes) t.put("pay_recharge_type_id", t.get("id"));
    }

    /** A phone package; "stock" is how many phones are left to sell (orders beyond it are refused). */
    static Map<String, Object> phonePlan(String id, String name, int days, double price) {
        Map<String, Object> r = recharge(id, name, days, "cloud_mobile", price);
        r.put("minimum_purchase", 1);
        r.put("stock", 100);
        return r;
    }

    /** The recharge type (product) holding this recharge, or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> rechargeTypeOf(String rechargeId) {
        for (Map<String, Object> t : rechargeTypes) {
            for (Map<String, Object> r : (List<Map<String, Object>>) t.get("recharges")) {
                if (r.get("id").equals(rechargeId)) return t;
            }
        }
        return null;
    }

    /** Each user's unused coupons (name, price = least order total, reduce_price, preferential_type, ...). */
    public final Map<String, List<Map<String, Object>>> couponsByUser = new HashMap<>();

    /** The user's unused coupons; every user starts with "满50减10" and "立减5元" (a new user's newcomer coupon: GuideRoutes). */
    public synchronized List<Map<String, Object>> couponsOf(String userId) {
        return couponsByUser.computeIfAbsent(userId, k -> new ArrayList<>(List.of(
                coupon("coupon_50_10", "满50减10", 50.0, 10.0), coupon("coupon_5", "立减5元", 0.0, 5.0))));
    }

    private static Map<String, Object> coupon(String type, String name, double least, double reduce) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("preferential_type", type);
        c.put("name", name);
        c.put("price", least);
        c.put("reduce_price", reduce);
        c.put("hint", least > 0 ? "订单满" + (int) least + "元可用" : "无门槛");
        c.put("value", name);
        c.put("expire_time", 1900000000L);
        return c;
    }

    // ---- Transfers and authorizations (lending) of phones between accounts ----

    /** Transfers made, oldest first (TransferHistoryInfo shape: id, from_user_id, to_user_id, to_phone, create_time, update_time, transfer_detail). */
    public final List<Map<String, Object>> transfers = new ArrayList<>();
    /** Authorization orders, oldest first (AuthorizeOrderInfo shape). */
    public final List<Map<String, Object>> accreditOrders = new ArrayList<>();
    /** One record per lent phone (AuthorizeRecordInfo shape, plus device_id, order_no and accredited_user_id). */
    public final List<Map<String, Object>> accreditRecords = new ArrayList<>();

    /** The record lending this phone now (not cancelled, not ended), or null. */
    public synchronized Map<String, Object> activeAccredit(String deviceId) {
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> r : accreditRecords) {
            if (r.get("device_id").equals(deviceId) && !(Boolean) r.get("canceled") && (Long) r.get("end_time") > now) return r;
        }
        return null;
    }

    /** The user this phone is lent to now, or null. */
    public synchronized String borrower(String deviceId) {
        Map<String, Object> r = activeAccredit(deviceId);
        return r == null ? null : (String) r.get("accredited_user_id");
    }

    /** The user's phones, then those lent to the user now; oldest first. */
    public synchronized List<Device> usableBy(String userId) {
        List<Device> list = devicesOf(userId);
        for (Device d : devices.values()) {
            if (userId.equals(borrower(d.id))) list.add(d);
        }
        return list;
    }

    // ---- New users (GuideRoutes) ----
    /** A user is new this long after registering (seconds): offered the free phone, the intro and the newcomer coupon. */
    public long newUserSeconds = 7 * 24 * 3600L;
    /** Users the app was told of their newcomer coupon (the coupon reminder shows it once). */
    public final java.util.Set<String> newcomerCouponReminded = new java.util.HashSet<>();
    /** "userId/iconId" of the popups (resourceIcons "popup") each user was served. */
    public final java.util.Set<String> popupsSeen = new java.util.HashSet<>();

    public synchronized boolean isNewUser(User u) {
        return System.currentTimeMillis() / 1000 - u.registerTime < newUserSeconds;
    }

    /** A new user who has not had the free phone yet. */
    public synchronized boolean freeDeviceOffered(User u) {
        return isNewUser(u) && !freeDeviceUsers.contains(u.userId);
    }

    // ---- cloud storage (FileRoutes) ----
    /** Each user's storage, in KB (6G, what the app's usage bar counts with). */
    public volatile long storageKB = 6 * 1024 * 1024;
    /** How long a stored file stays "syncing" (status 0) before it is ready. */
    public volatile long fileSyncMillis = 300;

    /** The user's stored files (JSON-ready, see FileRoutes), oldest first. */
    public synchronized List<Map<String, Object>> filesOf(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : files.entrySet()) {
            if (e.getKey().startsWith(userId + "/")) list.add(new LinkedHashMap<>(e.getValue()));
        }
        return list;
    }

    /** The bytes the upload server received under this url (see BackgroundRoutes), or null. */
    public synchronized byte[] uploadedBytes(String url) {
        for (UploadedFile f : uploadedFiles) {
            if (f.url.equals(url)) return f.bytes;
        }
        return null;
    }

    /** The user's stored file of this name, or null. */
    public synchronized Map<String, Object> file(String userId, String name) {
        return files.get(userId + "/" + name);
    }

    /** An exchange code for a phone of this type and days: a new phone, or that many days more. */
    public static class ExchangeCode {
        public String code;
        public String mobileType;
        public int days;
        /** The user who redeemed it, or null while unused. */
        public String usedBy;
    }

    public final Map<String, ExchangeCode> exchangeCodes = new LinkedHashMap<>();
    /** Each user's redemptions, oldest first: {code, device_name, days, exchange_time}. */
    public final Map<String, List<Map<String, Object>>> exchangeRecords = new HashMap<>();

    /** Issues n unused codes (letters and digits, as the app's input takes them), as buying codes does. */
    public synchronized List<String> issueExchangeCodes(String mobileType, int days, int n) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ExchangeCode c = new ExchangeCode();
            c.code = newId("EX" + mobileType).toUpperCase();
            c.mobileType = mobileType;
            c.days = days;
            exchangeCodes.put(c.code, c);
            codes.add(c.code);
        }
        return codes;
    }
}
