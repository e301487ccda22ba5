/*
 * Checks ExceptionHandler under Robolectric. The first test expects an uncaught exception to be
 * written to crash.txt in the cache directory and passed to the default handler that was installed
 * before it. The second expects showNotification to post the error text as a notification. The
 * first test restores the process-wide default handler in finally, so later tests see the original
 * one.
 */
package de.galbetra.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionIsWrittenDownAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Set before the ExceptionHandler is constructed, so this recorder is the handler it is
        // expected to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            ExceptionHandler handler = new ExceptionHandler(app);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            IllegalStateException crash = new IllegalStateException("Absturz beim Laden");

            // Called directly rather than by throwing, so the test thread does not die.
            handler.uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            String written = new String(Files.readAllBytes(new File(app.getCacheDir(), "crash.txt").toPath()), "UTF-8");
            assertTrue(written.contains("Absturz beim Laden"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void notificationShowsTheErrorWithoutTakingTheTrackingId() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ExceptionHandler.showNotification(new java.io.IOException("Keine Verbindung"), app);
        // A null context is expected to post nothing, so only one notification is counted.
        ExceptionHandler.showNotification(new NullPointerException(), null);

        assertEquals(1, manager.size());
        // The error notification must use an id other than 43, which the assertion message
        // reserves for tracking.
        assertNull("43 is the tracking notification", manager.getNotification(43));
        Notification shown = manager.getAllNotifications().get(0);
        assertEquals("Keine Verbindung", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An exception with a null message is expected to show its simple class name as the text.
        ExceptionHandler.showNotification(new NullPointerException(), app);
        shown = manager.getAllNotifications().get(0);
        assertEquals("NullPointerException", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
