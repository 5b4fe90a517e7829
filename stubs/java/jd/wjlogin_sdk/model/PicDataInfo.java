package jd.wjlogin_sdk.model;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): a check-code picture (PNG bytes), the
 * key that names it, and the code the user typed for it.
 */
public class PicDataInfo {
    private byte[] sPicData;
    private String stEncryptKey;
    private String authCode;

    public byte[] getsPicData() {
        return sPicData;
    }

    public void setsPicData(byte[] sPicData) {
        this.sPicData = sPicData;
    }

    public String getStEncryptKey() {
        return stEncryptKey;
    }

    public void setStEncryptKey(String stEncryptKey) {
        this.stEncryptKey = stEncryptKey;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
