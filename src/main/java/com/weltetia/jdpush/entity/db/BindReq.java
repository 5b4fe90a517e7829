/*
 * Deprecated record pairing a string id with an integer app id, a client id and integer create and
 * update values. Two static methods convert it to and from flat JSON strings, using the field
 * names as keys.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

@Deprecated
public class BindReq{
	
	private String id;
	private Integer appId;
	private String clientId;
	private Integer create;
	private Integer update;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getAppId() {
		return appId;
	}
	public void setAppId(Integer appId) {
		this.appId = appId;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public Integer getCreate() {
		return create;
	}
	public void setCreate(Integer create) {
		this.create = create;
	}
	public Integer getUpdate() {
		return update;
	}
	public void setUpdate(Integer update) {
		this.update = update;
	}
	
/**
 * Any exception, including one from a null argument, is swallowed and null is returned instead of
 * a JSON string.
 */
public static String toJson(BindReq appInfo){

		
		String str = null;
		try{
			JSONObject json = new JSONObject();
			json.put("id", appInfo.getId());
			json.put("appId", appInfo.getAppId());
			json.put("clientId", appInfo.getClientId());
			json.put("create", appInfo.getCreate());
			json.put("update", appInfo.getUpdate());
			str = json.toString();
		}catch(Exception e){
			
		}
		
		return str;
	}
	
	public static BindReq parseJson(String jsonStr){

		try{
			BindReq appInfo = new BindReq();
			JSONObject json = new JSONObject(jsonStr);
			appInfo.setId(json.has("id")?json.getString("id"):null);
			// appId, create and update go through getInt, so a value it cannot convert makes the
			// whole parse return null, while a missing key only leaves that field null.
			appInfo.setAppId(json.has("appId")?json.getInt("appId"):null);
			appInfo.setClientId(json.has("clientId")?json.getString("clientId"):null);
			appInfo.setCreate(json.has("create")?json.getInt("create"):null);
			appInfo.setUpdate(json.has("update")?json.getInt("update"):null);
			return appInfo;
		}catch(Exception e){
			return null;
		}
		
	}

}
