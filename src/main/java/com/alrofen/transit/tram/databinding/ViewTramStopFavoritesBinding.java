/*
 * Binds the stop favorites layout to typed fields: nine required views that bind checks, plus four
 * optional tutorial and search views that the constructor fetches. inflate adds the layout under
 * the given parent and binds against that parent. bind walks the required ids in a fixed order and
 * throws, naming the first missing one, before any optional lookup runs. The optional views are
 * read with findViewById and stay null when the layout lacks them.
 */
package com.alrofen.transit.tram.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import tramres.TramLayoutIds;
import tramres.TramViewIds;

public final class ViewTramStopFavoritesBinding implements ViewBinding {

  /**
   * Holds the parent given to inflate or the view given to bind; both the required and the
   * optional lookups search from it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Group headerGroup;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView secondIconImage;

  @NonNull
  public final Group emptyGroup;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RecyclerView favoritesList;

  @NonNull
  public final AppCompatAutoCompleteTextView searchInput;

  @NonNull
  public final TextInputLayout searchLayout;

  // The tutorial views and the search field inside searchLayout, looked up from the root.
  public final Group dragTutorialGroup;

  public final ImageView dragTutorialArrowIv;

  public final Group basicTutorialGroup;

  public final android.widget.AutoCompleteTextView stopCodeEt;

  private ViewTramStopFavoritesBinding(@NonNull final View rootView,
      @NonNull final Group headerGroup, @NonNull final ImageView iconImage,
      @NonNull final TextView titleText, @NonNull final ImageView secondIconImage,
      @NonNull final Group emptyGroup, @NonNull final TextView subtitleText,
      @NonNull final RecyclerView favoritesList,
      @NonNull final AppCompatAutoCompleteTextView searchInput,
      @NonNull final TextInputLayout searchLayout) {
    this.rootView = rootView;
    this.headerGroup = headerGroup;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.secondIconImage = secondIconImage;
    this.emptyGroup = emptyGroup;
    this.subtitleText = subtitleText;
    this.favoritesList = favoritesList;
    this.searchInput = searchInput;
    this.searchLayout = searchLayout;
    // Unlike the required views, these lookups cannot fail the bind: a layout without the tutorial
    // ids still binds and leaves the matching fields null, so callers check them before use.
    this.dragTutorialGroup = rootView.findViewById(TramViewIds.dragTutorialGroup);
    this.dragTutorialArrowIv = rootView.findViewById(TramViewIds.dragTutorialArrowIv);
    this.basicTutorialGroup = rootView.findViewById(TramViewIds.basicTutorialGroup);
    // findViewById's generic result is cast to AutoCompleteTextView on assignment, so a view with
    // this id of another type throws ClassCastException here.
    this.stopCodeEt = rootView.findViewById(TramViewIds.stopCodeEt);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTramStopFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Parent is required because the layout is merged straight into it and bind then searches it;
    // a null parent is rejected with a NullPointerException that names the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(TramLayoutIds.view_tram_stop_favorites, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTramStopFavoritesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order header group, icon, title, second icon, empty group, subtitle,
    // list, search input, search layout. If only subtitleText is absent, the first five succeed
    // and the message reports subtitleText's resource name.
    missingId: {
      id = TramViewIds.headerGroup;
      Group headerGroup = ViewBindings.findChildViewById(rootView, id);
      if (headerGroup == null) {
        break missingId;
      }

      id = TramViewIds.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = TramViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The id constant here is second_icon_image while the field is secondIconImage; on failure
      // the message uses the resource name, not the field name.
      id = TramViewIds.second_icon_image;
      ImageView secondIconImage = ViewBindings.findChildViewById(rootView, id);
      if (secondIconImage == null) {
        break missingId;
      }

      id = TramViewIds.emptyGroup;
      Group emptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyGroup == null) {
        break missingId;
      }

      id = TramViewIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = TramViewIds.favoritesList;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = TramViewIds.searchInput;
      AppCompatAutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = TramViewIds.searchLayout;
      TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      return new ViewTramStopFavoritesBinding(rootView, headerGroup, iconImage,
          titleText, secondIconImage, emptyGroup, subtitleText, favoritesList, searchInput,
          searchLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
