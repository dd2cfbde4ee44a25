/*
 * Binds the license menu screen layout, a LinearLayout root holding a ListView of licenses. The
 * two inflate methods inflate the layout and pass the root to bind. bind finds the list by id and
 * builds the binding, or throws a NullPointerException naming the id when the list is missing.
 */
package com.alrofen.zaragoza.bustranviacercanias.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Class to hold findViewById calls and variables for non-constant views in a inflated file of name
 * libraries_social_licenses_license_menu_activity with root tag
 * <pre><code>&lt;LinearLayout&gt;</code></pre>
 */
public final class LibrariesSocialLicensesLicenseMenuActivityBinding implements ViewBinding {
  @NonNull private final LinearLayout root;

  @NonNull public final ListView licenseList;

  private LibrariesSocialLicensesLicenseMenuActivityBinding(@NonNull final LinearLayout root,
      @NonNull final ListView licenseList) {
    this.root = root;
    this.licenseList = licenseList;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LibrariesSocialLicensesLicenseMenuActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrariesSocialLicensesLicenseMenuActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching is done after inflation so that bind receives
    // the LinearLayout root and not the parent.
    View view = inflater.inflate(LayoutIds.libraries_social_licenses_license_menu_activity, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LibrariesSocialLicensesLicenseMenuActivityBinding bind(@NonNull View source) {
    int id;
    missingId: {
      id = ViewIds.licenseList;
      ListView licenseList = ViewBindings.findChildViewById(source, id);
      if (licenseList == null) {
        break missingId;
      }
      // Casting the source to LinearLayout throws ClassCastException for any other root type.
      return new LibrariesSocialLicensesLicenseMenuActivityBinding((LinearLayout) source, licenseList);
    }
    // The list is the only lookup, so id here is always ViewIds.licenseList, turned into its
    // package:type/entry name for the message.
    String missingId = source.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
