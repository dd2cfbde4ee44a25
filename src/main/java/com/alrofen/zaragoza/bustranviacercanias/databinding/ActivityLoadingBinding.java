/*
 * Binds the loading activity layout, a ConstraintLayout root with an icon, a circular progress
 * indicator, a message text and a logo image. inflate produces an unattached root, adds it to
 * parent when asked, and passes it to bind. bind checks the four ids in order and throws, naming
 * the first one not found.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import appres.LayoutIds;
import appres.ViewIds;

public final class ActivityLoadingBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * Filled from the id loadingProgressIndicator, so the field name and the resource id differ.
   */
  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final AppCompatImageView logoImage;

  private ActivityLoadingBinding(@NonNull final ConstraintLayout rootLayout,
      @NonNull final AppCompatImageView iconImage,
      @NonNull final CircularProgressIndicator progressIndicator,
      @NonNull final TextView messageText, @NonNull final AppCompatImageView logoImage) {
    this.rootLayout = rootLayout;
    this.iconImage = iconImage;
    this.progressIndicator = progressIndicator;
    this.messageText = messageText;
    this.logoImage = logoImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root itself, which is
    // what bind must search and what getRoot later returns.
    View root = inflater.inflate(LayoutIds.activity_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadingBinding bind(@NonNull View rootView) {
    int id;
    // The order is icon, progress indicator, message, logo; with iconImage present but messageText
    // absent, id holds messageText when the block is left, and the exception names it.
    missingId: {
      id = ViewIds.iconImage;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.loadingProgressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = ViewIds.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.logoImage;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only once all four children exist.
      return new ActivityLoadingBinding((ConstraintLayout) rootView, iconImage, progressIndicator,
          messageText, logoImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
