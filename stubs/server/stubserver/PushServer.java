package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push server (not the real one): a socket server on 127.0.0.1 (port from the
 * app's JDPUSH_PORT setting) speaking the client's frames — 2 bytes length (body + 4), 2 bytes
 * command, UTF-8 JSON body, big-endian. It makes device tokens, logs clients in, binds and unbinds
 * client ids, answers heartbeats, pushes messages to a bound client id and records receipts.
 */
public final class PushServer {
    private static PushServer sInstance;

    private final ServerSocket mServer;
    private final Map<String, Socket> mBound = new ConcurrentHashMap<>();
    /** Receipts (command 2019) and opens (2016): the MSGSEQ of each, in order. */
    public final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    /** Heartbeats (command 0) answered. */
    public final AtomicInteger heartbeats = new AtomicInteger();
    private int mSerial;

    private PushServer(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket client = mServer.accept();
                    Thread t = new Thread(() -> serve(client), "push-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized PushServer start(int port) throws IOException {
        if (sInstance == null) {
            sInstance = new PushServer(port);
        }
        return sInstance;
    }

    public boolean isBound(String clientId) {
        return mBound.containsKey(clientId);
    }

    /** Pushes a message (command 2018) to the client bound to clientId; its MSGSEQ, or null if unbound. */
    public String push(String clientId, int appId, String msg) throws IOException, JSONException {
        Socket socket = mBound.get(clientId);
        if (socket == null) {
            return null;
        }
        String seq = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        json.put("APPID", appId);
        json.put("MSGSEQ", seq);
        json.put("SERIAL_NO", ++mSerial);
        json.put("MSGTYPE", 1);
        json.put("MSG", msg);
        write(socket, (short) 2018, json.toString());
        return seq;
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                short command = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                answer(socket, command, json);
            }
        } catch (IOException | JSONException e) {
            mBound.values().remove(socket);
        }
    }

    private void answer(Socket socket, short command, JSONObject json) throws IOException, JSONException {
        JSONObject ok = new JSONObject().put("STATUS", 0);
        switch (command) {
            case 0: // heartbeat
                heartbeats.incrementAndGet();
                write(socket, (short) 1, "");
                break;
            case 2000: // make a device token
                write(socket, (short) 2001, ok.put("DEVTOKEN", UUID.randomUUID().toString()).toString());
                break;
            case 2002: // app login
                write(socket, (short) 2003, ok.toString());
                break;
            case 2012: // bind a client id
                mBound.put(json.getString("CLIENTID"), socket);
                write(socket, (short) 2013, ok.put("CLIENTID", json.getString("CLIENTID")).toString());
                break;
            case 2014: // unbind
                mBound.remove(json.getString("CLIENTID"));
                write(socket, (short) 2015, ok.put("CLIENTID", json.getString("CLIENTID")).toString());
                break;
            case 2016: // message opened
                opened.add(json.optString("MSGSEQ"));
                write(socket, (short) 2017, ok.toString());
                break;
            case 2019: // receipt of a pushed message
                receipts.add(json.optString("MSGSEQ"));
                break;
            default:
                break;
        }
    }

    private static synchronized void write(Socket socket, short command, String body) throws IOException {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[content.length + 4];
        int length = content.length + 4;
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        frame[2] = (byte) (command >> 8);
        frame[3] = (byte) command;
        System.arraycopy(content, 0, frame, 4, content.length);
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
    }
}
