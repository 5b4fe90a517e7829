/*
 * Gson model of the EXTRAS object in a message body; numbers missing from the JSON stay 0 and
 * strings stay null.
 */
package com.jd.cdyjy.vsp.push;

import com.google.gson.annotations.SerializedName;

public class PushMessageExtra {
	@SerializedName("firstType")
	public int firstType;

	@SerializedName("msgType")
	public int msgType;

	@SerializedName("msgParam")
	public String msgParam;

	@SerializedName("msgId")
	public long msgId;

	@SerializedName("url")
	public String url;

}
