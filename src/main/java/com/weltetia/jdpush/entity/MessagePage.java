package com.weltetia.jdpush.entity;

/**
 * One protocol frame: a command and its JSON body (may be empty).
 */
public class MessagePage {
	/**
	 * msgBody is null for a frame with no body, as JdPushMsgFormat builds the heartbeat.
	 */
	private short command;
	private String msgBody;

	public short getCommand() {
		return command;
	}

	public void setCommand(short command) {
		this.command = command;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	@Override
	public String toString() {
		return "MessagePage [command=" + command + ", msgBody=" + msgBody + "]";
	}
}
