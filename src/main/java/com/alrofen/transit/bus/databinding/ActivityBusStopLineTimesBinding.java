/*
 * Holds typed references to the fourteen required child views of the bus-stop line-times layout,
 * built by inflating the layout and then binding it. bind resolves each id in turn. It either
 * constructs the binding with all fourteen views or throws, naming the first id it could not find.
 * The private constructor only copies its arguments into final fields, so no state changes after
 * construction.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ActivityBusStopLineTimesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout frameLayout;

  public final AppBarLayout appBarLayout;

  public final RecyclerView recyclerView;

  public final FloatingActionButton fab;

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * MaterialProgressBar comes from a third-party library; the assignment in bind requires the
   * layout's view under progressBar to be of that class.
   */
  public final MaterialProgressBar progressBar;

  public final FloatingActionButton secondaryFab;

  /**
   * Filled from the detailText id. Other fields here also take differently named ids: recyclerView
   * from stopTimesRecyclerView, titleText from stopTimesTitleText and secondText from
   * stopTimesSecondText.
   */
  public final TextView firstText;

  public final TextView secondText;

  public final Toolbar toolbar;

  public final FloatingActionButton refreshFab;

  public final FloatingActionButton favoriteFab;

  public final TextView lineIdsTv;

  /**
   * Called only from bind, which guarantees that none of the arguments is null.
   */
  private ActivityBusStopLineTimesBinding(ConstraintLayout rootView,
      FrameLayout frameLayout, AppBarLayout appBarLayout,
      RecyclerView recyclerView, FloatingActionButton fab,
      TextView titleText, TextView subtitleText,
      MaterialProgressBar progressBar, FloatingActionButton secondaryFab,
      TextView firstText, TextView secondText, Toolbar toolbar,
      FloatingActionButton refreshFab, FloatingActionButton favoriteFab, TextView lineIdsTv) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.appBarLayout = appBarLayout;
    this.recyclerView = recyclerView;
    this.fab = fab;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.secondaryFab = secondaryFab;
    this.firstText = firstText;
    this.secondText = secondText;
    this.toolbar = toolbar;
    this.refreshFab = refreshFab;
    this.favoriteFab = favoriteFab;
    this.lineIdsTv = lineIdsTv;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityBusStopLineTimesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView throws.
   */
  public static ActivityBusStopLineTimesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false here keeps the inflater returning the layout root; any attaching is done by the
    // next step.
    View root = inflater.inflate(LayoutIdConstants.activity_bus_stop_line_times, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves fourteen ids in field order, and the first one that yields null stops the search.
   */
  public static ActivityBusStopLineTimesBinding bind(View rootView) {
    int id;
    // Target of every break; leaving the block this way means a lookup failed, because the success
    // path returns from inside it.
    missingId: {
      id = ViewIds.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ViewIds.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = ViewIds.stopTimesRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = ViewIds.stopTimesTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Unlike titleText, subtitleText is found under the plain subtitleText id.
      id = ViewIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      MaterialProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.secondaryFab;
      FloatingActionButton secondaryFab = ViewBindings.findChildViewById(rootView, id);
      if (secondaryFab == null) {
        break missingId;
      }

      id = ViewIds.detailText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.stopTimesSecondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.refreshFab;
      FloatingActionButton refreshFab = ViewBindings.findChildViewById(rootView, id);
      if (refreshFab == null) {
        break missingId;
      }

      id = ViewIds.favoriteFab;
      FloatingActionButton favoriteFab = ViewBindings.findChildViewById(rootView, id);
      if (favoriteFab == null) {
        break missingId;
      }

      id = ViewIds.lineIdsTv;
      TextView lineIdsTv = ViewBindings.findChildViewById(rootView, id);
      if (lineIdsTv == null) {
        break missingId;
      }

      // The root cast assumes the layout's outer element is a ConstraintLayout; any other root
      // throws ClassCastException before construction.
      return new ActivityBusStopLineTimesBinding((ConstraintLayout) rootView, frameLayout,
          appBarLayout, recyclerView, fab, titleText, subtitleText, progressBar, secondaryFab,
          firstText, secondText, toolbar, refreshFab, favoriteFab, lineIdsTv);
    }
    // Example: if refreshFab is absent, id still holds ViewIds.refreshFab here, so its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
