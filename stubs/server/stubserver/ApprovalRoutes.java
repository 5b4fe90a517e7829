package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.integer;
import static stubserver.Store.lng;
import static stubserver.Store.str;

/**
 * Approvals in the back-end stand-in: the approver's waiting tasks (table "approvals"), passing
 * and rejecting them, and the master audit of orders (auditStatus on table "orders"). Handling a
 * task marks the approver's node in the order's approvalNodes and sets the order's approvalStatus.
 */
final class ApprovalRoutes {

    private ApprovalRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("approval/getWaitingApprovalTaskList", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject task : BackendServer.page(waiting(store, call.pin), call, answer)) {
                list.add(taskJson(store, task));
            }
            answer.add("approvalTaskList", list);
            return answer;
        });

        s.route("approval/approvalTask", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            int status = call.integer("approvalStatus", 0);
            if (status != 2 && status != 3) {
                return BackendServer.fail("1", "审批结果无效");
            }
            JsonObject task = store.find("approvals", "processId", call.str("processTaskId"));
            if (task == null || !call.pin.equals(str(task, "approvePin"))
                    || !str(task, "orderId").equals(call.str("jdOrderId"))) {
                return BackendServer.fail("1", "审批任务不存在");
            }
            if (integer(task, "approvalStatus", 0) != 1) {
                return BackendServer.fail("2", "该订单已审批");
            }
            long now = System.currentTimeMillis();
            task.addProperty("approvalStatus", status);
            task.addProperty("dealTime", now);
            if (call.str("reason") != null) {
                task.addProperty("reason", call.str("reason"));
            }
            JsonObject order = store.find("orders", "orderId", str(task, "orderId"));
            if (order != null) {
                boolean last = markNodes(store, order, call.pin, status, now);
                if (status == 3) {
                    order.addProperty("approvalStatus", 3);
                } else if (last) {
                    order.addProperty("approvalStatus", 2);
                }
            }
            return BackendServer.ok();
        });

        s.route("order/getAuditOrderList", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            int wanted = call.integer("auditStatus", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.table("orders")) {
                int audit = integer(order, "auditStatus", 1);
                if (audit >= 2 && (wanted == -1 || audit == wanted)) {
                    rows.add(order);
                }
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject order : BackendServer.page(rows, call, answer)) {
                list.add(orderJson(order));
            }
            answer.add("orderList", list);
            return answer;
        });

        s.route("order/getAuditOrderDetail", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject order = store.find("orders", "orderId", call.str("jdOrderId"));
            if (order == null || (integer(order, "auditStatus", 1) < 2 && !call.pin.equals(str(order, "pin")))) {
                return BackendServer.fail("1", "订单不存在");
            }
            JsonObject answer = BackendServer.ok();
            answer.add("orderInfo", orderInfoJson(order));
            return answer;
        });

        s.route("order/orderAuditNotPass", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            return audit(store, call, 4);
        });
    }

    /** The approval tasks waiting for this approver. */
    static List<JsonObject> waiting(Store store, String pin) {
        List<JsonObject> waiting = new ArrayList<>();
        for (JsonObject task : store.table("approvals")) {
            if (pin.equals(str(task, "approvePin")) && integer(task, "approvalStatus", 0) == 1) {
                waiting.add(task);
            }
        }
        return waiting;
    }

    /**
     * The master's audit of the orders in "orderIds" that wait for it (auditStatus 2): 3 passes
     * them, 4 rejects them with the body's comments. Fails when none of them was waiting.
     */
    static JsonObject audit(Store store, BackendServer.Call call, int auditStatus) {
        JsonElement ids = call.body.get("orderIds");
        int changed = 0;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject order = store.find("orders", "orderId", id.getAsString());
                if (order != null && integer(order, "auditStatus", 1) == 2) {
                    order.addProperty("auditStatus", auditStatus);
                    if (auditStatus == 4) {
                        order.addProperty("auditComments", call.str("comments"));
                    }
                    changed++;
                }
            }
        }
        return changed > 0 ? BackendServer.ok() : BackendServer.fail("2", "订单已审核");
    }

    /**
     * Marks the approver's current node as handled and opens the next node (and its task).
     * Returns true when no node is left to approve.
     */
    private static boolean markNodes(Store store, JsonObject order, String pin, int status, long now) {
        JsonArray array = OrderRoutes.nodes(order);
        for (int i = 0; i < array.size(); i++) {
            JsonObject node = array.get(i).getAsJsonObject();
            if (pin.equals(str(node, "approvePin")) && integer(node, "nodeStatus", 0) == 1) {
                node.addProperty("nodeStatus", 2);
                node.addProperty("approvalStatusName", status == 2 ? "已通过" : "已驳回");
                node.addProperty("dealTime", now);
                if (status == 2 && i + 1 < array.size()) {
                    JsonObject next = array.get(i + 1).getAsJsonObject();
                    next.addProperty("nodeStatus", 1);
                    for (JsonObject task : store.table("approvals")) {
                        if (str(task, "orderId").equals(str(order, "orderId"))
                                && str(task, "approvePin").equals(str(next, "approvePin"))
                                && integer(task, "approvalStatus", 0) == 0) {
                            task.addProperty("approvalStatus", 1);
                        }
                    }
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    private static JsonObject taskJson(Store store, JsonObject task) {
        JsonObject out = new JsonObject();
        out.addProperty("jdOrderId", Long.parseLong(str(task, "orderId")));
        out.addProperty("processId", str(task, "processId"));
        out.addProperty("applyPin", str(task, "applyPin"));
        out.addProperty("approvalStatus", integer(task, "approvalStatus", 0));
        out.addProperty("approvalStatusName", APPROVAL_NAMES[integer(task, "approvalStatus", 0)]);
        JsonObject order = store.find("orders", "orderId", str(task, "orderId"));
        if (order != null) {
            JsonObject vo = new JsonObject();
            vo.addProperty("pin", str(order, "pin"));
            vo.addProperty("createTime", lng(order, "createTime", 0));
            vo.addProperty("payMoney", OrderRoutes.payMoney(order));
            vo.addProperty("jdOrderState", integer(order, "orderState", 0));
            vo.addProperty("jdOrderStateName", OrderRoutes.stateName(integer(order, "orderState", 0)));
            vo.add("skuList", OrderRoutes.skuList(order));
            out.add("orderDetailVo", vo);
        }
        return out;
    }

    private static JsonObject orderJson(JsonObject order) {
        JsonObject out = OrderRoutes.orderBrief(order);
        OrderRoutes.auditFields(out, order);
        out.addProperty("created", lng(order, "createTime", 0));
        return out;
    }

    private static JsonObject orderInfoJson(JsonObject order) {
        JsonObject out = OrderRoutes.orderBrief(order);
        OrderRoutes.auditFields(out, order);
        out.addProperty("approvalStatus", integer(order, "approvalStatus", 0));
        OrderRoutes.detailFields(out, order);
        return out;
    }

    private static final String[] APPROVAL_NAMES = {"未到", "待审批", "审批通过", "审批驳回"};
}
