package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * View binding for the intro start layout; every public field is non-null once bind() returns,
 * because bind() throws if any listed ID is absent.
 */
public final class FragmentVkrIntroStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final Guideline appIntroBottomBarDivider;

  @NonNull
  public final Guideline leftMarginGuideline;

  @NonNull
  public final Guideline rightMarginGuideline;

  @NonNull
  public final ImageView speechBubble;

  @NonNull
  public final TextView speechBubbleText;

  @NonNull
  public final TypeWriterView text;

  @NonNull
  public final ConstraintLayout textContainer;

  private FragmentVkrIntroStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull Guideline appIntroBottomBarDivider,
      @NonNull Guideline leftMarginGuideline, @NonNull Guideline rightMarginGuideline,
      @NonNull ImageView speechBubble, @NonNull TextView speechBubbleText,
      @NonNull TypeWriterView text, @NonNull ConstraintLayout textContainer) {
    this.rootView = rootView;
    this.animation = animation;
    this.appIntroBottomBarDivider = appIntroBottomBarDivider;
    this.leftMarginGuideline = leftMarginGuideline;
    this.rightMarginGuideline = rightMarginGuideline;
    this.speechBubble = speechBubble;
    this.speechBubbleText = speechBubbleText;
    this.text = text;
    this.textContainer = textContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVkrIntroStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVkrIntroStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the inflater never adds the view itself; adding it by
    // hand below keeps one code path for both cases.
    View root = inflater.inflate(R.layout.fragment_vkr_intro_start, parent, false);
    // With attachToParent true, parent must be non-null or addView throws, even though parent is
    // marked nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVkrIntroStartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before checking, so a break leaves id naming the first
    // missing view and the error below reports it.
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

      id = R.id.rightMarginGuideline;
      Guideline rightMarginGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightMarginGuideline == null) {
        break missingId;
      }

      id = R.id.speechBubble;
      ImageView speechBubble = ViewBindings.findChildViewById(rootView, id);
      if (speechBubble == null) {
        break missingId;
      }

      id = R.id.speechBubbleText;
      TextView speechBubbleText = ViewBindings.findChildViewById(rootView, id);
      if (speechBubbleText == null) {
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

      // The cast assumes the layout root is a ConstraintLayout; binding some other view throws
      // ClassCastException here.
      return new FragmentVkrIntroStartBinding((ConstraintLayout) rootView, animation,
          appIntroBottomBarDivider, leftMarginGuideline, rightMarginGuideline, speechBubble,
          speechBubbleText, text, textContainer);
    }
    // Only reached by a break, so id always holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
