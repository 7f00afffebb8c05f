/*
 * Static, stateless helpers that wrap single Android platform calls, so callers can make each call
 * in one place. They read or supply autofill data for a text input layout, set focus highlighting
 * on a navigation item and a handwriting callback on a search bar, or build a Magnifier or
 * ResourcesLoader. Calls need no particular order.
 */
package com.google.common.base;

import android.content.res.loader.ResourcesLoader;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.widget.Magnifier;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static void m_2() {
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static void m(SearchBar searchBar, Runnable runnable) {
        searchBar.setHandwritingDelegatorCallback(runnable);
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    /**
     * Differs from the method above by filling the virtual autofill structure rather than the
     * standard one, passing the flags through unchanged.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }

    /**
     * The returned magnifier is bound to the given view.
     */
    public static Magnifier m(View view) {
        return new Magnifier(view);
    }

    /**
     * Each call returns a new loader, so callers never share one.
     */
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }
}
