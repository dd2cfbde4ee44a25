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
import com.google.android.material.card.MaterialCardView;

/**
 * View binding for the purchases_options layout (the paywall: annual and non-annual packages, benefit apps).
 */
public final class PurchasesOptionsBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton annualBt;

  @NonNull
  public final MaterialCardView annualCard;

  @NonNull
  public final MaterialButton annualImmediateBt;

  @NonNull
  public final TextView annualMonthlyPriceTv;

  @NonNull
  public final TextView annualPriceTv;

  @NonNull
  public final ConstraintLayout benefitsClRoot;

  @NonNull
  public final ListView benefitsLv;

  @NonNull
  public final ConstraintLayout benefitsProviderClRoot;

  @NonNull
  public final ListView benefitsProviderLv;

  @NonNull
  public final MaterialButton benefitsProviderRefreshBt;

  @NonNull
  public final TextView benefitsProviderTitle;

  @NonNull
  public final MaterialButton benefitsRestoreBt;

  @NonNull
  public final TextView benefitsTitle;

  @NonNull
  public final MaterialButton nonAnnualBt;

  @NonNull
  public final MaterialCardView nonAnnualCard;

  @NonNull
  public final TextView nonAnnualMonthlyPriceTv;

  @NonNull
  public final TextView nonAnnualMonthsTv;

  @NonNull
  public final TextView nonAnnualPeriodTv;

  @NonNull
  public final TextView nonAnnualPriceTv;

  @NonNull
  public final TextView savingsTv;

  @NonNull
  public final TextView trialEndTv;

  private PurchasesOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton annualBt,
      @NonNull MaterialCardView annualCard,
      @NonNull MaterialButton annualImmediateBt,
      @NonNull TextView annualMonthlyPriceTv,
      @NonNull TextView annualPriceTv,
      @NonNull ConstraintLayout benefitsClRoot,
      @NonNull ListView benefitsLv,
      @NonNull ConstraintLayout benefitsProviderClRoot,
      @NonNull ListView benefitsProviderLv,
      @NonNull MaterialButton benefitsProviderRefreshBt,
      @NonNull TextView benefitsProviderTitle,
      @NonNull MaterialButton benefitsRestoreBt,
      @NonNull TextView benefitsTitle,
      @NonNull MaterialButton nonAnnualBt,
      @NonNull MaterialCardView nonAnnualCard,
      @NonNull TextView nonAnnualMonthlyPriceTv,
      @NonNull TextView nonAnnualMonthsTv,
      @NonNull TextView nonAnnualPeriodTv,
      @NonNull TextView nonAnnualPriceTv,
      @NonNull TextView savingsTv,
      @NonNull TextView trialEndTv) {
    this.rootView = rootView;
    this.annualBt = annualBt;
    this.annualCard = annualCard;
    this.annualImmediateBt = annualImmediateBt;
    this.annualMonthlyPriceTv = annualMonthlyPriceTv;
    this.annualPriceTv = annualPriceTv;
    this.benefitsClRoot = benefitsClRoot;
    this.benefitsLv = benefitsLv;
    this.benefitsProviderClRoot = benefitsProviderClRoot;
    this.benefitsProviderLv = benefitsProviderLv;
    this.benefitsProviderRefreshBt = benefitsProviderRefreshBt;
    this.benefitsProviderTitle = benefitsProviderTitle;
    this.benefitsRestoreBt = benefitsRestoreBt;
    this.benefitsTitle = benefitsTitle;
    this.nonAnnualBt = nonAnnualBt;
    this.nonAnnualCard = nonAnnualCard;
    this.nonAnnualMonthlyPriceTv = nonAnnualMonthlyPriceTv;
    this.nonAnnualMonthsTv = nonAnnualMonthsTv;
    this.nonAnnualPeriodTv = nonAnnualPeriodTv;
    this.nonAnnualPriceTv = nonAnnualPriceTv;
    this.savingsTv = savingsTv;
    this.trialEndTv = trialEndTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchasesOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchasesOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.torravel.purchases.R.layout.purchases_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchasesOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first missing view.
    missingId: {
      id = com.torravel.purchases.R.id.annualBt;
      MaterialButton annualBt = ViewBindings.findChildViewById(rootView, id);
      if (annualBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.annualCard;
      MaterialCardView annualCard = ViewBindings.findChildViewById(rootView, id);
      if (annualCard == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.annualImmediateBt;
      MaterialButton annualImmediateBt = ViewBindings.findChildViewById(rootView, id);
      if (annualImmediateBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.annualMonthlyPriceTv;
      TextView annualMonthlyPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (annualMonthlyPriceTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.annualPriceTv;
      TextView annualPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (annualPriceTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsClRoot;
      ConstraintLayout benefitsClRoot = ViewBindings.findChildViewById(rootView, id);
      if (benefitsClRoot == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsLv;
      ListView benefitsLv = ViewBindings.findChildViewById(rootView, id);
      if (benefitsLv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsProviderClRoot;
      ConstraintLayout benefitsProviderClRoot = ViewBindings.findChildViewById(rootView, id);
      if (benefitsProviderClRoot == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsProviderLv;
      ListView benefitsProviderLv = ViewBindings.findChildViewById(rootView, id);
      if (benefitsProviderLv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsProviderRefreshBt;
      MaterialButton benefitsProviderRefreshBt = ViewBindings.findChildViewById(rootView, id);
      if (benefitsProviderRefreshBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsProviderTitle;
      TextView benefitsProviderTitle = ViewBindings.findChildViewById(rootView, id);
      if (benefitsProviderTitle == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsRestoreBt;
      MaterialButton benefitsRestoreBt = ViewBindings.findChildViewById(rootView, id);
      if (benefitsRestoreBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.benefitsTitle;
      TextView benefitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (benefitsTitle == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.nonAnnualBt;
      MaterialButton nonAnnualBt = ViewBindings.findChildViewById(rootView, id);
      if (nonAnnualBt == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.nonAnnualCard;
      MaterialCardView nonAnnualCard = ViewBindings.findChildViewById(rootView, id);
      if (nonAnnualCard == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.nonAnnualMonthlyPriceTv;
      TextView nonAnnualMonthlyPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (nonAnnualMonthlyPriceTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.nonAnnualMonthsTv;
      TextView nonAnnualMonthsTv = ViewBindings.findChildViewById(rootView, id);
      if (nonAnnualMonthsTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.nonAnnualPeriodTv;
      TextView nonAnnualPeriodTv = ViewBindings.findChildViewById(rootView, id);
      if (nonAnnualPeriodTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.nonAnnualPriceTv;
      TextView nonAnnualPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (nonAnnualPriceTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.savingsTv;
      TextView savingsTv = ViewBindings.findChildViewById(rootView, id);
      if (savingsTv == null) {
        break missingId;
      }

      id = com.torravel.purchases.R.id.trialEndTv;
      TextView trialEndTv = ViewBindings.findChildViewById(rootView, id);
      if (trialEndTv == null) {
        break missingId;
      }

      return new PurchasesOptionsBinding((ConstraintLayout) rootView, annualBt, annualCard, annualImmediateBt, annualMonthlyPriceTv, annualPriceTv, benefitsClRoot, benefitsLv, benefitsProviderClRoot, benefitsProviderLv, benefitsProviderRefreshBt, benefitsProviderTitle, benefitsRestoreBt, benefitsTitle, nonAnnualBt, nonAnnualCard, nonAnnualMonthlyPriceTv, nonAnnualMonthsTv, nonAnnualPeriodTv, nonAnnualPriceTv, savingsTv, trialEndTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
