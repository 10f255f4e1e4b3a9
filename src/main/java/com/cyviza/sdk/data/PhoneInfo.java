/*
 * Reads the default locale's language on every call, so it follows any later locale change.
 */
package com.cyviza.sdk.data;

import java.util.Locale;

/**
 * 手机系统信息
 */
public class PhoneInfo {

    /**
     * The system language, e.g. "en" or "zh".
     */
    public static String getMobileLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
