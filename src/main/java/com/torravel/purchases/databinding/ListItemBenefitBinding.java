package com.torravel.purchases.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the list_item_benefit layout (app name b, app icon c).
 */
public final class ListItemBenefitBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView b;

  @NonNull
  public final ImageView c;

  private ListItemBenefitBinding(@NonNull LinearLayout rootView,
      @NonNull TextView b,
      @NonNull ImageView c) {
    this.rootView = rootView;
    this.b = b;
    this.c = c;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBenefitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.torravel.purchases.R.layout.list_item_benefit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBenefitBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first missing view.
    missingId: {
      id = com.torravel.purchases.R.id.b;
      TextView b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.c;
      ImageView c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }

      return new ListItemBenefitBinding((LinearLayout) rootView, b, c);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
