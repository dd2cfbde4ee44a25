/*
 * Binds the account fragment layout, rooted in a ConstraintLayout, exposing a title, divider,
 * account image, navigation view, footer text, action button and a nested AccountHeaderBinding for
 * a header child. bind finds each child by id in order; the header view is found first and then
 * handed to AccountHeaderBinding.bind. A missing view leads to a NullPointerException naming the
 * first id that failed; otherwise the binding is built once with all references.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated file of name
 * fragment_account with root tag
 * <pre><code>&lt;androidx.constraintlayout.widget.ConstraintLayout&gt;</code></pre>
 */
public final class FragmentAccountBinding implements ViewBinding {
  @NonNull private final ConstraintLayout root;

  @NonNull public final TextView titleText;

  @NonNull public final View divider;

  /**
   * Nested binding built from the accountHeader child view rather than a plain view reference.
   */
  @NonNull public final AccountHeaderBinding accountHeader;

  @NonNull public final ImageView accountImage;

  @NonNull public final NavigationView navigationView;

  @NonNull public final TextView footerText;

  @NonNull public final MaterialButton actionBt;

  private FragmentAccountBinding(@NonNull final ConstraintLayout root,
      @NonNull final TextView titleText, @NonNull final View divider,
      @NonNull final AccountHeaderBinding accountHeader, @NonNull final ImageView accountImage,
      @NonNull final NavigationView navigationView, @NonNull final TextView footerText,
      @NonNull final MaterialButton actionBt) {
    this.root = root;
    this.titleText = titleText;
    this.divider = divider;
    this.accountHeader = accountHeader;
    this.accountImage = accountImage;
    this.navigationView = navigationView;
    this.footerText = footerText;
    this.actionBt = actionBt;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the root itself; the parent only supplies
    // layout params, and attachToParent adds the view afterwards.
    View view = inflater.inflate(LayoutIds.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View source) {
    int id;
    missingId: {
      // The field titleText is filled from the headerSubtitle id, not a title id.
      id = ViewIds.headerSubtitle;
      TextView title = ViewBindings.findChildViewById(source, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View divider = ViewBindings.findChildViewById(source, id);
      if (divider == null) {
        break missingId;
      }

      // The id is assigned inside the call so that a missing header still leaves id set for the
      // error message after the block.
      View accountHeaderView = ViewBindings.findChildViewById(source, id = ViewIds.accountHeader);
      if (accountHeaderView == null) {
        break missingId;
      }
      // Runs only after the header view was found, and AccountHeaderBinding.bind receives only
      // that child view rather than the whole fragment root.
      AccountHeaderBinding accountHeader = AccountHeaderBinding.bind(accountHeaderView);


      id = ViewIds.accountImage;
      ImageView accountImage = ViewBindings.findChildViewById(source, id);
      if (accountImage == null) {
        break missingId;
      }

      id = ViewIds.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(source, id);
      if (navigationView == null) {
        break missingId;
      }

      id = ViewIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(source, id);
      if (footerText == null) {
        break missingId;
      }

      id = ViewIds.actionBt;
      MaterialButton actionBt = ViewBindings.findChildViewById(source, id);
      if (actionBt == null) {
        break missingId;
      }

      // The root is the source cast to ConstraintLayout; another root type throws
      // ClassCastException here.
      return new FragmentAccountBinding((ConstraintLayout) source, title, divider, accountHeader, accountImage, navigationView, footerText, actionBt);
    }
    // Example: if the divider is found but the header is not, id equals ViewIds.accountHeader and
    // the message names that id.
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
