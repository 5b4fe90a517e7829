/*
 * Holds the displayable parts of a push message body and is filled by parseJson from a JSON
 * string, with the public constants serving as the JSON keys it reads.
 */
package com.weltetia.jdpush.entity;

import org.json.JSONObject;

public class JDPushMessageBody {
	
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	/**
	 * This key is read into the extras field, so the key has no trailing s while the field and its
	 * accessors do.
	 */
	public static final String EXTRA = "extra";
	public static final String LOADPAGE = "loadPage";
	public static final String SENDTIME = "sendtime";
	
	 private String title;
	 private String content;
	 private String extras;
	 private String loadpage;
	 private String sendtime; 
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getExtras() {
		return extras;
	}
	public void setExtras(String extras) {
		this.extras = extras;
	}
	public String getLoadpage() {
		return loadpage;
	}
	public void setLoadpage(String loadpage) {
		this.loadpage = loadpage;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	} 
	
	/**
	 * An absent key leaves its field null, so callers must null-check every getter. Any exception
	 * while building the JSONObject or reading a value returns null for the whole body rather than
	 * a partly filled one.
	 */
	public static JDPushMessageBody parseJson(String jsonStr){
   		try{
   			JDPushMessageBody msg = new JDPushMessageBody();
   			JSONObject jsonObj = new JSONObject(jsonStr);
   			msg.setTitle(jsonObj.has(TITLE)?jsonObj.getString(TITLE):null);
   			msg.setContent(jsonObj.has(CONTENT)?jsonObj.getString(CONTENT):null);
   			msg.setExtras(jsonObj.has(EXTRA)?jsonObj.getString(EXTRA):null);
   			msg.setLoadpage(jsonObj.has(LOADPAGE)?jsonObj.getString(LOADPAGE):null);
   			msg.setSendtime(jsonObj.has(SENDTIME)?jsonObj.getString(SENDTIME):null);
   			return msg;
   		}catch(Exception e) {
   			return null;
   		}
   		
   	}
}
