/*
 * Logging wrapper that writes to Logcat only in the development flavor or when
 * BuildConfig.PRINT_LOG is set. The error and trace methods take a logFireBase flag that also
 * sends the message as an Answers custom event through logEvent. logEvent catches its own
 * failures. Each public method applies the Logcat gate, either directly or by delegating to
 * another method. The Context arguments are passed along but are never read.
 */
package colm.localhost.redqtime.base.commons;

import android.content.Context;
import android.util.Log;

import colm.localhost.redqtime.BuildConfig;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class Print {

    private static final String TAG_EVENT = "print";

    /**
     * Sends a custom Answers event named after the tag, with the message under attribute "valor";
     * the context is passed but not used.
     */
    private static void logEvent(String name, String value, Context ctx) {
        try {
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent(name).putCustomAttribute("valor", value));
            }
        } catch (Exception e) {
            // Reports its own failure with logFireBase false, so a failing Answers call cannot
            // recurse back into logEvent.
            e(TAG_EVENT, e.getMessage(), e, false);
        }
    }

    /**
     * Behaves like the three-argument form below, except that ctx is carried through to logEvent.
     */
    public static void e(String TAG, String msg, Context ctx, boolean logFireBase) {
        // Logcat output is on in development builds, or where BuildConfig.PRINT_LOG is set.
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.e(TAG, msg);
        }
        if (logFireBase) {
            logEvent(TAG, msg, ctx);
        }
    }

    public static void e(String TAG, String msg, boolean logFireBase) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.e(TAG, msg);
        }
        if (logFireBase) {
            logEvent(TAG, msg, null);
        }
    }

    public static void v(String TAG, String msg) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.d(TAG, msg);
        }
    }

    public static void printTrace(Throwable e, Context ctx, boolean logFireBase) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            e.printStackTrace();
        }
        if (logFireBase) {
            // All throwables are grouped under one fixed event name, and the attribute carries
            // getMessage(), which is null for a throwable created without a message.
            logEvent("printStackTrace", e.getMessage(), ctx);
        }
    }

    public static void printTrace(Throwable e) {
        // Prints the trace under the usual gate and never sends an event.
        printTrace(e, null, false);
    }

    public static void e(String TAG, String msg, Throwable tr, Context ctx, boolean logFireBase) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.e(TAG, msg, tr);
        }
        if (logFireBase) {
            logEvent(TAG, msg, ctx);
        }
    }

    public static void e(String TAG, String msg, Throwable tr, boolean logFireBase) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.e(TAG, msg, tr);
        }
        if (logFireBase) {
            logEvent(TAG, msg, null);
        }
    }

    /**
     * Log.wtf is gated like the other methods, so outside development or PRINT_LOG builds nothing
     * is reported at all.
     */
    public static void wtf(String TAG, String msg) {
        if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
            Log.wtf(TAG, msg);
        }
    }


}
