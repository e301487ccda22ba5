package de.galbetra.app.util;

import android.content.DialogInterface;

/**
 * Forwards a click on the change log's "show full" button to ChangeLog.
 */
final class ChangeLogShowFullListener implements DialogInterface.OnClickListener {
	private final ChangeLog changeLog;

	public ChangeLogShowFullListener(ChangeLog changeLog) { this.changeLog = changeLog; }

	@Override
	public final void onClick(DialogInterface dialog, int which) { changeLog.showFullLog(dialog, which); }
}
