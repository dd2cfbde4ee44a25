/*
 * Holds typed references to the views of the news-detail layout, so callers need not look them up
 * by id. inflate builds the layout and passes it to bind. bind finds each required view under the
 * root, wraps the included retry layout in its own NewsRetryBinding, and builds an instance only
 * when every view is present. If any view is missing, bind throws a NullPointerException naming
 * that view's resource, so a layout change that drops or renames an id fails at the first bind.
 */
package com.torravel.submodulenews.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import com.alrofen.zaragoza.bustranviacercanias.R;

/**
 * Binding for activity_native_news_detail: toolbar, article views, progress, retry, ads container
 * and share button under a ConstraintLayout root.
 */
public final class ActivityNativeNewsDetailBinding implements ViewBinding {

  /**
   * The layout's root, returned by getRoot; every public field is one of its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NestedScrollView svFullNewsHolder;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final CircularProgressIndicator progressCpi;

  /**
   * The included retry layout, held as its own binding rather than as a plain view.
   */
  @NonNull
  public final NewsRetryBinding btnRetry;

  @NonNull
  public final MaterialDivider adsDivider;

  @NonNull
  public final FrameLayout adsContainer;

  @NonNull
  public final FloatingActionButton shareNewsFab;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityNativeNewsDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Toolbar toolbar,
      @NonNull NestedScrollView svFullNewsHolder, @NonNull ImageView ivThumbnail,
      @NonNull TextView tvTitle, @NonNull TextView tvDate, @NonNull TextView tvContent,
      @NonNull CircularProgressIndicator progressCpi, @NonNull NewsRetryBinding btnRetry,
      @NonNull MaterialDivider adsDivider, @NonNull FrameLayout adsContainer,
      @NonNull FloatingActionButton shareNewsFab) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.svFullNewsHolder = svFullNewsHolder;
    this.ivThumbnail = ivThumbnail;
    this.tvTitle = tvTitle;
    this.tvDate = tvDate;
    this.tvContent = tvContent;
    this.progressCpi = progressCpi;
    this.btnRetry = btnRetry;
    this.adsDivider = adsDivider;
    this.adsContainer = adsContainer;
    this.shareNewsFab = shareNewsFab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeNewsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no parent to apply to, and the view is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeNewsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and then added by hand if asked, so the root is always the view
    // that gets bound; attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_native_news_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeNewsDetailBinding bind(@NonNull View rootView) {
    // id always holds the view being looked for, so after a break it names the missing one.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below; the constructor is
    // reached only when every lookup has succeeded.
    missingId: {
      id = R.id.appBar;
      // findChildViewById searches the root's descendants, not the root itself.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.svFullNewsHolder;
      NestedScrollView svFullNewsHolder = ViewBindings.findChildViewById(rootView, id);
      if (svFullNewsHolder == null) {
        break missingId;
      }
      id = R.id.ivThumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }
      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }
      id = R.id.progressCpi;
      CircularProgressIndicator progressCpi = ViewBindings.findChildViewById(rootView, id);
      if (progressCpi == null) {
        break missingId;
      }
      // The include's id names its root, a FrameLayout holding a button of the same id.
      id = R.id.btnRetry;
      View btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }
      // Hands the include's root to NewsRetryBinding.bind, which looks up the views inside it.
      NewsRetryBinding binding_btnRetry = NewsRetryBinding.bind(btnRetry);
      id = R.id.adsDivider;
      MaterialDivider adsDivider = ViewBindings.findChildViewById(rootView, id);
      if (adsDivider == null) {
        break missingId;
      }
      id = R.id.adsContainer;
      FrameLayout adsContainer = ViewBindings.findChildViewById(rootView, id);
      if (adsContainer == null) {
        break missingId;
      }
      id = R.id.shareNewsFab;
      FloatingActionButton shareNewsFab = ViewBindings.findChildViewById(rootView, id);
      if (shareNewsFab == null) {
        break missingId;
      }
      // The cast holds only while the layout's root is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActivityNativeNewsDetailBinding((ConstraintLayout) rootView, appBar, toolbar,
          svFullNewsHolder, ivThumbnail, tvTitle, tvDate, tvContent, progressCpi,
          binding_btnRetry, adsDivider, adsContainer, shareNewsFab);
    }
    // Turns the int id into its full resource name for the message, ending in "id/tvDate" when
    // tvDate is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
