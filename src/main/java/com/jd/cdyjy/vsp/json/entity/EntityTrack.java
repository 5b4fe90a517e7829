/*
 * Holds an order's tracking records as two lists of text and time: one for self-delivery and one
 * for third-party logistics.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 订单跟踪：自营配送记录与第三方物流记录
 */
public class EntityTrack extends EntityBase {

    public ArrayList<Track> self;
    public ArrayList<Track> third;

    public static class Track {
        public String content;
        public long msgTime;
    }
}
