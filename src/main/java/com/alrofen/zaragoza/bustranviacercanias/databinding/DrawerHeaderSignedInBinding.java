/*
 * Binds the signed-in variant of the drawer header, a ConstraintLayout with name, email, detail
 * and status texts and an avatar image. The inflate methods inflate the layout and pass its root
 * to bind. bind finds the five children by id in a fixed order and builds the binding only when
 * all are present; otherwise it throws a NullPointerException naming the id that failed first.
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

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated content xml with root
 * tag
 * <pre><code>&lt;androidx.constraintlayout.widget.ConstraintLayout&gt;</code></pre>
 */
public final class DrawerHeaderSignedInBinding implements ViewBinding {
  @NonNull private final ConstraintLayout root;

  @NonNull public final TextView nameText;

  @NonNull public final TextView emailText;

  @NonNull public final ImageView avatarImage;

  @NonNull public final TextView detailText;

  @NonNull public final TextView statusText;

  private DrawerHeaderSignedInBinding(@NonNull final ConstraintLayout root,
      @NonNull final TextView nameText, @NonNull final TextView emailText,
      @NonNull final ImageView avatarImage, @NonNull final TextView detailText,
      @NonNull final TextView statusText) {
    this.root = root;
    this.nameText = nameText;
    this.emailText = emailText;
    this.avatarImage = avatarImage;
    this.detailText = detailText;
    this.statusText = statusText;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DrawerHeaderSignedInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderSignedInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the view is attached by hand afterwards, so bind
    // always sees the inflated root.
    View view = inflater.inflate(LayoutIds.drawer_header_signed_in, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static DrawerHeaderSignedInBinding bind(@NonNull View source) {
    int id;
    missingId: {
      // nameText and emailText are found through the headerTitle and headerSubtitle ids, the same
      // ids DrawerHeaderBinding uses for its title and subtitle.
      id = ViewIds.headerTitle;
      TextView nameText = ViewBindings.findChildViewById(source, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.headerSubtitle;
      TextView emailText = ViewBindings.findChildViewById(source, id);
      if (emailText == null) {
        break missingId;
      }

      id = ViewIds.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(source, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ViewIds.detailText;
      TextView detailText = ViewBindings.findChildViewById(source, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(source, id);
      if (statusText == null) {
        break missingId;
      }

      // The source is cast to ConstraintLayout for the root, so a root of another type throws
      // ClassCastException even after every child was found.
      return new DrawerHeaderSignedInBinding((ConstraintLayout) source, nameText, emailText, avatarImage, detailText, statusText);
    }
    // Reached only by a break; id still holds the failed lookup, e.g. ViewIds.avatarImage when the
    // two texts were found but the avatar was not.
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
