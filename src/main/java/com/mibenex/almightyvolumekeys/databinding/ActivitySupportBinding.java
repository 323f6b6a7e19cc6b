/*
 * Binds the support activity layout, a single ConstraintLayout with no required children, so bind
 * only checks and casts the root and never searches for views.
 */
package com.mibenex.almightyvolumekeys.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibenex.almightyvolumekeys.R;

public final class ActivitySupportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root view itself, exposed under its layout ID.
   */
  @NonNull
  public final ConstraintLayout containerSupport;

  private ActivitySupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerSupport) {
    this.rootView = rootView;
    this.containerSupport = containerSupport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand so that bind gets the layout root; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is the only source of a NullPointerException, and
    // its message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view isn't a ConstraintLayout.
    ConstraintLayout containerSupport = (ConstraintLayout) rootView;

    return new ActivitySupportBinding((ConstraintLayout) rootView, containerSupport);
  }
}
