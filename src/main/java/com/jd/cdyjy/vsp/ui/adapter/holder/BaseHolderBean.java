/*
 * Supplies the title, description and icon text that a holder binds, plus a view type set by its
 * creator.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

/**
 * holder基类实体
 *
 */
public abstract class BaseHolderBean {

    public int viewType;

    public abstract CharSequence title();

    public abstract CharSequence desc();

    public abstract String icon();

}
