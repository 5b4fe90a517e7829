/*
 * One operation applied to a list element and its index, as CollectionUtils.apply does.
 */
package com.jd.cdyjy.vsp.utils;

/**
 * 可代表某种操作
 */
public interface CommonCallBack<T> {
    void apply(T t, int index);
}
