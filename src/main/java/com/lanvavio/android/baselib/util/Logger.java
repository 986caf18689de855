/*
 * Wraps android.util.Log behind a lazily created shared Logger whose output is switched by the
 * static IS_DEBUG flag, which is off by default. Call initialize first to get the instance,
 * optionally chain debug(true), then use d, i, w or e. Each goes through log, which fills in a
 * default tag and, for i, w and e, prefixes the caller's file, method, line and thread found by
 * getFunctionName.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;
import android.util.Log;

/**
 * 类说明：日志记录器
 */
public final class Logger {

    /* 调试标志 */
    public static boolean IS_DEBUG = false;

    static final String TAG = "Logger";

    public static Logger initialize(Context context) {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    private static Logger instance = null;

    /*
     * @param isdebug false 不打印日志；true 可打印日志；<br/> 该参数默认为不打印。
	 */
    public Logger debug(boolean isdebug) {
        // The flag is static, so this switches logging for every caller, not just this instance.
        IS_DEBUG = isdebug;
        return instance;
    }

    public void d(String tag, Object msg) {
        log('d', tag, msg);
    }

    public void i(String tag, Object msg) {
        log('i', tag, msg);
    }

    public void w(String tag, Object msg) {
        log('w', tag, msg);
    }

    public void e(String tag, Object msg) {
        log('e', tag, msg);
    }

    private void log(char level, String tag, Object msg) {
        if (msg == null) {
            msg = "";
        }
        String name = getFunctionName();
        // Null or empty tags fall back to "Logger".
        if (tag == null || tag.equals("")) {
            tag = TAG;
        }
        if (IS_DEBUG && level == 'd') {
            Log.e(tag, msg.toString());
        } else if (IS_DEBUG && level == 'i') {
            Log.i(tag, "" + name + msg.toString());
        } else if (IS_DEBUG && level == 'w') {
            Log.w(tag, "" + name + msg.toString());
        } else if (IS_DEBUG && level == 'e') {
            Log.e(tag, "" + name + msg.toString());
        }
    }

    private String getFunctionName() {
        String result = null;
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return result;
        }
        // The stack is walked from the top. Skipping native frames, Thread frames (from
        // getStackTrace) and this class's own frames leaves the first caller outside Logger,
        // giving for example "[Main.java onCreate() line:42 (main)]\n".
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return "[" + st.getFileName() + " " + st.getMethodName() + "() "
                    + "line:" + st.getLineNumber() + " ("
                    + Thread.currentThread().getName() + ")" + "]\n";
        }
        return result;
    }
}
