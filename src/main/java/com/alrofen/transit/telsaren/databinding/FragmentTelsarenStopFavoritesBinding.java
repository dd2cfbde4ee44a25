/*
 * Binds the favorite stops fragment layout, with a list, a progress indicator, a search input
 * inside a text input layout, and an empty-state image and text gathered by a Group. inflate
 * creates the layout from LineRowLayout.fragmentTelsarenStopFavorites and passes its root to bind.
 * bind looks up seven children in order. It either builds a binding with all of them set or throws
 * NullPointerException naming the first ID it could not find.
 */
package com.alrofen.transit.telsaren.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import V5.LineRowIds;
import V5.LineRowLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

/** View binding for the Telsaren favorite stops fragment. */
public final class FragmentTelsarenStopFavoritesBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ConstraintLayout rootLayout;

    /**
     * A ConstraintLayout Group applies its visibility to the views it references, so setting the
     * Group's visibility shows or hides those views together.
     */
    public final Group group;

    public final AppCompatImageView imageView;

    public final TextView emptyText;

    public final RecyclerView recyclerView;

    public final LinearProgressIndicator progressIndicator;

    public final AppCompatAutoCompleteTextView autoCompleteText;

    public final TextInputLayout textInputLayout;

    private FragmentTelsarenStopFavoritesBinding(ConstraintLayout rootLayout,
            Group group, AppCompatImageView imageView,
            TextView emptyText, RecyclerView recyclerView,
            LinearProgressIndicator progressIndicator,
            AppCompatAutoCompleteTextView autoCompleteText,
            TextInputLayout textInputLayout) {
        this.rootLayout = rootLayout;
        this.group = group;
        this.imageView = imageView;
        this.emptyText = emptyText;
        this.recyclerView = recyclerView;
        this.progressIndicator = progressIndicator;
        this.autoCompleteText = autoCompleteText;
        this.textInputLayout = textInputLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static FragmentTelsarenStopFavoritesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTelsarenStopFavoritesBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Not attached during inflation, so the result is the layout root. The attach, if
        // requested, happens below and needs a non-null parent.
        View root =
                inflater.inflate(LineRowLayout.fragmentTelsarenStopFavorites, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTelsarenStopFavoritesBinding bind(View rootView) {
        int id;
        // id always holds the ID being resolved, so the throw after the block reports the view
        // that broke out.
        missingId: {
            // The Group is required like any other view, so a layout without emptyGroup fails
            // binding even when the image and text are present.
            id = LineRowIds.emptyGroup;
            Group group = (Group) ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = LineRowIds.emptyImage;
            // Typed as AppCompatImageView, so a plain ImageView under emptyImage would throw
            // ClassCastException rather than be reported as missing.
            AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = LineRowIds.emptyText;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // The list resolves from favoritesList, and each layout uses its own list ID.
            id = LineRowIds.favoritesList;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = LineRowIds.progressIndicator;
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = LineRowIds.searchInput;
            // The searchInput ID is also used by the widget configuration layout. Each binding
            // searches only its own tree, so the two never collide.
            AppCompatAutoCompleteTextView autoCompleteText = (AppCompatAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteText == null) {
                break missingId;
            }

            id = LineRowIds.searchLayout;
            TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (textInputLayout == null) {
                break missingId;
            }

            // Built only after all seven lookups have succeeded. The root cast throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new FragmentTelsarenStopFavoritesBinding((ConstraintLayout) rootView, group, imageView, emptyText, recyclerView, progressIndicator, autoCompleteText, textInputLayout);
        }
        // The first view missing in lookup order is the one named, because the block is left at
        // its first null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
