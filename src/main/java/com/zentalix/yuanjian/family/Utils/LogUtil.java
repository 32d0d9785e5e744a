package com.zentalix.yuanjian.family.Utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志输出工具类
 */
public class LogUtil {
    /** 默认调试标识码 */
    private static final String TAG = "tg_yj_sdk";
    /** 是否调试SDK */
    public static boolean isDebug = true;

    /**
     * 调试日志输出
     * @param message
     */
    public static void d(String message) {
        // All output depends on isDebug, a public static that any caller can change.
        if (isDebug) {
            // The one-argument methods skip null or empty messages. The tag-and-message methods
            // pass msg through unchecked.
            if (!TextUtils.isEmpty(message)) {
                Log.d(TAG, message);
            }
        }
    }

    /**
     * 调试日志输出
     * @param tag 标志
     * @param message 需要打印的信息
     */
    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    /**
     * 错误日志输出
     * @param message
     */
    public static void e(String message) {
        if (isDebug) {
            if (!TextUtils.isEmpty(message)) {
                Log.e(TAG, message);
            }
        }
    }

    /**
     * 错误日志输出
     * @param tag
     * @param e
     */
    public static void e(String tag, Exception e) {
        if (isDebug) {
            // A null exception logs nothing.
            if (null != e) {
                // String.valueOf turns a null message into the text "null".
                Log.e(tag, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * 错误日志输出
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    /**
     * 信息日志输出
     * @param message
     */
    public static void i(String message) {
        if (isDebug) {
            if (!TextUtils.isEmpty(message)) {
                Log.i(TAG, message);
            }
        }
    }

    /**
     * 信息日志输出
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * 警告日志输出
     * @param message
     */
    public static void w(String message) {
        if (isDebug) {
            if (!TextUtils.isEmpty(message)) {
                Log.w(TAG, message);
            }
        }
    }
}
