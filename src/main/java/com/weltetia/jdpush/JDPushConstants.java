/*
 * Shared string keys and integer codes for the broadcasts and message fields exchanged with the
 * app that hosts the push SDK; it holds constants only and has no behaviour of its own.
 */
package com.weltetia.jdpush;

public class JDPushConstants {

    /**
     * 自定义参数
     */

    public static final String ACTION_RECEIVER_MSG = "com.weltetia.push.msg.receiver.action";

    /**
     * 自定义的广播所需传递的key
     */
    public static class BCExtraKey {
	public static final String BC_APP_ACTION_TYPE = "bc_app_action_type";
	public static final String BC_APP_ACTION_MSG = "bc_app_action_msg";
    }

    /**
     * 自定义的广播类型
     */
    public static class ActionRecMsgType {
	/**
	 * The three broadcast kinds are told apart by these numbers, so each must stay unique.
	 */
	public static final int ACTION_TYPE_BIND_CLIENT = 0;
	public static final int ACTION_TYPE_UNBIND_CLIENT = 1;
	public static final int ACTION_TYPE_RECEIVE_MSG = 2;
    }

    public static class MessageKey {
	public static final String MSG_SEQ = "msgSeq";
	public static final String MSG_BODY = "msgBody";
	public static final String seq = "seq";
	public static final String nid = "nid";
	public static final String title = "title";
	public static final String content = "content";
	/**
	 * The Java name and the wire key differ in case here: the key is all lowercase "sendtime".
	 */
	public static final String sendTime = "sendtime";
	public static final String extra = "extra";
	public static final String loadPage = "loadPage";
    }
}
