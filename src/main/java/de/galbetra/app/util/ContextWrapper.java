package de.galbetra.app.util;

import android.content.Context;

import de.galbetra.app.main.ATContext;

/**
 * Interface to abstract between ATMapFragment and other classes and Context.
 *
 */
public interface ContextWrapper {

	public String getString(int id, Object... args);

	public String getString(int id);

	/**
	 * Used where an activity context is required, such as showing error notifications after
	 * background tasks.
	 */
	public Context getActivityContext();

	public ATContext getATContext();

}
