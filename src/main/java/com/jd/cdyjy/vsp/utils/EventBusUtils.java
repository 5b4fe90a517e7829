package com.jd.cdyjy.vsp.utils;

/**
 * 经 EventBus 发送的事件
 */
public class EventBusUtils {

    /**
     * 手势解锁事件，eventType 为 0 表示解锁成功
     */
    public static class UnLockGestureEvent {
        /**
         * A new event holds 0, so it reads as success until set.
         */
        public int eventType;
    }
}
