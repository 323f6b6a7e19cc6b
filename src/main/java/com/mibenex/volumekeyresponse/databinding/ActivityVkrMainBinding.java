/*
 * Binds the activity_vkr_main layout, whose root is a DrawerLayout, to fields for the main
 * fragment container, a navigation view, a divider, a help button, a switch, a text view and a
 * footer ConstraintLayout. bind() uses the root itself as the drawer and looks up the other seven
 * views by ID in order, throwing with the resource name of the first one that is absent. inflate()
 * inflates the layout and then calls bind().
 */
package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mibenex.volumekeyresponse.R;

public final class ActivityVkrMainBinding implements ViewBinding {
  /**
   * This is the same object as drawerLayout, because bind() passes the root for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This view is not looked up by ID; it is the root view cast to DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final FragmentContainerView mainFragment;

  @NonNull
  public final Button mappingsHelp;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final SwitchMaterial useVolumeKeysSwitch;

  @NonNull
  public final ConstraintLayout vkrFooter;

  @NonNull
  public final TextView volumeMappingsText;

  /**
   * Private; bind() supplies the root twice, once as rootView and once as drawerLayout.
   */
  private ActivityVkrMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull View footerDivider, @NonNull FragmentContainerView mainFragment,
      @NonNull Button mappingsHelp, @NonNull NavigationView navigationView,
      @NonNull SwitchMaterial useVolumeKeysSwitch, @NonNull ConstraintLayout vkrFooter,
      @NonNull TextView volumeMappingsText) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.footerDivider = footerDivider;
    this.mainFragment = mainFragment;
    this.mappingsHelp = mappingsHelp;
    this.navigationView = navigationView;
    this.useVolumeKeysSwitch = useVolumeKeysSwitch;
    this.vkrFooter = vkrFooter;
    this.volumeMappingsText = volumeMappingsText;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVkrMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root; with no parent given, the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVkrMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters to the inflater. Attaching happens in addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_vkr_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVkrMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast directly rather than found by ID, so it has no missing-view check. A root
      // that is not a DrawerLayout throws ClassCastException here, before any lookup.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // From here on, id tracks the lookup in progress, so a break leaves it naming the missing
      // view. For example, if navigationView is absent, the message names its resource, and the
      // switch, footer and text lookups are skipped.
      id = R.id.footerDivider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.mainFragment;
      FragmentContainerView mainFragment = ViewBindings.findChildViewById(rootView, id);
      if (mainFragment == null) {
        break missingId;
      }

      id = R.id.mappingsHelp;
      Button mappingsHelp = ViewBindings.findChildViewById(rootView, id);
      if (mappingsHelp == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.useVolumeKeysSwitch;
      SwitchMaterial useVolumeKeysSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useVolumeKeysSwitch == null) {
        break missingId;
      }

      id = R.id.vkrFooter;
      ConstraintLayout vkrFooter = ViewBindings.findChildViewById(rootView, id);
      if (vkrFooter == null) {
        break missingId;
      }

      id = R.id.volumeMappingsText;
      TextView volumeMappingsText = ViewBindings.findChildViewById(rootView, id);
      if (volumeMappingsText == null) {
        break missingId;
      }

      // Reached only after all seven lookups have succeeded.
      return new ActivityVkrMainBinding((DrawerLayout) rootView, drawerLayout, footerDivider,
          mainFragment, mappingsHelp, navigationView, useVolumeKeysSwitch, vkrFooter,
          volumeMappingsText);
    }
    // Resolves the failed ID to its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
