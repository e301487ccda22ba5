/*
 * Connects BlogViewFragment's blogWebView field to the WebView with id R.id.blog under the given
 * root view, and sets it back to null on unbind.
 */
package de.galbetra.app.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.galbetra.app.R;

public class BlogViewFragment_ViewBinding implements Unbinder {
  private BlogViewFragment target;

  @UiThread
  public BlogViewFragment_ViewBinding(BlogViewFragment target, View source) {
    this.target = target;

    // Fails with an exception if the view is missing or is not a WebView.
    target.blogWebView = Utils.findRequiredViewAsType(source, R.id.blog, "field 'blogWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogViewFragment target = this.target;
    // A second unbind is an error, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blogWebView = null;
  }
}
