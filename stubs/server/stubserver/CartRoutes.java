package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static stubserver.Store.bool;
import static stubserver.Store.integer;
import static stubserver.Store.str;

/**
 * The shopping cart in the back-end stand-in: table "cart" (seed stubs/data/cart.json), one row a
 * line of a user's cart: pin, skuId, num, selected, and "detached" (the gift/appendix types, 1 or
 * 2, the user took off the line). Names, prices and pictures come from the catalogue's "products"
 * table. Every cart path answers the whole cart with the totals of the selected lines. Also
 * registers the checkout and address routes.
 */
final class CartRoutes {

    private CartRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("cart/get", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            return cart(store, call.pin);
        });

        s.route("cart/setSkuNum", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject line = line(store, call.pin, call.str("skuId"));
            if (line == null) {
                return BackendServer.fail("3001", "购物车中没有该商品");
            }
            int num = call.integer("num", 0);
            if (num < 1) {
                return BackendServer.fail("3002", "商品数量不能小于1");
            }
            line.addProperty("num", num);
            return cart(store, call.pin);
        });

        s.route("cart/removeSku", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            Set<String> ids = ids(call.body.get("skuIds"));
            for (Iterator<JsonObject> it = store.table("cart").iterator(); it.hasNext(); ) {
                JsonObject row = it.next();
                if (call.pin.equals(str(row, "pin")) && ids.contains(str(row, "skuId"))) {
                    it.remove();
                }
            }
            return cart(store, call.pin);
        });

        s.route("cart/changeSelected", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            Set<String> ids = ids(call.body.get("skuIds"));
            boolean selected = call.body.has("selected") && call.body.get("selected").getAsBoolean();
            for (JsonObject row : store.mine("cart", call.pin)) {
                if (ids.contains(str(row, "skuId"))) {
                    row.addProperty("selected", selected);
                }
            }
            return cart(store, call.pin);
        });

        s.route("cart/detachSku", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject line = line(store, call.pin, call.str("skuId"));
            if (line == null) {
                return BackendServer.fail("3001", "购物车中没有该商品");
            }
            JsonArray detached = line.has("detached") ? line.getAsJsonArray("detached") : new JsonArray();
            detached.add(String.valueOf(call.integer("type", 0)));
            line.add("detached", detached);
            return cart(store, call.pin);
        });

        CheckoutRoutes.register(s);
        AddressRoutes.register(s);
    }

    /** The user's cart as EntityGetCart: the lines and the totals of the selected ones. */
    static JsonObject cart(Store store, String pin) {
        JsonArray skuList = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal selectedPrice = BigDecimal.ZERO;
        int selectedNum = 0;
        for (JsonObject row : store.mine("cart", pin)) {
            JsonObject product = store.find("products", "skuId", str(row, "skuId"));
            int num = row.get("num").getAsInt();
            boolean selected = bool(row, "selected");
            BigDecimal amount = price(product).multiply(BigDecimal.valueOf(num));
            total = total.add(amount);
            if (selected) {
                selectedPrice = selectedPrice.add(amount);
                selectedNum += num;
            }
            JsonObject sku = new JsonObject();
            sku.addProperty("skuId", str(row, "skuId"));
            sku.addProperty("skuName", str(product, "name"));
            sku.addProperty("price", product == null ? null : str(product, "price"));
            sku.addProperty("num", num);
            sku.addProperty("wareImage", str(product, "imageUrl"));
            sku.addProperty("selected", selected);
            sku.addProperty("stockStatus", integer(product, "stockStatus", 33));
            sku.addProperty("stockNum", integer(product, "stockNum", -1));
            sku.addProperty("saleState", integer(product, "saleState", 1));
            sku.addProperty("isShowPromotion", bool(product, "isShowPromotion"));
            sku.add("giftInfo", gifts(product, row));
            skuList.add(sku);
        }
        JsonObject cartInfo = new JsonObject();
        cartInfo.add("skuList", skuList);
        cartInfo.addProperty("selectedProductNum", selectedNum);
        cartInfo.addProperty("totalPrice", money(total));
        cartInfo.addProperty("selectedPrice", money(selectedPrice));
        cartInfo.addProperty("actualAmount", money(selectedPrice));
        JsonObject answer = BackendServer.ok();
        answer.add("cartInfo", cartInfo);
        return answer;
    }

    /** The product's gifts and appendixes, less the types taken off the cart line. */
    static JsonArray gifts(JsonObject product, JsonObject line) {
        JsonArray out = new JsonArray();
        if (product == null || !product.has("gifts")) {
            return out;
        }
        Set<String> detached = line == null ? new HashSet<String>() : ids(line.get("detached"));
        for (JsonElement e : product.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if (!detached.contains(str(gift, "type"))) {
                JsonObject info = new JsonObject();
                info.addProperty("type", str(gift, "type"));
                info.addProperty("skuId", str(gift, "skuId"));
                info.addProperty("skuName", str(gift, "skuName"));
                info.addProperty("num", integer(gift, "num", 1));
                out.add(info);
            }
        }
        return out;
    }

    static JsonObject line(Store store, String pin, String skuId) {
        for (JsonObject row : store.mine("cart", pin)) {
            if (str(row, "skuId").equals(skuId)) {
                return row;
            }
        }
        return null;
    }

    /** The selected lines of the user's cart. */
    static List<JsonObject> selectedLines(Store store, String pin) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.mine("cart", pin)) {
            if (bool(row, "selected")) {
                out.add(row);
            }
        }
        return out;
    }

    static Set<String> ids(JsonElement array) {
        Set<String> out = new HashSet<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static BigDecimal price(JsonObject product) {
        String p = str(product, "price");
        return p == null || p.isEmpty() ? BigDecimal.ZERO : new BigDecimal(p);
    }

    static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
