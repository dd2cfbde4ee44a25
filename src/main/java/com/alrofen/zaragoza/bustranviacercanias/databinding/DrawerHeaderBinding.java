/*
 * Binds a drawer header layout rooted in a ConstraintLayout, giving access to two text views and a
 * sign-in button. bind looks them up in the order title, subtitle, sign-in button, and either
 * returns a binding or throws a NullPointerException naming the first missing id. The inflate
 * methods inflate the layout and hand its root to bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.common.SignInButton;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated content xml with root
 * tag
 * <pre><code>&lt;androidx.constraintlayout.widget.ConstraintLayout&gt;</code></pre>
 */
public final class DrawerHeaderBinding implements ViewBinding {
  @NonNull private final ConstraintLayout root;

  @NonNull public final TextView titleText;

  @NonNull public final TextView subtitleText;

  /**
   * Refers to the same view as root, since bind passes the source view for both.
   */
  @NonNull public final ConstraintLayout container;

  @NonNull public final SignInButton signInButton;

  private DrawerHeaderBinding(@NonNull final ConstraintLayout root,
      @NonNull final TextView titleText, @NonNull final TextView subtitleText,
      @NonNull final ConstraintLayout container, @NonNull final SignInButton signInButton) {
    this.root = root;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.container = container;
    this.signInButton = signInButton;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching happens afterwards so that bind is given the
    // inflated root.
    View view = inflater.inflate(LayoutIds.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View source) {
    int id;
    // Breaking out of this block skips the return and reaches the throw with id holding the id
    // that was not found; for example, with both texts present but no sign-in button, the message
    // names the signInButton id.
    missingId: {
      id = ViewIds.headerTitle;
      TextView titleText = ViewBindings.findChildViewById(source, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.headerSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(source, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Taken from the source without a lookup, so it cannot be missing, but the cast fails with
      // ClassCastException when the root is not a ConstraintLayout.
      ConstraintLayout drawerHeader1 = (ConstraintLayout) source;

      id = ViewIds.signInButton;
      SignInButton signInButton = ViewBindings.findChildViewById(source, id);
      if (signInButton == null) {
        break missingId;
      }

      return new DrawerHeaderBinding((ConstraintLayout) source, titleText, subtitleText, drawerHeader1, signInButton);
    }
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
