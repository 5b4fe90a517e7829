/*
 * Represents a command record for an app, holding an id, app id, command, message body, status and
 * two timestamps, all as strings, with static conversion to and from JSON. toJson writes the
 * timestamps under short keys, and parseJson accepts both the long and the short key names. As a
 * result, output from toJson parses back to the same field values. Failures in either direction
 * return null.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

public class NecessaryPage{
	
	private String id;
	private String appId;
	private String command ;
	private String msgBody ;
	private String status ;
	private String createTime ;
	private String updateTime ;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * to json
	 * @param necessaryPage
	 * @return
	 */
	public static String toJson(NecessaryPage necessaryPage){

		// str stays null if an exception occurs, for example one caused by a null necessaryPage
		// argument.
		String str = null;
		try{
			JSONObject json = new JSONObject();
			json.put("id", necessaryPage.getId());
			json.put("appId", necessaryPage.getAppId());
			json.put("command", necessaryPage.getCommand());
			json.put("msgBody", necessaryPage.getMsgBody());
			json.put("status", necessaryPage.getStatus());
			// Written under "create" and "update"; parseJson reads these keys as well as
			// "createTime" and "updateTime".
			json.put("create", necessaryPage.getCreateTime());
			json.put("update", necessaryPage.getUpdateTime());
			str = json.toString();
		}catch(Exception e){
			
		}
		
		return str;
	}
	
	/**
	 * string to object
	 * @param jsonStr
	 * @return
	 */
	public static NecessaryPage parseJson(String jsonStr){

		// Any exception, such as one from malformed text, returns null instead of a partly filled
		// page.
		try{
			NecessaryPage necessaryPage = new NecessaryPage();
			JSONObject json = new JSONObject(jsonStr);
			necessaryPage.setId(json.has("id")?json.getString("id"):null);
			necessaryPage.setAppId(json.has("appId")?json.getString("appId"):null);
			necessaryPage.setCommand(json.has("command")?json.getString("command"):null);
			necessaryPage.setMsgBody(json.has("msgBody")?json.getString("msgBody"):null);
			necessaryPage.setStatus(json.has("status")?json.getString("status"):null);
			// The long key wins when both are present: {"createTime":"a","create":"b"} sets
			// createTime to "a", {"create":"b"} alone sets it to "b", and neither key leaves it
			// null.
			necessaryPage.setCreateTime(json.has("createTime")?json.getString("createTime"):json.has("create")?json.getString("create"):null);
			// The update time follows the same precedence, with "updateTime" checked before
			// "update".
			necessaryPage.setUpdateTime(json.has("updateTime")?json.getString("updateTime"):json.has("update")?json.getString("update"):null);
			return necessaryPage;
		}catch(Exception e){
			return null;
		}
		
	}
	@Override
	public String toString() {
		return "AppInfo [id=" + id + ", appId=" + appId + ", command=" + command
				+ ", msgBody=" + msgBody + ", status=" + status + ", createTime="
				+ createTime + ", updateTime=" + updateTime + "]";
	}

}
