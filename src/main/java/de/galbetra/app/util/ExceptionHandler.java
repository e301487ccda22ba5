package de.galbetra.app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;

/**
 * Records uncaught exceptions (log and crash.txt in the cache dir) before handing them on to the
 * previous default handler, and shows failed background tasks as a notification.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    /** 43 is the tracking notification. */
    private static final int NOTIFICATION_ID = 44;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        this.context = context;
        // Still the old default: the caller installs this handler only after the constructor.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
        try {
            PrintWriter out = new PrintWriter(new File(context.getCacheDir(), "crash.txt"));
            e.printStackTrace(out);
            out.close();
        } catch (Throwable t) {
            Log.e(TAG, "Cannot write crash.txt", t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    /**
     * Shows the error text of e as a notification; without a context it is only logged.
     */
    public static void showNotification(Exception e, Context context) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        if (context == null) {
            return;
        }
        String text = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Fehler")
                .setContentText(text)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
