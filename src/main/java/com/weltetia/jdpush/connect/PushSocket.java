/*
 * Singleton that keeps the TCP connection to the push server and reads framed messages from it. A
 * single-thread executor runs the connect loop: it checks the network, opens the socket, backs off
 * on failure, then blocks reading frames until the stream ends. A second single-thread executor
 * sends outgoing pages through PushSocketOutput, which writes on the socket held here. connect()
 * either wakes a loop waiting out its back-off or queues a new loop. Each received frame with a
 * valid command goes to JDPushHandler as handler type 1, and a successful connect sends handler
 * type 2.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;

import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.datahandle.JDPushHandler;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.NetWorkUtil;
import com.weltetia.jdpush.util.NumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushSocket {

    private static PushSocket instance;
    private boolean isRun;
    private boolean isConnected = false;
    private boolean isWait = false;
    private static Socket socketClient;
    private ConncetThread mConncetThread;

    private static final String TAG = PushSocket.class.getSimpleName();
    private static int connectCount = 0;

    /**
     * Being single-threaded, this executor queues a new connect task behind one that is still
     * running instead of running it alongside.
     */
    ExecutorService mReadMsgPool = Executors.newSingleThreadExecutor();
    ExecutorService mSendMsgPool = Executors.newSingleThreadExecutor();

    public static PushSocket getInstance() {
	if (instance == null) {
	    instance = new PushSocket();
	}
	return instance;
    }

    public void connect(Context context) {
		// While the loop is waiting out a reconnect delay, a new connect only wakes it so it
		// retries at once instead of queuing a second loop.
		if (isWait) {
			synchronized (flag) {
				flag.notifyAll();
			}
		} else {
			mConncetThread = new ConncetThread(context);
			mReadMsgPool.execute(mConncetThread);
		}

    }
    /**
     * A String literal used as the monitor for the back-off wait and for wake-ups.
     */
    String flag="flag";

    public void sendMsg(Context context, MessagePage page) {
		mSendMsgPool.execute(new SendMsgThread(context,page));
    }

    public interface ConnectListener {
			void onConnectSuccess() throws IOException;
    }

    /**
     * The executor calls run() directly, so this Thread is never started as its own thread.
     */
    class ConncetThread extends Thread {
		private Context context;
		
		public ConncetThread(Context context){
			this.context = context;
		}
		
		@Override
		public void run() {
			handleSocket(context);
		}
    }
    
    class SendMsgThread implements Runnable {
    	private Context context;
    	private MessagePage page;
    	
    	public SendMsgThread(Context context,MessagePage page){
    		this.context = context;
    		this.page = page;
    	}
    	
		@Override
		public void run() {
			PushSocketOutput.getInstants().sendMsg(context,page);
		}
    }
    
    private void handleSocket(Context context) {
	isRun = true;
	// After readJMPMsg returns, isConnected is false again, so the loop goes straight back to
	// reconnecting with no delay.
	while (isRun && ! isConnected) {
		if (socketClient != null) {
		    try {
			socketClient.close();
		    } catch (IOException e) {
		    }
		    socketClient = null;
		}
		try{
			int type=NetWorkUtil.getNetWorkType(context);
			// NetWorkUtil types 0, 1 and 2 end the loop without a retry; a later connect() call
			// must start it again.
			if(type==0||type==2||type==1){
				Log.d(TAG, "handleSocket() NetWork is not available");
				return;
			}
			createSocket(context);
		}catch(Exception e){
			if(Log.D){
				Log.d(TAG, "handleSocket() is have exception " + e.toString());
			}
			delayReConnect();
		    continue;
		}
		connectSuccess(context);
		readJMPMsg(context);
	}

    }

    private void createSocket(Context context) throws IOException {
	if (socketClient != null) {
	    socketClient.close();
	}
	socketClient = new Socket();
	SocketAddress socketAddress = new InetSocketAddress(
		RunningData.appInfo.getHost(), Integer.parseInt(RunningData.appInfo.getPort()));
	// The connect attempt times out after 30000 ms and throws, which the caller treats as a failed
	// connect.
	socketClient.connect(socketAddress, 30000);
	socketClient.setKeepAlive(false);
    }

    private void delayReConnect() {
	int delayTime = 0;
	// Delays go 3 s, 10 s, 60 s, 3 min, 5 min, 7 min, then 10 min on every later failure, because
	// the count stays at 6. Example: the third failure in a row waits 60000 ms.
	switch (connectCount) {
	case 0:
	    delayTime = 3000;
	    connectCount++;
	    break;
	case 1:
	    delayTime = 10000;
	    connectCount++;
	    break;
	case 2:
	    delayTime = 60000;
	    connectCount++;
	    break;
	case 3:
	    delayTime = 180000;
	    connectCount++;
	    break;
	case 4:
	    delayTime = 300000;
	    connectCount++;
	    break;
	case 5:
	    delayTime = 420000;
	    connectCount++;
	    break;
	case 6:
	    delayTime = 600000;
	    break;
	default:
	    break;
	}
	try {
		Log.d(TAG, "thread wait delayTime ==" + delayTime);
		// The flag is set before the wait so connect() can notify it; a notify cuts the wait
		// short.
		isWait = true;
	    synchronized (flag) {
			flag.wait(delayTime);
		}
	    isWait = false;
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
    }

    private void connectSuccess(Context context) {
	// Resetting the count makes the next failure start again at the 3-second delay.
	connectCount = 0;
	JDPushHandler.getInstance().sendJDMessage(2);
    }

    @SuppressWarnings("deprecation")
    private void readJMPMsg(Context context) {
	InputStream in = null;
	try {
	    Socket socket = getSocket();
	    if (socket != null) {
		in = socket.getInputStream();
		// Each frame starts with a 2-byte length that counts the 4 header bytes, then a 2-byte
		// command, then a body of length minus 4 bytes.
		byte[] head = new byte[2];
		String msg;
		short cmd;
		MessagePage msgPage;
		// This local shadows the field, so stopping this read loop does not change the connect
		// loop's flag.
		boolean isRun = true;
		while (isRun) {
		    if (!socket.isClosed()) {
				Log.i(TAG, "waiting receive message.....");
				if (in.read(head) != -1) {
					msgPage = new MessagePage();
					cmd = readCommandType(in);
					msgPage.setCommand(cmd);
					msg = readData(in, head);
					msgPage.setMsgBody(msg);
					Log.i(TAG, "receive message :" + msgPage.toString());
					// Frames with commands that are not valid are logged and dropped; reading goes
					// on with the next frame.
					if (Command.isValidRecCommand(msgPage.getCommand())) {
					    JDPushHandler.getInstance().sendJDMessage(
						    1,
						    msgPage.getCommand(), msgPage.getMsgBody());
					} else {
					    Log.e(TAG, "Invalid Command!");
					}
				} else {
				    Log.e(TAG, "inputstream read len is -1 ");
				    break;
				}
		    } else {
				Log.e(TAG, "socket is closed,the while() will break");
				break;
		    }
		}
		Log.i(TAG, "inputstream will close");
	    }
	} catch (IOException ioe) {
	    Log.e(TAG, "connect IOException:" + ioe.getMessage());
	    ioe.printStackTrace();
	} catch (Throwable e) {
	    Log.e(TAG, "connect Throwable:" + e.getMessage());
	} finally {
	    Log.e(TAG, "connect finally");
	    // Every exit from reading, whether end of stream, a closed socket or an error, leaves
	    // isConnected false.
	    isConnected = false;
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    private short readCommandType(InputStream in) {
	byte[] command = new byte[2];
	try {
	    in.read(command);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	// The two command bytes become a short through NumberUtil, the same helper that decodes the
	// length.
	return NumberUtil.getShortArray(command);
    }

    private String readData(InputStream in, byte[] head) {
	short contentLength;
	String msg = null;
	try {
	    // Example: a length field of 10 gives 6 body bytes; a value of 4 or less gives no body and
	    // a null message.
	    contentLength = (short) (NumberUtil.getShortArray(head) - 4);
		if (contentLength > 0) {
		Log.d(TAG, "content length : " + contentLength);
		byte[] msgBody = new byte[contentLength];
		int off = 0;
		// A stream can return fewer bytes than asked for, so reads repeat until the body is full;
		// at end of stream the remaining bytes stay zero.
		while (off < contentLength) {
		    int n = in.read(msgBody, off, contentLength - off);
		    if (n == -1) {
			break;
		    }
		    off += n;
		}
		StringBuffer buf = new StringBuffer();
			buf.append(new String(msgBody,"UTF-8"));
		msg = buf.toString();
	    }
	} catch (UnsupportedEncodingException u) {
	    Log.e(TAG, "readData() exception : UnsupportedEncodingException:"
		    + u.getMessage());
	} catch (Exception e) {
	    Log.e(TAG, "readData() exception :" + e.toString() + e.getMessage());
	}
	return msg;
    }

    public Socket getSocket() {
	return socketClient;
    }

    public boolean isConnected() {
	return isConnected;
    }
}
