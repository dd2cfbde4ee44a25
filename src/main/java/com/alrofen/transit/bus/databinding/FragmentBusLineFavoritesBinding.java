/*
 * Binds the bus-line favorites fragment layout in two tiers. Nine views are required: bind looks
 * each one up under the root and throws, naming the id, if any is missing. Four more views (the
 * two tutorial groups, the arrow image and lineAcet) are looked up in the constructor with
 * findViewById. They are stored even when absent, so those fields may be null and callers must
 * check them before use. The root must be a ConstraintLayout because bind casts it.
 */
package com.alrofen.transit.bus.databinding;

import resources.ViewIds;
import resources.LayoutIdConstants;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

public final class FragmentBusLineFavoritesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Group favoritesGroup;

  public final ImageView icon;

  public final TextView label;

  public final ImageView icon2;

  public final Group secondaryGroup;

  public final TextView text2;

  public final RecyclerView recyclerView;

  public final AutoCompleteTextView searchInput;

  public final TextInputLayout inputLayout;

  /**
   * May be null: set in the constructor from a findViewById call that has no null check.
   */
  public final Group dragTutorialGroup;

  public final ImageView dragTutorialArrowIv;

  public final Group basicTutorialGroup;

  /**
   * Optional like the tutorial fields, and separate from searchInput, which bind finds under
   * lineSearchInput and guarantees non-null.
   */
  public final AutoCompleteTextView lineAcet;

  /**
   * Takes only the nine views checked by bind; the other four fields are filled here by searching
   * from the root.
   */
  private FragmentBusLineFavoritesBinding(ConstraintLayout rootView,
      Group favoritesGroup, ImageView icon, TextView label,
      ImageView icon2, Group secondaryGroup, TextView text2,
      RecyclerView recyclerView, AutoCompleteTextView searchInput,
      TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.favoritesGroup = favoritesGroup;
    this.icon = icon;
    this.label = label;
    this.icon2 = icon2;
    this.secondaryGroup = secondaryGroup;
    this.text2 = text2;
    this.recyclerView = recyclerView;
    this.searchInput = searchInput;
    this.inputLayout = inputLayout;
    // Unlike findChildViewById, View.findViewById also matches the root itself before its
    // descendants, and returns null when nothing matches; the result is assigned without a check.
    this.dragTutorialGroup = rootView.findViewById(ViewIds.dragTutorialGroup);
    this.dragTutorialArrowIv = rootView.findViewById(ViewIds.dragTutorialArrowIv);
    this.basicTutorialGroup = rootView.findViewById(ViewIds.basicTutorialGroup);
    this.lineAcet = rootView.findViewById(ViewIds.lineAcet);
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentBusLineFavoritesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentBusLineFavoritesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIdConstants.fragment_bus_line_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the nine required ids in order; the optional views are not looked at here, so their
   * absence never raises the exception.
   */
  public static FragmentBusLineFavoritesBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.favoritesGroup;
      Group favoritesGroup = ViewBindings.findChildViewById(rootView, id);
      if (favoritesGroup == null) {
        break missingId;
      }

      id = ViewIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = ViewIds.secondaryGroup;
      Group secondaryGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondaryGroup == null) {
        break missingId;
      }

      id = ViewIds.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The recyclerView field comes from the favoritesRecyclerView id, and searchInput from
      // lineSearchInput.
      id = ViewIds.favoritesRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.lineSearchInput;
      AutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // Passes only the nine views, leaving the constructor to resolve the optional ones from the
      // same root.
      return new FragmentBusLineFavoritesBinding((ConstraintLayout) rootView, favoritesGroup, icon,
          label, icon2, secondaryGroup, text2, recyclerView, searchInput, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
