/*
 * Dialog fragment that lists the cache types as checkboxes and, on OK, hands the checked ones to
 * the hosting activity. The activity must implement CacheDialogListener, which onAttach checks by
 * casting. The selection list is rebuilt in onCreateDialog and updated by the checkbox callback,
 * which maps the clicked row index back to a CacheType by its position.
 */
package de.galbetra.app.cache;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import de.galbetra.app.R;

import java.util.ArrayList;
import java.util.List;

public class CacheManagementDialog extends DialogFragment {
	
	public interface CacheDialogListener {
		public void onCacheDialogOK(List<CacheType> pCacheTypes);
	}
	
	private List<CacheType> selectedItems;
	private CacheDialogListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            mListener = (CacheDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement CacheDialogListener");
        }
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A new list is made with each dialog, and the null checked array below preselects
        // nothing, so selections start empty.
        selectedItems = new ArrayList<CacheType>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        List<String> cacheTypeNames = new ArrayList<String>();
        // Rows are built in position order, so row index i matches CacheType.valueOf(i) in the
        // click callback; changing one ordering without the other would map clicks to the wrong
        // type.
        for (CacheType type : CacheType.valuesSorted()) {
            cacheTypeNames.add(getActivity().getString(type.getLabel()));
        }
        
		builder.setTitle(R.string.cache_delete_title)
    	       .setMultiChoiceItems(cacheTypeNames.toArray(new String[cacheTypeNames.size()]), null, 
    	               (dialog, which, isChecked) -> {
                           CacheType type = CacheType.valueOf(which);
                           if (isChecked) {
                               // If the user checked the item, add it to the selected items
                               selectedItems.add(type);
                           } else if (selectedItems.contains(type)) {
                               // Else, if the item is already in the array, remove it
                               selectedItems.remove(type);
                           }

    	       })
       
                
               .setPositiveButton(R.string.button_label_ok, (dialog, id) -> {
                   // The listener receives the fragment's own list, not a copy.
                   mListener.onCacheDialogOK(selectedItems);
                   CacheManagementDialog.this.dismiss();
                })
    	       
              .setNegativeButton(R.string.button_label_cancel, (dialog, id) -> CacheManagementDialog.this.dismiss());

	    return builder.create();
	}
	
}
