/*
 * Binds the bus-stop favorites fragment layout with the same split as the bus-line favorites
 * binding. bind requires nine views and throws, naming the first missing id. The constructor
 * fetches two tutorial groups, an arrow image and stopCodeEt with findViewById, leaving any of
 * those four null if the layout lacks them. Among the required views, the search input differs:
 * here it is an AppCompatAutoCompleteTextView found under stopSearchInput.
 */
package com.alrofen.transit.bus.databinding;

import resources.ViewIds;
import resources.LayoutIdConstants;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import android.widget.AutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

public final class FragmentBusStopFavoritesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Group favoritesGroup;

  public final ImageView icon;

  public final TextView label;

  public final ImageView icon2;

  public final Group secondaryGroup;

  public final TextView text2;

  public final RecyclerView recyclerView;

  /**
   * Typed as AppCompatAutoCompleteTextView, so the view under stopSearchInput must be that class
   * or a subclass, or bind's assignment throws ClassCastException.
   */
  public final AppCompatAutoCompleteTextView searchInput;

  public final TextInputLayout inputLayout;

  public final Group dragTutorialGroup;

  public final ImageView dragTutorialArrowIv;

  public final Group basicTutorialGroup;

  /**
   * Declared with the plain AutoCompleteTextView type and fetched without a null check, so it is
   * null when the layout has no stopCodeEt.
   */
  public final AutoCompleteTextView stopCodeEt;

  /**
   * Stores the nine bound views, then searches rootView for the four optional ones; rootView is
   * already the ConstraintLayout produced by bind's cast.
   */
  private FragmentBusStopFavoritesBinding(ConstraintLayout rootView,
      Group favoritesGroup, ImageView icon, TextView label,
      ImageView icon2, Group secondaryGroup, TextView text2,
      RecyclerView recyclerView, AppCompatAutoCompleteTextView searchInput,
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
    // findViewById returns the first matching view in the subtree, or null; these lookups raise no
    // exception.
    this.dragTutorialGroup = rootView.findViewById(ViewIds.dragTutorialGroup);
    this.dragTutorialArrowIv = rootView.findViewById(ViewIds.dragTutorialArrowIv);
    this.basicTutorialGroup = rootView.findViewById(ViewIds.basicTutorialGroup);
    this.stopCodeEt = rootView.findViewById(ViewIds.stopCodeEt);
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentBusStopFavoritesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentBusStopFavoritesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIdConstants.fragment_bus_stop_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Same order and failure rule as the required lookups for line favorites, except for the search
   * input's id.
   */
  public static FragmentBusStopFavoritesBinding bind(View rootView) {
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

      id = ViewIds.favoritesRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.stopSearchInput;
      // The generic lookup's result is cast to the declared type on assignment.
      AppCompatAutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // Reached only after all nine lookups return non-null.
      return new FragmentBusStopFavoritesBinding((ConstraintLayout) rootView, favoritesGroup, icon,
          label, icon2, secondaryGroup, text2, recyclerView, searchInput, inputLayout);
    }
    // Example: if the layout has no inputLayout, the last lookup breaks out with id equal to
    // ViewIds.inputLayout, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
