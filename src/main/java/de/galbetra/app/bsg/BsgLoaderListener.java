/*
 * Callback through which the loader task hands a parsed Bsg to its owner once loading succeeds.
 */
package de.galbetra.app.bsg;

import de.galbetra.bsg.Bsg;

interface BsgLoaderListener {
	void bsgLoaded(Bsg pBsg);
}
