package jd.wjlogin_sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.OnRefreshCheckCodeCallback;
import jd.wjlogin_sdk.model.ClientInfo;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.util.MD5;

/**
 * Stand-in for the sign-in SDK's entry point (not the real SDK, and it talks to no service):
 * it checks a user name and the MD5 of the password against the accounts in
 * stubs/wjlogin-accounts.properties (lines "pin=password", read relative to the working
 * directory at each login). A success issues the a2 token "a2.&lt;pin&gt;.&lt;random&gt;", which the
 * back-end stand-in reads the pin from. Refusals come back as FailResult through the callback:
 * 1 an empty field, 6 a wrong user name or password, 15 a check code is needed or was wrong.
 * After three wrong passwords in a row for one account that account needs a check code: the
 * picture (a PNG of four digits, from refreshImageCode) names it by its stEncryptKey, and each
 * code is good for one try. Answers reach the callbacks later, on the main thread, as a network
 * answer would.
 */
public class WJLoginHelper {

    private static final String TAG = "WJLoginHelper";
    private static final String ACCOUNTS_FILE = "stubs/wjlogin-accounts.properties";
    private static final int TRIES_BEFORE_CHECK_CODE = 3;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** the code drawn on the last picture handed out, what a person reads off it */
    private static volatile String sLastCheckCode;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> mFailures = new HashMap<>();
    private final Map<String, String> mCheckCodes = new HashMap<>();

    private String mUserAccount;
    private String mPin;
    private String mA2;

    public WJLoginHelper(Context context, ClientInfo clientInfo) {
        Log.d(TAG, "client " + clientInfo);
    }

    /** true would pick the service's test environment; the stand-in has only itself */
    public void SetDevleop(boolean develop) {
    }

    public void createGuid() {
    }

    public synchronized void JDLoginWithPassword(String account, String md5Password, PicDataInfo picDataInfo,
                                                 boolean savePassword, final OnLoginCallback callback) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(md5Password) || md5Password.equals(MD5.encrypt32(""))) {
            postFail(callback, new FailResult(1, "账号和密码不能为空"));
            return;
        }
        Integer failures = mFailures.get(account);
        if (failures != null && failures >= TRIES_BEFORE_CHECK_CODE) {
            String expected = picDataInfo == null ? null : mCheckCodes.remove(picDataInfo.getStEncryptKey());
            String typed = picDataInfo == null ? null : picDataInfo.getAuthCode();
            if (expected == null || typed == null || !expected.equals(typed.trim())) {
                postFail(callback, new FailResult(15, "请输入图片中的验证码"));
                return;
            }
        }
        String password = loadAccounts().getProperty(account);
        if (password == null || !MD5.encrypt32(password).equals(md5Password)) {
            mFailures.put(account, failures == null ? 1 : failures + 1);
            postFail(callback, new FailResult(6, "账号或密码不正确"));
            return;
        }
        mFailures.remove(account);
        mUserAccount = account;
        mPin = account;
        mA2 = "a2." + account + "." + UUID.randomUUID().toString().replace("-", "");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * A new check-code picture; the PicDataInfo passed in is not used.
     */
    public synchronized void refreshImageCode(PicDataInfo picDataInfo, final OnRefreshCheckCodeCallback callback) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        final PicDataInfo picture = new PicDataInfo();
        picture.setStEncryptKey(UUID.randomUUID().toString());
        picture.setsPicData(CodePicture.png(code));
        mCheckCodes.put(picture.getStEncryptKey(), code);
        sLastCheckCode = code;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(picture);
            }
        });
    }

    public synchronized void exitLogin(final OnCommonCallback callback) {
        mUserAccount = null;
        mPin = null;
        mA2 = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public synchronized String getA2() {
        return mA2;
    }

    public synchronized String getPin() {
        return mPin;
    }

    public synchronized String getUserAccount() {
        return mUserAccount;
    }

    /** The code on the last picture handed out (what a person would read off the picture). */
    public static String lastCheckCode() {
        return sLastCheckCode;
    }

    private void postFail(final OnLoginCallback callback, final FailResult result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(result, null);
            }
        });
    }

    private static Properties loadAccounts() {
        Properties accounts = new Properties();
        File file = new File(ACCOUNTS_FILE);
        try (InputStream in = new FileInputStream(file)) {
            accounts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "no accounts at " + file.getAbsolutePath(), e);
        }
        return accounts;
    }

    /** Draws digits in a 3x5 block font and writes the picture as a PNG. */
    static final class CodePicture {
        private static final String[] FONT = {
                "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        private static final int SCALE = 6;

        static byte[] png(String code) {
            int width = (code.length() * 4 + 1) * SCALE;
            int height = 7 * SCALE;
            byte[][] rows = new byte[height][width * 3];
            for (byte[] row : rows) {
                java.util.Arrays.fill(row, (byte) 0xF0);
            }
            for (int i = 0; i < code.length(); i++) {
                String glyph = FONT[code.charAt(i) - '0'];
                for (int gy = 0; gy < 5; gy++) {
                    for (int gx = 0; gx < 3; gx++) {
                        if (glyph.charAt(gy * 3 + gx) == '1') {
                            fill(rows, (1 + i * 4 + gx) * SCALE, (1 + gy) * SCALE);
                        }
                    }
                }
            }
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                    for (byte[] row : rows) {
                        deflate.write(0);
                        deflate.write(row);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(out);
                data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream h = new DataOutputStream(header);
                h.writeInt(width);
                h.writeInt(height);
                h.write(new byte[]{8, 2, 0, 0, 0});
                chunk(data, "IHDR", header.toByteArray());
                chunk(data, "IDAT", raw.toByteArray());
                chunk(data, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void fill(byte[][] rows, int x0, int y0) {
            for (int y = y0; y < y0 + SCALE; y++) {
                for (int x = x0; x < x0 + SCALE; x++) {
                    rows[y][x * 3] = 0x30;
                    rows[y][x * 3 + 1] = 0x30;
                    rows[y][x * 3 + 2] = (byte) 0x90;
                }
            }
        }

        private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
            byte[] name = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(name);
            crc.update(body);
            out.writeInt(body.length);
            out.write(name);
            out.write(body);
            out.writeInt((int) crc.getValue());
        }
    }
}
