/*
 * Callbacks Loader.getFile uses to report a failed first download or a failed refresh.
 */
package de.galbetra.app.trackdb;

public interface LoaderListener {

	public void sendException(Exception e);

	public void sendNoNetwork();

}
