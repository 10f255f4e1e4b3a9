/*
 * Builds styling objects in code rather than from resources: a one-pixel divider view, and rounded
 * GradientDrawables that are outline-only, fill-only, or both, all made by buildShape.
 */
package com.cyviza.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 *    Shape Util
 */

public class ShapeUtil {

    public static View buildLineView(Context context) {
        View view = new View(context);
        // Height is 1 raw pixel, not dp, and the width fills the parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(Color.parseColor("#dfdfdf"));
        return view;
    }

    public static GradientDrawable buildShapeStroke(int strokeWidth, int strokeColor, int cornerRadius) {
        return buildShape(strokeWidth, strokeColor, Color.TRANSPARENT, cornerRadius);
    }

    public static GradientDrawable buildShapeSolid(int solidColor, int cornerRadius) {
        return buildShape(0, Color.TRANSPARENT, solidColor, cornerRadius);
    }

    /**
     * The two wrappers switch off the fill or the outline by passing Color.TRANSPARENT, and a
     * stroke width of 0 draws no outline.
     */
    public static GradientDrawable buildShape(int strokeWidth, int strokeColor, int solidColor, int cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(strokeWidth, strokeColor);
        shape.setColor(solidColor);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }
}
