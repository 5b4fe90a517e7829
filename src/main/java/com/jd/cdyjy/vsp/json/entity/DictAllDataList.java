package com.jd.cdyjy.vsp.json.entity;

/**
 * 过滤面板中的一项：标题（mClassType 为 "-1"）或某个字典的一个取值
 */
public class DictAllDataList {
    /** 字典名，如 jdOrderStatus、approvalStatus；标题为 "-1" */
    public String mClassType;
    /** 取值 */
    public String mType;
    /** 显示文字 */
    public String mDesc;
    /**
     * mIsCheck and mIsEable are local panel state, starting unchecked and enabled.
     */
    public boolean mIsCheck = false;
    public boolean mIsEable = true;
}
