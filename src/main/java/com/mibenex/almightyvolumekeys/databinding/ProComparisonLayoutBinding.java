/*
 * Binds the pro comparison layout: an OK button and a ProComparisonRecyclerView under a
 * ConstraintLayout root. bind finds both children in order and throws NullPointerException with
 * the resource name of the first one missing. The inflate overloads create the layout and pass its
 * root to bind.
 */
package com.mibenex.almightyvolumekeys.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibenex.almightyvolumekeys.ProComparisonRecyclerView;
import com.mibenex.almightyvolumekeys.R;

public final class ProComparisonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final ProComparisonRecyclerView proComparisonView;

  private ProComparisonLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button okButton,
      @NonNull ProComparisonRecyclerView proComparisonView) {
    this.rootView = rootView;
    this.okButton = okButton;
    this.proComparisonView = proComparisonView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProComparisonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProComparisonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then adds the view by hand, so bind sees the layout root; a null
    // parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.pro_comparison_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProComparisonLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If okButton is absent, the proComparisonView lookup never runs and the message names
    // okButton's ID.
    missingId: {
      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.proComparisonView;
      // The lookup's generic return type is taken from this variable. A view with this ID but of
      // another class therefore fails with ClassCastException instead of the missing-view
      // exception.
      ProComparisonRecyclerView proComparisonView = ViewBindings.findChildViewById(rootView, id);
      if (proComparisonView == null) {
        break missingId;
      }

      return new ProComparisonLayoutBinding((ConstraintLayout) rootView, okButton,
          proComparisonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
