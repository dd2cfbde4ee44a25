/*
 * Connects the inflated news_retry layout to typed fields: inflate() builds the view tree and
 * passes it to bind(), which finds the retry button and wraps root and button in one binding,
 * failing at once if the button is absent.
 */
package com.torravel.submodulenews.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.alrofen.zaragoza.bustranviacercanias.R;

/**
 * Binding for news_retry: a FrameLayout holding the retry button.
 */
public final class NewsRetryBinding implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  private NewsRetryBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnRetry) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root and not the parent; it is
    // added below only when asked.
    View root = inflater.inflate(R.layout.news_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsRetryBinding bind(@NonNull View rootView) {
    int id = R.id.btnRetry;
    MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
    if (btnRetry == null) {
      // A layout without btnRetry fails here with the name of the missing ID, so the field is
      // never null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout, or this cast throws.
    return new NewsRetryBinding((FrameLayout) rootView, btnRetry);
  }
}
