// Part of the server stand-in (stubs/server): one cloud phone and what happened to it.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cloud phone of one user, kept in {@link State#devices}. Fields are read and written under the
 * State's lock. {@link #json(String)} gives the app's DeviceInfo / DeviceDetailInfo shape.
 */
public class Device {

    /** The phone's paid IP proxy; null on a phone without one. */
    public static class Proxy {
        public boolean enabled;
        /** Seconds since the epoch. */
        public long expireTime;
        public String ip;
    }

    public String id;
    public String userId;
    public String name;
    public String region = "hz";
    /** The container on the host, what a snapshot names ("mobile"); a change gives a new one. */
    public String container;
    /** running, rebooting, restoring, idle, error, ... (core/ContainerStatus). */
    public String containerStatus = "running";
    public String packageStatus = "normal";
    /** A, B or C. */
    public String mobileType = "A";
    public String payRechargeTypeId = "rt_A";
    /** Seconds since the epoch. */
    public long expireTime;
    /** The user's group; null = not in a group. */
    public String groupId;
    public boolean root;
    /** Changes left for "更换设备". */
    public int replaceRemain = 3;
    /** The last operation (reboot, restore, device_replace, ...) and its outcome (succeed / failed). */
    public String lastOp;
    public String opCode;
    public Proxy proxy;
    /** The identity the phone shows (one-key new device): model_id, brand, device_model, imei, ... */
    public Map<String, String> model = new LinkedHashMap<>();
    /** A random identity offered but not saved yet. */
    public Map<String, String> draftModel;
    /** Every operation the app asked for, oldest first: reboot, restore, remark, model, replace, proxy_on, ... */
    public final List<String> ops = new ArrayList<>();
    /** Snapshot images served. */
    public int snapshots;
    /** When a transitional status (rebooting, restoring) ends, in ms; 0 = none pending. */
    public long busyUntil;

    /**
     * The DeviceDetailInfo shape as the user viewerId sees it (borrower: the user it is lent to now,
     * or null); snapshots are served under origin + "/snapshots".
     */
    public Map<String, Object> json(String origin, String viewerId, String borrower) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("name", name);
        d.put("region", region);
        d.put("agent", "agent-" + region);
        d.put("port", 5555);
        d.put("container", container);
        d.put("container_status", containerStatus);
        d.put("package_status", packageStatus);
        d.put("mobile_type", mobileType);
        d.put("pay_recharge_type_id", payRechargeTypeId);
        d.put("expire_time", expireTime);
        d.put("group_id", groupId);
        d.put("snapshot_url", origin + "/snapshots");
        d.put("user_id", userId);
        d.put("is_accredited_device", viewerId.equals(borrower));
        d.put("is_accredit_device", borrower != null && viewerId.equals(userId));
        d.put("can_accredit", true);
        d.put("op_code", opCode);
        d.put("last_op", lastOp);
        d.put("device_transfer_flag", 0);
        d.put("device_replace_remain_cnt", replaceRemain);
        d.put("ip_agent", proxy == null ? null : proxyJson());
        d.put("root", root);
        d.put("gateway_url", origin.replace("https://", "wss://") + "/gateway/" + region);
        return d;
    }

    public Map<String, Object> proxyJson() {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("enabled", proxy.enabled);
        p.put("expire_time", proxy.expireTime);
        p.put("ip", proxy.enabled ? proxy.ip : null);
        return p;
    }

    /** What the phone's gateway sessions went through, oldest first: "auth", "answer", "close". */
    public final List<String> stream = new ArrayList<>();
    /** Input commands that reached the phone (sent on its session or mirrored), oldest first. */
    public final List<String> inputs = new ArrayList<>();
    /** Installed apps (package name -> app name) and the packages running. */
    public final Map<String, String> apps = new LinkedHashMap<>(Map.of("com.tencent.mm", "微信"));
    public final java.util.Set<String> runningApps = new java.util.LinkedHashSet<>();
}
