package jd.wjlogin_sdk.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): real AES-128 (javax.crypto),
 * used by the app to keep the saved user encrypted. The key comes from the app's package name;
 * the same text always gives the same cipher text, and decrypt(encrypt(x)) is x. Cipher text is
 * Base64. decrypt returns null for text that is not such cipher text.
 */
public class AES128 {

    private static final String DEFAULT_SEED = "com.jd.cdyjy.vsp";

    private static SecretKeySpec sKey;

    /**
     * Prepares the key for this app.
     */
    public static synchronized String getKey(Context context) {
        sKey = makeKey(context.getPackageName());
        return Base64.encodeToString(sKey.getEncoded(), Base64.NO_WRAP);
    }

    private static synchronized SecretKeySpec key() {
        if (sKey == null) {
            sKey = makeKey(DEFAULT_SEED);
        }
        return sKey;
    }

    private static SecretKeySpec makeKey(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
