/*
 * Binds the bus section activity layout: a ConstraintLayout root holding a content frame, a
 * secondary frame, a divider, an app bar, a toolbar and a bottom navigation view. inflate creates
 * the layout detached, attaches it to parent only on request, and binds the new root. bind
 * resolves each child id in a fixed order and either builds the binding or throws, naming the
 * first absent view.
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

public final class ActivityBusSectionBinding implements ViewBinding {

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

  private ActivityBusSectionBinding(@NonNull final ConstraintLayout rootLayout,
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
  public static ActivityBusSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root takes its layout params only from the layout file and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBusSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root; with true, the parent would come
    // back and bind would search the wrong view.
    View root = inflater.inflate(LayoutIds.activity_bus_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBusSectionBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, and a null result breaks out with id still set.
    // getResourceName turns it into the package:type/entry name shown in the exception, so a
    // missing toolbar is reported after the five earlier views were found.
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

      // The cast is the last step, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after every child was found.
      return new ActivityBusSectionBinding((ConstraintLayout) rootView, contentFrame, divider,
          appBar, bottomNavigation, secondaryFrame, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
