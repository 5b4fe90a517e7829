/*
 * Models a stored push-message record and converts it to and from a flat JSON string. The record
 * holds identifiers, message type, device type and token, a sequence value, the message text, a
 * status and timestamps, all strings except the Integer id. The JSON keys match the field names
 * exactly, including serial_no and devtoken. The id is neither written by toJson nor read by
 * parseJson, so it stays null after parsing and must be set elsewhere. Both converters return null
 * on any exception rather than throwing.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

public class JDPushMsg{
	
	
	private Integer id; 
	private String appId ;
	private String setId ;
	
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
	public String getSetId() {
		return setId;
	}
	public void setSetId(String setId) {
		this.setId = setId;
	}
	public String getSerial_no() {
		return serial_no;
	}
	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getDevType() {
		return devType;
	}
	public void setDevType(String devType) {
		this.devType = devType;
	}
	public String getDevtoken() {
		return devtoken;
	}
	public void setDevtoken(String devtoken) {
		this.devtoken = devtoken;
	}
	public String getMsgseq() {
		return msgseq;
	}
	public void setMsgseq(String msgseq) {
		this.msgseq = msgseq;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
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
	 * These fields are declared after their accessors; Java allows members in any order, so this
	 * placement does not affect behaviour.
	 */
	private String serial_no ;
	private String msgType ;
	private String devType ;
	private String devtoken ;
	private String msgseq ;
	private String msg ;
	private String status ;
	private String createTime ;
	private String updateTime ;
	
	/**
	 * A null pushMsg or a failing put is caught, and the method then yields null.
	 */
	public static String toJson(JDPushMsg pushMsg){

		String str = null;
		try{
			JSONObject json = new JSONObject();
			json.put("appId", pushMsg.getAppId());
			json.put("setId", pushMsg.getSetId());
			json.put("serial_no", pushMsg.getSerial_no());
			json.put("msgType", pushMsg.getMsgType());
			json.put("devType", pushMsg.getDevType());
			json.put("devtoken", pushMsg.getDevtoken());
			json.put("msgseq", pushMsg.getMsgseq());
			// msg is written as a plain string value, so any JSON text inside it stays escaped
			// text and does not become a nested object.
			json.put("msg", pushMsg.getMsg());
			json.put("status", pushMsg.getStatus());
			json.put("createTime", pushMsg.getCreateTime());
			json.put("updateTime", pushMsg.getUpdateTime());
			str = json.toString();
		}catch(Exception e){
			
		}
		
		return str;
	}
	
	/**
	 * Every key is optional, and a missing key leaves its field null. Only an exception while
	 * building or reading the JSONObject makes the whole result null.
	 */
	public static JDPushMsg parseJson(String jsonStr){

		try{
			JDPushMsg msg = new JDPushMsg();
			JSONObject json = new JSONObject(jsonStr);
			
			msg.setAppId(json.has("appId")?json.getString("appId"):null);
			msg.setSetId(json.has("setId")?json.getString("setId"):null);
			msg.setSerial_no(json.has("serial_no")?json.getString("serial_no"):null);
			msg.setMsgType(json.has("msgType")?json.getString("msgType"):null);
			msg.setDevType(json.has("devType")?json.getString("devType"):null);
			msg.setDevtoken(json.has("devtoken")?json.getString("devtoken"):null);
			msg.setMsgseq(json.has("msgseq")?json.getString("msgseq"):null);
			msg.setMsg(json.has("msg")?json.getString("msg"):null);
			msg.setStatus(json.has("status")?json.getString("status"):null);
			msg.setCreateTime(json.has("createTime")?json.getString("createTime"):null);
			msg.setUpdateTime(json.has("updateTime")?json.getString("updateTime"):null);
			
			return msg;
		}catch(Exception e){
			return null;
		}
		
	}

}
