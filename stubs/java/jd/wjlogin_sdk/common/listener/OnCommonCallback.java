package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): the answer to a call such as exitLogin,
 * on the main thread.
 */
public interface OnCommonCallback {
    void onSuccess();

    /** a transport error, as JSON {"errCode":..,"errMsg":".."} */
    void onError(String error);

    void onFail(FailResult failResult);
}
