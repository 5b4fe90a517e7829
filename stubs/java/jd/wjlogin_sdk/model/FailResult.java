package jd.wjlogin_sdk.model;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): why a call was refused, a reply code
 * and a message to show.
 */
public class FailResult {
    private final int replyCode;
    private final String message;

    public FailResult(int replyCode, String message) {
        this.replyCode = replyCode;
        this.message = message;
    }

    public int getReplyCode() {
        return replyCode;
    }

    public String getMessage() {
        return message;
    }
}
