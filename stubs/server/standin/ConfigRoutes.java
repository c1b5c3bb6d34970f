// Part of the server stand-in (stubs/server): server time and the remote configuration groups.
package standin;

import com.google.gson.JsonElement;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.Router.Request;

/** core/DeviceApi getServerInfo and plugin/setting's group settings, answered from {@link State#config}. */
public class ConfigRoutes {
    private final State state;

    ConfigRoutes(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/server_info", req -> Map.of("timestamp", System.currentTimeMillis() / 1000));
        r.post("/api/v1/group-customize-settings", this::groups);
        r.post("/api/v2/group-customize-settings", this::groups);
    }

    /** {"groups":[...]} -> {group: {key: value}} for each group asked; unknown groups are empty. */
    private Object groups(Request req) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (req.json().has("groups")) {
            for (JsonElement g : req.json().getAsJsonArray("groups")) {
                answer.put(g.getAsString(), state.configGroup(g.getAsString()));
            }
        }
        return answer;
    }
}
