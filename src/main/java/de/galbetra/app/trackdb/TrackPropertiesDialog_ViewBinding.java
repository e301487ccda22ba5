/*
 * Assigns TrackPropertiesDialog's three annotated view fields from an inflated view and clears
 * them on unbind. Each lookup fails when the id is missing or has another view type. unbind works
 * only once: after it nulls the target, a second call throws IllegalStateException.
 */
package de.galbetra.app.trackdb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class TrackPropertiesDialog_ViewBinding implements Unbinder {
  private TrackPropertiesDialog target;

  @UiThread
  public TrackPropertiesDialog_ViewBinding(TrackPropertiesDialog target, View source) {
    this.target = target;

    target.activityView = Utils.findRequiredViewAsType(source, R.id.activity, "field 'activityView'", AutoCompleteTextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", EditText.class);
    target.keywordsView = Utils.findRequiredViewAsType(source, R.id.keywords, "field 'keywordsView'", MultiAutoCompleteTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackPropertiesDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityView = null;
    target.nameText = null;
    target.keywordsView = null;
  }
}
