/*
 * Binds the GTFS section activity layout's content frame, secondary frame, divider, app bar,
 * toolbar and bottom navigation view to typed fields. The one-argument inflate delegates with no
 * parent. The three-argument form inflates detached, adds the root to parent when attachToParent
 * is true, and binds it. bind searches the root for each id in turn and throws, naming the first
 * one missing, so a binding is only built with all six children present.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.divider.MaterialDivider;

import appres.LayoutIds;
import appres.ViewIds;

/**
 * Binding for the activity_lorlazo_gtfs_section layout. bind casts its root to ConstraintLayout.
 */
public final class ActivityLorlazoGtfsSectionBinding implements ViewBinding {

  /**
   * Holds the view given to bind, which getRoot returns; the constructor is private, so instances
   * come only from bind.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout secondaryFrame;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLorlazoGtfsSectionBinding(@NonNull final ConstraintLayout rootLayout,
      @NonNull final FrameLayout contentFrame, @NonNull final MaterialDivider divider,
      @NonNull final AppBarLayout appBar, @NonNull final BottomNavigationView bottomNavigation,
      @NonNull final FrameLayout secondaryFrame, @NonNull final Toolbar toolbar) {
    this.rootLayout = rootLayout;
    this.contentFrame = contentFrame;
    this.divider = divider;
    this.appBar = appBar;
    this.bottomNavigation = bottomNavigation;
    this.secondaryFrame = secondaryFrame;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityLorlazoGtfsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLorlazoGtfsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToRoot false so the call returns it instead of parent;
    // addView then attaches it only when requested.
    View root = inflater.inflate(LayoutIds.activity_lorlazo_gtfs_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLorlazoGtfsSectionBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to that view's id. For a layout lacking only bottomNavigation,
    // the first three lookups pass and the exception text ends with the bottomNavigation resource
    // name.
    missingId: {
      id = ViewIds.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ViewIds.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = ViewIds.secondaryFrame;
      FrameLayout secondaryFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondaryFrame == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityLorlazoGtfsSectionBinding((ConstraintLayout) rootView, contentFrame,
          divider, appBar, bottomNavigation, secondaryFrame, toolbar);
    }
    // getResourceName turns the raw int id into its full resource name for the message, which is
    // thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
