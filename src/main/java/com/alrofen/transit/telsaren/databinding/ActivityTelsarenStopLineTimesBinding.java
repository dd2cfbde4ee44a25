/*
 * Binds the stop line-times layout, which holds a toolbar inside an app bar, a list, an icon, a
 * button, two floating buttons, a chip group, four text views and a progress indicator. inflate
 * creates the layout from LineRowLayout.activityTelsarenStopLineTimes and passes its root to bind.
 * bind resolves each of the fourteen children in a fixed order and stops at the first one it
 * cannot find, throwing NullPointerException with that ID's resource name. No field can therefore
 * be null in a binding that was returned.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/** View binding for the Telsaren stop line-times screen. */
public final class ActivityTelsarenStopLineTimesBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    public final FrameLayout frameLayout;

    public final AppBarLayout appBarLayout;

    public final RecyclerView recyclerView;

    public final ImageView imageView;

    public final MaterialButton materialButton;

    public final TextView titleText;

    public final FloatingActionButton floatingActionButton;

    public final ChipGroup chipGroup;

    public final TextView subtitleText;

    public final TextView detailText;

    public final LinearProgressIndicator progressIndicator;

    public final FloatingActionButton secondaryFloatingButton;

    public final TextView statusText;

    public final MaterialToolbar toolbar;

    /**
     * Private, so instances come only from bind, which supplies every argument only after its
     * lookup succeeded.
     */
    private ActivityTelsarenStopLineTimesBinding(ConstraintLayout rootLayout,
            FrameLayout frameLayout, AppBarLayout appBarLayout,
            RecyclerView recyclerView, ImageView imageView,
            MaterialButton materialButton, TextView titleText,
            FloatingActionButton floatingActionButton, ChipGroup chipGroup,
            TextView subtitleText, TextView detailText,
            LinearProgressIndicator progressIndicator,
            FloatingActionButton secondaryFloatingButton, TextView statusText,
            MaterialToolbar toolbar) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.appBarLayout = appBarLayout;
        this.recyclerView = recyclerView;
        this.imageView = imageView;
        this.materialButton = materialButton;
        this.titleText = titleText;
        this.floatingActionButton = floatingActionButton;
        this.chipGroup = chipGroup;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.progressIndicator = progressIndicator;
        this.secondaryFloatingButton = secondaryFloatingButton;
        this.statusText = statusText;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ActivityTelsarenStopLineTimesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTelsarenStopLineTimesBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that the returned View is the layout root and not
        // the parent. The optional attach is done by hand just below.
        View root = inflater.inflate(LineRowLayout.activityTelsarenStopLineTimes, parent, false);
        // parent must be non-null when attachToParent is true, because parent.addView would
        // otherwise throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTelsarenStopLineTimesBinding bind(View rootView) {
        // id records the ID currently being looked up. After any break it names the missing view,
        // and with several absent views the first in the order below wins.
        int id;
        missingId: {
            // The frameContainer constant is shared with other layouts. This is safe because each
            // lookup searches only below this binding's own root.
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

            // The list resolves from the timesList ID but is exposed as recyclerView. A view of
            // another type under that ID would make the cast throw ClassCastException rather than
            // take the missing-view path.
            id = LineRowIds.timesList;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = LineRowIds.iconImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = LineRowIds.actionButton;
            MaterialButton materialButton =
                    (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (materialButton == null) {
                break missingId;
            }

            id = LineRowIds.titleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = LineRowIds.floatingButton;
            FloatingActionButton floatingActionButton =
                    (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (floatingActionButton == null) {
                break missingId;
            }

            id = LineRowIds.chipGroup;
            ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            id = LineRowIds.subtitleText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // detailText is read from the infoText ID, not from subtitleText. Swapping the two IDs
            // would make the two text fields trade places without any error.
            id = LineRowIds.infoText;
            TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = LineRowIds.progressIndicator;
            LinearProgressIndicator progressIndicator =
                    (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            // The secondary button is looked up under its own secondaryFab ID. The two
            // FloatingActionButton fields are told apart only by ID, never by type.
            id = LineRowIds.secondaryFab;
            FloatingActionButton secondaryFloatingButton =
                    (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (secondaryFloatingButton == null) {
                break missingId;
            }

            id = LineRowIds.statusText;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // Looked up last, so a layout missing both the toolbar and any earlier view reports
            // the earlier one.
            id = LineRowIds.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast without a null or type check, so a root that is not a
            // ConstraintLayout throws ClassCastException here, after all the lookups have
            // succeeded.
            return new ActivityTelsarenStopLineTimesBinding(((ConstraintLayout) rootView), frameLayout,
                    appBarLayout, recyclerView, imageView, materialButton, titleText,
                    floatingActionButton, chipGroup, subtitleText, detailText, progressIndicator,
                    secondaryFloatingButton, statusText, toolbar);
        }
        // The message text is built only on this failure path, using getResourceName on the last
        // ID assigned before the break.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
