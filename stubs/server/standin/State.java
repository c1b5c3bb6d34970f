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
}
