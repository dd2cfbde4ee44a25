/*
 * Binds a single-license layout whose root is a LinearLayout holding one TextView for the license
 * text. bind finds that text view by id and returns the binding, or throws a NullPointerException
 * naming the id if it is absent. Both inflate methods inflate the layout and end in bind.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated file of name
 * libraries_social_licenses_license with root tag <pre><code>&lt;LinearLayout&gt;</code></pre>
 */
public final class LibrariesSocialLicensesLicenseBinding implements ViewBinding {
  @NonNull private final LinearLayout root;

  @NonNull public final TextView licenseText;

  private LibrariesSocialLicensesLicenseBinding(@NonNull final LinearLayout root,
      @NonNull final TextView licenseText) {
    this.root = root;
    this.licenseText = licenseText;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LibrariesSocialLicensesLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrariesSocialLicensesLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; the view is attached afterwards so that bind receives
    // the inflated LinearLayout.
    View view = inflater.inflate(LayoutIds.libraries_social_licenses_license, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LibrariesSocialLicensesLicenseBinding bind(@NonNull View source) {
    int id;
    missingId: {
      id = ViewIds.licenseText;
      TextView licenseText = ViewBindings.findChildViewById(source, id);
      if (licenseText == null) {
        break missingId;
      }
      // A root that is not a LinearLayout throws ClassCastException here even though the text view
      // was found.
      return new LibrariesSocialLicensesLicenseBinding((LinearLayout) source, licenseText);
    }
    // Only one lookup exists, so when this runs the missing id is always licenseText.
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
