package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.Store.blank;
import static stubserver.Store.bool;
import static stubserver.Store.lng;
import static stubserver.Store.str;

/**
 * Consignee addresses and the region tree in the back-end stand-in. Table "addresses" (seed
 * stubs/data/addresses.json), one row an address in the app's form (EntityAddressList
 * .ConsigneeAddress) plus pin; at most one of a user's rows is the default. Table "regions" (seed
 * stubs/data/regions.json): {id, name, parentId} with parentId "0" for provinces, four levels deep
 * at most (province, city, county, town).
 */
final class AddressRoutes {

    private static final String[] FIELDS = {"consigneeName", "consigneePhoneNo", "consigneeTelNo",
            "consigneeEmail", "provinceName", "cityName", "countyName", "townName", "addressDetail"};
    private static final String[] IDS = {"provinceId", "cityId", "countyId", "townId"};

    private AddressRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("address/list", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : store.mine("addresses", call.pin)) {
                list.add(row);
            }
            JsonObject answer = BackendServer.ok();
            answer.add("consigneeAddressList", list);
            return answer;
        });

        s.route("address/add", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            String missing = missing(call.body);
            if (missing != null) {
                return BackendServer.fail("4001", missing);
            }
            long id = store.nextId("addresses", "consigneeAddressId", 1);
            JsonObject row = new JsonObject();
            row.addProperty("pin", call.pin);
            row.addProperty("consigneeAddressId", id);
            copy(call.body, row);
            List<JsonObject> mine = store.mine("addresses", call.pin);
            if (bool(call.body, "isDefault") || mine.isEmpty()) {
                makeDefault(mine, row);
            } else {
                row.addProperty("isDefault", false);
            }
            store.table("addresses").add(row);
            JsonObject answer = BackendServer.ok();
            answer.addProperty("consigneeAddressId", id);
            return answer;
        });

        s.route("address/update", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject row = find(store, call.pin, lng(call.body, "consigneeAddressId", -1));
            if (row == null) {
                return BackendServer.fail("4002", "地址不存在");
            }
            String missing = missing(call.body);
            if (missing != null) {
                return BackendServer.fail("4001", missing);
            }
            copy(call.body, row);
            if (bool(call.body, "isDefault")) {
                makeDefault(store.mine("addresses", call.pin), row);
            } else {
                row.addProperty("isDefault", false);
            }
            return BackendServer.ok();
        });

        s.route("address/delete", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject row = find(store, call.pin, lng(call.body, "consigneeAddressId", -1));
            if (row == null) {
                return BackendServer.fail("4002", "地址不存在");
            }
            store.table("addresses").remove(row);
            return BackendServer.ok();
        });

        s.route("address/setDefault", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject row = find(store, call.pin, lng(call.body, "consigneeAddressId", -1));
            if (row == null) {
                return BackendServer.fail("4002", "地址不存在");
            }
            makeDefault(store.mine("addresses", call.pin), row);
            return BackendServer.ok();
        });

        // getProvinces lists the top level; the others list the children of the level above.
        s.route("address/regions", call -> {
            String action = call.str("action");
            String parent;
            String next;
            if ("getCitys".equals(action)) {
                parent = call.str("provinceId");
                next = "getCountys";
            } else if ("getCountys".equals(action)) {
                parent = call.str("cityId");
                next = "getTowns";
            } else if ("getTowns".equals(action)) {
                parent = call.str("countyId");
                next = "";
            } else if ("getProvinces".equals(action)) {
                parent = "0";
                next = "getCitys";
            } else {
                return BackendServer.fail("4003", "未知的地区级别");
            }
            JsonArray list = new JsonArray();
            for (JsonObject region : store.table("regions")) {
                if (str(region, "parentId").equals(parent)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", str(region, "id"));
                    item.addProperty("name", str(region, "name"));
                    // the action that lists this region's children
                    item.addProperty("action", next);
                    list.add(item);
                }
            }
            JsonObject answer = BackendServer.ok();
            answer.add("addressList", list);
            return answer;
        });
    }

    /** The message for the first required field left empty, or null. */
    static String missing(JsonObject body) {
        if (blank(str(body, "consigneeName"))) {
            return "请填写收货人";
        }
        if (blank(str(body, "consigneePhoneNo"))) {
            return "请填写手机号码";
        }
        if (lng(body, "provinceId", 0) <= 0) {
            return "请选择所在地区";
        }
        if (blank(str(body, "addressDetail"))) {
            return "请填写详细地址";
        }
        return null;
    }

    static JsonObject find(Store store, String pin, long id) {
        return store.mineById("addresses", pin, "consigneeAddressId", id);
    }

    /** The user's default address, else the first one, or null when there is none. */
    static JsonObject defaultAddress(Store store, String pin) {
        List<JsonObject> mine = store.mine("addresses", pin);
        for (JsonObject row : mine) {
            if (bool(row, "isDefault")) {
                return row;
            }
        }
        return mine.isEmpty() ? null : mine.get(0);
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (String key : FIELDS) {
            to.addProperty(key, str(from, key));
        }
        for (String key : IDS) {
            to.addProperty(key, lng(from, key, 0));
        }
    }

    private static void makeDefault(List<JsonObject> rows, JsonObject chosen) {
        for (JsonObject row : rows) {
            row.addProperty("isDefault", false);
        }
        chosen.addProperty("isDefault", true);
    }
}
