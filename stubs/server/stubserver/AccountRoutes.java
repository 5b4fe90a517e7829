package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.bool;
import static stubserver.Store.integer;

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
                    answer.add("cartInfo", CatalogRoutes.cartInfo(store, call.pin));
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
                    answer.add("unApprovalOrderInfo", counter("unApprovalTotal", ApprovalRoutes.waiting(store, call.pin).size()));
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
}
