/*
 * Binds the activity_activate_notification_listener layout to typed view fields. inflate() creates
 * the view tree and passes its root to bind(). bind() looks up eight child views by ID in a fixed
 * order and stops at the first one that is absent, throwing with that view's resource name. A
 * successful bind returns one instance whose fields all hold non-null views, and the root must be
 * a ConstraintLayout.
 */
package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mibenex.volumekeyresponse.R;

/**
 * Instances come only from bind(), since the constructor is private.
 */
public final class ActivityActivateNotificationListenerBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot().
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView clickHereAnimation;

  @NonNull
  public final ConstraintLayout clickOverlay;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout notificationAccessEntry;

  @NonNull
  public final ImageView notificationAccessEntryIcon;

  @NonNull
  public final TextView notificationAccessEntryLabel;

  @NonNull
  public final SwitchCompat notificationAccessEntrySwitch;

  @NonNull
  public final TextView notificationAccessEntryTitle;

  /**
   * Stores the views bind() already found; it does no lookups or checks of its own.
   */
  private ActivityActivateNotificationListenerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView clickHereAnimation, @NonNull ConstraintLayout clickOverlay,
      @NonNull Guideline guideline, @NonNull ConstraintLayout notificationAccessEntry,
      @NonNull ImageView notificationAccessEntryIcon,
      @NonNull TextView notificationAccessEntryLabel,
      @NonNull SwitchCompat notificationAccessEntrySwitch,
      @NonNull TextView notificationAccessEntryTitle) {
    this.rootView = rootView;
    this.clickHereAnimation = clickHereAnimation;
    this.clickOverlay = clickOverlay;
    this.guideline = guideline;
    this.notificationAccessEntry = notificationAccessEntry;
    this.notificationAccessEntryIcon = notificationAccessEntryIcon;
    this.notificationAccessEntryLabel = notificationAccessEntryLabel;
    this.notificationAccessEntrySwitch = notificationAccessEntrySwitch;
    this.notificationAccessEntryTitle = notificationAccessEntryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false, so the caller must add getRoot() to a view
   * hierarchy itself.
   */
  @NonNull
  public static ActivityActivateNotificationListenerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivateNotificationListenerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater with attach set to false, so it only supplies layout
    // parameters, and attaching is done separately below. If attachToParent is true, parent must
    // be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_activate_notification_listener, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivateNotificationListenerBinding bind(@NonNull View rootView) {
    // Holds the ID of the view being looked up, so after a failed lookup the code past the block
    // can name the missing one.
    int id;
    // Any break leaves this labeled block and skips the return, landing on the exception path
    // below. For example, if clickOverlay is absent, id is R.id.clickOverlay when the break
    // happens, and the later lookups are never tried.
    missingId: {
      id = R.id.clickHereAnimation;
      LottieAnimationView clickHereAnimation = ViewBindings.findChildViewById(rootView, id);
      if (clickHereAnimation == null) {
        break missingId;
      }

      id = R.id.clickOverlay;
      ConstraintLayout clickOverlay = ViewBindings.findChildViewById(rootView, id);
      if (clickOverlay == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.notificationAccessEntry;
      ConstraintLayout notificationAccessEntry = ViewBindings.findChildViewById(rootView, id);
      if (notificationAccessEntry == null) {
        break missingId;
      }

      id = R.id.notificationAccessEntry_icon;
      ImageView notificationAccessEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationAccessEntryIcon == null) {
        break missingId;
      }

      id = R.id.notificationAccessEntry_label;
      TextView notificationAccessEntryLabel = ViewBindings.findChildViewById(rootView, id);
      if (notificationAccessEntryLabel == null) {
        break missingId;
      }

      id = R.id.notificationAccessEntry_switch;
      SwitchCompat notificationAccessEntrySwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationAccessEntrySwitch == null) {
        break missingId;
      }

      id = R.id.notificationAccessEntry_title;
      TextView notificationAccessEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationAccessEntryTitle == null) {
        break missingId;
      }

      // Reached only if all eight lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityActivateNotificationListenerBinding((ConstraintLayout) rootView,
          clickHereAnimation, clickOverlay, guideline, notificationAccessEntry,
          notificationAccessEntryIcon, notificationAccessEntryLabel, notificationAccessEntrySwitch,
          notificationAccessEntryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails fast with its resource name, for example
    // "com.mibenex.volumekeyresponse:id/clickOverlay".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
