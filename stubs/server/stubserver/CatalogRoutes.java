package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.integer;

/**
 * The catalogue in the back-end stand-in.
 * <ul>
 * <li>table "categories" (seed stubs/data/categories.json): the classic category tree, one row a
 * category {catId, catName, parentId ("0" for the first level), catType 1};</li>
 * <li>table "customCategories" (no seed): a buyer's own first-level categories {pin, catId, catName,
 * categoryIds [classic category ids they cover]}; a buyer who has any sees them instead of the
 * classic tree;</li>
 * <li>table "hotWords" (seed stubs/data/hotWords.json): {word, rank};</li>
 * <li>table "products" (seed stubs/data/products.json): {skuId, name, price "12.50", jdPrice,
 * imageUrl, categoryId (a third-level id), stockStatus (33 有货, 34 无货, 36 可预订), stockNum (-1 when
 * not counted), saleState (1 可售, 0 不可售), notAllow (why not), images [urls], gifts [{skuId, skuName,
 * type "1" 附件 / "2" 赠品, num, condition}]};</li>
 * <li>tables "regions" and "addresses" (owned by the address routes) name the delivery area;</li>
 * <li>table "cart" (owned by the cart routes): rows {pin, skuId, num, selected} that add-to-cart
 * and buy-now write.</li>
 * </ul>
 */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("category/get", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonArray list = new JsonArray();
            int catType = 1;
            if (call.integer("catLevel", 1) == 1) {
                List<JsonObject> custom = store.mine("customCategories", call.pin);
                if (!custom.isEmpty()) {
                    catType = 2;
                    for (JsonObject row : custom) {
                        list.add(category(row, 2));
                    }
                } else {
                    for (JsonObject row : children(store, "0")) {
                        list.add(category(row, 1));
                    }
                }
            } else {
                for (JsonObject second : children(store, call.str("catId"))) {
                    JsonObject cat = category(second, 1);
                    JsonArray third = new JsonArray();
                    for (JsonObject row : children(store, second.get("catId").getAsString())) {
                        third.add(category(row, 1));
                    }
                    cat.add("childCateList", third);
                    list.add(cat);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("catType", catType);
            info.add("category", list);
            JsonObject answer = BackendServer.ok();
            answer.add("categoryInfo", info);
            return answer;
        });

        s.route("search/hotWords", call -> {
            List<JsonObject> rows = new ArrayList<>(store.table("hotWords"));
            rows.sort((a, b) -> Integer.compare(a.get("rank").getAsInt(), b.get("rank").getAsInt()));
            JsonArray words = new JsonArray();
            for (JsonObject row : rows) {
                words.add(row.get("word").getAsString());
            }
            JsonObject answer = BackendServer.ok();
            answer.add("hotWords", words);
            return answer;
        });

        s.route("search/search", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : store.table("products")) {
                if (matches(store, call, p)) {
                    found.add(p);
                }
            }
            int sortType = call.integer("sortType", 0);
            if (sortType == 2 || sortType == 3) {
                found.sort((a, b) -> (sortType == 2 ? 1 : -1) * CartRoutes.price(a).compareTo(CartRoutes.price(b)));
            }
            JsonObject answer = BackendServer.ok();
            JsonArray wares = new JsonArray();
            for (JsonObject p : BackendServer.page(found, call, answer)) {
                JsonObject w = new JsonObject();
                w.add("skuId", p.get("skuId"));
                w.add("skuName", p.get("name"));
                w.add("price", p.get("price"));
                w.add("jdPrice", p.get("jdPrice"));
                w.add("wareImage", p.get("imageUrl"));
                w.addProperty("stockStatus", integer(p, "stockStatus", 33));
                w.addProperty("stockNum", integer(p, "stockNum", -1));
                w.addProperty("saleState", integer(p, "saleState", 1));
                w.addProperty("isShowPromotion", false);
                wares.add(w);
            }
            JsonObject searchInfo = new JsonObject();
            searchInfo.add("wareInfo", wares);
            answer.add("searchInfo", searchInfo);
            return answer;
        });

        s.route("product/detail", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject p = store.find("products", "skuId", String.valueOf(call.str("skuId")));
            if (p == null) {
                return BackendServer.fail("404", "商品不存在");
            }
            JsonObject info = new JsonObject();
            info.add("skuId", p.get("skuId"));
            info.add("skuName", p.get("name"));
            JsonArray images = new JsonArray();
            JsonArray urls = p.has("images") ? p.getAsJsonArray("images") : new JsonArray();
            if (urls.size() == 0) {
                urls.add(p.get("imageUrl"));
            }
            for (JsonElement url : urls) {
                JsonObject image = new JsonObject();
                image.add("imageUrl", url);
                images.add(image);
            }
            info.add("wareImage", images);
            info.add("price", price(p.get("price")));
            info.add("jdPrice", price(p.has("jdPrice") ? p.get("jdPrice") : p.get("price")));
            int stockStatus = integer(p, "stockStatus", 33);
            info.addProperty("stockStatus", stockStatus);
            info.addProperty("stockNum", integer(p, "stockNum", -1));
            info.addProperty("stockDesc", stockDesc(stockStatus));
            JsonObject saleState = new JsonObject();
            saleState.addProperty("saleState", integer(p, "saleState", 1));
            if (p.has("notAllow")) {
                JsonObject reason = new JsonObject();
                reason.add("reason", p.get("notAllow"));
                JsonArray notAllow = new JsonArray();
                notAllow.add(reason);
                saleState.add("notAllow", notAllow);
            }
            info.add("saleStateInfo", saleState);
            info.add("giftInfo", p.has("gifts") ? p.get("gifts") : new JsonArray());
            JsonObject addr = deliveryArea(store, call.str("area"), call.pin);
            if (addr != null) {
                info.add("defaultAddr", addr);
            }
            info.addProperty("isShowPromotion", false);
            JsonObject answer = BackendServer.ok();
            answer.add("productInfo", info);
            return answer;
        });

        s.route("cart/add", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            String skuId = call.str("skuId");
            int num = call.integer("num", 1);
            JsonObject refused = refuse(store, skuId, num);
            if (refused != null) {
                return refused;
            }
            JsonObject row = CartRoutes.line(store, call.pin, skuId);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("pin", call.pin);
                row.addProperty("skuId", skuId);
                row.addProperty("num", num);
                row.addProperty("selected", true);
                store.table("cart").add(row);
            } else {
                row.addProperty("num", row.get("num").getAsInt() + num);
            }
            JsonObject answer = BackendServer.ok();
            answer.add("cartInfo", cartInfo(store, call.pin));
            return answer;
        });

        // Buy now: the sku alone, with this count, is what the checkout settles (the selected
        // cart lines), so the user's other lines are unselected.
        s.route("cart/buyNow", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            String skuId = call.str("skuId");
            int num = call.integer("num", 1);
            JsonObject refused = refuse(store, skuId, num);
            if (refused != null) {
                return refused;
            }
            for (JsonObject row : store.mine("cart", call.pin)) {
                row.addProperty("selected", false);
            }
            JsonObject row = CartRoutes.line(store, call.pin, skuId);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("pin", call.pin);
                row.addProperty("skuId", skuId);
                store.table("cart").add(row);
            }
            row.addProperty("num", num);
            row.addProperty("selected", true);
            return BackendServer.ok();
        });

        s.route("cart/brief", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject answer = BackendServer.ok();
            answer.add("cartInfo", cartInfo(store, call.pin));
            return answer;
        });
    }

    private static JsonObject category(JsonObject row, int catType) {
        JsonObject cat = new JsonObject();
        cat.add("catId", row.get("catId"));
        cat.add("catName", row.get("catName"));
        cat.addProperty("catType", catType);
        return cat;
    }

    private static List<JsonObject> children(Store store, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.table("categories")) {
            if (row.get("parentId").getAsString().equals(parentId)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Keyword search (catType -1): every word of the keyword is in the name. Else by category. */
    private static boolean matches(Store store, BackendServer.Call call, JsonObject p) {
        int catType = call.integer("catType", -1);
        if (catType == -1) {
            String keyword = call.str("keyword") == null ? "" : call.str("keyword").trim();
            if (keyword.isEmpty()) {
                return false;
            }
            String name = p.get("name").getAsString().toLowerCase(Locale.ROOT);
            for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!name.contains(word)) {
                    return false;
                }
            }
            return true;
        }
        String[] ids = call.str("catIds") == null ? new String[0] : call.str("catIds").split(",");
        if (catType == 2) {
            JsonObject custom = ids.length == 0 ? null : store.find("customCategories", "catId", ids[0]);
            if (custom == null || !custom.has("categoryIds")) {
                return false;
            }
            for (JsonElement id : custom.getAsJsonArray("categoryIds")) {
                if (inCategory(store, p, id.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        // The deepest level given: "0" (or a missing id) means the whole level above.
        String wanted = null;
        for (String id : ids) {
            if (!id.isEmpty() && !"0".equals(id) && !"null".equals(id)) {
                wanted = id;
            }
        }
        return wanted != null && inCategory(store, p, wanted);
    }

    private static boolean inCategory(Store store, JsonObject p, String catId) {
        String id = p.get("categoryId").getAsString();
        while (id != null && !"0".equals(id)) {
            if (id.equals(catId)) {
                return true;
            }
            JsonObject row = store.find("categories", "catId", id);
            id = row == null ? null : row.get("parentId").getAsString();
        }
        return false;
    }

    /**
     * Where the product is to be delivered: the area the app sends ("province_city_county_town"
     * region ids, "0" for none), named from table "regions"; without one, the user's default address.
     */
    private static JsonObject deliveryArea(Store store, String area, String pin) {
        String[] keys = {"province", "city", "county", "town"};
        JsonObject addr = new JsonObject();
        if (area != null && !area.isEmpty()) {
            String[] ids = area.split("_");
            for (int i = 0; i < keys.length && i < ids.length; i++) {
                JsonObject region = store.find("regions", "id", ids[i]);
                if (region != null) {
                    addr.addProperty(keys[i] + "Id", ids[i]);
                    addr.add(keys[i] + "Name", region.get("name"));
                }
            }
            return addr.size() > 0 ? addr : null;
        }
        JsonObject row = AddressRoutes.defaultAddress(store, pin);
        if (row == null) {
            return null;
        }
        for (String key : keys) {
            addr.add(key + "Id", row.get(key + "Id"));
            addr.add(key + "Name", row.get(key + "Name"));
        }
        return addr;
    }

    private static JsonObject refuse(Store store, String skuId, int num) {
        JsonObject p = skuId == null ? null : store.find("products", "skuId", skuId);
        if (p == null) {
            return BackendServer.fail("404", "商品不存在");
        }
        if (num < 1) {
            return BackendServer.fail("400", "购买数量有误");
        }
        if (integer(p, "saleState", 1) != 1 || integer(p, "stockStatus", 33) == 34) {
            return BackendServer.fail("409", "该商品暂不可售");
        }
        int stockNum = integer(p, "stockNum", -1);
        if (stockNum > 0 && num > stockNum) {
            return BackendServer.fail("409", "库存不足");
        }
        return null;
    }

    /** The stock state's words: 34 无货, 36 可预订, else 有货. */
    static String stockDesc(int stockStatus) {
        return stockStatus == 34 ? "无货" : stockStatus == 36 ? "可预订" : "有货";
    }

    /** The number of goods in the user's cart. */
    static JsonObject cartInfo(Store store, String pin) {
        int total = 0;
        for (JsonObject row : store.mine("cart", pin)) {
            total += integer(row, "num", 0);
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalProductNum", total);
        return info;
    }

    private static JsonObject price(JsonElement value) {
        JsonObject price = new JsonObject();
        price.add("value", value);
        price.addProperty("display", value != null && !value.isJsonNull());
        return price;
    }
}
