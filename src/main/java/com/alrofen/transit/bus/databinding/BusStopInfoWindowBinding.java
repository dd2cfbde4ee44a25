/*
 * Binds the bus-stop info window layout, exposing its image, three descriptive text views and a
 * lines text view as final fields. Callers go through inflate or bind. bind resolves the five ids
 * one after another and either builds the binding or stops at the first missing view and throws
 * with its resource name.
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

public final class BusStopInfoWindowBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView detailText;

  /**
   * The one field here with no counterpart in AutocompleteBusStopInfoBinding, which binds the
   * other four views under the same ids.
   */
  public final TextView linesTv;

  private BusStopInfoWindowBinding(ConstraintLayout rootView,
      ImageView imageView, TextView titleText, TextView subtitleText,
      TextView detailText,
      TextView linesTv) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.linesTv = linesTv;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BusStopInfoWindowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Same contract as the other inflate helpers: parent must be non-null when attaching, and the
   * root is added only after inflation.
   */
  public static BusStopInfoWindowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIdConstants.bus_stop_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires all five views; a layout that lacks linesTv fails here even if the other four are
   * present.
   */
  public static BusStopInfoWindowBinding bind(View rootView) {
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

      id = ViewIds.linesTv;
      TextView linesTv = ViewBindings.findChildViewById(rootView, id);
      if (linesTv == null) {
        break missingId;
      }

      return new BusStopInfoWindowBinding((ConstraintLayout) rootView, imageView, titleText,
          subtitleText, detailText, linesTv);
    }
    // Resolves the numeric id to its resource name for the message; this needs the id to exist in
    // the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
