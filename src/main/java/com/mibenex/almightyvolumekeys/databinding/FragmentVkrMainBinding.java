/*
 * Binds a layout holding a TabLayout, a Button and a ViewPager under a ConstraintLayout root. bind
 * looks up the three children in a fixed order and stops at the first missing one, throwing with
 * that ID's resource name. The inflate overloads build the tree first and hand it to bind.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mibenex.almightyvolumekeys.R;

public final class FragmentVkrMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Typed as a Button, although its ID begins with textView.
   */
  @NonNull
  public final Button textViewEnableVkr;

  @NonNull
  public final ViewPager viewPager;

  private FragmentVkrMainBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull Button textViewEnableVkr, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.textViewEnableVkr = textViewEnableVkr;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVkrMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVkrMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then adds the view to the parent by hand, so bind receives the
    // layout root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vkr_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVkrMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so on a break id names the first absent view. If the
    // tab layout and button are found but viewPager is not, the message ends in the viewPager
    // resource name.
    missingId: {
      id = R.id.tabLayout;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textView_enableVkr;
      Button textViewEnableVkr = ViewBindings.findChildViewById(rootView, id);
      if (textViewEnableVkr == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed; a root that isn't a
      // ConstraintLayout throws ClassCastException here.
      return new FragmentVkrMainBinding((ConstraintLayout) rootView, tabLayout, textViewEnableVkr,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
