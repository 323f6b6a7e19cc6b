/*
 * Inflates the activity_vkr_settings layout and binds its three required children, one plain View
 * and two FragmentContainerViews, to final fields under a NestedScrollView root. Both inflate
 * overloads end in bind. bind looks up each id in turn, then either builds the binding through the
 * private constructor or throws an exception naming the first id it could not find. bind can also
 * be called on a view that was inflated elsewhere.
 */
package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibenex.volumekeyresponse.R;

public final class ActivityVkrSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final FragmentContainerView localSettingsFragment;

  @NonNull
  public final FragmentContainerView vkrSettingsFragment;

  private ActivityVkrSettingsBinding(@NonNull NestedScrollView rootView, @NonNull View divider,
      @NonNull FragmentContainerView localSettingsFragment,
      @NonNull FragmentContainerView vkrSettingsFragment) {
    this.rootView = rootView;
    this.divider = divider;
    this.localSettingsFragment = localSettingsFragment;
    this.vkrSettingsFragment = vkrSettingsFragment;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVkrSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVkrSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it, but attaching is left
    // false here and done by hand below. When attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_vkr_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVkrSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.localSettingsFragment;
      FragmentContainerView localSettingsFragment = ViewBindings.findChildViewById(rootView, id);
      if (localSettingsFragment == null) {
        break missingId;
      }

      id = R.id.vkrSettingsFragment;
      FragmentContainerView vkrSettingsFragment = ViewBindings.findChildViewById(rootView, id);
      if (vkrSettingsFragment == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a NestedScrollView. Any other root type fails
      // with a ClassCastException instead of the missing-view error.
      return new ActivityVkrSettingsBinding((NestedScrollView) rootView, divider,
          localSettingsFragment, vkrSettingsFragment);
    }
    // Example: if divider is absent, id still holds R.id.divider, and the message is the fixed
    // prefix followed by that id's resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
