// Part of the server stand-in (stubs/server): a user's in-app messages and their read state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Reply;
import standin.Router.Request;
import standin.State.User;

/**
 * The paths of core/MessageApi.kt and the message page the app opens (h5 /app/message/{id}). The
 * messages live in {@link State#messagesByUser}, newest first, as maps of the app's MessageInfo
 * fields. A new message ({@link #send}) and every marking read also go out over push ("message",
 * "read_message").
 */
public class MessageRoutes {
    private final State state;
    private final PushHub push;

    MessageRoutes(State state, PushHub push) {
        this.state = state;
        this.push = push;
    }

    void register(Router r) {
        r.get("/api/v2/messages", this::list);
        r.post("/api/v2/messages/read", this::read);
        r.get("/app/message/{id}", this::page);
    }

    /**
     * Gives the user a new unread message (jumpLink may be null) and pushes it; returns its id.
     */
    public String send(String userId, String title, String content, String jumpLink) {
        Map<String, Object> push;
        String id;
        synchronized (state) {
            id = state.newId("msg");
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("title", title);
            m.put("content", content);
            m.put("create_time", now);
            m.put("read_time", 0L);
            m.put("read_status", 0);
            m.put("jump_link", jumpLink == null ? "" : jumpLink);
            state.messagesByUser.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, m);
            push = new LinkedHashMap<>();
            push.put("msg_id", id);
            push.put("title", title);
            push.put("content", content);
            push.put("create_time", now);
            push.put("jump_link", m.get("jump_link"));
            push.put("no_read_num", unread(userId));
        }
        this.push.push(userId, "message", push);
        return id;
    }

    /** Copies of the user's messages, newest first. */
    public List<Map<String, Object>> messages(String userId) {
        synchronized (state) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : state.messagesByUser.getOrDefault(userId, List.of())) {
                out.add(new LinkedHashMap<>(m));
            }
            return out;
        }
    }

    /** ?count (default 20) messages older than the one with id ?before (or the newest). */
    private Object list(Request req) {
        User u = state.signedIn(req);
        int count = req.query.containsKey("count") ? Integer.parseInt(req.query.get("count")) : 20;
        if (count <= 0) throw ApiError.badRequest("count 必须大于 0");
        String before = req.query.get("before");
        List<Map<String, Object>> all = messages(u.userId);
        int start = 0;
        if (before != null && !before.isEmpty()) {
            start = -1;
            for (int i = 0; i < all.size(); i++) {
                if (before.equals(all.get(i).get("id"))) start = i + 1;
            }
            if (start < 0) throw new ApiError(404, Codes.NOT_FOUND, "消息不存在");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("messages", all.subList(start, Math.min(all.size(), start + count)));
        return out;
    }

    /** {"message_ids": [...]} marks those read, no ids marks all; the newly read go out as read_message. */
    private Object read(Request req) {
        User u = state.signedIn(req);
        JsonElement ids = req.json().get("message_ids");
        List<String> wanted = null;
        if (ids != null && ids.isJsonArray()) {
            wanted = new ArrayList<>();
            for (JsonElement e : (JsonArray) ids) wanted.add(e.getAsString());
        }
        Map<String, Object> push = new LinkedHashMap<>();
        synchronized (state) {
            List<Map<String, Object>> mine = state.messagesByUser.getOrDefault(u.userId, List.of());
            if (wanted != null) {
                for (String id : wanted) {
                    if (mine.stream().noneMatch(m -> id.equals(m.get("id")))) {
                        throw new ApiError(404, Codes.NOT_FOUND, "消息不存在");
                    }
                }
            }
            long now = System.currentTimeMillis() / 1000;
            List<String> newlyRead = new ArrayList<>();
            for (Map<String, Object> m : mine) {
                if ((wanted == null || wanted.contains(m.get("id"))) && Integer.valueOf(0).equals(m.get("read_status"))) {
                    m.put("read_status", 1);
                    m.put("read_time", now);
                    newlyRead.add((String) m.get("id"));
                }
            }
            if (newlyRead.isEmpty()) return new LinkedHashMap<>();
            push.put("push_msg_user_id_list", newlyRead);
            push.put("no_read_num", unread(u.userId));
            push.put("create_time", now);
        }
        this.push.push(u.userId, "read_message", push);
        return new LinkedHashMap<>();
    }

    /** The message page: its title, time and content (HTML), and its link if it has one. */
    private Object page(Request req) {
        String id = req.param("id");
        Map<String, Object> found = null;
        synchronized (state) {
            for (List<Map<String, Object>> list : state.messagesByUser.values()) {
                for (Map<String, Object> m : list) {
                    if (id.equals(m.get("id"))) found = new LinkedHashMap<>(m);
                }
            }
        }
        if (found == null) {
            Reply missing = WebPages.page("消息不存在", "<p>消息不存在或已删除</p>");
            return new Reply(404, missing.contentType, missing.body);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) found.get("create_time") * 1000));
        String link = (String) found.get("jump_link");
        String title = (String) found.get("title");
        return WebPages.page(title, "<h1>" + WebPages.escape(title) + "</h1><p>" + time + "</p>"
                + "<div>" + found.get("content") + "</div>"
                + (link.isEmpty() ? "" : "<p><a href=\"#\" data-link=\"" + WebPages.escape(link) + "\">查看详情</a></p>"));
    }

    private int unread(String userId) {
        int n = 0;
        for (Map<String, Object> m : state.messagesByUser.getOrDefault(userId, List.of())) {
            if (Integer.valueOf(0).equals(m.get("read_status"))) n++;
        }
        return n;
    }
}
