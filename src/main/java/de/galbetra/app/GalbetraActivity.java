/*
 * Base activity giving subclasses the ContextWrapper accessors and unqualified Constants names.
 */
package de.galbetra.app;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import de.galbetra.app.main.ATContext;
import de.galbetra.app.util.ContextWrapper;

public abstract class GalbetraActivity extends AppCompatActivity implements ContextWrapper, Constants {

    /**
     * The cast throws ClassCastException unless the application object is an ATContext.
     */
    public ATContext getATContext() {
        return (ATContext)getApplicationContext();
    }
    public Context getActivityContext() {
        return this;
    }
}
