/*
 * Singleton that frames and writes outgoing pages on the socket owned by PushSocket. Each frame is
 * a 2-byte length counting the 4 header bytes, a 2-byte command, then the body bytes, the same
 * layout the reader in PushSocket expects. Sends are synchronized, so frames are never
 * interleaved. If there is no socket it asks PushSocket to connect and reports failure. On a write
 * error it closes the shared socket, which also ends PushSocket's read loop so that loop
 * reconnects.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.NumberUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class PushSocketOutput {

	private final String TAG = PushSocketOutput.class.getSimpleName();

	private static PushSocketOutput mPushSocketOutput;

	private PushSocketOutput() {
	}

	public static PushSocketOutput getInstants() {
		if (mPushSocketOutput == null) {
			mPushSocketOutput = new PushSocketOutput();
		}
		return mPushSocketOutput;
	}

	/**
	 * Returns true only when a full frame was written and flushed; afterSend is called with that
	 * result either way.
	 */
	public synchronized boolean sendMsg(Context context, MessagePage page) {
		boolean isSuccessful = sendMsgToJdPush(context, page);
		afterSend(context, isSuccessful, page);
		return isSuccessful;
	}

	private synchronized boolean sendMsgToJdPush(Context context, MessagePage page) {
		boolean isSent = false;
		if (context == null) {
			Log.d(TAG, "Send message to JMP: context = " + context);
		} else {
			// Commands that Command does not list as valid for sending are dropped before the
			// socket is touched.
			if (!Command.isValidSendCommand(page.getCommand())) {
				Log.w(TAG, "No such command : " + page.getCommand()
						+ " to server request cancel!");
				return isSent;
			}
			OutputStream out = null;
			Socket socket = PushSocket.getInstance().getSocket();
			try {
				byte[] totalMsg;
				if (socket != null) {
					out = socket.getOutputStream();
					Log.d(TAG, "Send message to JMP: msg = "
							+ page.getMsgBody() + "  type = "
							+ page.getCommand());
					// TextUtils.isEmpty is true for both null and an empty body; either way a
					// 4-byte header with length 4 is sent.
					if (!TextUtils.isEmpty(page.getMsgBody())) {
						byte[] contentLength = NumberUtil
								.get2ByteArray((short) (page.getMsgBody().getBytes().length + 4));
						byte[] cmd = NumberUtil.get2ByteArray(page
								.getCommand());
						byte[] content = page.getMsgBody().getBytes();
						totalMsg = new byte[content.length + 4];
						System.arraycopy(contentLength, 0, totalMsg, 0,
								contentLength.length);
						System.arraycopy(cmd, 0, totalMsg, 2, cmd.length);
						System.arraycopy(content, 0, totalMsg, 4,
								content.length);
					} else {
						byte[] contentLength = NumberUtil
								.get2ByteArray((short) 4);
						byte[] cmd = NumberUtil.get2ByteArray(page
								.getCommand());
						totalMsg = new byte[4];
						System.arraycopy(contentLength, 0, totalMsg, 0,
								contentLength.length);
						System.arraycopy(cmd, 0, totalMsg, 2, cmd.length);
					}
					out.write(totalMsg);
					out.flush();
					Log.i(TAG, "Send message " + page.toString());
					isSent = true;
				} else {
					Log.d(TAG, "Send message to JMP: socket = " + socket);
					 // Without a socket the page is not queued; it is lost, and the call only
					 // triggers a connect.
					 PushSocket.getInstance().connect(context);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
					}
				}

				if (socket != null) {
					try {
						// This closes the socket that PushSocket reads from, so its blocked read
						// fails and the connect loop opens a new connection.
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

			}

		}
		return isSent;
	}

	public void afterSend(Context context, boolean isSuccessful,
			MessagePage page) {
	}
}
