/*
 * Defines the short command codes of the push protocol and two lists that separate valid outgoing
 * codes from valid incoming ones. Each response code is its request code plus one, except the push
 * message pair, where request 2019 is answered by 2018.
 */
package com.weltetia.jdpush.constant;

import java.util.ArrayList;

public class Command {
	
	public final static short REQ_HEART_BEAT = 0;
	public final static short REQ_OPEN_MSG = 2016;
	public final static short REQ_JDPUSH_MESSAGE = 2019;
	public final static short REQ_BIND_CLIENTID = 2012;
	public final static short REQ_UNBIND_CLIENTID = 2014;
	public final static short REQ_ANDROID_APP_LOGIN = 2002;
	public final static short REQ_MAKE_DEVTOKEN = 2000;
	public final static short REQ_BIND_TAG = 2006;
	public final static short REQ_UNBIND_TAG = 2008;
	public final static short REQ_MAKE_CLIENTID = 2010;
	
	public final static short RSP_HEART_BEAT = 1;
	public final static short RSP_OPEN_MSG = 2017;
	public final static short RSP_JDPUSH_MESSAGE = 2018;
	public final static short RSP_BIND_CLIENTID = 2013;
	public final static short RSP_UNBIND_CLIENTID = 2015;
	public final static short RSP_ANDROID_APP_LOGIN = 2003;
	public final static short RSP_MAKE_DEVTOKEN = 2001;
	public final static short RSP_BIND_TAG = 2007;
	public final static short RSP_UNBIND_TAG = 2009;
	public final static short RSP_MAKE_CLIENTID = 2011;
	
	/**
	 * 用于验证命令
	 */
	public final static short INVALID_COMMAND = -1;
	/**
	 * Send whitelist read by isValidSendCommand. JDPushMsgPackage builds no page for a code that
	 * is missing from it.
	 */
	private static ArrayList<Short> mSendCommandList = new ArrayList<Short>();
	private static ArrayList<Short> mRecCommandList;
	
	static{
		mSendCommandList.add(REQ_HEART_BEAT);
		mSendCommandList.add(REQ_MAKE_DEVTOKEN);
		mSendCommandList.add(REQ_ANDROID_APP_LOGIN);
		mSendCommandList.add(REQ_BIND_TAG);
		mSendCommandList.add(REQ_UNBIND_TAG);
		mSendCommandList.add(REQ_MAKE_CLIENTID);
		mSendCommandList.add(REQ_BIND_CLIENTID);
		mSendCommandList.add(REQ_UNBIND_CLIENTID);
		mSendCommandList.add(REQ_OPEN_MSG);
		mSendCommandList.add(REQ_JDPUSH_MESSAGE);
		
		// The response whitelist is filled in the same static block, so both lists are complete
		// before any check runs.
		mRecCommandList = new ArrayList<Short>();
		mRecCommandList.add(RSP_HEART_BEAT);
		mRecCommandList.add(RSP_MAKE_DEVTOKEN);
		mRecCommandList.add(RSP_ANDROID_APP_LOGIN);
		mRecCommandList.add(RSP_BIND_TAG);
		mRecCommandList.add(RSP_UNBIND_TAG);
		mRecCommandList.add(RSP_MAKE_CLIENTID);
		mRecCommandList.add(RSP_BIND_CLIENTID);
		mRecCommandList.add(RSP_UNBIND_CLIENTID);
		mRecCommandList.add(RSP_OPEN_MSG);
		mRecCommandList.add(RSP_JDPUSH_MESSAGE);
	}
	
	/**
	 * Worked check: RSP_MAKE_DEVTOKEN (2001) is only in the receive list, so this prints false and
	 * then true.
	 */
	public static void main(String[] args) {
		
		System.out.println("command = " + isValidSendCommand(RSP_MAKE_DEVTOKEN));
		System.out.println("command = " + isValidRecCommand(RSP_MAKE_DEVTOKEN));
	}
	
	/**
	 * The short is boxed to a Short, whose equals compares values, so a match depends only on the
	 * number. The lookup scans a list of ten entries.
	 */
	public static boolean isValidSendCommand(short command){
		
		return mSendCommandList.contains(command);
	}
	
	public static boolean isValidRecCommand(short command){
		
		return mRecCommandList.contains(command);
	}
	
	/**
	 * Returns heartbeat, 0, which is also what Bundle.getShort gives JDPushHandler for a message
	 * that carries no command.
	 */
	public static short getDefaultSendCommand(){
		
		return REQ_HEART_BEAT;
	}
	
}
