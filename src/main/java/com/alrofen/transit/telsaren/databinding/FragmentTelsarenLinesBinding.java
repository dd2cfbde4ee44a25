/*
 * Binds the lines fragment layout: a list of lines, a filter input inside a text input layout, a
 * progress indicator and a floating button. inflate creates the layout from
 * LineRowLayout.fragmentTelsarenLines and passes its root to bind. bind resolves all five children
 * by ID, in order, before building the binding. If any one is absent, it throws
 * NullPointerException naming the first missing ID, so a returned binding has no null fields.
 */
package com.alrofen.transit.telsaren.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import V5.LineRowIds;
import V5.LineRowLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

/** View binding for the Telsaren lines fragment. */
public final class FragmentTelsarenLinesBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    public final RecyclerView recyclerView;

    public final AutoCompleteTextView autoCompleteText;

    public final LinearProgressIndicator progressIndicator;

    public final FloatingActionButton floatingActionButton;

    public final TextInputLayout textInputLayout;

    private FragmentTelsarenLinesBinding(ConstraintLayout rootLayout,
            RecyclerView recyclerView, AutoCompleteTextView autoCompleteText,
            LinearProgressIndicator progressIndicator,
            FloatingActionButton floatingActionButton,
            TextInputLayout textInputLayout) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
        this.autoCompleteText = autoCompleteText;
        this.progressIndicator = progressIndicator;
        this.floatingActionButton = floatingActionButton;
        this.textInputLayout = textInputLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static FragmentTelsarenLinesBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and no attach, so the caller must add getRoot to a container
        // itself, and the root's layout_ attributes apply only then.
        return inflate(inflater, null, false);
    }

    public static FragmentTelsarenLinesBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false here so that the inflater returns the layout root, which bind
        // casts to ConstraintLayout.
        View root = inflater.inflate(LineRowLayout.fragmentTelsarenLines, parent, false);
        // A true attachToParent needs a non-null parent, because the attach is done by this
        // addView call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTelsarenLinesBinding bind(View rootView) {
        int id;
        // id tracks the lookup in progress so that, after a break, it identifies exactly which
        // view was missing.
        missingId: {
            id = LineRowIds.linesList;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = LineRowIds.lineFilterInput;
            // Typed as the platform AutoCompleteTextView, so the lineFilterInput view may be that
            // class or any subclass of it.
            AutoCompleteTextView autoCompleteText = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteText == null) {
                break missingId;
            }

            id = LineRowIds.progressIndicator;
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = LineRowIds.linesFab;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (floatingActionButton == null) {
                break missingId;
            }

            // The searchLayout ID is shared with other layouts. This is safe because the search
            // covers only the views below this fragment's root.
            id = LineRowIds.searchLayout;
            TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (textInputLayout == null) {
                break missingId;
            }

            // All children are non-null at this point. A root that is not a ConstraintLayout still
            // throws ClassCastException here.
            return new FragmentTelsarenLinesBinding((ConstraintLayout) rootView, recyclerView, autoCompleteText, progressIndicator, floatingActionButton, textInputLayout);
        }
        // Reached only through a break. The message names the resource for the last ID assigned.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
