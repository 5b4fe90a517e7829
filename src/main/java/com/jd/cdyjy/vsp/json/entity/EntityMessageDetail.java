/*
 * Wraps one message, the body of the message detail screen.
 */
package com.jd.cdyjy.vsp.json.entity;

/**
 * 消息详情
 */
public class EntityMessageDetail extends EntityBase {

    public EntityMessage msgInfo;
}
