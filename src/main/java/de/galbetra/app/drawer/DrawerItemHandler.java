/*
 * Click handler for the drawer list that lets each DrawerItem decide whether it becomes the
 * checked entry. A click on an enabled item calls itemSelected with the clicked position and the
 * last accepted position, then closes the drawer. A true result moves lastPosition to the clicked
 * item and checks it. A false result checks the old entry again. setSelectedItem selects an item
 * by its label, and getSelectedItem reads back the checked entry.
 */
package de.galbetra.app.drawer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DrawerItemHandler implements AdapterView.OnItemClickListener {
	/**
	 * Package-visible so that drawer items can reach the activity, for example its fragment
	 * manager.
	 */
	final DrawerActivity mDrawerActivity;
	private final ListView mDrawerList;
	private final DrawerLayout mDrawerLayout;
	/**
	 * Stays -1 until an item accepts selection, so items receive -1 as oldPosition until then.
	 */
	private int lastPosition = -1;
	private final ArrayAdapter<DrawerItem> mDrawerArrayAdapter;

	public DrawerItemHandler(DrawerActivity activity,
			ListView mDrawerList, DrawerLayout mDrawerLayout,
			ArrayAdapter<DrawerItem> mDrawerArrayAdapter) {
		this.mDrawerActivity = activity;
		this.mDrawerList = mDrawerList;
		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerArrayAdapter = mDrawerArrayAdapter;
	}

    /** Called when a drawer list item is clicked. */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on disabled items are ignored and leave the drawer open.
		if (mDrawerArrayAdapter.getItem(position).isEnabled()) {
			selectItem(position);
			// As we have now chosen one menu item, close the drawer
			mDrawerLayout.closeDrawer(mDrawerList);
		}
    }

    /** Lets the item handle its selection and checks the resulting list entry */
    private void selectItem(int position) {
    	if (mDrawerArrayAdapter.getItem(position).itemSelected(DrawerItemHandler.this, position, lastPosition)) {
            lastPosition = position;
            mDrawerList.setItemChecked(lastPosition, true);
		} else {
	    	mDrawerList.setItemChecked(lastPosition, true);
		}
		
    }

    public void setSelectedItem(String title) {
		// Only the first item whose label equals title is selected; with no match nothing happens.
		for (int i = 0; i < mDrawerArrayAdapter.getCount(); i++) {
			if (mDrawerArrayAdapter.getItem(i).toString().equals(title)) {
				selectItem(i);
				break;
			}
		}
	}

    public DrawerItem getSelectedItem() {
		int currentItemPosition = mDrawerList.getCheckedItemPosition();
		// A checked position outside the adapter's range, such as a negative one, yields null.
		if (currentItemPosition < 0 || currentItemPosition >= mDrawerArrayAdapter.getCount()) {
			return null;
		}
		return mDrawerArrayAdapter.getItem(currentItemPosition);
	}
}
