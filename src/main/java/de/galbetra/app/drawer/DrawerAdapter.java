/*
 * List adapter that draws each drawer row from its DrawerItem, which supplies the row layout,
 * label, icon and enabled state. Every call inflates a new row, binds drawerText into the
 * adapter's single field and fills it. Disabled items get disabled text and an icon recolored dark
 * gray.
 */
package de.galbetra.app.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.galbetra.app.R;
import de.galbetra.app.util.DrawableUtil;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	private final Context context;
	private final List<DrawerItem> drawerItemList;
	
	/**
	 * One field serves the whole adapter and is rebound to the newly inflated row on each getView
	 * call.
	 */
	@BindView(R.id.drawer_text)
	TextView drawerText;
	
	public DrawerAdapter(Context context, List<DrawerItem> drawerItemList) {
		super(context, R.layout.drawer_list_item_help, drawerItemList);
		this.context = context;
		this.drawerItemList = drawerItemList;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		DrawerItem rowItem = drawerItemList.get(position);
		
		// convertView is ignored, and a fresh row is inflated from this item's own layout every
		// time.
		View rowView = inflater.inflate(rowItem.getLayoutResourceId(), parent, false);
		ButterKnife.bind(this, rowView);
		
		drawerText.setText(rowItem.toString());
		drawerText.setEnabled(rowItem.isEnabled());
		Integer iconId = rowItem.getIconId();
		Drawable icon = ContextCompat.getDrawable(context, iconId);
		if ( ! rowItem.isEnabled()) {
			icon = DrawableUtil.convertDrawableToColorScale(icon, Color.DKGRAY);
		}
		drawerText.setCompoundDrawablePadding(10);
		drawerText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		
		return rowView;
	}
}
