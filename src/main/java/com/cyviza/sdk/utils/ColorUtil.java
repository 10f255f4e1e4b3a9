/*
 * Returns the SDK's fixed colors as ARGB ints parsed from hex strings with Color.parseColor, so UI
 * code shares one palette.
 */
package com.cyviza.sdk.utils;

import android.graphics.Color;

//与颜色有关的操作统一在这里实现
public class ColorUtil {

    public static int buildBlue() {
        return Color.parseColor("#4196ff");
    }

    public static int buildYellow() {
        return Color.parseColor("#fe8000");
    }

    public static int buildWhite() {
        return Color.parseColor("#ffffff");
    }

    public static int buildGrey() {
        return Color.parseColor("#bebebe");
    }

    /**
     * Eight-digit strings put alpha first, so B3 (179 of 255) gives about 70% opacity.
     */
    public static int buildBlackTrans70() {
        return Color.parseColor("#B3000000");
    }

    /**
     * Alpha E6 is 230 of 255, about 90% opacity.
     */
    public static int buildBlackTrans90() {
        return Color.parseColor("#E6000000");
    }
    public static int buildWhiteTrans70() {
        return Color.parseColor("#B3ffffff");
    }
}
