// Part of the server stand-in (stubs/server): what batch control asks before it streams several phones.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;
import standin.Router.ApiError;
import standin.Router.Request;
import standin.State.User;

/**
 * The region paths of core/DeviceApi.kt: batch control streams the master and mirrors its input to
 * the phones of its region directly, and to the others through their region's gateway.
 */
public class BatchRoutes {
    private final State state;
    /** "https://host"; a region's gateway is served under it as wss://host/gateway/{region}. */
    private final Supplier<String> origin;

    BatchRoutes(State state, Supplier<String> origin) {
        this.state = state;
        this.origin = origin;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/region_gateways", this::gateways);
        r.get("/api/v2/cloudmobile/region_device_ids", this::regionDeviceIds);
    }

    /** One gateway per region the user's phones are in. */
    private Object gateways(Request req) {
        TreeSet<String> regions = new TreeSet<>();
        for (Device d : state.devicesOf(state.signedIn(req).userId)) regions.add(d.region);
        List<Object> list = new ArrayList<>();
        for (String region : regions) {
            list.add(Map.of("region", region, "gateway", origin.get().replaceFirst("^https", "wss") + "/gateway/" + region));
        }
        return list;
    }

    /** The asked phones (the user's own) by region, in the order asked. */
    private Object regionDeviceIds(Request req) {
        User u = state.signedIn(req);
        String ids = req.query.get("device_ids");
        if (ids == null || ids.isBlank()) throw ApiError.badRequest("请选择设备");
        Map<String, List<String>> byRegion = new LinkedHashMap<>();
        for (String id : Arrays.asList(ids.split(","))) {
            Device d = state.device(id);
            if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DeviceRoutes.DEVICE_NOT_FOUND, "设备不存在");
            byRegion.computeIfAbsent(d.region, k -> new ArrayList<>()).add(id);
        }
        List<Object> list = new ArrayList<>();
        byRegion.forEach((region, phones) -> list.add(Map.of("region", region, "device_ids", phones)));
        return list;
    }
}
