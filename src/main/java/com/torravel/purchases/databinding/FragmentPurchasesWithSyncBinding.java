package com.torravel.purchases.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alrofen.transit.shared.databinding.SharedRetryBinding;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * View binding for the fragment_purchases_with_sync layout (paywall, status, progress and retry).
 */
public final class FragmentPurchasesWithSyncBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircularProgressIndicator progressPi;

  @NonNull
  public final PurchasesOptionsBinding purchaseIl;

  @NonNull
  public final NestedScrollView purchasesScroll;

  @NonNull
  public final SharedRetryBinding retryIl;

  @NonNull
  public final PurchasesStatusBinding statusIl;

  private FragmentPurchasesWithSyncBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularProgressIndicator progressPi,
      @NonNull PurchasesOptionsBinding purchaseIl,
      @NonNull NestedScrollView purchasesScroll,
      @NonNull SharedRetryBinding retryIl,
      @NonNull PurchasesStatusBinding statusIl) {
    this.rootView = rootView;
    this.progressPi = progressPi;
    this.purchaseIl = purchaseIl;
    this.purchasesScroll = purchasesScroll;
    this.retryIl = retryIl;
    this.statusIl = statusIl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurchasesWithSyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurchasesWithSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.torravel.purchases.R.layout.fragment_purchases_with_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurchasesWithSyncBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first missing view.
    missingId: {
      id = com.torravel.purchases.R.id.progressPi;
      CircularProgressIndicator progressPi = ViewBindings.findChildViewById(rootView, id);
      if (progressPi == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.purchaseIl;
      View purchaseIlView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseIlView == null) {
        break missingId;
      }
      PurchasesOptionsBinding purchaseIl = PurchasesOptionsBinding.bind(purchaseIlView);

      id = com.torravel.purchases.R.id.purchasesScroll;
      NestedScrollView purchasesScroll = ViewBindings.findChildViewById(rootView, id);
      if (purchasesScroll == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.retryIl;
      View retryIlView = ViewBindings.findChildViewById(rootView, id);
      if (retryIlView == null) {
        break missingId;
      }
      SharedRetryBinding retryIl = SharedRetryBinding.bind(retryIlView);

      id = com.torravel.purchases.R.id.statusIl;
      View statusIlView = ViewBindings.findChildViewById(rootView, id);
      if (statusIlView == null) {
        break missingId;
      }
      PurchasesStatusBinding statusIl = PurchasesStatusBinding.bind(statusIlView);

      return new FragmentPurchasesWithSyncBinding((ConstraintLayout) rootView, progressPi, purchaseIl, purchasesScroll, retryIl, statusIl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
