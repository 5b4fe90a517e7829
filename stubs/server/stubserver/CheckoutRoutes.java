package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static stubserver.CartRoutes.money;
import static stubserver.CartRoutes.price;
import static stubserver.Store.blank;
import static stubserver.Store.bool;
import static stubserver.Store.integer;
import static stubserver.Store.lng;
import static stubserver.Store.str;

/**
 * Checkout in the back-end stand-in: settlement of the selected cart lines (buy-now selects its
 * one line too), the choices staged for it, order submission, invoices and payment methods.
 * <ul>
 * <li>table "settlements" (no seed): the user's staged choices {pin, receiverId, paymentType,
 * extAttr {key: value}};</li>
 * <li>table "payments" (seed stubs/data/payments.json): the payment methods {id (OrderUtils pay
 * type code), name, available, balanceSupport, and for those paid on account total and balance};</li>
 * <li>table "invoices" (seed stubs/data/invoices.json): a user's saved invoices {pin, invoiceId,
 * invoiceType (0 普通, 1 增值税), invoiceMethod, invoiceContent, titleType (0 个人, 1 单位), title,
 * titles [company titles used before], vat {companyName, taxId, registerAddr, registerPhone,
 * registerBank, registerAccount}}; the newest one is the one checkout uses;</li>
 * <li>table "orders" (owned by the orders routes): submission appends a row and
 * takes the lines out of the cart;</li>
 * <li>table "extendFields" (owned by the orders routes): the purchase details an order asks for;</li>
 * <li>table "freight" (seed stubs/data/freight.json): one row {fee, freeFrom}, the fee charged on
 * goods below freeFrom.</li>
 * </ul>
 */
final class CheckoutRoutes {

    private static final String[] INVOICE_TYPES = {"普通发票", "增值税发票"};
    private static final String[] INVOICE_METHODS = {"随货开票", "集中开票"};
    private static final String[] INVOICE_CONTENTS = {"", "明细", "办公用品"};

    private CheckoutRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("settlement/get", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            List<JsonObject> lines = CartRoutes.selectedLines(store, call.pin);
            if (lines.isEmpty()) {
                return BackendServer.fail("5001", "没有选中的商品");
            }
            JsonObject staged = staged(store, call.pin);
            JsonObject orderInfo = new JsonObject();
            BigDecimal total = BigDecimal.ZERO;
            JsonArray skuList = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject product = store.find("products", "skuId", str(line, "skuId"));
                int num = line.get("num").getAsInt();
                total = total.add(price(product).multiply(BigDecimal.valueOf(num)));
                int stock = integer(product, "stockStatus", 33);
                JsonObject sku = new JsonObject();
                sku.addProperty("skuId", str(line, "skuId"));
                sku.addProperty("skuName", str(product, "name"));
                sku.addProperty("price", str(product, "price"));
                sku.addProperty("num", num);
                sku.addProperty("wareImage", str(product, "imageUrl"));
                sku.addProperty("stockStatus", String.valueOf(stock));
                sku.addProperty("stockDesc", CatalogRoutes.stockDesc(stock));
                sku.add("giftInfo", CartRoutes.gifts(product, line));
                skuList.add(sku);
            }
            orderInfo.add("skuList", skuList);

            BigDecimal freight = freight(store, total);
            JsonObject priceInfo = new JsonObject();
            priceInfo.add("skuTotalPrice", value(money(total)));
            priceInfo.add("baseFreight", value(money(freight)));
            priceInfo.add("totalFreight", value(money(freight)));
            priceInfo.add("payTotalPrice", value(money(total.add(freight))));
            orderInfo.add("priceInfo", priceInfo);

            JsonObject address = address(store, call.pin, staged);
            if (address != null) {
                JsonObject a = new JsonObject();
                a.addProperty("receiverId", lng(address, "consigneeAddressId", 0));
                a.addProperty("receiverName", str(address, "consigneeName"));
                a.addProperty("receiverPhoneNo", str(address, "consigneePhoneNo"));
                a.addProperty("receiverTelNo", str(address, "consigneeTelNo"));
                a.addProperty("receiverEmail", str(address, "consigneeEmail"));
                a.addProperty("isDefault", bool(address, "isDefault"));
                for (String level : new String[]{"province", "city", "county", "town"}) {
                    a.addProperty(level + "Id", lng(address, level + "Id", 0));
                    a.addProperty(level + "Name", str(address, level + "Name"));
                }
                a.addProperty("addressDetail", str(address, "addressDetail"));
                orderInfo.add("defaultAddress", a);
            }

            JsonObject payment = payment(store, staged);
            if (payment != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", integer(payment, "id", 0));
                p.addProperty("name", str(payment, "name"));
                p.addProperty("selected", true);
                if (bool(payment, "balanceSupport")) {
                    p.add("balanceInfo", balance(payment));
                }
                orderInfo.add("paymentInfo", p);
            }

            JsonObject invoice = invoice(store, call.pin);
            if (invoice != null) {
                int type = integer(invoice, "invoiceType", 0);
                int method = integer(invoice, "invoiceMethod", 0);
                int content = integer(invoice, "invoiceContent", 1);
                JsonObject i = new JsonObject();
                i.addProperty("invoiceId", lng(invoice, "invoiceId", 0));
                i.addProperty("invoiceType", type);
                i.addProperty("invoiceTypeName", INVOICE_TYPES[type]);
                i.addProperty("invoiceMethod", method);
                i.addProperty("invoiceMethodName", INVOICE_METHODS[method]);
                i.addProperty("invoiceContent", content);
                i.addProperty("invoiceContentName", INVOICE_CONTENTS[content]);
                JsonObject title = new JsonObject();
                title.addProperty("titleType", integer(invoice, "titleType", 0));
                title.addProperty("title", str(invoice, "title"));
                i.add("invoiceTitle", title);
                orderInfo.add("defaultInvoice", i);
            }

            JsonArray extendInfo = new JsonArray();
            for (JsonObject field : store.table("extendFields")) {
                JsonObject e = new JsonObject();
                e.addProperty("key", str(field, "key"));
                String value = str(staged.getAsJsonObject("extAttr"), str(field, "key"));
                e.addProperty("defValue", value != null ? value : str(field, "defValue"));
                e.addProperty("must", bool(field, "must"));
                extendInfo.add(e);
            }
            orderInfo.add("extendInfo", extendInfo);

            JsonObject answer = BackendServer.ok();
            answer.add("orderInfo", orderInfo);
            return answer;
        });

        s.route("settlement/stage", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject staged = staged(store, call.pin);
            if (call.body.has("addressInfo")) {
                long receiverId = lng(call.body.getAsJsonObject("addressInfo"), "receiverId", 0);
                if (AddressRoutes.find(store, call.pin, receiverId) == null) {
                    return BackendServer.fail("4002", "地址不存在");
                }
                staged.addProperty("receiverId", receiverId);
            }
            if (call.str("paymentType") != null) {
                JsonObject payment = store.find("payments", "id", call.str("paymentType"));
                if (payment == null || !bool(payment, "available")) {
                    return BackendServer.fail("5002", "不支持该支付方式");
                }
                staged.addProperty("paymentType", call.str("paymentType"));
            }
            if (call.body.has("extAttr")) {
                for (Map.Entry<String, JsonElement> e : call.body.getAsJsonObject("extAttr").entrySet()) {
                    staged.getAsJsonObject("extAttr").add(e.getKey(), e.getValue());
                }
            }
            return BackendServer.ok();
        });

        s.route("settlement/submitOrder", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            List<JsonObject> lines = CartRoutes.selectedLines(store, call.pin);
            if (lines.isEmpty()) {
                return BackendServer.fail("5001", "没有选中的商品");
            }
            JsonObject addressInfo = call.body.getAsJsonObject("addressInfo");
            JsonObject address = AddressRoutes.find(store, call.pin, lng(addressInfo, "receiverId", 0));
            if (address == null) {
                return BackendServer.fail("5003", "请选择收货地址");
            }
            JsonObject orderInfo = call.body.getAsJsonObject("orderInfo");
            JsonObject payment = store.find("payments", "id", str(orderInfo, "paymentType"));
            if (payment == null || !bool(payment, "available")) {
                return BackendServer.fail("5002", "不支持该支付方式");
            }
            JsonObject ext = call.body.has("extAttr") ? call.body.getAsJsonObject("extAttr") : new JsonObject();
            for (JsonObject field : store.table("extendFields")) {
                String value = str(ext, str(field, "key"));
                if (bool(field, "must") && (value == null || value.isEmpty())) {
                    return BackendServer.fail("5004", str(field, "name") + "不能为空");
                }
            }

            BigDecimal total = BigDecimal.ZERO;
            JsonArray skus = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject product = store.find("products", "skuId", str(line, "skuId"));
                int num = line.get("num").getAsInt();
                total = total.add(price(product).multiply(BigDecimal.valueOf(num)));
                JsonObject sku = new JsonObject();
                sku.addProperty("skuId", str(line, "skuId"));
                sku.addProperty("name", str(product, "name"));
                sku.addProperty("price", str(product, "price"));
                sku.addProperty("num", num);
                sku.addProperty("imageUrl", str(product, "imageUrl"));
                skus.add(sku);
            }
            BigDecimal freight = freight(store, total);
            BigDecimal pay = total.add(freight);
            boolean onAccount = bool(payment, "balanceSupport");
            if (onAccount) {
                BigDecimal balance = new BigDecimal(str(payment, "balance"));
                if (balance.compareTo(pay) < 0) {
                    return BackendServer.fail("3056", "可用余额不足，请选择其他支付方式");
                }
                payment.addProperty("balance", money(balance.subtract(pay)));
            }

            long orderId = store.nextId("orders", "orderId", 80020001L);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", String.valueOf(orderId));
            order.addProperty("pin", call.pin);
            order.addProperty("orderState", onAccount ? 7 : 2);
            order.addProperty("createTime", System.currentTimeMillis());
            order.addProperty("totalPrice", money(total));
            order.addProperty("freight", money(freight));
            order.add("skus", skus);
            JsonObject a = new JsonObject();
            a.addProperty("name", str(address, "consigneeName"));
            a.addProperty("mobile", str(address, "consigneePhoneNo"));
            a.addProperty("phone", str(address, "consigneeTelNo"));
            a.addProperty("email", str(address, "consigneeEmail"));
            a.addProperty("province", str(address, "provinceName"));
            a.addProperty("city", str(address, "cityName"));
            a.addProperty("county", str(address, "countyName"));
            a.addProperty("town", str(address, "townName"));
            a.addProperty("address", str(address, "addressDetail"));
            order.add("address", a);
            JsonObject invoice = invoice(store, call.pin);
            if (invoice != null) {
                order.add("invoice", orderInvoice(invoice));
            }
            order.addProperty("paymentType", integer(payment, "id", 0));
            order.addProperty("remark", str(orderInfo, "remark"));
            if (ext.size() > 0) {
                order.add("extendInfo", ext);
            }
            store.table("orders").add(order);
            store.table("cart").removeAll(lines);

            JsonObject submitOrder = new JsonObject();
            submitOrder.addProperty("orderId", String.valueOf(orderId));
            submitOrder.addProperty("paymentTypeName", str(payment, "name"));
            submitOrder.addProperty("freight", money(freight));
            submitOrder.addProperty("totalPrice", money(pay));
            JsonObject answer = BackendServer.ok();
            answer.add("submitOrder", submitOrder);
            return answer;
        });

        s.route("invoice/pageInfo", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject userInvoiceInfo = new JsonObject();
            userInvoiceInfo.add("invoiceType", options(INVOICE_TYPES, 0));
            userInvoiceInfo.add("invoiceMethod", options(INVOICE_METHODS, 0));
            userInvoiceInfo.add("invoiceContent", options(INVOICE_CONTENTS, 1));
            JsonObject answer = BackendServer.ok();
            answer.add("userInvoiceInfo", userInvoiceInfo);
            JsonObject latest = invoice(store, call.pin);
            JsonArray history = new JsonArray();
            if (latest != null && latest.has("titles")) {
                for (JsonElement title : latest.getAsJsonArray("titles")) {
                    JsonObject t = new JsonObject();
                    t.addProperty("titleType", 1);
                    t.addProperty("title", title.getAsString());
                    JsonObject h = new JsonObject();
                    h.add("invoiceTitle", t);
                    history.add(h);
                }
            }
            answer.add("hisInvoiceList", history);
            if (latest != null && latest.has("vat")) {
                answer.add("vatInvoiceInfo", latest.get("vat"));
            }
            JsonObject row = store.mineById("invoices", call.pin, "invoiceId", call.integer("invoiceId", -1));
            if (row != null) {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"invoiceId", "invoiceType", "invoiceMethod", "invoiceContent"}) {
                    info.add(key, row.get(key));
                }
                JsonObject title = new JsonObject();
                title.addProperty("titleType", integer(row, "titleType", 0));
                title.addProperty("title", str(row, "title"));
                info.add("invoiceTitle", title);
                answer.add("invoiceInfo", info);
            }
            return answer;
        });

        s.route("invoice/create", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject info = call.body.getAsJsonObject("invoiceInfo");
            JsonObject latest = invoice(store, call.pin);
            String refused = refuse(info, latest);
            if (refused != null) {
                return BackendServer.fail("9002", refused);
            }
            long id = store.nextId("invoices", "invoiceId", 1);
            JsonObject row = new JsonObject();
            row.addProperty("pin", call.pin);
            row.addProperty("invoiceId", id);
            row.add("titles", latest != null && latest.has("titles") ? latest.get("titles") : new JsonArray());
            if (latest != null && latest.has("vat")) {
                row.add("vat", latest.get("vat"));
            }
            save(info, row);
            store.table("invoices").add(row);
            return BackendServer.ok();
        });

        s.route("invoice/update", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject info = call.body.getAsJsonObject("invoiceInfo");
            JsonObject row = store.mineById("invoices", call.pin, "invoiceId", lng(info, "invoiceId", -1));
            if (row == null) {
                return BackendServer.fail("9001", "发票信息不存在");
            }
            String refused = refuse(info, row);
            if (refused != null) {
                return BackendServer.fail("9002", refused);
            }
            save(info, row);
            return BackendServer.ok();
        });

        s.route("payment/info", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            String current = call.str("paymentType");
            if (current == null) {
                current = str(staged(store, call.pin), "paymentType");
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : store.table("payments")) {
                JsonObject p = new JsonObject();
                p.addProperty("id", integer(row, "id", 0));
                p.addProperty("name", str(row, "name"));
                p.addProperty("available", bool(row, "available"));
                p.addProperty("balanceSupport", bool(row, "balanceSupport"));
                p.addProperty("selected", str(row, "id").equals(current));
                list.add(p);
            }
            JsonObject answer = BackendServer.ok();
            answer.add("paymentType", list);
            return answer;
        });

        s.route("payment/balance", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject payment = store.find("payments", "id", call.str("paymentType"));
            if (payment == null || !bool(payment, "balanceSupport")) {
                return BackendServer.fail("5005", "该支付方式没有额度");
            }
            JsonObject answer = BackendServer.ok();
            answer.add("balanceInfo", balance(payment));
            return answer;
        });
    }

    /** The freight on goods of this total: the fee below the free-shipping amount, else none. */
    private static BigDecimal freight(Store store, BigDecimal total) {
        JsonObject rule = store.table("freight").get(0);
        return total.compareTo(new BigDecimal(str(rule, "freeFrom"))) < 0 ? new BigDecimal(str(rule, "fee")) : BigDecimal.ZERO;
    }

    /** The user's staged choices, made on first use. */
    private static JsonObject staged(Store store, String pin) {
        JsonObject row = store.find("settlements", "pin", pin);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("pin", pin);
            row.add("extAttr", new JsonObject());
            store.table("settlements").add(row);
        }
        return row;
    }

    /** The staged address while it exists, else the user's default one. */
    private static JsonObject address(Store store, String pin, JsonObject staged) {
        JsonObject address = AddressRoutes.find(store, pin, lng(staged, "receiverId", -1));
        return address != null ? address : AddressRoutes.defaultAddress(store, pin);
    }

    /** The staged payment method while available, else the first available one. */
    private static JsonObject payment(Store store, JsonObject staged) {
        JsonObject payment = store.find("payments", "id", String.valueOf(str(staged, "paymentType")));
        if (payment != null && bool(payment, "available")) {
            return payment;
        }
        for (JsonObject row : store.table("payments")) {
            if (bool(row, "available")) {
                return row;
            }
        }
        return null;
    }

    /** The user's newest invoice, or null. */
    private static JsonObject invoice(Store store, String pin) {
        JsonObject latest = null;
        for (JsonObject row : store.mine("invoices", pin)) {
            if (latest == null || lng(row, "invoiceId", 0) > lng(latest, "invoiceId", 0)) {
                latest = row;
            }
        }
        return latest;
    }

    /** Why the invoice can't be saved, or null: a company title needs a name, a VAT invoice the
     *  user's VAT details and central invoicing. */
    private static String refuse(JsonObject info, JsonObject saved) {
        int type = integer(info, "invoiceType", -1);
        int method = integer(info, "invoiceMethod", -1);
        int content = integer(info, "invoiceContent", -1);
        if (type < 0 || type >= INVOICE_TYPES.length || method < 0 || method >= INVOICE_METHODS.length) {
            return "请选择发票类型和领取方式";
        }
        if (type == 0 && (content < 1 || content >= INVOICE_CONTENTS.length)) {
            return "请选择发票内容";
        }
        JsonObject title = info.getAsJsonObject("invoiceTitle");
        if (type == 0 && integer(title, "titleType", 0) == 1) {
            if (blank(str(title, "title"))) {
                return "请填写单位名称";
            }
        }
        if (type == 1 && (saved == null || !saved.has("vat"))) {
            return "您还没有增值税发票资质";
        }
        if (type == 1 && method == 0) {
            return "增值税发票不能随货开票";
        }
        return null;
    }

    private static void save(JsonObject info, JsonObject row) {
        row.addProperty("invoiceType", integer(info, "invoiceType", 0));
        row.addProperty("invoiceMethod", integer(info, "invoiceMethod", 0));
        row.addProperty("invoiceContent", integer(info, "invoiceContent", 1));
        JsonObject title = info.getAsJsonObject("invoiceTitle");
        int titleType = integer(title, "titleType", 0);
        row.addProperty("titleType", titleType);
        row.addProperty("title", str(title, "title"));
        JsonArray titles = row.getAsJsonArray("titles");
        if (titleType == 1 && !titles.contains(title.get("title"))) {
            titles.add(str(title, "title"));
        }
    }

    /** The invoice as the orders table keeps it. */
    private static JsonObject orderInvoice(JsonObject invoice) {
        int type = integer(invoice, "invoiceType", 0);
        int titleType = integer(invoice, "titleType", 0);
        JsonObject o = new JsonObject();
        o.addProperty("invoiceType", type + 1);
        o.addProperty("invoiceTypeName", INVOICE_TYPES[type]);
        o.addProperty("selectedInvoiceTitle", titleType == 1 ? 5 : 4);
        o.addProperty("selectedInvoiceTitleName", titleType == 1 ? "单位" : "个人");
        o.addProperty("companyName", str(invoice, "title"));
        o.addProperty("invoiceContentTypeName", INVOICE_CONTENTS[integer(invoice, "invoiceContent", 1)]);
        o.addProperty("invoiceMethodName", INVOICE_METHODS[integer(invoice, "invoiceMethod", 0)]);
        JsonObject vat = invoice.getAsJsonObject("vat");
        if (type == 1 && vat != null) {
            o.addProperty("companyName", str(vat, "companyName"));
            o.addProperty("code", str(vat, "taxId"));
            o.addProperty("regAddr", str(vat, "registerAddr"));
            o.addProperty("regPhone", str(vat, "registerPhone"));
            o.addProperty("regBank", str(vat, "registerBank"));
            o.addProperty("regBankAccount", str(vat, "registerAccount"));
        }
        return o;
    }

    private static JsonArray options(String[] names, int first) {
        JsonArray out = new JsonArray();
        for (int i = first; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("type", String.valueOf(i));
            o.addProperty("desc", names[i]);
            out.add(o);
        }
        return out;
    }

    private static JsonObject balance(JsonObject payment) {
        JsonObject b = new JsonObject();
        b.addProperty("total", str(payment, "total"));
        b.addProperty("balance", str(payment, "balance"));
        return b;
    }

    private static JsonObject value(String v) {
        JsonObject o = new JsonObject();
        o.addProperty("value", v);
        return o;
    }
}
