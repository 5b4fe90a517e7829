/*
 * Holds the hot search words offered to the user.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 搜索热词
 */
public class EntityHotSearch extends EntityBase {
    public ArrayList<String> hotWords;
}
