package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): the answer to a request for a new
 * check-code picture, on the main thread.
 */
public interface OnRefreshCheckCodeCallback {
    void onSuccess(PicDataInfo picDataInfo);

    void onFail(FailResult failResult);

    /** a transport error, as JSON {"errCode":..,"errMsg":".."} */
    void onError(String error);
}
