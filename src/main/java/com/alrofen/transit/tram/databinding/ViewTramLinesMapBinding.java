/*
 * Binds the tram lines map layout's floating action button, text view, recycler view and sliding
 * panel to typed fields. inflate merges the layout into a parent given by the caller and then
 * passes that parent to bind. bind looks up each required child by id in a fixed order and builds
 * the binding only when all four are found; otherwise it throws, naming the first id that is
 * missing.
 */
package com.alrofen.transit.tram.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tramres.TramLayoutIds;
import tramres.TramViewIds;

public final class ViewTramLinesMapBinding implements ViewBinding {

  /**
   * Holds the parent passed to inflate, or whatever view was handed to bind; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView textView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SlidingUpPanelLayout slidingPanel;

  private ViewTramLinesMapBinding(@NonNull final View rootView, @NonNull final FloatingActionButton fab,
      @NonNull final TextView textView, @NonNull final RecyclerView recyclerView,
      @NonNull final SlidingUpPanelLayout slidingPanel) {
    this.rootView = rootView;
    this.fab = fab;
    this.textView = textView;
    this.recyclerView = recyclerView;
    this.slidingPanel = slidingPanel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTramLinesMapBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs despite the annotation because the two-argument inflate attaches the layout
    // to parent, and bind then needs parent as the view it searches.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(TramLayoutIds.view_tram_lines_map, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTramLinesMapBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a null result breaks out with id naming that view;
    // for example, with fab found but text_view missing, the message ends in the text_view
    // resource name.
    missingId: {
      id = TramViewIds.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = TramViewIds.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = TramViewIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = TramViewIds.sliding_panel;
      SlidingUpPanelLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      return new ViewTramLinesMapBinding(rootView, fab, textView, recyclerView,
          slidingPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
