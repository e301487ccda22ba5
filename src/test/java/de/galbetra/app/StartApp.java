package de.galbetra.app;

import com.google.android.gms.maps.model.Marker;

import de.galbetra.app.main.MainActivity;

import org.junit.Test;

/**
 * The start: the launcher activity as Android launches it, with the stand-in web; prints what the
 * main screen shows. Run with {@code mvn -q test -Dtest=StartApp}.
 */
public class StartApp extends RunningApp {

    @Test
    public void start() {
        MainActivity main = startApp();
        for (String toast : toasts()) {
            System.out.println("Toast:  " + toast);
        }
        for (String row : rows(main)) {
            System.out.println("Row:    " + row);
        }
        for (Marker marker : map(main).getMarkers()) {
            System.out.println("Marker: " + marker.getTitle() + " | " + marker.getSnippet()
                    + " at " + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
        }
    }
}
