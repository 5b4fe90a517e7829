/*
 * Category tree answer, one level at a time: the first level categories, or one first level's
 * second level with its third.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 分类查询结果：一级分类（经典或定制），或某个一级分类下的二级分类及其三级分类
 */
public class EntityGetCategory extends EntityBase {
    public CategoryInfo categoryInfo;

    public static class CategoryInfo {
        /** 分类种类：1 经典分类，2 定制分类 */
        public int catType;
        /**
         * Each Category also carries its own catType.
         */
        public ArrayList<Category> category;

        public static class Category {
            public String catId;
            public String catName;
            public int catType;
            /** 三级分类，仅二级分类带有 */
            public ArrayList<Cat3> childCateList;

            /**
             * Cat3 has no children, so the tree ends at three levels, matching the three ids
             * SearchRequest joins in catIds.
             */
            public static class Cat3 {
                public String catId;
                public String catName;
            }
        }
    }
}
