package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Accounts in the back-end stand-in: the signed-in user's rights (table "users", seed
 * stubs/data/users.json: pin, nickName, userType, areaInfo, menus, servicePhone) and the home
 * page's merged counters, counted from the other areas' tables (any of them may be empty).
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("account/checkUserAuth", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject user = store.find("users", "pin", call.pin);
            if (user == null) {
                return BackendServer.fail("403", "该账号没有使用权限");
            }
            JsonObject answer = BackendServer.ok();
            JsonElement wanted = call.body.get("indexInfo");
            if (wanted != null && wanted.getAsBoolean()) {
                JsonObject indexInfo = new JsonObject();
                indexInfo.add("areaInfo", user.get("areaInfo"));
                indexInfo.add("nickName", user.get("nickName"));
                indexInfo.add("userType", user.get("userType"));
                indexInfo.add("menus", user.get("menus"));
                indexInfo.add("servicePhone", user.get("servicePhone"));
                answer.add("indexInfo", indexInfo);
            }
            return answer;
        });

        s.route("account/getMergedStatInfo", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject answer = BackendServer.ok();
            JsonElement wanted = call.body.get("statInfo");
            if (wanted == null || !wanted.isJsonArray()) {
                return answer;
            }
            for (JsonElement e : wanted.getAsJsonArray()) {
                String name = e.getAsString();
                if ("cart".equals(name)) {
                    int total = 0;
                    for (JsonObject line : store.mine("cart", call.pin)) {
                        total += integer(line, "num", 0);
                    }
                    answer.add("cartInfo", counter("totalProductNum", total));
                } else if ("message".equals(name)) {
                    int unread = 0;
                    for (JsonObject msg : store.mine("messages", call.pin)) {
                        if (!bool(msg, "read") && !bool(msg, "deleted")) {
                            unread++;
                        }
                    }
                    answer.add("msgStatInfo", counter("unreadTotal", unread));
                } else if ("unApprovalOrder".equals(name)) {
                    // approval tasks waiting for this approver
                    int waiting = 0;
                    for (JsonObject task : store.table("approvals")) {
                        if (call.pin.equals(str(task, "approvePin")) && integer(task, "approvalStatus", 0) == 1) {
                            waiting++;
                        }
                    }
                    answer.add("unApprovalOrderInfo", counter("unApprovalTotal", waiting));
                } else if ("auditOrder".equals(name)) {
                    // orders waiting for the master's audit (auditStatus 2)
                    int waiting = 0;
                    for (JsonObject order : store.table("orders")) {
                        if (integer(order, "auditStatus", 1) == 2) {
                            waiting++;
                        }
                    }
                    answer.add("auditOrderInfo", counter("notAuditOrder", waiting));
                }
            }
            return answer;
        });
    }

    private static JsonObject counter(String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject row, String key, int dflt) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    private static boolean bool(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
