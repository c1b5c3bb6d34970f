// Part of the server stand-in (stubs/server): help questions, feedback and the order history.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Request;
import standin.State.User;

/** common/FeedbackService and OrderApi.getOrderList, answered from {@link State}. */
public class MineRoutes {
    private final State state;

    MineRoutes(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/questions", this::questions);
        r.post("/api/v2/cloudmobile/feedbacks", this::feedback);
        r.get("/api/v2/orders", this::orders);
    }

    /** {total, types, questions} from {@link State#questions}, by rank. */
    private Object questions(Request req) {
        state.signedIn(req);
        List<Map<String, Object>> list;
        synchronized (state) {
            list = new ArrayList<>(state.questions);
        }
        list.sort((a, b) -> Integer.compare((int) a.get("rank"), (int) b.get("rank")));
        Set<Object> types = new LinkedHashSet<>();
        for (Map<String, Object> q : list) types.add(q.get("type"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", list.size());
        m.put("types", new ArrayList<>(types));
        m.put("questions", list);
        return m;
    }

    /** {description, contact}: kept in {@link State#feedbacks}; a blank description is refused. */
    private Object feedback(Request req) {
        User u = state.signedIn(req);
        String description = req.str("description");
        if (description == null || description.isBlank()) throw ApiError.badRequest("请填写反馈内容");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("feedback_id", state.newId("fb"));
        f.put("user_id", u.userId);
        f.put("description", description);
        f.put("contact", req.str("contact"));
        f.put("create_time", System.currentTimeMillis() / 1000);
        synchronized (state) {
            state.feedbacks.add(f);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("feedback_id", f.get("feedback_id"));
        m.put("customer_service_user_ids", List.of());
        return m;
    }

    /**
     * The user's paid orders, latest paid first, at most "count" of them; "before" is the order_id
     * of the last one the app holds, and the page starts after it.
     */
    private Object orders(Request req) {
        User u = state.signedIn(req);
        int count = Integer.parseInt(req.query.getOrDefault("count", "20"));
        String before = req.query.get("before");
        List<Map<String, Object>> paid = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> o : state.orders.values()) {
                if (u.userId.equals(o.get("user_id")) && "paid".equals(o.get("status"))) paid.add(new LinkedHashMap<>(o));
            }
        }
        paid.sort((a, b) -> {
            int byTime = Long.compare((long) b.get("paid_time"), (long) a.get("paid_time"));
            return byTime != 0 ? byTime : Integer.compare((int) b.get("id"), (int) a.get("id"));
        });
        int from = 0;
        if (before != null) {
            from = -1;
            for (int i = 0; i < paid.size(); i++) {
                if (before.equals(paid.get(i).get("order_id"))) from = i + 1;
            }
            if (from < 0) throw new ApiError(404, Codes.NOT_FOUND, "订单不存在");
        }
        return paid.subList(Math.min(from, paid.size()), Math.min(from + Math.max(count, 0), paid.size()));
    }
}
