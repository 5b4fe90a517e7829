package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityUpdate;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;

/**
 * 检查新版本: sends this client's version code, the answer says whether a newer one exists.
 */
public class updateRequest extends BaseRequest<EntityUpdate> {

    public updateRequest(Callback<EntityUpdate> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "client/checkLatestVersion";
    }

    public static class Body {
        /**
         * Read when each Body is created, so every new Body carries the running client's version
         * code.
         */
        public int versionCode = TelephoneUtils.getVersionCode();
    }
}
