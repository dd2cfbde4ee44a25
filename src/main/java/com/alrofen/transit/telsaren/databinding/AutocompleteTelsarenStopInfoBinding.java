/*
 * Binds one row of the stop auto-complete list: an icon, a name, a chip group and a detail line
 * inside a ConstraintLayout root. inflate creates the row from
 * LineRowLayout.autocompleteTelsarenStopInfo and passes it to bind. bind finds the four children
 * by ID or throws NullPointerException naming the first missing one.
 */
package com.alrofen.transit.telsaren.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import V5.LineRowIds;
import V5.LineRowLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.ChipGroup;

/** View binding for one row in the stop auto-complete dropdown. */
public final class AutocompleteTelsarenStopInfoBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    public final ImageView imageView;

    public final TextView nameText;

    public final ChipGroup chipGroup;

    public final TextView detailText;

    private AutocompleteTelsarenStopInfoBinding(ConstraintLayout rootLayout,
            ImageView imageView, TextView nameText,
            ChipGroup chipGroup, TextView detailText) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.nameText = nameText;
        this.chipGroup = chipGroup;
        this.detailText = detailText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static AutocompleteTelsarenStopInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AutocompleteTelsarenStopInfoBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the row as the returned root, while the given
        // parent still supplies layout params for it.
        View root = inflater.inflate(LineRowLayout.autocompleteTelsarenStopInfo, parent, false);
        // A true attachToParent with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AutocompleteTelsarenStopInfoBinding bind(View rootView) {
        int id;
        // id is updated before each lookup, so the throw after the block names the view that was
        // not found.
        missingId: {
            id = LineRowIds.iconImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = LineRowIds.nameText;
            TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = LineRowIds.chipGroup;
            ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            // detailText is filled from the subtitleText ID, so this row's layout must use
            // subtitleText for its second line.
            id = LineRowIds.subtitleText;
            TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout without a check, so any other root type throws
            // ClassCastException.
            return new AutocompleteTelsarenStopInfoBinding((ConstraintLayout) rootView, imageView,
                    nameText, chipGroup, detailText);
        }
        // Reached only when a lookup returned null. With several missing views, the first in
        // lookup order is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
