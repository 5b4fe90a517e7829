package com.jd.cdyjy.vsp.json.entity;

/**
 * Common head of every server answer: success flag, error code and message. requestType is
 * set by the caller to tell apart posts of the same entity from different requests.
 */
public class EntityBase {
    public boolean success;
    public String code;
    public String message;
    /**
     * transient: Gson neither reads nor writes it, so it keeps whatever the caller set.
     */
    public transient String requestType;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
