package de.galbetra.app.util;

import android.content.DialogInterface;

/**
 * Forwards a click on the change log's OK button to ChangeLog.
 */
final class ChangeLogOkListener implements DialogInterface.OnClickListener {
	private final ChangeLog changeLog;

	public ChangeLogOkListener(ChangeLog changeLog) { this.changeLog = changeLog; }

	@Override
	public final void onClick(DialogInterface dialog, int which) { changeLog.markCurrentVersionSeen(dialog, which); }
}
