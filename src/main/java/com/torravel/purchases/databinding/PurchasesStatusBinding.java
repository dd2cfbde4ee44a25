package com.torravel.purchases.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for the purchases_status layout (the active subscription and its benefit apps).
 */
public final class PurchasesStatusBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView billingIssueTv;

  @NonNull
  public final TextView expirationDateTv;

  @NonNull
  public final MaterialButton manageSubscriptionBt;

  @NonNull
  public final ConstraintLayout statusBenefitsClRoot;

  @NonNull
  public final ListView statusBenefitsLv;

  @NonNull
  public final MaterialButton statusRestoreBt;

  @NonNull
  public final TextView statusTitle;

  private PurchasesStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView billingIssueTv,
      @NonNull TextView expirationDateTv,
      @NonNull MaterialButton manageSubscriptionBt,
      @NonNull ConstraintLayout statusBenefitsClRoot,
      @NonNull ListView statusBenefitsLv,
      @NonNull MaterialButton statusRestoreBt,
      @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.billingIssueTv = billingIssueTv;
    this.expirationDateTv = expirationDateTv;
    this.manageSubscriptionBt = manageSubscriptionBt;
    this.statusBenefitsClRoot = statusBenefitsClRoot;
    this.statusBenefitsLv = statusBenefitsLv;
    this.statusRestoreBt = statusRestoreBt;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchasesStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchasesStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.torravel.purchases.R.layout.purchases_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchasesStatusBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first missing view.
    missingId: {
      id = com.torravel.purchases.R.id.billingIssueTv;
      TextView billingIssueTv = ViewBindings.findChildViewById(rootView, id);
      if (billingIssueTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.expirationDateTv;
      TextView expirationDateTv = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.manageSubscriptionBt;
      MaterialButton manageSubscriptionBt = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.statusBenefitsClRoot;
      ConstraintLayout statusBenefitsClRoot = ViewBindings.findChildViewById(rootView, id);
      if (statusBenefitsClRoot == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.statusBenefitsLv;
      ListView statusBenefitsLv = ViewBindings.findChildViewById(rootView, id);
      if (statusBenefitsLv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.statusRestoreBt;
      MaterialButton statusRestoreBt = ViewBindings.findChildViewById(rootView, id);
      if (statusRestoreBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      return new PurchasesStatusBinding((ConstraintLayout) rootView, billingIssueTv, expirationDateTv, manageSubscriptionBt, statusBenefitsClRoot, statusBenefitsLv, statusRestoreBt, statusTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
