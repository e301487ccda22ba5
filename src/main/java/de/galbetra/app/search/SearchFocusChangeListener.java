package de.galbetra.app.search;

import android.view.View;

/**
 * Listener for focus changes on keywords, forwarding to the fragment.
 */
final class SearchFocusChangeListener implements View.OnFocusChangeListener {

    /**
     * This must be a SearchActivityFragment. Otherwise the cast in delegate throws
     * ClassCastException at the first focus change, not at construction.
     */
    private final Object fragment;

    public SearchFocusChangeListener(Object fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        delegate(view, hasFocus);
    }

    private final void delegate(final View v, final boolean hasFocus) {
        ((SearchActivityFragment) fragment)._lambda$_de_galbetra_app_search_SearchActivityFragment_lambda$1(v, hasFocus);
    }
}
