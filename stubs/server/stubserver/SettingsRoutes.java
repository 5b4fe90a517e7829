package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Settings in the back-end stand-in: the version check and the package download (table
 * "versions", seed stubs/data/versions.json: versionCode, forceUpdate, updateUrl, apkSize — the
 * newest row is the latest version, its package is apkSize bytes), feedback (table "feedbacks"),
 * the JinCai account (table "jincai_accounts", seed: pin, creditLimit, remainLimit, debtSumAmt,
 * penaltySumAmt) and the crash reports the app's exception handler posts as a form (table
 * "crash_reports").
 */
final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(BackendServer s) {
        final Store store = s.store();

        s.route("client/checkLatestVersion", call -> {
            JsonObject latest = latest(store);
            JsonObject answer = BackendServer.ok();
            if (latest != null) {
                JsonObject version = new JsonObject();
                version.addProperty("needUpdate", latest.get("versionCode").getAsInt() > call.integer("versionCode", 0));
                version.add("forceUpdate", latest.get("forceUpdate"));
                version.add("updateUrl", latest.get("updateUrl"));
                answer.add("latestVersion", version);
            }
            return answer;
        });

        s.route("client/apk", call -> {
            JsonObject latest = latest(store);
            byte[] apk = new byte[latest == null ? 0 : latest.get("apkSize").getAsInt()];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) i;
            }
            return apk;
        });

        s.route("client/feedback", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            String content = call.str("content");
            if (Store.blank(content)) {
                return BackendServer.fail("400", "反馈内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("pin", call.pin);
            row.addProperty("content", content);
            row.addProperty("createTime", System.currentTimeMillis());
            store.table("feedbacks").add(row);
            return BackendServer.ok();
        });

        s.route("account/jincaiInfo", call -> {
            if (call.pin == null) {
                return BackendServer.fail("401", "请先登录");
            }
            JsonObject account = store.find("jincai_accounts", "pin", call.pin);
            if (account == null) {
                return BackendServer.fail("404", "未开通京彩账户");
            }
            JsonObject info = account.deepCopy();
            info.remove("pin");
            JsonObject answer = BackendServer.ok();
            answer.add("jcAccountInfo", info);
            return answer;
        });

        s.route("client/clientlog/bug.action", call -> {
            JsonObject row = call.body.deepCopy();
            row.addProperty("receiveTime", System.currentTimeMillis());
            store.table("crash_reports").add(row);
            return BackendServer.ok();
        });
    }

    /** The version row with the highest versionCode, or null when there is none. */
    private static JsonObject latest(Store store) {
        JsonObject latest = null;
        for (JsonObject row : store.table("versions")) {
            JsonElement code = row.get("versionCode");
            if (latest == null || code.getAsInt() > latest.get("versionCode").getAsInt()) {
                latest = row;
            }
        }
        return latest;
    }
}
