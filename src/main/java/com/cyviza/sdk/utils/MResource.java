/*
 * Finds resource ids by type and name in the app's own package.
 */
package com.cyviza.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the jar needs no R class of the game's package.
 */
public class MResource {

    /**
     * The id of the resource of that type ("layout", "id", "drawable", ...) and name in the app's
     * package, or 0 when there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        // 0 is never a valid resource id, so callers must check for it before using the result.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
