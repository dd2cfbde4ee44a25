/*
 * Binds a layout with a ConstraintLayout root, giving typed access to its frame, app bar and
 * toolbar. It follows the same inflate, bind and constructor sequence, and fails with a
 * NullPointerException naming the first missing id.
 */
package com.alrofen.transit.bus.databinding;

import resources.ViewIds;
import resources.LayoutIdConstants;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityZenteVikBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout frameLayout;

  public final AppBarLayout appBarLayout;

  public final Toolbar toolbar;

  private ActivityZenteVikBinding(ConstraintLayout rootView,
      FrameLayout frameLayout, AppBarLayout appBarLayout,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityZenteVikBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityZenteVikBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates activity_bus_stops_map; bind below expects that layout to contain the three ids it
    // checks.
    View root = inflater.inflate(LayoutIdConstants.activity_bus_stops_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks frameLayout, appBarLayout and toolbar in that order; when two are missing, the message
   * names only the earlier one.
   */
  public static ActivityZenteVikBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ViewIds.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null; the root must also pass the
      // ConstraintLayout cast.
      return new ActivityZenteVikBinding((ConstraintLayout) rootView, frameLayout, appBarLayout,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
