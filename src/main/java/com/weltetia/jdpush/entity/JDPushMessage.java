/*
 * Turns a push message JSON string into an object holding its sequence value and a body. The body
 * arrives as a string that is parsed again as JSON by JDPushMessageBody.parseJson.
 */
package com.weltetia.jdpush.entity;

import org.json.JSONObject;

public class JDPushMessage {
	
	public static final String MSG_SEQ = "msgSeq";
	public static final String MSG_BODY = "msgBody";
	
    private String msgseq;
    private JDPushMessageBody msg;

    public String getMsgseq() {
		return msgseq;
	}

	public void setMsgseq(String msgseq) {
		this.msgseq = msgseq;
	}

	public JDPushMessageBody getMsg() {
		return msg;
	}

	public void setMsg(JDPushMessageBody msg) {
		this.msg = msg;
	}

	public static JDPushMessage parseJson(String jsonStr){
   		try{
   			JDPushMessage msg = new JDPushMessage();
   			JSONObject jsonObj = new JSONObject(jsonStr);
   			msg.setMsgseq(jsonObj.has(MSG_SEQ)?jsonObj.getString(MSG_SEQ):null);
   			// If the nested body fails to parse, the body is set to null but the message itself is
   			// still returned.
   			msg.setMsg(jsonObj.has(MSG_BODY)?JDPushMessageBody.parseJson(jsonObj.getString(MSG_BODY)):null);
   			return msg;
   		}catch(Exception e) {
   			return null;
   		}
   		
   	}
}
