/*
 * Inflates fragment_vkr_intro_need_to_know and binds seven children of its ConstraintLayout root:
 * a Lottie animation, three Guidelines, a TypeWriterView, a plain TextView and a ConstraintLayout.
 * Both inflate overloads pass the root to bind. bind looks up the seven ids in field order and
 * builds the binding only if every lookup succeeds; otherwise it throws an exception naming the
 * first missing id. Two of the fields hold text views of different classes, so code that uses them
 * has to respect their declared types.
 */
package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mibenex.maselutils.TypeWriterView;
import com.mibenex.volumekeyresponse.R;

public final class FragmentVkrIntroNeedToKnowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final Guideline appIntroBottomBarDivider;

  @NonNull
  public final Guideline leftMarginGuideline;

  @NonNull
  public final TypeWriterView noBigDeal;

  @NonNull
  public final Guideline rightMarginGuideline;

  @NonNull
  public final TextView text;

  @NonNull
  public final ConstraintLayout textContainer;

  private FragmentVkrIntroNeedToKnowBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull Guideline appIntroBottomBarDivider,
      @NonNull Guideline leftMarginGuideline, @NonNull TypeWriterView noBigDeal,
      @NonNull Guideline rightMarginGuideline, @NonNull TextView text,
      @NonNull ConstraintLayout textContainer) {
    this.rootView = rootView;
    this.animation = animation;
    this.appIntroBottomBarDivider = appIntroBottomBarDivider;
    this.leftMarginGuideline = leftMarginGuideline;
    this.noBigDeal = noBigDeal;
    this.rightMarginGuideline = rightMarginGuideline;
    this.text = text;
    this.textContainer = textContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVkrIntroNeedToKnowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVkrIntroNeedToKnowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. Attaching is done by addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_vkr_intro_need_to_know, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVkrIntroNeedToKnowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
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

      id = R.id.leftMarginGuideline;
      Guideline leftMarginGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftMarginGuideline == null) {
        break missingId;
      }

      // noBigDeal is typed as a TypeWriterView. A view with this id but of another class fails
      // with a ClassCastException here.
      id = R.id.noBigDeal;
      TypeWriterView noBigDeal = ViewBindings.findChildViewById(rootView, id);
      if (noBigDeal == null) {
        break missingId;
      }

      id = R.id.rightMarginGuideline;
      Guideline rightMarginGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightMarginGuideline == null) {
        break missingId;
      }

      id = R.id.text;
      // Unlike noBigDeal, text is bound as a plain TextView. Any view that is a TextView or a
      // subclass of it passes this assignment.
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.textContainer;
      ConstraintLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // All seven lookups have succeeded here. The root is then cast to ConstraintLayout, and a
      // root of another type fails with a ClassCastException.
      return new FragmentVkrIntroNeedToKnowBinding((ConstraintLayout) rootView, animation,
          appIntroBottomBarDivider, leftMarginGuideline, noBigDeal, rightMarginGuideline, text,
          textContainer);
    }
    // Example: if leftMarginGuideline is missing, the two views before it were found, noBigDeal
    // and the views after it are never checked, and the message names leftMarginGuideline's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
