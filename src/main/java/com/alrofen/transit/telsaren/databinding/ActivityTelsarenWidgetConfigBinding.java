/*
 * Binds the widget configuration layout, with a container, an app bar, a toolbar and a search
 * input inside a text input layout. inflate creates it from
 * LineRowLayout.activityTelsarenWidgetConfig and passes its root to bind. bind resolves five views
 * in order and returns a binding only when every one is found. Otherwise it throws
 * NullPointerException with the resource name of the first missing ID.
 */
package com.alrofen.transit.telsaren.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import V5.LineRowIds;
import V5.LineRowLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

/** View binding for the Telsaren widget configuration screen. */
public final class ActivityTelsarenWidgetConfigBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    public final FrameLayout frameLayout;

    public final AppBarLayout appBarLayout;

    public final AppCompatAutoCompleteTextView autoCompleteText;

    public final TextInputLayout textInputLayout;

    public final Toolbar toolbar;

    private ActivityTelsarenWidgetConfigBinding(ConstraintLayout rootLayout,
            FrameLayout frameLayout, AppBarLayout appBarLayout,
            AppCompatAutoCompleteTextView autoCompleteText,
            TextInputLayout textInputLayout, Toolbar toolbar) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.appBarLayout = appBarLayout;
        this.autoCompleteText = autoCompleteText;
        this.textInputLayout = textInputLayout;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ActivityTelsarenWidgetConfigBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTelsarenWidgetConfigBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that bind receives the layout root, then attaches by hand
        // if asked, which requires a non-null parent.
        View root = inflater.inflate(LineRowLayout.activityTelsarenWidgetConfig, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTelsarenWidgetConfigBinding bind(View rootView) {
        // id always holds the ID of the lookup in progress, which lets the single throw below name
        // whichever view was absent.
        int id;
        missingId: {
            id = LineRowIds.frameContainer;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = LineRowIds.appBarLayout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            // The searchInput ID is typed as AppCompatAutoCompleteTextView, so the view in the
            // layout must be that class or a subclass, or the cast throws ClassCastException.
            id = LineRowIds.searchInput;
            AppCompatAutoCompleteTextView autoCompleteText =
                    (AppCompatAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteText == null) {
                break missingId;
            }

            // Looked up separately from the input field, so the binding holds the outer layout and
            // the editable field as two distinct references.
            id = LineRowIds.searchLayout;
            TextInputLayout textInputLayout =
                    (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (textInputLayout == null) {
                break missingId;
            }

            id = LineRowIds.toolbar;
            // Typed as the appcompat Toolbar, so a MaterialToolbar, which extends it, also passes
            // the cast.
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root itself needs no lookup and is only cast. A root that is not a
            // ConstraintLayout fails here with ClassCastException.
            return new ActivityTelsarenWidgetConfigBinding(((ConstraintLayout) rootView), frameLayout,
                    appBarLayout, autoCompleteText, textInputLayout, toolbar);
        }
        // Only a break leads here, and the reported ID is the first missing view in the order
        // above.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
