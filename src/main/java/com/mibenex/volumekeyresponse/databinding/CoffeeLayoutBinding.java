/*
 * Inflates coffee_layout and binds ten views under a ConstraintLayout root to typed final fields:
 * a Lottie animation, three Guidelines, two Buttons, a TypeWriterView, a Toolbar and two
 * ConstraintLayouts. The two inflate overloads both lead into bind. bind checks nine ids in field
 * order, stops at the first one it cannot find, and otherwise hands every view to the private
 * constructor. One field, coffeeContainer, is not looked up but is the root view itself, so it
 * always matches getRoot.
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

public final class CoffeeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final Guideline appIntroBottomBarDivider;

  @NonNull
  public final Button askAgainTomorrow;

  /**
   * Holds the same object as rootView, so changes made through this field and through getRoot
   * affect one view.
   */
  @NonNull
  public final ConstraintLayout coffeeContainer;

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
  public final Button wellOkay;

  private CoffeeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull Guideline appIntroBottomBarDivider,
      @NonNull Button askAgainTomorrow, @NonNull ConstraintLayout coffeeContainer,
      @NonNull Guideline leftMarginGuideline, @NonNull Guideline rightMarginGuideline,
      @NonNull TypeWriterView text, @NonNull ConstraintLayout textContainer,
      @NonNull Toolbar toolbar, @NonNull Button wellOkay) {
    this.rootView = rootView;
    this.animation = animation;
    this.appIntroBottomBarDivider = appIntroBottomBarDivider;
    this.askAgainTomorrow = askAgainTomorrow;
    this.coffeeContainer = coffeeContainer;
    this.leftMarginGuideline = leftMarginGuideline;
    this.rightMarginGuideline = rightMarginGuideline;
    this.text = text;
    this.textContainer = textContainer;
    this.toolbar = toolbar;
    this.wellOkay = wellOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoffeeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoffeeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater derive layout params without attaching. The manual
    // addView below then needs a non-null parent whenever attachToParent is true; a null parent
    // there throws a NullPointerException.
    View root = inflater.inflate(R.layout.coffee_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoffeeLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.animation;
      // findChildViewById is generic, so the expected view type comes from this assignment. A view
      // that has this id but a different class fails here with a ClassCastException rather than
      // the missing-view message.
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.appIntroBottomBarDivider;
      Guideline appIntroBottomBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (appIntroBottomBarDivider == null) {
        break missingId;
      }

      id = R.id.askAgainTomorrow;
      Button askAgainTomorrow = ViewBindings.findChildViewById(rootView, id);
      if (askAgainTomorrow == null) {
        break missingId;
      }

      // coffeeContainer is the root view cast directly, so it needs no lookup and can never
      // trigger the break. A root that is not a ConstraintLayout fails this cast with a
      // ClassCastException.
      ConstraintLayout coffeeContainer = (ConstraintLayout) rootView;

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

      id = R.id.wellOkay;
      Button wellOkay = ViewBindings.findChildViewById(rootView, id);
      if (wellOkay == null) {
        break missingId;
      }

      // Every argument is non-null at this point, because each lookup above either succeeded or
      // broke out of the block. The constructor therefore only stores references and needs no
      // checks of its own.
      return new CoffeeLayoutBinding((ConstraintLayout) rootView, animation,
          appIntroBottomBarDivider, askAgainTomorrow, coffeeContainer, leftMarginGuideline,
          rightMarginGuideline, text, textContainer, toolbar, wellOkay);
    }
    // Reached only through a break, so id names the first missing view. For example, if toolbar is
    // absent and all earlier views are present, the message ends in the resource name of
    // R.id.toolbar, and wellOkay is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
