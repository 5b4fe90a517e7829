/*
 * Plain holder for one search record: its type, keyword and time.
 */
package com.jd.cdyjy.vsp.db.bean;

/**
 * 搜索记录：type 1 为热词，2 为历史搜索
 */
public class Search {
    public int type;
    public String keyword;
    public String datetime;
}
