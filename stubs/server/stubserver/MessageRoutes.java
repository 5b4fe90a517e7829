package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.bool;

/**
 * Messages in the back-end stand-in: table "messages" (seed stubs/data/messages.json), one row a
 * message: msgId (number), pin, firstType (1 通知消息, 2 审批消息), msgType, title, content, msgParam
 * (JSON text; for approvals {orderId, pin, processTaskId}), createTime (ms), and its state, read and
 * deleted (booleans). Deleted rows stay in the table but are no longer listed, counted or shown.
 */
final class MessageRoutes {

    /** The first-level groups, in the order the app shows them (the approval group second). */
    private static final int[] GROUP_TYPES = {1, 2};
    private static final String[] GROUP_NAMES = {"通知消息", "审批消息"};

    private MessageRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("message/previewList", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonArray groups = new JsonArray();
            for (int i = 0; i < GROUP_TYPES.length; i++) {
                JsonObject latest = null;
                int unread = 0;
                for (JsonObject row : live(store, call.pin, GROUP_TYPES[i])) {
                    if (!bool(row, "read")) {
                        unread++;
                    }
                    if (latest == null || row.get("createTime").getAsLong() > latest.get("createTime").getAsLong()) {
                        latest = row;
                    }
                }
                JsonObject group = new JsonObject();
                group.addProperty("firstType", GROUP_TYPES[i]);
                group.addProperty("firstmsgtypename", GROUP_NAMES[i]);
                group.addProperty("unreadcount", unread);
                if (latest != null) {
                    group.add("message", message(latest));
                }
                groups.add(group);
            }
            JsonObject answer = BackendServer.ok();
            answer.add("groupList", groups);
            return answer;
        });

        s.route("message/list", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            List<JsonObject> rows = live(store, call.pin, call.integer("type", 1));
            rows.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject row : BackendServer.page(rows, call, answer)) {
                list.add(message(row));
            }
            answer.add("msgList", list);
            return answer;
        });

        s.route("message/detail", call -> {
            JsonObject row = one(store, call.pin, call.str("msgId"));
            if (row == null) {
                return BackendServer.fail("404", "消息不存在");
            }
            JsonObject answer = BackendServer.ok();
            answer.add("msgInfo", message(row));
            return answer;
        });

        s.route("message/read", call -> setByIds(store, call, "read"));
        s.route("message/delete", call -> setByIds(store, call, "deleted"));

        s.route("message/markRead", call -> setByType(store, call, "read"));
        s.route("message/clear", call -> setByType(store, call, "deleted"));
    }

    /** Sets the flag on the user's messages named in "msgIdList"; fails when none of them is found. */
    private static Object setByIds(Store store, BackendServer.Call call, String flag) {
        JsonElement ids = call.body.get("msgIdList");
        int changed = 0;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject row = one(store, call.pin, id.getAsString());
                if (row != null) {
                    row.addProperty(flag, true);
                    changed++;
                }
            }
        }
        return changed > 0 ? BackendServer.ok() : BackendServer.fail("404", "消息不存在");
    }

    /** Sets the flag on all the user's messages of the group "type". */
    private static Object setByType(Store store, BackendServer.Call call, String flag) {
        if (call.pin == null) {
            return BackendServer.fail("401", "请先登录");
        }
        for (JsonObject row : live(store, call.pin, call.integer("type", 1))) {
            row.addProperty(flag, true);
        }
        return BackendServer.ok();
    }

    /** The user's messages of a group that are not deleted. */
    private static List<JsonObject> live(Store store, String pin, int firstType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.mine("messages", pin)) {
            if (!bool(row, "deleted") && row.get("firstType").getAsInt() == firstType) {
                out.add(row);
            }
        }
        return out;
    }

    /** The user's message of that id, unless deleted. */
    private static JsonObject one(Store store, String pin, String msgId) {
        if (pin == null || msgId == null) {
            return null;
        }
        for (JsonObject row : store.mine("messages", pin)) {
            if (!bool(row, "deleted") && row.get("msgId").getAsString().equals(msgId)) {
                return row;
            }
        }
        return null;
    }

    /** A row as the app reads it (EntityMessage): msgStatus 1 unread, 2 read. */
    private static JsonObject message(JsonObject row) {
        JsonObject m = new JsonObject();
        for (String key : new String[]{"msgId", "firstType", "msgType", "title", "content", "msgParam", "createTime"}) {
            if (row.has(key)) {
                m.add(key, row.get(key));
            }
        }
        m.addProperty("msgStatus", bool(row, "read") ? 2 : 1);
        return m;
    }
}
