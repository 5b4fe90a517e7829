/*
 * Gson model of the decoded message body. The getters turn a missing or empty title or text into
 * "", and isValidate accepts only a TYPE of 0, which is also the value when TYPE is absent.
 */
package com.jd.cdyjy.vsp.push;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PushMessage {

	public String getPushContent() {
		return TextUtils.isEmpty(pushContent)?"":pushContent;
	}

	public String getPushTitle() {
		return TextUtils.isEmpty(title)?"":title;
	}

	@SerializedName("TYPE")
	public int type;
	public PushMessageExtra getPushExtra() {
		return pushExtra;
	}

	public boolean isValidate() {
		return type == 0;
	}
	
	@SerializedName("BADGE")
	private int badge;

	@SerializedName("ALERT")
	private String pushContent;

	@SerializedName("IOS_PUSH_ALL")
	private int pushType;

	@SerializedName("TITLE")
	private String title;

	@SerializedName("EXTRAS")
	private PushMessageExtra pushExtra;
}
