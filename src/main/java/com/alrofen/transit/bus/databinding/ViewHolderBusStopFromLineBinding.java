/*
 * Binds the row for a stop on a line. inflate loads the layout and passes the root to bind. bind
 * looks up ten child views in a fixed order (one icon, two images, a guideline, three dividers and
 * three texts) and passes them with the root to the private constructor. Several fields are read
 * from ids named differently from the field. A missing view ends binding with a
 * NullPointerException naming the first id not found.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class ViewHolderBusStopFromLineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView lineIcon;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final ImageView endIcon;

  @NonNull
  public final Guideline guideline;

  /**
   * The three dividers are typed as plain View, so any view class with the matching id is
   * accepted.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final View middleDivider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView stopName;

  @NonNull
  public final TextView stopTime;

  @NonNull
  public final TextView stopNumber;

  private ViewHolderBusStopFromLineBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView lineIcon, @NonNull ImageView startIcon,
      @NonNull ImageView endIcon, @NonNull Guideline guideline, @NonNull View topDivider,
      @NonNull View middleDivider, @NonNull View bottomDivider, @NonNull TextView stopName,
      @NonNull TextView stopTime, @NonNull TextView stopNumber) {
    this.rootView = rootView;
    this.lineIcon = lineIcon;
    this.startIcon = startIcon;
    this.endIcon = endIcon;
    this.guideline = guideline;
    this.topDivider = topDivider;
    this.middleDivider = middleDivider;
    this.bottomDivider = bottomDivider;
    this.stopName = stopName;
    this.stopTime = stopTime;
    this.stopNumber = stopNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderBusStopFromLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderBusStopFromLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters to the inflater. It is added to below only when
    // the flag is true, so that case needs a non-null parent.
    View root = inflater.inflate(LayoutIdConstants.busStopFromLine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderBusStopFromLineBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so a break leaves the id of the failed lookup for the
    // message after the block. For example, a missing middle divider breaks with id equal to
    // ViewIds.middleDivider after the first five lookups passed.
    missingId: {
      id = ViewIds.lineIcon;
      AppCompatImageView lineIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (lineIcon == null) {
        break missingId;
      }

      // startIcon is read from the view with id stopIcon, and endIcon below from the view with id
      // favoriteIcon. The layout must therefore define those two ids.
      id = ViewIds.stopIcon;
      ImageView startIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = ViewIds.favoriteIcon;
      ImageView endIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      // This row uses fromLineGuideline, not the guideline id bound by the favorite line row.
      id = ViewIds.fromLineGuideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = ViewIds.middleDivider;
      View middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = ViewIds.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = ViewIds.stopName;
      TextView stopName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopName == null) {
        break missingId;
      }

      // stopTime comes from the stopCode id and stopNumber from the stopDistance id. These are the
      // same ids the favorite stop row binds to its stopCode and stopDistance fields.
      id = ViewIds.stopCode;
      TextView stopTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopTime == null) {
        break missingId;
      }

      id = ViewIds.stopDistance;
      TextView stopNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopNumber == null) {
        break missingId;
      }

      // Runs only after all ten lookups succeed. The root is cast, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ViewHolderBusStopFromLineBinding((ConstraintLayout) rootView, lineIcon, startIcon,
          endIcon, guideline, topDivider, middleDivider, bottomDivider, stopName, stopTime,
          stopNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
