/*
 * Inflates fragment_vkr_coffee_finished and binds three children of its ConstraintLayout root: a
 * Lottie animation, a ConstraintLayout named overlay and a TypeWriterView. The inflate overloads
 * produce the root view and pass it to bind. bind either returns a binding with every field
 * non-null or throws an exception naming the first absent id.
 */
package com.mibenex.volumekeyresponse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mibenex.maselutils.TypeWriterView;
import com.mibenex.volumekeyresponse.R;

public final class FragmentVkrCoffeeFinishedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final ConstraintLayout overlay;

  @NonNull
  public final TypeWriterView text;

  private FragmentVkrCoffeeFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull ConstraintLayout overlay,
      @NonNull TypeWriterView text) {
    this.rootView = rootView;
    this.animation = animation;
    this.overlay = overlay;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVkrCoffeeFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVkrCoffeeFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false even when attaching is requested, and addView
    // then attaches it by hand. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vkr_coffee_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVkrCoffeeFinishedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.overlay;
      // overlay is a separate ConstraintLayout found by id among the root's views; it is not the
      // root itself. The root is reached only through getRoot.
      ConstraintLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.text;
      TypeWriterView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout runs last, after all three lookups succeed.
      return new FragmentVkrCoffeeFinishedBinding((ConstraintLayout) rootView, animation, overlay,
          text);
    }
    // Example: if animation and text are both missing, id is still R.id.animation, because the
    // first break leaves the block before text is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
