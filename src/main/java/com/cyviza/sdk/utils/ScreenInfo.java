/*
 * Holds a static scale computation and a lazily made singleton; getScale is static and does not
 * need getInstance.
 */
package com.cyviza.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The SDK's views are laid out in units of a 1280x720 landscape design; getScale turns them into
 * pixels of this screen, so that a view of the design's size fits it.
 */
public class ScreenInfo {
    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 720f;
    private static ScreenInfo instance;

    public static ScreenInfo getInstance() {
        if (instance == null) {
            instance = new ScreenInfo();
        }
        return instance;
    }

    public static float getScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Taking the smaller ratio makes both sides fit in either orientation: 1920x1080 gives
        // min(1.5, 1.5) = 1.5, and 2400x1080 gives min(1.875, 1.5) = 1.5.
        return Math.min(longSide / DESIGN_WIDTH, shortSide / DESIGN_HEIGHT);
    }
}
