/*
 * Writes messages to the Android log under one fixed tag, dropping any whose level is below LEVEL.
 */
package com.cyviza.sdk.utils;

import android.util.Log;

/**
 * 信息输出日志
 */
public class SFLog {
    private static final String TAG = "CXHY_SDK";

    /**
     * V 详细 0<br/>
     * D 调试 1<br/>
     * I 信息 2<br/>
     * W 警告 3<br/>
     * E 错误 4
     */
    public static final int V = 0, D = 1, I = 2, W = 3, E = 4;

    /**
     * V 详细 0<br/>
     * D 调试 1<br/>
     * I 信息 2<br/>
     * W 警告 3<br/>
     * E 错误 4
     */
    private static final int LEVEL = I;

    /**
     * Logs at info level, which always passes the LEVEL check.
     */
    public static void msg(String msg) {
        msg(I, msg);
    }

    /**
     * With LEVEL = I, msg(D, "x") returns because 1 < 2, while msg(E, "x") goes to Log.e. A level
     * above E matches no case and is silently dropped.
     */
    public static void msg(int level, String msg) {
        if (level < LEVEL) {
            return;
        }
        switch (level) {
            case W:
                Log.w(TAG, msg);
                break;
            case D:
                Log.d(TAG, msg);
                break;
            case E:
                Log.e(TAG, msg);
                break;
            case I:
                Log.i(TAG, msg);
                break;
            case V:
                Log.v(TAG, msg);
                break;
            default:
                break;
        }
    }
}
