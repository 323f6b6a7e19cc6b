/*
 * Binds the pro plan picker layout: a cancel-any-time text, a header text and a
 * ProPlansPickerRecyclerView under a ConstraintLayout root. bind finds the three children in a
 * fixed order and throws NullPointerException with the resource name of the first one missing. The
 * inflate overloads create the tree and pass its root to bind.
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

import com.mibenex.almightyvolumekeys.ProPlansPickerRecyclerView;
import com.mibenex.almightyvolumekeys.R;

public final class ProPlanPickerLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelAnyTimeText;

  @NonNull
  public final TextView header;

  @NonNull
  public final ProPlansPickerRecyclerView recyclerView;

  private ProPlanPickerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelAnyTimeText, @NonNull TextView header,
      @NonNull ProPlansPickerRecyclerView recyclerView) {
    this.rootView = rootView;
    this.cancelAnyTimeText = cancelAnyTimeText;
    this.header = header;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProPlanPickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProPlanPickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view by hand, so bind receives the layout root
    // rather than the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.pro_plan_picker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProPlanPickerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID before searching. When cancelAnyTimeText is present but header is
    // missing, the break happens with id set to header, and the recycler view is never searched.
    missingId: {
      id = R.id.cancelAnyTimeText;
      TextView cancelAnyTimeText = ViewBindings.findChildViewById(rootView, id);
      if (cancelAnyTimeText == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The variable's type sets the expected class. A view with this ID that isn't a
      // ProPlansPickerRecyclerView throws ClassCastException rather than reporting a missing view.
      ProPlansPickerRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ProPlanPickerLayoutBinding((ConstraintLayout) rootView, cancelAnyTimeText, header,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
