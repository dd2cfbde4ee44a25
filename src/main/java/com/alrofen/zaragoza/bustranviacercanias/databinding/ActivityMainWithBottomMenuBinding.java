/*
 * Binds the bottom-menu layout, a ConstraintLayout holding a BottomNavigationView and a
 * FragmentContainerView. Both inflate methods end in bind, which finds the two children by id and
 * builds the binding, or throws a NullPointerException naming the first id it could not find.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated file of name
 * activity_main_with_bottom_menu with root tag
 * <pre><code>&lt;androidx.constraintlayout.widget.ConstraintLayout&gt;</code></pre>
 */
public final class ActivityMainWithBottomMenuBinding implements ViewBinding {
  @NonNull private final ConstraintLayout root;

  @NonNull public final BottomNavigationView bottomNavigation;

  @NonNull public final FragmentContainerView fragmentContainer;

  /**
   * Same object as the private root, since bind fills both from the source view.
   */
  @NonNull public final ConstraintLayout container;

  private ActivityMainWithBottomMenuBinding(@NonNull final ConstraintLayout root,
      @NonNull final BottomNavigationView bottomNavigation,
      @NonNull final FragmentContainerView fragmentContainer,
      @NonNull final ConstraintLayout container) {
    this.root = root;
    this.bottomNavigation = bottomNavigation;
    this.fragmentContainer = fragmentContainer;
    this.container = container;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainWithBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainWithBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching is done separately so that
    // bind gets the inflated view itself and not the parent.
    View view = inflater.inflate(LayoutIds.activity_main_with_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityMainWithBottomMenuBinding bind(@NonNull View source) {
    int id;
    // A failed lookup breaks to the throw after this block with id still set to the missing view's
    // id, so the bottom navigation is reported before the fragment container when both are absent.
    missingId: {
      id = ViewIds.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(source, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = ViewIds.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(source, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The container is the source cast to ConstraintLayout; a root of another type throws
      // ClassCastException here.
      ConstraintLayout constraintLayout = (ConstraintLayout) source;

      return new ActivityMainWithBottomMenuBinding((ConstraintLayout) source, bottomNavigation, fragmentContainer, constraintLayout);
    }
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
