/*
 * Picks the duplicate-name message for a menu entry by its type code.
 */
package com.torritro.ishare.eip.admin.common.utils;

public class CommonUtils {

    /**
     * 菜单名称重复的提示:0 目录、1 菜单、2 按钮
     */
    public static String getMenuNameRepeatError(Integer type) {
        // The null check avoids unboxing a null Integer; null, 1 and any other value fall through
        // to the menu message.
        if (type != null && type == 0) {
            return "目录名称已存在";
        }
        if (type != null && type == 2) {
            return "按钮名称已存在";
        }
        return "菜单名称已存在";
    }
}
