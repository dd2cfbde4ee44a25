/*
 * Binds the account header layout, whose root is a ConstraintLayout, to fields for the sign-in
 * button, the progress indicator, the explanation text and the user's avatar, name and email
 * views. inflate builds the layout without attaching it, adds it to parent when asked, and passes
 * the new root to bind. bind looks up the required ids in order and throws, naming the first one
 * missing. The root itself fills both the private root field and contentLayout.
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

import com.google.android.gms.common.SignInButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import appres.LayoutIds;
import appres.ViewIds;

public final class AccountHeaderBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView explanationTv;

  @NonNull
  public final CircularProgressIndicator linkingProgressPb;

  @NonNull
  public final SignInButton signInBt;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView userAvatarIv;

  @NonNull
  public final TextView userDisplayNameTv;

  @NonNull
  public final TextView userEmailTv;

  /**
   * Parameters are named after the ids they came from and stored under other field names:
   * titleText becomes explanationTv, progressIndicator becomes linkingProgressPb, signInButton
   * becomes signInBt, avatarImage becomes userAvatarIv, nameText becomes userDisplayNameTv and
   * emailText becomes userEmailTv.
   */
  private AccountHeaderBinding(@NonNull final ConstraintLayout rootLayout,
      @NonNull final TextView titleText,
      @NonNull final CircularProgressIndicator progressIndicator,
      @NonNull final SignInButton signInButton, @NonNull final ConstraintLayout contentLayout,
      @NonNull final ImageView avatarImage, @NonNull final TextView nameText,
      @NonNull final TextView emailText) {
    this.rootLayout = rootLayout;
    this.explanationTv = titleText;
    this.linkingProgressPb = progressIndicator;
    this.signInBt = signInButton;
    this.contentLayout = contentLayout;
    this.userAvatarIv = avatarImage;
    this.userDisplayNameTv = nameText;
    this.userEmailTv = emailText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static AccountHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than parent, so bind
    // searches the new views; parent still supplies layout params when it is not null.
    View root = inflater.inflate(LayoutIds.account_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = ViewIds.signInButton;
      SignInButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      // contentLayout is the root cast, not a child lookup, so getRoot() and contentLayout return
      // the same object. A root of another type throws ClassCastException here, after the first
      // three lookups have passed.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ViewIds.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      return new AccountHeaderBinding((ConstraintLayout) rootView, titleText, progressIndicator,
          signInButton, contentLayout, avatarImage, nameText, emailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
