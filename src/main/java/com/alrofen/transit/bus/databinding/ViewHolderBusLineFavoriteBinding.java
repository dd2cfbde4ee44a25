/*
 * Binds the favorite bus line row. inflate loads the row layout and passes its root to bind. bind
 * finds six child views in a fixed order and hands them, with the root, to the private
 * constructor. The first view not found stops binding with a NullPointerException that names its
 * resource, so every public field of a returned object is set.
 */
package com.alrofen.transit.bus.databinding;

import resources.LayoutIdConstants;
import resources.ViewIds;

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
import androidx.constraintlayout.widget.Guideline;

public final class ViewHolderBusLineFavoriteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lineNumber;

  @NonNull
  public final TextView lineDestination;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the binding.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView favoriteIcon;

  /**
   * A ConstraintLayout helper. It is required like the visible views, and binding fails if the
   * layout drops it.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView lineName;

  private ViewHolderBusLineFavoriteBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lineNumber, @NonNull TextView lineDestination, @NonNull View divider,
      @NonNull ImageView favoriteIcon, @NonNull Guideline guideline, @NonNull TextView lineName) {
    this.rootView = rootView;
    this.lineNumber = lineNumber;
    this.lineDestination = lineDestination;
    this.divider = divider;
    this.favoriteIcon = favoriteIcon;
    this.guideline = guideline;
    this.lineName = lineName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderBusLineFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderBusLineFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters. Adding to the parent happens below,
    // and only when the flag is true, which then requires a non-null parent.
    View root = inflater.inflate(LayoutIdConstants.busLineFavorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderBusLineFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order of the fields. For example, if lineNumber and lineDestination
    // are found but divider is not, id still holds ViewIds.divider at the break, and the message
    // names the divider resource.
    missingId: {
      id = ViewIds.lineNumber;
      TextView lineNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineNumber == null) {
        break missingId;
      }

      id = ViewIds.lineDestination;
      TextView lineDestination = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineDestination == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.favoriteIcon;
      ImageView favoriteIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = ViewIds.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.lineName;
      TextView lineName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineName == null) {
        break missingId;
      }

      // The root is cast, not searched. A root that is not a ConstraintLayout fails here with
      // ClassCastException, after all six child lookups have passed.
      return new ViewHolderBusLineFavoriteBinding((ConstraintLayout) rootView, lineNumber,
          lineDestination, divider, favoriteIcon, guideline, lineName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
