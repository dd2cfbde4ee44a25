/*
 * Binds the map screen layout. inflate loads it and passes the root to bind. bind looks up the
 * floating action button and the map container under that root and keeps both, with the root, in
 * final fields. A missing view ends binding with a NullPointerException, so a returned object
 * never holds a null view.
 */
package com.alrofen.transit.bus.databinding;

import resources.LayoutIdConstants;
import resources.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentZenteVikBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ConstraintLayout mapLayout;

  @NonNull
  public final FrameLayout mapContainer;

  private FragmentZenteVikBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull ConstraintLayout mapLayout,
      @NonNull FrameLayout mapContainer) {
    this.rootView = rootView;
    this.fab = fab;
    this.mapLayout = mapLayout;
    this.mapContainer = mapContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZenteVikBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentZenteVikBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the flag below rather than to the inflater. attachToParent true
    // therefore needs a non-null parent.
    View root = inflater.inflate(LayoutIdConstants.zenteVik, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZenteVikBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches. A break out of this labeled block leaves id on the
    // first view not found, and the code after the block turns that id into a resource name for
    // the message.
    missingId: {
      id = ViewIds.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // mapLayout is the root itself, cast rather than looked up, so it needs no null check. It
      // and getRoot() return the same object.
      ConstraintLayout mapLayout = (ConstraintLayout) rootView;

      id = ViewIds.mapContainer;
      FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      return new FragmentZenteVikBinding((ConstraintLayout) rootView, fab, mapLayout,
          mapContainer);
    }
    // Reached only through a break. getResourceName turns the failed id into a readable name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
