/*
 * Wraps one inflated content layout whose root is a ConstraintLayout and exposes its app bar,
 * images, group, progress bar, title, action button and toolbar as final fields. Callers either
 * inflate the layout through one of the two inflate methods, both of which end in bind, or call
 * bind directly on a view they already have. bind looks up each child by id in a fixed order. It
 * then either builds the binding with every view it found or throws a NullPointerException naming
 * the first id it could not find. The object keeps no state beyond the view references set once in
 * the constructor.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated content xml with root
 * tag
 * <pre><code>&lt;androidx.constraintlayout.widget.ConstraintLayout&gt;</code></pre>
 */
public final class ActivityMainIncludeContentBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; bind passes the source view cast to ConstraintLayout here, so
   * it is the same object as contentLayout.
   */
  @NonNull private final ConstraintLayout root;

  @NonNull public final AppBarLayout appBar;

  @NonNull public final ImageView firstImage;

  @NonNull public final ImageView secondImage;

  @NonNull public final Group contentGroup;

  @NonNull public final ImageView thirdImage;

  @NonNull public final ImageView fourthImage;

  @NonNull public final ImageView fifthImage;

  @NonNull public final MaterialProgressBar progressBar;

  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final TextView titleText;

  @NonNull public final FloatingActionButton actionButton;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final ImageView lastImage;

  /**
   * Private so that instances come only from bind, which supplies each argument only after its
   * lookup succeeded.
   */
  private ActivityMainIncludeContentBinding(@NonNull final ConstraintLayout root,
      @NonNull final AppBarLayout appBar, @NonNull final ImageView firstImage,
      @NonNull final ImageView secondImage, @NonNull final Group contentGroup,
      @NonNull final ImageView thirdImage, @NonNull final ImageView fourthImage,
      @NonNull final ImageView fifthImage, @NonNull final MaterialProgressBar progressBar,
      @NonNull final ConstraintLayout contentLayout, @NonNull final TextView titleText,
      @NonNull final FloatingActionButton actionButton, @NonNull final MaterialToolbar toolbar,
      @NonNull final ImageView lastImage) {
    this.root = root;
    this.appBar = appBar;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.contentGroup = contentGroup;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
    this.fifthImage = fifthImage;
    this.progressBar = progressBar;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.toolbar = toolbar;
    this.lastImage = lastImage;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainIncludeContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainIncludeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true: the parent is still used
    // to build layout params for the root. The view is then added by hand so that bind always
    // receives the inflated root rather than the parent, which inflate returns when it attaches.
    View view = inflater.inflate(LayoutIds.activity_main_include_content, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityMainIncludeContentBinding bind(@NonNull View source) {
    // Holds the id being looked up; after a break it still holds the id that failed, which the
    // error message after the block reports.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw below; only when all lookups succeed is the binding returned from inside it.
    missingId: {
      id = ViewIds.appBar;
      // If a view with this id exists but has another type, the assignment throws
      // ClassCastException rather than taking the missing-id path.
      AppBarLayout appBar = ViewBindings.findChildViewById(source, id);
      if (appBar == null) {
        break missingId;
      }

      // Field names follow position, not the id: firstImage comes from headerImage, secondImage
      // from infoImage, thirdImage from iconOne, fourthImage from iconTwo, fifthImage from
      // iconFour and lastImage from logoImage.
      id = ViewIds.headerImage;
      ImageView firstImage = ViewBindings.findChildViewById(source, id);
      if (firstImage == null) {
        break missingId;
      }

      id = ViewIds.infoImage;
      ImageView secondImage = ViewBindings.findChildViewById(source, id);
      if (secondImage == null) {
        break missingId;
      }

      id = ViewIds.contentGroup;
      Group contentGroup = ViewBindings.findChildViewById(source, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = ViewIds.iconOne;
      ImageView thirdImage = ViewBindings.findChildViewById(source, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = ViewIds.iconTwo;
      ImageView fourthImage = ViewBindings.findChildViewById(source, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = ViewIds.iconFour;
      ImageView fifthImage = ViewBindings.findChildViewById(source, id);
      if (fifthImage == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      MaterialProgressBar progressBar = ViewBindings.findChildViewById(source, id);
      if (progressBar == null) {
        break missingId;
      }

      // No lookup here: the content layout is the source view itself, so it cannot be missing, but
      // the cast throws ClassCastException if the source is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) source;

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(source, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.floatingActionButton;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(source, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(source, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.logoImage;
      ImageView lastImage = ViewBindings.findChildViewById(source, id);
      if (lastImage == null) {
        break missingId;
      }

      return new ActivityMainIncludeContentBinding((ConstraintLayout) source, appBar, firstImage,
          secondImage, contentGroup, thirdImage, fourthImage, fifthImage, progressBar, contentLayout, titleText, actionButton, toolbar, lastImage);
    }
    // Example: if appBar and the two images are found but contentGroup is not, id is
    // ViewIds.contentGroup here and getResourceName turns it into its package:type/entry name for
    // the message.
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
