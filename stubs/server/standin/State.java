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
    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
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
    }
}
