/*
 * Holds typed references to the views of the line-info layout. inflate builds the view tree from
 * LineRowLayout.activityTelsarenLineInfo and passes its root to bind. bind looks up four required
 * children by ID and returns a binding, or throws NullPointerException naming the first ID it
 * could not find. The root ConstraintLayout is exposed through both getRoot and contentLayout, so
 * both refer to the same object.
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
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.piasy.biv.view.BigImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding for the Telsaren line-info screen. */
public final class ActivityTelsarenLineInfoBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    public final FrameLayout frameLayout;

    public final BigImageView bigImageView;

    public final FloatingActionButton floatingButton;

    public final ImageView imageView;

    /** Same view as the root. */
    public final ConstraintLayout contentLayout;

    private ActivityTelsarenLineInfoBinding(ConstraintLayout rootLayout,
            FrameLayout frameLayout, BigImageView bigImageView,
            FloatingActionButton floatingButton, ImageView imageView,
            ConstraintLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.bigImageView = bigImageView;
        this.floatingButton = floatingButton;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ActivityTelsarenLineInfoBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout params from, so the root's
        // layout_ attributes take effect only once the caller adds the view to a container.
        return inflate(inflater, null, false);
    }

    public static ActivityTelsarenLineInfoBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, because inflating with true would
        // return the parent rather than the layout root, and bind needs the layout root.
        View root = inflater.inflate(LineRowLayout.activityTelsarenLineInfo, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTelsarenLineInfoBinding bind(View rootView) {
        // id is assigned before each lookup, so after a break out of missingId it still holds the
        // ID that was not found. If several IDs are missing, the first one in lookup order is
        // reported.
        int id;
        missingId: {
            id = LineRowIds.frameContainer;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = LineRowIds.bigImage;
            BigImageView bigImageView = (BigImageView) ViewBindings.findChildViewById(rootView, id);
            if (bigImageView == null) {
                break missingId;
            }

            id = LineRowIds.lineInfoFab;
            FloatingActionButton floatingButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (floatingButton == null) {
                break missingId;
            }

            id = LineRowIds.lineInfoImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // Taken from rootView by cast rather than by lookup, because findChildViewById
            // searches only the root's descendants and would never match the root itself.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            return new ActivityTelsarenLineInfoBinding((ConstraintLayout) rootView, frameLayout,
                    bigImageView, floatingButton, imageView, contentLayout);
        }
        // Reached only through a break, and getResourceName turns the numeric ID into a readable
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
