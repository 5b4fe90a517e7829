package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
            List<JsonObject> waiting = new ArrayList<>();
            for (JsonObject task : store.table("approvals")) {
                if (call.pin.equals(str(task, "approvePin")) && integer(task, "approvalStatus", 0) == 1) {
                    waiting.add(task);
                }
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject task : page(waiting, call, answer)) {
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
            for (JsonObject order : page(rows, call, answer)) {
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
            if (order == null || integer(order, "auditStatus", 1) < 2) {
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
            JsonElement ids = call.body.get("orderIds");
            int changed = 0;
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject order = store.find("orders", "orderId", id.getAsString());
                    if (order != null && integer(order, "auditStatus", 1) == 2) {
                        order.addProperty("auditStatus", 4);
                        order.addProperty("auditComments", call.str("comments"));
                        changed++;
                    }
                }
            }
            return changed > 0 ? BackendServer.ok() : BackendServer.fail("2", "订单已审核");
        });
    }

    /**
     * Marks the approver's current node as handled and opens the next node (and its task).
     * Returns true when no node is left to approve.
     */
    private static boolean markNodes(Store store, JsonObject order, String pin, int status, long now) {
        JsonElement nodes = order.get("approvalNodes");
        if (nodes == null || !nodes.isJsonArray()) {
            return true;
        }
        JsonArray array = nodes.getAsJsonArray();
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

    /** The page the body asks for (pageNow from 1, pageSize), with pageInfo put into the answer. */
    private static List<JsonObject> page(List<JsonObject> rows, BackendServer.Call call, JsonObject answer) {
        int size = Math.max(1, call.integer("pageSize", 20));
        int now = Math.max(1, call.integer("pageNow", 1));
        int total = (rows.size() + size - 1) / size;
        JsonObject info = new JsonObject();
        info.addProperty("pageNow", now);
        info.addProperty("pageSize", size);
        info.addProperty("totalPage", total);
        info.addProperty("totalCount", rows.size());
        answer.add("pageInfo", info);
        int from = Math.min(rows.size(), (now - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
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
            vo.addProperty("createTime", order.get("createTime").getAsLong());
            vo.addProperty("payMoney", payMoney(order));
            vo.addProperty("jdOrderState", integer(order, "orderState", 0));
            vo.addProperty("jdOrderStateName", stateName(integer(order, "orderState", 0)));
            vo.add("skuList", skuList(order));
            out.add("orderDetailVo", vo);
        }
        return out;
    }

    private static JsonObject orderJson(JsonObject order) {
        JsonObject out = new JsonObject();
        int audit = integer(order, "auditStatus", 1);
        out.addProperty("jdOrderId", Long.parseLong(str(order, "orderId")));
        out.addProperty("pin", str(order, "pin"));
        out.addProperty("orderState", integer(order, "orderState", 0) == 0 ? 0 : audit == 2 ? 2 : 1);
        out.addProperty("jdOrderState", integer(order, "orderState", 0));
        out.addProperty("jdOrderStateName", stateName(integer(order, "orderState", 0)));
        out.addProperty("auditStatus", audit);
        out.addProperty("auditStatusName", AUDIT_NAMES[audit]);
        out.addProperty("created", order.get("createTime").getAsLong());
        out.addProperty("createTime", order.get("createTime").getAsLong());
        out.addProperty("payMoney", payMoney(order));
        out.add("skuList", skuList(order));
        return out;
    }

    private static JsonObject orderInfoJson(JsonObject order) {
        JsonObject out = orderJson(order);
        out.remove("created");
        out.remove("createTime");
        out.addProperty("createOrderTime", order.get("createTime").getAsLong());
        out.addProperty("approvalStatus", integer(order, "approvalStatus", 0));
        JsonObject address = order.has("address") ? order.getAsJsonObject("address") : new JsonObject();
        for (String key : new String[]{"name", "mobile", "phone", "email", "province", "city", "county", "town", "address"}) {
            if (address.has(key)) {
                out.add(key, address.get(key));
            }
        }
        if (order.has("invoice")) {
            out.add("invoiceInfo", order.get("invoice"));
        }
        out.addProperty("paymentType", integer(order, "paymentType", 0));
        out.addProperty("remark", str(order, "remark"));
        out.addProperty("orderPrice", Double.parseDouble(str(order, "totalPrice")));
        out.addProperty("freight", order.has("freight") ? str(order, "freight") : "0.00");
        out.addProperty("remoteRegionFreightTotal", "0.00");
        out.addProperty("payMoney", Double.parseDouble(payMoney(order)));
        return out;
    }

    private static JsonArray skuList(JsonObject order) {
        JsonArray out = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.addProperty("skuId", str(sku, "skuId"));
            s.addProperty("skuName", str(sku, "name"));
            s.addProperty("price", str(sku, "price"));
            s.addProperty("num", integer(sku, "num", 1));
            s.addProperty("wareImage", str(sku, "imageUrl"));
            out.add(s);
        }
        return out;
    }

    /** Goods total plus freight, as "12.50". */
    private static String payMoney(JsonObject order) {
        double freight = order.has("freight") ? Double.parseDouble(str(order, "freight")) : 0;
        return String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(str(order, "totalPrice")) + freight);
    }

    private static final String[] APPROVAL_NAMES = {"未到", "待审批", "审批通过", "审批驳回"};
    private static final String[] AUDIT_NAMES = {"", "无需审核", "待审核", "审核通过", "审核驳回"};

    private static String stateName(int state) {
        switch (state) {
            case 0: return "已取消";
            case 2: return "待付款";
            case 5: return "暂停";
            case 7: return "等待打印";
            case 8: return "等待出库";
            case 16: return "等待确认收货";
            case 17: return "等待退款";
            case 19: return "完成";
            case 21: return "收款确认";
            default: return "";
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String key, int dflt) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }
}
