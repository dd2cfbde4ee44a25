/*
 * Binds the home fragment layout, a ConstraintLayout with an app bar, toolbar, images, a content
 * group, a loading bar, a price tag view, several text views, six buttons and a tag image. Both
 * inflate methods inflate the layout and pass its root to bind. bind looks up nineteen children by
 * id in order and breaks to a NullPointerException naming the first missing id. The constructor
 * then fills the remaining six fields itself by calling findViewById on the root, rather than
 * through bind's lookups.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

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
import androidx.constraintlayout.widget.Group;

import com.torravel.pricessummarysubmodule.lib.ui.PriceTagView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated file of name
 * fragment_home with root tag
 * <pre><code>&lt;androidx.constraintlayout.widget.ConstraintLayout&gt;</code></pre>
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Same object as the source passed to bind, and also the view the constructor searches for the
   * six extra fields.
   */
  @NonNull private final ConstraintLayout root;

  @NonNull public final AppBarLayout appBar;

  @NonNull public final ImageView headerImage;

  @NonNull public final MaterialButton actionButton;

  @NonNull public final ImageView infoImage;

  @NonNull public final Group contentGroup;

  @NonNull public final ImageView iconOne;

  @NonNull public final ImageView iconTwo;

  @NonNull public final ImageView iconThree;

  @NonNull public final ImageView iconFour;

  @NonNull public final MaterialProgressBar loadingBar;

  @NonNull public final PriceTagView priceTagView;

  @NonNull public final TextView priceLabel;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final ImageView logoImage;

  @NonNull public final TextView summaryText;
  
  @NonNull public final TextView timeText;

  @NonNull public final TextView stopText;

  @NonNull public final TextView lineText;

  @NonNull public final TextView distanceText;

  /** The five section buttons and the fuel tag, read by HomeFragment. */
  @NonNull public final MaterialButton busBt;
  @NonNull public final MaterialButton tramBt;
  @NonNull public final MaterialButton biziBt;
  @NonNull public final MaterialButton lorlazoBt;
  @NonNull public final MaterialButton telsarenBt;
  @NonNull public final ImageView gasTagIv;

  /**
   * Private; bind supplies the root and the nineteen child views, and the five buttons and tag
   * image are looked up here from root after those assignments.
   */
  private FragmentHomeBinding(@NonNull final ConstraintLayout root,
                              @NonNull final AppBarLayout appBar, @NonNull final ImageView headerImage,
                              @NonNull final MaterialButton actionButton, @NonNull final ImageView infoImage,
                              @NonNull final Group contentGroup, @NonNull final ImageView iconOne,
                              @NonNull final ImageView iconTwo, @NonNull final ImageView iconThree,
                              @NonNull final ImageView iconFour, @NonNull final MaterialProgressBar loadingBar,
                              @NonNull PriceTagView priceTagView, @NonNull TextView priceLabel,
                              @NonNull final MaterialToolbar toolbar, @NonNull final ImageView logoImage,
                              @NonNull TextView summaryText, @NonNull final TextView timeText, @NonNull final TextView stopText,
                              @NonNull final TextView lineText, @NonNull final TextView distanceText) {
    this.root = root;
    this.appBar = appBar;
    this.headerImage = headerImage;
    this.actionButton = actionButton;
    this.infoImage = infoImage;
    this.contentGroup = contentGroup;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.loadingBar = loadingBar;
    this.priceTagView = priceTagView;
    this.priceLabel = priceLabel;
    this.toolbar = toolbar;
    this.logoImage = logoImage;
    this.summaryText = summaryText;
    this.timeText = timeText;
    this.stopText = stopText;
    this.lineText = lineText;
    this.distanceText = distanceText;
    // findViewById searches root and its descendants; each of these six calls only reads the view
    // tree, so their order among themselves does not affect the result.
    this.busBt = root.findViewById(ViewIds.busBt);
    this.tramBt = root.findViewById(ViewIds.tramBt);
    this.biziBt = root.findViewById(ViewIds.biziBt);
    this.lorlazoBt = root.findViewById(ViewIds.lorlazoBt);
    this.telsarenBt = root.findViewById(ViewIds.telsarenBt);
    this.gasTagIv = root.findViewById(ViewIds.gasTagIv);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching is done after inflation so that bind receives
    // the ConstraintLayout root and not the parent.
    View view = inflater.inflate(LayoutIds.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View source) {
    int id;
    // Each break skips the return and reaches the throw after this block with id still naming the
    // view that was not found.
    missingId: {
      id = ViewIds.appBar;
      // If a view with this id exists but has another type, the assignment throws
      // ClassCastException rather than taking the missing-id path.
      AppBarLayout appBar = ViewBindings.findChildViewById(source, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(source, id);
      if (headerImage == null) {
        break missingId;
      }

      id = ViewIds.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(source, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.infoImage;
      ImageView infoImage = ViewBindings.findChildViewById(source, id);
      if (infoImage == null) {
        break missingId;
      }

      id = ViewIds.contentGroup;
      Group contentGroup = ViewBindings.findChildViewById(source, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = ViewIds.iconOne;
      ImageView iconOne = ViewBindings.findChildViewById(source, id);
      if (iconOne == null) {
        break missingId;
      }

      id = ViewIds.iconTwo;
      ImageView iconTwo = ViewBindings.findChildViewById(source, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = ViewIds.iconThree;
      ImageView iconThree = ViewBindings.findChildViewById(source, id);
      if (iconThree == null) {
        break missingId;
      }

      id = ViewIds.iconFour;
      ImageView iconFour = ViewBindings.findChildViewById(source, id);
      if (iconFour == null) {
        break missingId;
      }

      // The progressBar id fills the field named loadingBar.
      id = ViewIds.progressBar;
      MaterialProgressBar loadingBar = ViewBindings.findChildViewById(source, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = ViewIds.priceTagView;
      PriceTagView priceTagView = ViewBindings.findChildViewById(source, id);
      if (priceTagView == null) {
        break missingId;
      }

      // The titleText id fills the field named priceLabel.
      id = ViewIds.titleText;
      TextView priceLabel = ViewBindings.findChildViewById(source, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(source, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(source, id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(source, id);
      if (summaryText == null) {
        break missingId;
      }

      id = ViewIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(source, id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.stopText;
      TextView stopText = ViewBindings.findChildViewById(source, id);
      if (stopText == null) {
        break missingId;
      }

      id = ViewIds.lineText;
      TextView lineText = ViewBindings.findChildViewById(source, id);
      if (lineText == null) {
        break missingId;
      }

      id = ViewIds.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(source, id);
      if (distanceText == null) {
        break missingId;
      }

      // The constructor takes twenty arguments in this order; swapping two of the same type, such
      // as the ImageViews or TextViews, would still compile but point fields at the wrong views.
      return new FragmentHomeBinding((ConstraintLayout) source,
          appBar,
          headerImage,
          actionButton,
          infoImage,
          contentGroup,
          iconOne,
          iconTwo,
          iconThree,
          iconFour,
          loadingBar,
          priceTagView,
          priceLabel,
          toolbar,
          logoImage,
          summaryText,
          timeText,
          stopText,
          lineText,
          distanceText);
    }
    // Example: with every view through iconFour found but no progress bar, id is
    // ViewIds.progressBar and the message names that id.
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
