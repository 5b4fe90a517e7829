package com.jd.cdyjy.vsp.json.entity;

/**
 * 检查新版本结果: the latest version, whether this client needs it and whether it is forced.
 */
public class EntityUpdate extends EntityBase {

    public LastVersion latestVersion;

    /**
     * Gson binds by the field name latestVersion, so this class name can differ.
     */
    public static class LastVersion {
        public boolean needUpdate;
        public boolean forceUpdate;
        /** 安装包下载地址 */
        public String updateUrl;
    }
}
