package de.galbetra.app.util;

import android.content.DialogInterface;

/**
 * Forwards dialog clicks to ChangeLog's second handler. The owner must be a ChangeLog, or the cast
 * fails.
 */
final class ChangeLogClickListener2 implements DialogInterface.OnClickListener {
	private final Object owner;

	public ChangeLogClickListener2(Object owner) { this.owner = owner; }

	@Override
	public final void onClick(DialogInterface dialog, int which) { ((ChangeLog) owner)._lambda$_de_galbetra_app_util_ChangeLog_lambda$2(dialog, which); }
}
