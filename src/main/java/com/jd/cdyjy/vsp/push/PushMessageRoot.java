/*
 * Gson model of the outer push envelope: a sequence id and a body that is itself a JSON string.
 * The body is decoded into PushMessage only when it is asked for.
 */
package com.jd.cdyjy.vsp.push;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jd.cdyjy.vsp.json.JGson;

public class PushMessageRoot {

	/**
	 * Decodes the body again on each call and returns a new object; returns null when the body is
	 * null or empty.
	 */
	public PushMessage getPushMessage() {
		return (TextUtils.isEmpty(msg)) ? null : JGson.instance().gson().fromJson(msg,PushMessage.class);
	}

	/**
	 * 
	 * @param jsonContent
	 * @return null if it is empty,else what ever
	 */
	public static PushMessageRoot getPushMessageRoot(String jsonContent) {
		PushMessageRoot bean = JGson.instance().gson().fromJson(jsonContent, PushMessageRoot.class);
		return bean;
	}

	@SerializedName("msgSeq")
	private String msgseq;

	@SerializedName("msgBody")
	private String msg;

	public String getPushSeq() {
		return msgseq;
	}
}
