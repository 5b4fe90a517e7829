/*
 * Groups fixed values as interface constants: a short app id, string keys nested under BUNDLE, and
 * an integer code nested under CODE, all implicitly public, static and final.
 */
package com.jd.cdyjy.vsp;

public interface Constants {

    /**
     * 应用ID
     */
    short APP_ID = 227;

    interface BUNDLE {

        /**
         * id
         */
        String ID = "id";

        /**
         * 具体某个值
         */
        String  TYPE = "type";

        /**
         * toolbar
         */
        String TOOLBAR_TITLE = "t_title";
        String TOOLBAR_TITLE_STRING = "t_title_str";
        String TOOLBAR_RIGHT_TITLE = "t_r_tittle";
        String TOOLBAR_RIGHT_TITLE_STRING = "t_r_tittle_str";
        String TOOLBAR_RIGHT_DRAWABLE = "t_r_drawable";
        String TOOLBAR_RIGHT_GRAVITY = "t_r_gravity";
        String TOOLBAR_LEFT_DRAWABLE = "t_l_drawable";
    }

    interface CODE {
        /**
         * 查看用户消息
         */
        int MSG_GROUP_LIST = 0x03E9;
    }

}
