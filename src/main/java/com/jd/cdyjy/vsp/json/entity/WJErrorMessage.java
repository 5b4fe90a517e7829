package com.jd.cdyjy.vsp.json.entity;

/**
 * The error text the sign-in SDK hands to onError, as JSON: an error code and its message.
 */
public class WJErrorMessage {
    /**
     * Read with Gson from the SDK's error text, so the names must match its keys.
     */
    public int errCode;
    public String errMsg;
}
