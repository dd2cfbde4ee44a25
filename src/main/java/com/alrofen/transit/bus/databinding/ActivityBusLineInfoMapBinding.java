/*
 * Wraps one inflated bus-line map layout and holds direct references to its twenty required child
 * views, so callers reach them through fields instead of repeated lookups. An instance is built in
 * three steps: inflate builds the view tree, bind looks up every child by id in a fixed order, and
 * the private constructor stores the views only once all of them are found. If any lookup fails,
 * bind throws with the resource name of the first missing id, so bind never returns a half-filled
 * binding. Every reference is final, so nothing changes after construction.
 */
package com.alrofen.transit.bus.databinding;

import resources.ViewIds;
import resources.LayoutIdConstants;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class ActivityBusLineInfoMapBinding implements ViewBinding {
  /**
   * Root of the tree, exposed only through getRoot; its ConstraintLayout type comes from the cast
   * in bind, which throws a ClassCastException for any other root type.
   */
  private final ConstraintLayout rootView;

  public final FrameLayout frameLayout;

  public final MaterialDivider divider;

  public final AppBarLayout appBarLayout;

  public final TextView titleText;

  public final TextView subtitleText;

  public final FloatingActionButton locateButton;

  public final View separatorView;

  /**
   * Filled from the view whose id is fab. Field names and layout ids differ here, as they also do
   * for titleText (lineInfoTitleText), subtitleText (lineInfoSubtitleText) and recyclerView
   * (lineInfoRecyclerView).
   */
  public final FloatingActionButton secondaryFab;

  public final Guideline guideline;

  public final TextView infoText;

  public final RecyclerView recyclerView;

  public final TextView footerText;

  public final Toolbar toolbar;

  public final SlidingUpPanelLayout slidingPanel;

  public final FloatingActionButton favoriteFab;

  public final FloatingActionButton directionFab;

  public final TextView busLineHumanIdTv;

  public final TextView originTv;

  public final TextView destinationTv;

  public final View divider3;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null; the constructor only stores them.
   */
  private ActivityBusLineInfoMapBinding(ConstraintLayout rootView,
      FrameLayout frameLayout, MaterialDivider divider,
      AppBarLayout appBarLayout, TextView titleText,
      TextView subtitleText, FloatingActionButton locateButton,
      View separatorView, FloatingActionButton secondaryFab,
      Guideline guideline, TextView infoText, RecyclerView recyclerView,
      TextView footerText, Toolbar toolbar,
      SlidingUpPanelLayout slidingPanel,
      FloatingActionButton favoriteFab, FloatingActionButton directionFab, TextView busLineHumanIdTv, TextView originTv, TextView destinationTv, View divider3) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.divider = divider;
    this.appBarLayout = appBarLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.locateButton = locateButton;
    this.separatorView = separatorView;
    this.secondaryFab = secondaryFab;
    this.guideline = guideline;
    this.infoText = infoText;
    this.recyclerView = recyclerView;
    this.footerText = footerText;
    this.toolbar = toolbar;
    this.slidingPanel = slidingPanel;
    this.favoriteFab = favoriteFab;
    this.directionFab = directionFab;
    this.busLineHumanIdTv = busLineHumanIdTv;
    this.originTv = originTv;
    this.destinationTv = destinationTv;
    this.divider3 = divider3;
  }

  /**
   * Returns the outermost view of the tree, the accessor the ViewBinding interface requires.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout_ attributes from the XML are
   * not turned into layout parameters.
   */
  public static ActivityBusLineInfoMapBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and, when asked, adds the root to parent as a separate step; parent must
   * be non-null whenever attachToParent is true, or the addView call throws a
   * NullPointerException.
   */
  public static ActivityBusLineInfoMapBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than parent; bind needs
    // that root to cast and search.
    View root = inflater.inflate(LayoutIdConstants.activity_bus_line_info_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a missing child view still throws even though
    // the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required child under rootView in field order and returns a new binding only
   * after all twenty are found; rootView must be this layout's root, since it is cast to
   * ConstraintLayout.
   */
  public static ActivityBusLineInfoMapBinding bind(View rootView) {
    // Holds the id being looked up; it is set before each lookup so that, on a break, it names the
    // view that was not found.
    int id;
    // Any failed lookup jumps past the end of this labelled block to the error path, and reaching
    // the return means every lookup succeeded. Example: if busLineHumanIdTv is absent, id holds
    // ViewIds.busLineHumanIdTv at the break and the exception message names that resource.
    missingId: {
      id = ViewIds.frameLayout;
      // findChildViewById searches the children of rootView and returns null when no view has the
      // id; its result is cast to the variable's type, so a view of another class throws
      // ClassCastException here.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ViewIds.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = ViewIds.lineInfoTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.lineInfoSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.locate_button;
      FloatingActionButton locateButton = ViewBindings.findChildViewById(rootView, id);
      if (locateButton == null) {
        break missingId;
      }

      id = ViewIds.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ViewIds.fab;
      FloatingActionButton secondaryFab = ViewBindings.findChildViewById(rootView, id);
      if (secondaryFab == null) {
        break missingId;
      }

      id = ViewIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = ViewIds.lineInfoRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.slidingPanel;
      SlidingUpPanelLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      id = ViewIds.favoriteFab;
      FloatingActionButton favoriteFab = ViewBindings.findChildViewById(rootView, id);
      if (favoriteFab == null) {
        break missingId;
      }

      id = ViewIds.directionFab;
      FloatingActionButton directionFab = ViewBindings.findChildViewById(rootView, id);
      if (directionFab == null) {
        break missingId;
      }

      id = ViewIds.busLineHumanIdTv;
      TextView busLineHumanIdTv = ViewBindings.findChildViewById(rootView, id);
      if (busLineHumanIdTv == null) {
        break missingId;
      }

      id = ViewIds.originTv;
      TextView originTv = ViewBindings.findChildViewById(rootView, id);
      if (originTv == null) {
        break missingId;
      }

      id = ViewIds.destinationTv;
      TextView destinationTv = ViewBindings.findChildViewById(rootView, id);
      if (destinationTv == null) {
        break missingId;
      }

      id = ViewIds.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      return new ActivityBusLineInfoMapBinding((ConstraintLayout) rootView, frameLayout, divider,
          appBarLayout, titleText, subtitleText, locateButton, separatorView, secondaryFab,
          guideline, infoText, recyclerView, footerText, toolbar, slidingPanel, favoriteFab, directionFab, busLineHumanIdTv, originTv, destinationTv, divider3);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException carrying that name; no binding is
    // created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
