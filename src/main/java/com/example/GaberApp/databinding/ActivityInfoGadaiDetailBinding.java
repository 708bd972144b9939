/*
 * Binds the activity_info_gadai_detail layout to typed references for its root LinearLayout and
 * four child views. Both inflate overloads inflate the layout unattached, optionally add it to the
 * parent, then pass the root to bind. bind resolves each child by ID and builds the binding only
 * when all four are found, otherwise throwing.
 */
package com.example.GaberApp.databinding;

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

import com.example.GaberApp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityInfoGadaiDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView isiInformasi;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView judulInformasi;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityInfoGadaiDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView isiInformasi, @NonNull ImageView ivIcon,
      @NonNull TextView judulInformasi, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.isiInformasi = isiInformasi;
    this.ivIcon = ivIcon;
    this.judulInformasi = judulInformasi;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfoGadaiDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root layout_* attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoGadaiDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout root rather than the
    // parent, so bind receives the right view even when it is attached afterwards.
    View root = inflater.inflate(R.layout.activity_info_gadai_detail, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoGadaiDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Any failed lookup breaks out of this block with id still holding the missing view's ID,
    // skipping the constructor.
    missingId: {
      id = R.id.isiInformasi;
      MaterialTextView isiInformasi = ViewBindings.findChildViewById(rootView, id);
      if (isiInformasi == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.judulInformasi;
      TextView judulInformasi = ViewBindings.findChildViewById(rootView, id);
      if (judulInformasi == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; another root type throws
      // ClassCastException.
      return new ActivityInfoGadaiDetailBinding((LinearLayout) rootView, isiInformasi, ivIcon,
          judulInformasi, toolbar);
    }
    // getResourceName turns the numeric ID into its package:type/name form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
