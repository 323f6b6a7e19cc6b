/*
 * Inflates fragment_permission_requester and binds nine child views of its ConstraintLayout root
 * to final fields: a Lottie animation, three Guidelines, two Buttons, a TypeWriterView, a
 * ConstraintLayout and a Toolbar. Callers either inflate through one of the two overloads or pass
 * an existing view to bind. Both paths end in bind, which requires every one of the nine ids and
 * throws on the first one that is missing. After binding, the fields never change, and getRoot
 * returns the view that bind received.
 */
package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mibenex.maselutils.TypeWriterView;
import com.mibenex.volumekeyresponse.R;

public final class FragmentPermissionRequesterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final Guideline appIntroBottomBarDivider;

  @NonNull
  public final Button gotIt;

  @NonNull
  public final Guideline leftMarginGuideline;

  @NonNull
  public final Guideline rightMarginGuideline;

  @NonNull
  public final TypeWriterView text;

  @NonNull
  public final ConstraintLayout textContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button why;

  private FragmentPermissionRequesterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull Guideline appIntroBottomBarDivider,
      @NonNull Button gotIt, @NonNull Guideline leftMarginGuideline,
      @NonNull Guideline rightMarginGuideline, @NonNull TypeWriterView text,
      @NonNull ConstraintLayout textContainer, @NonNull Toolbar toolbar, @NonNull Button why) {
    this.rootView = rootView;
    this.animation = animation;
    this.appIntroBottomBarDivider = appIntroBottomBarDivider;
    this.gotIt = gotIt;
    this.leftMarginGuideline = leftMarginGuideline;
    this.rightMarginGuideline = rightMarginGuideline;
    this.text = text;
    this.textContainer = textContainer;
    this.toolbar = toolbar;
    this.why = why;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionRequesterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionRequesterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not forwarded: the view is inflated detached, with params
    // taken from the parent, and added by hand only when requested. If attachToParent is true
    // while the parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_permission_requester, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionRequesterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is assigned before each lookup so that, after a break, it still holds the id that failed.
    // The checks run in field order, so only the first missing view is reported.
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.appIntroBottomBarDivider;
      Guideline appIntroBottomBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (appIntroBottomBarDivider == null) {
        break missingId;
      }

      id = R.id.gotIt;
      // The two Buttons, gotIt and why, are checked as separate required ids. If either one is
      // absent from the layout, binding fails even when every other view is present.
      Button gotIt = ViewBindings.findChildViewById(rootView, id);
      if (gotIt == null) {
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
      TypeWriterView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.textContainer;
      ConstraintLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.why;
      Button why = ViewBindings.findChildViewById(rootView, id);
      if (why == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all nine lookups succeed. A root of
      // another type fails with a ClassCastException rather than the missing-view error.
      return new FragmentPermissionRequesterBinding((ConstraintLayout) rootView, animation,
          appIntroBottomBarDivider, gotIt, leftMarginGuideline, rightMarginGuideline, text,
          textContainer, toolbar, why);
    }
    // getResourceName turns the numeric id into a readable name. For example, with why missing,
    // the message is the prefix followed by the package name, then ":id/why".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
