// Part of the server stand-in (stubs/server): the user's device groups and the phones in each.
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
import standin.State.Group;
import standin.State.User;

/**
 * The group paths of core/DeviceApi.kt, answered from {@link State#groups} and each phone's
 * {@link Device#groupId}. Every change pushes device_group_changed, as the backend does, so the
 * app reloads its group counts.
 */
public class GroupRoutes {
    /** The ungrouped phones' entry of the list (DeviceGroupInfo.noGroup). */
    static final String NO_GROUP = "no_group";

    private final State state;
    private final PushHub push;

    GroupRoutes(State state, PushHub push) {
        this.state = state;
        this.push = push;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/device_groups", this::list);
        r.post("/api/v2/cloudmobile/device_groups", this::create);
        r.on("DELETE", "/api/v2/cloudmobile/device_groups/{group_id}", this::delete);
        r.post("/api/v2/cloudmobile/device_groups/devices", this::move);
    }

    /** The user's group of this id, or 404. */
    private Group own(User u, String id) {
        Group g = state.groups.get(id);
        if (g == null || !g.userId.equals(u.userId)) throw new ApiError(404, Codes.NOT_FOUND, "分组不存在");
        return g;
    }

    /** The ungrouped phones' entry first, then the user's groups in the order made, each with its phone count. */
    private Object list(Request req) {
        User u = state.signedIn(req);
        synchronized (state) {
            List<Device> devices = state.devicesOf(u.userId);
            List<Object> groups = new ArrayList<>();
            groups.add(entry(NO_GROUP, "未分组设备", devices.stream().filter(d -> d.groupId == null).count()));
            for (Group g : state.groupsOf(u.userId)) {
                groups.add(entry(g.id, g.name, devices.stream().filter(d -> g.id.equals(d.groupId)).count()));
            }
            return Map.of("groups", groups, "my_devices_count", devices.size());
        }
    }

    private static Map<String, Object> entry(String id, String name, long count) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("name", name);
        g.put("devices_count", count);
        return g;
    }

    /** {name} -> {id}; an empty name is refused. */
    private Object create(Request req) {
        User u = state.signedIn(req);
        String name = req.str("name");
        if (name == null || name.trim().isEmpty()) throw ApiError.badRequest("请输入分组名称");
        Group g = state.addGroup(u.userId, name.trim());
        push.push(u.userId, "device_group_changed", Map.of());
        return Map.of("id", g.id);
    }

    /** Deletes the group; its phones become ungrouped. */
    private Object delete(Request req) {
        User u = state.signedIn(req);
        synchronized (state) {
            state.deleteGroup(own(u, req.param("group_id")).id);
        }
        push.push(u.userId, "device_group_changed", Map.of());
        return Map.of();
    }

    /** {device_ids, group_id}: moves the phones into the group; no group_id (or no_group) ungroups them. */
    private Object move(Request req) {
        User u = state.signedIn(req);
        String groupId = req.str("group_id");
        if (groupId == null || groupId.isEmpty() || NO_GROUP.equals(groupId)) groupId = null;
        JsonElement ids = req.json().get("device_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw ApiError.badRequest("请选择设备");
        List<String> moved = new ArrayList<>();
        synchronized (state) {
            if (groupId != null) own(u, groupId);
            List<Device> devices = new ArrayList<>();
            for (JsonElement id : (JsonArray) ids) {
                Device d = state.device(id.getAsString());
                if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DeviceRoutes.DEVICE_NOT_FOUND, "设备不存在");
                devices.add(d);
            }
            for (Device d : devices) {
                d.groupId = groupId;
                moved.add(d.id);
            }
        }
        push.push(u.userId, "device_group_changed", Map.of("device_ids", moved));
        return Map.of();
    }
}
