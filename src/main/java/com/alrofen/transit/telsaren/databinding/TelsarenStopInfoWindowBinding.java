/*
 * Binds the stop info window layout, whose root is a LinearLayout holding an icon, a chip group
 * and two text views. inflate creates it from LineRowLayout.telsarenStopInfoWindow and passes its
 * root to bind. bind resolves the four children by ID or throws NullPointerException naming the
 * first missing one. The root is exposed through both getRoot and contentLayout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;

/** View binding for the Telsaren stop info window. */
public final class TelsarenStopInfoWindowBinding implements ViewBinding {
    /** The root view of the layout. */
    private final LinearLayout rootLayout;

    public final ImageView imageView;

    public final ChipGroup chipGroup;

    public final TextView titleText;

    public final TextView detailText;

    /** Same view as the root. */
    public final LinearLayout contentLayout;

    private TelsarenStopInfoWindowBinding(LinearLayout rootLayout,
            ImageView imageView, ChipGroup chipGroup,
            TextView titleText, TextView detailText,
            LinearLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.chipGroup = chipGroup;
        this.titleText = titleText;
        this.detailText = detailText;
        this.contentLayout = contentLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static TelsarenStopInfoWindowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TelsarenStopInfoWindowBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that bind receives the LinearLayout root. Attaching by
        // hand below requires a non-null parent.
        View root = inflater.inflate(LineRowLayout.telsarenStopInfoWindow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TelsarenStopInfoWindowBinding bind(View rootView) {
        int id;
        // id holds the ID of the lookup in progress, which lets the single throw report whichever
        // child was absent.
        missingId: {
            id = LineRowIds.iconImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // This layout's chips come from infoChipGroup, not the chipGroup ID used by the
            // auto-complete row and the line-times screen.
            id = LineRowIds.infoChipGroup;
            ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            // titleText is read from the nameText ID, the same ID the auto-complete row binds as
            // nameText.
            id = LineRowIds.nameText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = LineRowIds.subtitleText;
            TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // Cast directly from the root, because the root is not searched by findChildViewById.
            // A root that is not a LinearLayout throws ClassCastException.
            LinearLayout contentLayout = (LinearLayout) rootView;

            return new TelsarenStopInfoWindowBinding((LinearLayout) rootView, imageView, chipGroup, titleText, detailText, contentLayout);
        }
        // Only a failed lookup leads here. With several missing views, the first in lookup order
        // is named.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
