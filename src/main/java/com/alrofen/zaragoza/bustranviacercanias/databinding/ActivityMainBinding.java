/*
 * Binds the main activity layout, a DrawerLayout root holding an included content layout, a
 * navigation view and a title text. bind first finds the include's root view and hands it to
 * ActivityMainIncludeContentBinding.bind. It then checks the navigation view and the title in
 * order, throwing with the first missing id's resource name. The drawer itself is the root, stored
 * both privately and in drawerLayout.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import appres.LayoutIds;
import appres.ViewIds;

public final class ActivityMainBinding implements ViewBinding {

  @NonNull
  private final DrawerLayout rootDrawer;

  /**
   * Nested binding for the included layout, built from the child view found under the
   * contentBinding id.
   */
  @NonNull
  public final ActivityMainIncludeContentBinding contentBinding;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final TextView titleText;

  private ActivityMainBinding(@NonNull final DrawerLayout rootDrawer,
      @NonNull final ActivityMainIncludeContentBinding contentBinding,
      @NonNull final DrawerLayout drawerLayout, @NonNull final NavigationView navigationView,
      @NonNull final TextView titleText) {
    this.rootDrawer = rootDrawer;
    this.contentBinding = contentBinding;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootDrawer;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The include is located as a plain View and handed to the nested bind; exceptions from that
      // nested bind are not caught here and propagate to the caller.
      id = ViewIds.contentBinding;
      View contentBinding = ViewBindings.findChildViewById(rootView, id);
      if (contentBinding == null) {
        break missingId;
      }
      ActivityMainIncludeContentBinding binding_contentBinding = ActivityMainIncludeContentBinding.bind(contentBinding);

      // This is the same object as the root; a root that is not a DrawerLayout throws
      // ClassCastException here, after the include was bound.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = ViewIds.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The titleText field is filled from the id drawerTitleText.
      id = ViewIds.drawerTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, binding_contentBinding, drawerLayout,
          navigationView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
