package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): the answer to a password login, on the
 * main thread.
 */
public interface OnLoginCallback {
    void onSuccess();

    /** a transport error, as JSON {"errCode":..,"errMsg":".."} */
    void onError(String error);

    /** refused; picDataInfo carries a check-code picture when one is asked for, else null */
    void onFail(FailResult failResult, PicDataInfo picDataInfo);

    void onFail(FailResult failResult, JumpResult jumpResult, PicDataInfo picDataInfo);
}
