/*
 * Binds the stops map fragment layout: a floating button and a progress indicator inside a
 * ConstraintLayout root. inflate creates the layout from LineRowLayout.fragmentTelsarenStopsMap
 * and passes the root to bind. bind finds the two children by ID and returns a binding whose root
 * is exposed as both getRoot and mapLayout, or it throws NullPointerException naming the first
 * missing ID.
 */
package com.alrofen.transit.telsaren.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import V5.LineRowIds;
import V5.LineRowLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/** View binding for the Telsaren stops map fragment. */
public final class FragmentTelsarenStopsMapBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    public final FloatingActionButton floatingActionButton;

    public final LinearProgressIndicator progressIndicator;

    /** Same view as the root. */
    public final ConstraintLayout mapLayout;

    private FragmentTelsarenStopsMapBinding(ConstraintLayout rootLayout,
            FloatingActionButton floatingActionButton,
            LinearProgressIndicator progressIndicator,
            ConstraintLayout mapLayout) {
        this.rootLayout = rootLayout;
        this.floatingActionButton = floatingActionButton;
        this.progressIndicator = progressIndicator;
        this.mapLayout = mapLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static FragmentTelsarenStopsMapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTelsarenStopsMapBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the layout root, not the parent, reaches bind. The
        // optional attach below needs a non-null parent.
        View root = inflater.inflate(LineRowLayout.fragmentTelsarenStopsMap, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTelsarenStopsMapBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so after a break it names the view that was not found.
        missingId: {
            // Uses mapActionButton rather than the floating button IDs of the other layouts, so
            // this layout must declare that ID.
            id = LineRowIds.mapActionButton;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (floatingActionButton == null) {
                break missingId;
            }

            id = LineRowIds.progressIndicator;
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            // The root is cast rather than looked up, because findChildViewById matches only
            // descendants and never the root it is given.
            ConstraintLayout mapLayout = (ConstraintLayout) rootView;

            return new FragmentTelsarenStopsMapBinding((ConstraintLayout) rootView, floatingActionButton, progressIndicator, mapLayout);
        }
        // Reached only through a break, so the message always refers to a missing child and never
        // to the root.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
