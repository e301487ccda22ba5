/*
 * Lists what GalbetraWebViewClient needs from its host: hiding progress, reacting to app links,
 * and starting intents.
 */
package de.galbetra.app.detail;

import android.content.Intent;

interface GalbetraWebViewClientCallback {
	void disableProgress();

	void onTryToStartApp();

	void startActivity(Intent intent);
}
