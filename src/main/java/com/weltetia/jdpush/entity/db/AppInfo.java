/*
 * Models an app's registration record (app id, device token, package name, update status, host,
 * port and timestamps) and converts it to and from JSON strings. toJson and parseJson use the same
 * key names, but neither handles host or port, so those two fields do not survive a round trip and
 * must be set separately. Both converters swallow exceptions and return null instead of throwing.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

public class AppInfo{
	
	/**
	 * id
	 */
	private Integer id;
	/**
	 * appId
	 */
	private String appId;
	/**
	 * 当前可链接的主机地址
	 */
	private String host;
	/**
	 * 主机地址对应的端口
	 */
	private String port;
	/**
	 * 设备Token
	 */
	private String deviceToken ;
	/**
	 * 消息更新状态
	 */
	private String updateStatus ;
	/**
	 * appPackageName
	 */
	private String packageName ;
	/**
	 * 创建时间
	 */
	private String createTime ;
	/**
	 * 修改时间
	 */
	private String updateTime ;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public String getUpdateStatus() {
		return updateStatus;
	}
	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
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
	 * An exception anywhere in the try, including one from a null appInfo argument, leaves str
	 * null, so callers get null rather than an exception.
	 */
	public static String toJson(AppInfo appInfo){

		String str = null;
		try{
			JSONObject json = new JSONObject();
			// With org.json, putting a null value removes the key, so unset fields are left out of
			// the output rather than written as JSON null.
			json.put("id", appInfo.getId());
			json.put("appId", appInfo.getAppId());
			json.put("deviceToken", appInfo.getDeviceToken());
			json.put("updateStatus", appInfo.getUpdateStatus());
			json.put("packageName", appInfo.getPackageName());
			json.put("createTime",appInfo.getCreateTime());
			json.put("updateTime", appInfo.getUpdateTime());
			str = json.toString();
		}catch(Exception e){
			
		}
		
		return str;
	}
	
	public static AppInfo parseJson(String jsonStr){

		try{
			AppInfo appInfo = new AppInfo();
			JSONObject json = new JSONObject(jsonStr);
			// The conditional's type is Integer, so a missing id yields null without unboxing. A
			// present id that getInt cannot read as a number throws, and the method then returns
			// null for the whole record.
			appInfo.setId(json.has("id")?json.getInt("id"):null);
			appInfo.setAppId(json.has("appId")?json.getString("appId"):null);
			appInfo.setDeviceToken(json.has("deviceToken")?json.getString("deviceToken"):null);
			appInfo.setUpdateStatus(json.has("updateStatus")?json.getString("updateStatus"):null);
			appInfo.setPackageName(json.has("packageName")?json.getString("packageName"):null);
			appInfo.setCreateTime(json.has("createTime")?json.getString("createTime"):null);
			appInfo.setUpdateTime(json.has("updateTime")?json.getString("updateTime"):null);
			return appInfo;
		}catch(Exception e){
			return null;
		}
		
	}
	@Override
	public String toString() {
		return "AppInfo [id=" + id + ", appId=" + appId + ", host=" + host
				+ ", port=" + port + ", deviceToken=" + deviceToken
				 + ", packageName=" + packageName + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + "]";
	}

}
