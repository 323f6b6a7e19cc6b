/*
 * Inflates fragment_vkr_intro_enjoy and binds two children of its ConstraintLayout root: a
 * LottieAnimationView and a TypeWriterView. Both inflate overloads lead into bind. bind checks the
 * two ids in order and either builds the binding or throws an exception for the first missing one.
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

public final class FragmentVkrIntroEnjoyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final TypeWriterView text;

  private FragmentVkrIntroEnjoyBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull TypeWriterView text) {
    this.rootView = rootView;
    this.animation = animation;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVkrIntroEnjoyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVkrIntroEnjoyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, with params from the parent, and added by hand only when
    // attachToParent is true. Attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vkr_intro_enjoy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVkrIntroEnjoyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.text;
      // Reached only when animation was found. If both views are missing, the error reports
      // animation, not text.
      TypeWriterView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here; a root of another type fails with a
      // ClassCastException.
      return new FragmentVkrIntroEnjoyBinding((ConstraintLayout) rootView, animation, text);
    }
    // Example: with text missing, id holds R.id.text, and the message is the prefix followed by
    // that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
