package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.integer;
import static stubserver.Store.lng;
import static stubserver.Store.str;

/**
 * Orders in the back-end stand-in (not the real server): the order lists of each kind of user,
 * filtered by the dictionary values and paged, the dictionary itself, cancel, remind, detail,
 * tracking, approval steps, the master's audit pass and the purchase details an order asks for.
 * Rows live in table "orders" (seed stubs/data/orders.json; an order waiting for the master's audit
 * or for approval has its deadline in auditDeadline, sent as timeLeft); approval records are the
 * approver's handled tasks in table "approvals"; purchase detail fields come from table
 * "extendFields".
 */
final class OrderRoutes {

    /** States an order can still be cancelled or reminded in: not paid, paused, not shipped yet. */
    private static final int[] OPEN_STATES = {2, 5, 7, 8};

    private static final String[] AUDIT_NAMES = {"", "无需审核", "待审核", "审核通过", "审核驳回"};
    private static final String[] APPROVAL_NAMES = {"", "审批中", "审批通过", "审批驳回"};

    private OrderRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("order/dict", call -> {
            JsonObject dictInfo = new JsonObject();
            JsonElement keys = call.body.get("keys");
            if (keys != null && keys.isJsonArray()) {
                for (JsonElement key : keys.getAsJsonArray()) {
                    JsonArray values = dict(key.getAsString());
                    if (values != null) {
                        dictInfo.add(key.getAsString(), values);
                    }
                }
            }
            JsonObject answer = BackendServer.ok();
            answer.add("dictInfo", dictInfo);
            return answer;
        });

        s.route("order/list", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            int state = call.integer("jdOrderState", -1);
            int audit = call.integer("auditStatus", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.mine("orders", call.pin)) {
                if ((state == -1 || integer(order, "orderState", 0) == state)
                        && (audit == -1 || integer(order, "auditStatus", 1) == audit)) {
                    rows.add(order);
                }
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject order : BackendServer.page(newestFirst(rows, "createTime"), call, answer)) {
                JsonObject o = orderBrief(order);
                auditFields(o, order);
                o.addProperty("created", lng(order, "createTime", 0));
                o.addProperty("orderRemindFlag", remindFlag(order));
                list.add(o);
            }
            answer.add("orderList", list);
            return answer;
        });

        s.route("order/purchaseList", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            int state = call.integer("jdOrderStatus", -1);
            int process = call.integer("passProcess", -1);
            int approval = call.integer("approvalStatus", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.mine("orders", call.pin)) {
                int status = integer(order, "approvalStatus", 0);
                if ((state == -1 || integer(order, "orderState", 0) == state)
                        && (process == -1 || (process == 1) == (status > 0))
                        && (approval == -1 || status == approval)) {
                    rows.add(order);
                }
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject order : BackendServer.page(newestFirst(rows, "createTime"), call, answer)) {
                JsonObject o = orderBrief(order);
                int status = integer(order, "approvalStatus", 0);
                o.addProperty("approvalStatusName", APPROVAL_NAMES[status]);
                JsonObject task = waitingTask(store, order);
                if (status == 1 && task != null) {
                    o.addProperty("showTipButton", integer(order, "approvalRemindFlag", 1) == 2 ? 2 : 1);
                    o.addProperty("taskId", str(task, "processId"));
                    o.addProperty("roleId", currentNode(order));
                } else {
                    o.addProperty("showTipButton", 0);
                }
                list.add(o);
            }
            answer.add("orderList", list);
            return answer;
        });

        s.route("order/adminAll", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            if (userType(store, call.pin) != 4) {
                return BackendServer.fail("403", "无权查看全部订单");
            }
            int approval = call.integer("approvalStatus", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.table("orders")) {
                if (approval == -1 || integer(order, "approvalStatus", 0) == approval) {
                    rows.add(order);
                }
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject order : BackendServer.page(newestFirst(rows, "createTime"), call, answer)) {
                JsonObject o = orderBrief(order);
                o.addProperty("approvalStatusName", APPROVAL_NAMES[integer(order, "approvalStatus", 0)]);
                list.add(o);
            }
            answer.add("orderList", list);
            return answer;
        });

        s.route("order/approvalRecords", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            int approval = call.integer("approvalStatus", -1);
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject task : store.table("approvals")) {
                int status = integer(task, "approvalStatus", 0);
                if (call.pin.equals(str(task, "approvePin")) && (status == 2 || status == 3)
                        && (approval == -1 || status == approval)) {
                    tasks.add(task);
                }
            }
            JsonObject answer = BackendServer.ok();
            JsonArray list = new JsonArray();
            for (JsonObject task : BackendServer.page(newestFirst(tasks, "dealTime"), call, answer)) {
                JsonObject record = new JsonObject();
                record.addProperty("approvalStatusName", APPROVAL_NAMES[integer(task, "approvalStatus", 0)]);
                record.addProperty("created", lng(task, "dealTime", 0));
                JsonObject order = store.find("orders", "orderId", str(task, "orderId"));
                if (order != null) {
                    record.add("orderDetailVo", orderBrief(order));
                }
                list.add(record);
            }
            answer.add("approvalRecordList", list);
            return answer;
        });

        s.route("order/remind", call -> {
            JsonObject order = own(store, call);
            if (order == null) {
                return BackendServer.fail("1", "订单不存在");
            }
            if (remindFlag(order) != 1) {
                return BackendServer.fail("2", "该订单不能催单");
            }
            order.addProperty("remindFlag", 2);
            return BackendServer.ok();
        });

        s.route("order/remindApproval", call -> {
            JsonObject order = own(store, call);
            if (order == null) {
                return BackendServer.fail("1", "订单不存在");
            }
            JsonObject task = waitingTask(store, order);
            if (integer(order, "approvalStatus", 0) != 1 || task == null
                    || !str(task, "processId").equals(call.str("taskId"))) {
                return BackendServer.fail("2", "该订单不在审批中");
            }
            if (integer(order, "approvalRemindFlag", 1) == 2) {
                return BackendServer.fail("3", "已催过审批");
            }
            order.addProperty("approvalRemindFlag", 2);
            return BackendServer.ok();
        });

        s.route("order/cancel", call -> {
            JsonObject order = visible(store, call);
            if (order == null || !(call.pin.equals(str(order, "pin")) || userType(store, call.pin) == 4
                    || userType(store, call.pin) == 5)) {
                return BackendServer.fail("1", "订单不存在");
            }
            if (!isOpen(order)) {
                return BackendServer.fail("2", "该订单当前状态不能取消");
            }
            order.addProperty("orderState", 0);
            order.addProperty("remindFlag", 0);
            JsonArray tracks = tracks(order);
            JsonObject track = new JsonObject();
            track.addProperty("content", "您的订单已取消");
            track.addProperty("msgTime", System.currentTimeMillis());
            JsonArray updated = new JsonArray();
            updated.add(track);
            updated.addAll(tracks);
            order.add("tracks", updated);
            return BackendServer.ok();
        });

        s.route("order/detail", call -> {
            JsonObject order = visible(store, call);
            if (order == null) {
                return BackendServer.fail("1", "订单不存在");
            }
            JsonObject info = orderBrief(order);
            auditFields(info, order);
            info.addProperty("approvalStatus", integer(order, "approvalStatus", 0));
            JsonArray nodes = nodes(order);
            info.addProperty("showApprovalProcess", nodes.size() > 0);
            boolean current = false;
            for (JsonElement e : nodes) {
                JsonObject node = e.getAsJsonObject();
                current |= integer(node, "nodeStatus", 0) == 1 && call.pin.equals(str(node, "approvePin"));
            }
            info.addProperty("currentApprovalRole", current);
            detailFields(info, order);
            JsonObject payment = store.find("payments", "id", String.valueOf(integer(order, "paymentType", 0)));
            info.addProperty("paymentTypeName", payment != null ? str(payment, "name") : null);
            JsonObject answer = BackendServer.ok();
            answer.add("orderInfo", info);
            return answer;
        });

        s.route("order/track", call -> {
            JsonObject order = visible(store, call);
            if (order == null) {
                return BackendServer.fail("1", "订单不存在");
            }
            JsonObject answer = BackendServer.ok();
            answer.add("self", tracks(order));
            answer.add("third", new JsonArray());
            return answer;
        });

        s.route("order/approvalProcess", call -> {
            JsonObject order = visible(store, call);
            if (order == null) {
                return BackendServer.fail("1", "订单不存在");
            }
            JsonArray nodeList = new JsonArray();
            for (JsonElement e : nodes(order)) {
                JsonObject node = e.getAsJsonObject();
                int status = integer(node, "nodeStatus", 0);
                JsonObject n = new JsonObject();
                n.addProperty("nodeName", str(node, "nodeName"));
                n.addProperty("currentApprovePin", str(node, "approvePin"));
                n.addProperty("nodeStatus", status);
                n.addProperty("approvalStatusName", status == 2 ? str(node, "approvalStatusName") : status == 1 ? "审批中" : "待审批");
                n.addProperty("dealTime", lng(node, "dealTime", 0));
                nodeList.add(n);
            }
            JsonObject vo = new JsonObject();
            vo.add("nodeList", nodeList);
            JsonObject answer = BackendServer.ok();
            answer.add("orderApprovalProcessVO", vo);
            return answer;
        });

        s.route("order/auditPass", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            return ApprovalRoutes.audit(store, call, 3);
        });

        s.route("order/extendInfo", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject staged = store.find("settlements", "pin", call.pin);
            JsonObject saved = staged != null && staged.has("extAttr") ? staged.getAsJsonObject("extAttr") : new JsonObject();
            JsonArray extendInfo = new JsonArray();
            for (JsonObject field : store.table("extendFields")) {
                JsonObject e = field.deepCopy();
                if (saved.has(str(field, "key"))) {
                    e.add("defValue", saved.get(str(field, "key")));
                }
                extendInfo.add(e);
            }
            JsonObject answer = BackendServer.ok();
            answer.add("extendInfo", extendInfo);
            return answer;
        });
    }

    /** The filter dictionaries; each starts with the "all" value -1. */
    private static JsonArray dict(String key) {
        switch (key) {
            case "jdOrderState":
                return pairs("-1", "全部", "2", "等待付款", "7", "等待打印", "8", "等待出库", "16", "等待确认收货",
                        "19", "已完成", "0", "已取消");
            case "approvalStatus":
            case "adminApprovalStatus":
                return pairs("-1", "全部", "1", "审批中", "2", "审批通过", "3", "审批驳回");
            case "approvalProcess":
                return pairs("-1", "全部", "1", "需审批", "0", "无需审批");
            case "auditStatus":
                return pairs("-1", "全部", "2", "待审核", "3", "审核通过", "4", "审核驳回");
            default:
                return null;
        }
    }

    private static JsonArray pairs(String... typeDesc) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < typeDesc.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("type", typeDesc[i]);
            o.addProperty("desc", typeDesc[i + 1]);
            out.add(o);
        }
        return out;
    }

    /** The fields every order list item shares. */
    static JsonObject orderBrief(JsonObject order) {
        JsonObject o = new JsonObject();
        int state = integer(order, "orderState", 0);
        o.addProperty("jdOrderId", Long.parseLong(str(order, "orderId")));
        o.addProperty("pin", str(order, "pin"));
        o.addProperty("jdOrderState", state);
        o.addProperty("jdOrderStateName", stateName(state));
        o.addProperty("createTime", lng(order, "createTime", 0));
        o.addProperty("payMoney", payMoney(order));
        o.add("skuList", skuList(order));
        return o;
    }

    /** The order's goods as the app's sku items. */
    static JsonArray skuList(JsonObject order) {
        JsonArray skuList = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("skuId", str(sku, "skuId"));
            out.addProperty("skuName", str(sku, "name"));
            out.addProperty("price", str(sku, "price"));
            out.addProperty("num", integer(sku, "num", 1));
            out.addProperty("wareImage", str(sku, "imageUrl"));
            skuList.add(out);
        }
        return skuList;
    }

    /** The master audit's fields: orderState (0 cancelled, 2 waiting for the audit, else 1), auditStatus and its name. */
    static void auditFields(JsonObject o, JsonObject order) {
        int audit = integer(order, "auditStatus", 1);
        o.addProperty("orderState", integer(order, "orderState", 0) == 0 ? 0 : audit == 2 ? 2 : 1);
        o.addProperty("auditStatus", audit);
        o.addProperty("auditStatusName", AUDIT_NAMES[audit]);
    }

    /** The detail fields over the brief ones: consignee, invoice, payment, prices; createTime becomes createOrderTime. */
    static void detailFields(JsonObject info, JsonObject order) {
        JsonObject address = order.has("address") ? order.getAsJsonObject("address") : new JsonObject();
        for (String key : new String[]{"name", "mobile", "phone", "email", "province", "city", "county", "town", "address"}) {
            if (address.has(key)) {
                info.add(key, address.get(key));
            }
        }
        info.addProperty("paymentType", integer(order, "paymentType", 0));
        if (order.has("invoice")) {
            info.add("invoiceInfo", order.get("invoice"));
        }
        info.addProperty("remark", str(order, "remark"));
        info.addProperty("orderPrice", Double.parseDouble(str(order, "totalPrice")));
        info.addProperty("freight", freight(order));
        info.addProperty("remoteRegionFreightTotal", "0.00");
        info.remove("payMoney");
        info.addProperty("payMoney", Double.parseDouble(payMoney(order)));
        info.remove("createTime");
        info.addProperty("createOrderTime", lng(order, "createTime", 0));
        info.addProperty("timeLeft", lng(order, "auditDeadline", 0));
    }

    /** The signed-in user's own order named by jdOrderId, or null. */
    private static JsonObject own(Store store, BackendServer.Call call) {
        JsonObject order = store.find("orders", "orderId", call.str("jdOrderId"));
        return order != null && call.pin != null && call.pin.equals(str(order, "pin")) ? order : null;
    }

    /** The order named by jdOrderId if the user may see it: its owner, an approver on it, or an admin/purchaser. */
    private static JsonObject visible(Store store, BackendServer.Call call) {
        JsonObject order = store.find("orders", "orderId", call.str("jdOrderId"));
        if (order == null || call.pin == null) {
            return null;
        }
        if (call.pin.equals(str(order, "pin")) || userType(store, call.pin) == 4 || userType(store, call.pin) == 5) {
            return order;
        }
        for (JsonElement e : nodes(order)) {
            if (call.pin.equals(str(e.getAsJsonObject(), "approvePin"))) {
                return order;
            }
        }
        return null;
    }

    private static int userType(Store store, String pin) {
        JsonObject user = store.find("users", "pin", pin);
        return user == null ? 0 : integer(user, "userType", 0);
    }

    private static boolean isOpen(JsonObject order) {
        int state = integer(order, "orderState", 0);
        for (int open : OPEN_STATES) {
            if (open == state) {
                return true;
            }
        }
        return false;
    }

    /** 0 no remind, 1 remind offered, 2 already reminded. */
    private static int remindFlag(JsonObject order) {
        if (!isOpen(order)) {
            return 0;
        }
        return integer(order, "remindFlag", 1) == 2 ? 2 : 1;
    }

    /** The approval task now waiting on this order, or null. */
    private static JsonObject waitingTask(Store store, JsonObject order) {
        for (JsonObject task : store.table("approvals")) {
            if (str(order, "orderId").equals(str(task, "orderId")) && integer(task, "approvalStatus", 0) == 1) {
                return task;
            }
        }
        return null;
    }

    /** 1-based index of the current approval node (0 when none). */
    private static int currentNode(JsonObject order) {
        JsonArray nodes = nodes(order);
        for (int i = 0; i < nodes.size(); i++) {
            if (integer(nodes.get(i).getAsJsonObject(), "nodeStatus", 0) == 1) {
                return i + 1;
            }
        }
        return 0;
    }

    static JsonArray nodes(JsonObject order) {
        JsonElement nodes = order.get("approvalNodes");
        return nodes != null && nodes.isJsonArray() ? nodes.getAsJsonArray() : new JsonArray();
    }

    /** The order's tracking history, newest first; an order without one shows its submission. */
    private static JsonArray tracks(JsonObject order) {
        JsonElement tracks = order.get("tracks");
        if (tracks != null && tracks.isJsonArray()) {
            return tracks.getAsJsonArray();
        }
        JsonArray out = new JsonArray();
        JsonObject submitted = new JsonObject();
        submitted.addProperty("content", "您提交了订单，请等待系统确认");
        submitted.addProperty("msgTime", lng(order, "createTime", 0));
        out.add(submitted);
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, final String timeKey) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> lng(o, timeKey, 0)).reversed());
        return sorted;
    }

    private static String freight(JsonObject order) {
        return order.has("freight") ? str(order, "freight") : "0.00";
    }

    /** Goods total plus freight, as "12.50". */
    static String payMoney(JsonObject order) {
        return String.format(Locale.ROOT, "%.2f",
                Double.parseDouble(str(order, "totalPrice")) + Double.parseDouble(freight(order)));
    }

    /** The order state's name, as the app's OrderUtils names it. */
    static String stateName(int state) {
        switch (state) {
            case 0: return "已取消";
            case 2: return "等待付款";
            case 5: return "暂停";
            case 7: return "等待打印";
            case 8: return "等待出库";
            case 16: return "等待确认收货";
            case 17: return "等待退款";
            case 19: return "已完成";
            case 21: return "收款确认";
            default: return "";
        }
    }
}
