package de.galbetra.app.util;

import android.content.DialogInterface;

/**
 * Forwards dialog clicks to ChangeLog. The owner must be a ChangeLog, or onClick throws
 * ClassCastException.
 */
final class ChangeLogClickListener1 implements DialogInterface.OnClickListener {
	private final Object owner;

	public ChangeLogClickListener1(Object owner) { this.owner = owner; }

	@Override
	public final void onClick(DialogInterface dialog, int which) { ((ChangeLog) owner)._lambda$_de_galbetra_app_util_ChangeLog_lambda$1(dialog, which); }
}
