/*
 * Binds the bus-stop autocomplete item layout to four typed views beneath a ConstraintLayout root:
 * an image and three text views. Construction goes through bind, which finds imageView, titleText,
 * subtitleText and detailText in that order. It throws with the resource name of the first one
 * absent. The resulting fields are final.
 */
package com.alrofen.transit.bus.databinding;

import resources.ViewIds;
import resources.LayoutIdConstants;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AutocompleteBusStopInfoBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView detailText;

  private AutocompleteBusStopInfoBinding(ConstraintLayout rootView,
      ImageView imageView, TextView titleText, TextView subtitleText,
      TextView detailText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
  }

  /**
   * Returns the root exactly as given to bind, already cast to ConstraintLayout.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AutocompleteBusStopInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaches only after inflating with false, so the binding's root is the row itself whether or
   * not it was added to parent.
   */
  public static AutocompleteBusStopInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIdConstants.autocomplete_bus_stop_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Four lookups. Example: with detailText missing, the first three succeed, id ends at
   * ViewIds.detailText, and the exception names it.
   */
  public static AutocompleteBusStopInfoBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // All four views are non-null by this point, so the constructor stores them without further
      // checks.
      return new AutocompleteBusStopInfoBinding((ConstraintLayout) rootView, imageView, titleText,
          subtitleText, detailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
