/*
 * Binds a card of four time texts for a stop. inflate loads the card layout and hands its root to
 * bind. bind finds the four text views in order and stores them, with the card root, in final
 * fields. If any one is missing, binding stops with a NullPointerException naming its id, so a
 * returned object has all four set.
 */
package com.alrofen.transit.bus.databinding;

import resources.LayoutIdConstants;
import resources.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

public final class ViewHolderBusStopLineTimesBinding implements ViewBinding {
  /**
   * The root is a MaterialCardView rather than a ConstraintLayout, and getRoot returns that type.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView firstTime;

  @NonNull
  public final TextView secondTime;

  @NonNull
  public final TextView thirdTime;

  @NonNull
  public final TextView fourthTime;

  private ViewHolderBusStopLineTimesBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView firstTime, @NonNull TextView secondTime, @NonNull TextView thirdTime,
      @NonNull TextView fourthTime) {
    this.rootView = rootView;
    this.firstTime = firstTime;
    this.secondTime = secondTime;
    this.thirdTime = thirdTime;
    this.fourthTime = fourthTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderBusStopLineTimesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderBusStopLineTimesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout parameters only. The card is added to it below only
    // when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(LayoutIdConstants.busStopLineTimes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderBusStopLineTimesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // firstTime is read from the view with id lineDestination, an id the favorite line row also
      // binds. The other three times use ids named after their fields.
      id = ViewIds.lineDestination;
      TextView firstTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstTime == null) {
        break missingId;
      }

      id = ViewIds.secondTime;
      TextView secondTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondTime == null) {
        break missingId;
      }

      id = ViewIds.thirdTime;
      TextView thirdTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdTime == null) {
        break missingId;
      }

      id = ViewIds.fourthTime;
      TextView fourthTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fourthTime == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the card layout's root is not a MaterialCardView.
      return new ViewHolderBusStopLineTimesBinding((MaterialCardView) rootView, firstTime,
          secondTime, thirdTime, fourthTime);
    }
    // Reached only through a break, with id still holding the failed lookup. For example, a
    // missing third time gives a message ending in the thirdTime resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
