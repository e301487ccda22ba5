/*
 * Drawer entry that shows the impressum text in an alert dialog with a single OK button, and
 * leaves the drawer's checked entry unchanged.
 */
package de.galbetra.app.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.TextView;

import de.galbetra.app.R;

public class ImpressumDrawerItem implements DrawerItem {
	private final Context mContext;
	private final String mName;
	
	public ImpressumDrawerItem(Context context) {
		mContext = context;
		
		mName = context.getString(R.string.drawer_label_impressum);
	}

	@Override
	public boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// A plain TextView serves as the dialog's view so that the WEB_URLS auto-link mask can
		// turn web addresses in the text into clickable links.
		TextView textView = new TextView(mContext);
    	textView.setAutoLinkMask(Linkify.WEB_URLS);
    	textView.setText( R.string.impressum_text );
    	textView.setPadding(10, 10, 10, 10);
    	builder.setTitle(R.string.impressum_title)
			    .setView(textView)
			    .setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
			        // The listener is empty because the alert dialog closes by itself when one of
			        // its buttons is pressed.
			        @Override
			        public void onClick(DialogInterface dialog, int id) {
			            // Do nothing
			        }
			    });
		builder.create().show();
		return false;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public Integer getIconId() {
		return R.drawable.ic_action_about;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.drawer_list_item_help;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
