/*
 * Binds one row of the pro comparison list: a Lottie check-mark animation and a text label inside
 * a ConstraintLayout. bind requires both children and throws NullPointerException naming the first
 * one missing. The inflate overloads create the row and pass its root to bind.
 */
package com.mibenex.almightyvolumekeys.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mibenex.almightyvolumekeys.R;

public final class ProComparisonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView checkMark;

  @NonNull
  public final TextView text;

  private ProComparisonItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView checkMark, @NonNull TextView text) {
    this.rootView = rootView;
    this.checkMark = checkMark;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProComparisonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and added by hand when requested, so bind gets the row root;
    // attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.pro_comparison_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProComparisonItemBinding bind(@NonNull View rootView) {
    int id;
    // The order only affects the message. If both views are missing, id still holds checkMark's
    // ID, because the break happens before text is searched.
    missingId: {
      id = R.id.checkMark;
      LottieAnimationView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it isn't a ConstraintLayout; by this point
      // both children were found.
      return new ProComparisonItemBinding((ConstraintLayout) rootView, checkMark, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
