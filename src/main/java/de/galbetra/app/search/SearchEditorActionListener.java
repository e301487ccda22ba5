package de.galbetra.app.search;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Listener for editor actions on keywords, forwarding to the fragment.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final Object fragment;

    public SearchEditorActionListener(Object fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return delegate(view, actionId, event);
    }

    /**
     * The fragment's result is returned unchanged and tells the text view whether the action was
     * handled. A fragment of another type fails at this cast.
     */
    private final boolean delegate(final TextView v, final int actionId, final KeyEvent event) {
        return ((SearchActivityFragment) fragment)._lambda$_de_galbetra_app_search_SearchActivityFragment_lambda$2(v, actionId, event);
    }
}
