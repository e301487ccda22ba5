/*
 * Callbacks fired when the cleaning of map, POI or track caches has finished.
 */
package de.galbetra.app.cache;

public interface CacheManagementListener {

	void mapsCleaned();

	void poisCleaned();

	void tracksCleaned();

}
