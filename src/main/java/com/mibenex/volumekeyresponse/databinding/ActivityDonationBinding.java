/*
 * Binds the activity_donation layout to typed fields for its animation, two margin guidelines, a
 * text view with its container, and a button. bind() looks up six child views by ID in order and
 * throws on the first missing one, giving its resource name; inflate() inflates the layout and
 * hands the root to bind().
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mibenex.volumekeyresponse.R;

/**
 * Created only through bind(), whose checks ensure every field is non-null.
 */
public final class ActivityDonationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final Guideline leftMarginGuideline;

  @NonNull
  public final Guideline rightMarginGuideline;

  @NonNull
  public final TextView text;

  @NonNull
  public final ConstraintLayout textContainer;

  @NonNull
  public final Button wellOkay;

  private ActivityDonationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull Guideline leftMarginGuideline,
      @NonNull Guideline rightMarginGuideline, @NonNull TextView text,
      @NonNull ConstraintLayout textContainer, @NonNull Button wellOkay) {
    this.rootView = rootView;
    this.animation = animation;
    this.leftMarginGuideline = leftMarginGuideline;
    this.rightMarginGuideline = rightMarginGuideline;
    this.text = text;
    this.textContainer = textContainer;
    this.wellOkay = wellOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDonationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is unattached and the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets it supply layout parameters while attaching
    // stays under the check below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_donation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDonationBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so the failure path can report it.
    int id;
    // A break here jumps past the return to the exception; for example, a missing text view leaves
    // id at R.id.text, and textContainer and wellOkay are never looked up.
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.leftMarginGuideline;
      Guideline leftMarginGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftMarginGuideline == null) {
        break missingId;
      }

      id = R.id.rightMarginGuideline;
      Guideline rightMarginGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightMarginGuideline == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.textContainer;
      ConstraintLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.wellOkay;
      Button wellOkay = ViewBindings.findChildViewById(rootView, id);
      if (wellOkay == null) {
        break missingId;
      }

      // All six views were found; the root must be a ConstraintLayout or the cast throws.
      return new ActivityDonationBinding((ConstraintLayout) rootView, animation,
          leftMarginGuideline, rightMarginGuideline, text, textContainer, wellOkay);
    }
    // Resolves the ID to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
