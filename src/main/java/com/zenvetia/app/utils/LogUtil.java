package com.zenvetia.app.utils;

import android.util.Log;

/**
 * Description: LogUtil Util
 */
public class LogUtil {

    private static final String MSGSPLIT = ":";

    /**
     * This is false until setDebug(true) is called, and it gates only d, i, e, v and w.
     */
    private static boolean sDebug;

    /**
     * Log tag
     */
    private static String sLogTag = "XJ";

    /**
     * Set debug mode
     *
     * @param switchs debug mode, true when open debug mode
     */
    public static void setDebug(boolean switchs) {
        sDebug = switchs;
    }

    private LogUtil() {
    }

    /**
     * Format output
     *
     * @param name     stack name
     * @param priority print level
     * @param msg      content
     * @param sts      stack info
     */
    private static void log(String name, int priority, String msg, StackTraceElement[] sts) {
        // This prefixes the first stack frame of the named class, e.g. "Foo.bar(Foo.java:12):msg".
        // If no frame matches, the message prints alone.
        msg = (sts == null || getStackMsg(name, sts) == null) ? msg : getStackMsg(name, sts) + MSGSPLIT
                + msg;
        Log.println(priority, sLogTag, msg);
    }

    /**
     * Get method info
     *
     * @param name Class name
     * @param sts  Method stack
     * @return The method stack of this class
     */
    private static String getStackMsg(String name, StackTraceElement[] sts) {
        // This returns the first frame whose class name equals name exactly, or null when there is
        // none.
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (name.equals(st.getClassName())) {
                return st == null ? "" : st.toString();
            }
        }
        return null;
    }

    /**
     * Output info level message
     *
     * @param object caller's class
     * @param msg    what to print
     */
    public static void info(Class<?> object, String msg) {
        // info, warn and error ignore sDebug and always print under sLogTag.
        printLog(object, Log.INFO, msg);
    }

    /**
     * Output warn level message
     *
     * @param object caller's class
     * @param msg    what to print
     */
    public static void warn(Class<?> object, String msg) {
        printLog(object, Log.WARN, msg);
    }

    /**
     * Output error level message
     *
     * @param object caller's class
     * @param msg    what to print
     */
    public static void error(Class<?> object, String msg) {
        printLog(object, Log.ERROR, msg);
    }

    /**
     * Output info
     *
     * @param object caller's class
     * @param msg    what to print
     */
    private static void printLog(Class<?> object, int priority, String msg) {
        // Frames are matched against this exact binary name, so a nested class only matches its
        // own frames.
        String name = object.getName();
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        log(name, priority, msg, sts);
    }

    /**
     * These use the caller's tag, not sLogTag, and print nothing unless debug mode is on.
     */
    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sDebug) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sDebug) {
            Log.w(tag, msg);
        }
    }
}
