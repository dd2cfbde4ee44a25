/*
 * Binds the favorite bus stop row. inflate loads the row layout, and bind collects two icons and
 * three text views from under the root in a fixed order. The private constructor stores them in
 * final public fields next to the root. Binding either returns an object with all five views set
 * or throws, naming the first id it could not find.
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

public final class ViewHolderBusStopFavoriteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView stopIcon;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView stopName;

  @NonNull
  public final TextView stopCode;

  @NonNull
  public final TextView stopDistance;

  private ViewHolderBusStopFavoriteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView stopIcon, @NonNull ImageView favoriteIcon, @NonNull TextView stopName,
      @NonNull TextView stopCode, @NonNull TextView stopDistance) {
    this.rootView = rootView;
    this.stopIcon = stopIcon;
    this.favoriteIcon = favoriteIcon;
    this.stopName = stopName;
    this.stopCode = stopCode;
    this.stopDistance = stopDistance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderBusStopFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderBusStopFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used by the inflater for layout parameters. The row is added to it
    // afterwards only if attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(LayoutIdConstants.busStopFavorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderBusStopFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being searched. So when a lookup returns null and breaks out, the
    // message after the block names that view, for example the stopCode resource when stopIcon,
    // favoriteIcon and stopName were found.
    missingId: {
      id = ViewIds.stopIcon;
      ImageView stopIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (stopIcon == null) {
        break missingId;
      }

      id = ViewIds.favoriteIcon;
      ImageView favoriteIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = ViewIds.stopName;
      TextView stopName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopName == null) {
        break missingId;
      }

      id = ViewIds.stopCode;
      TextView stopCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopCode == null) {
        break missingId;
      }

      id = ViewIds.stopDistance;
      TextView stopDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopDistance == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ViewHolderBusStopFavoriteBinding((ConstraintLayout) rootView, stopIcon, favoriteIcon,
          stopName, stopCode, stopDistance);
    }
    // getResourceName gives the package-qualified name of the failed id, which the exception text
    // ends with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
