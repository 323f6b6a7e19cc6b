/*
 * Holds typed references to the views of the coffee_choice_item layout: an icon, name and price
 * labels, an inner ConstraintLayout, and the root ConstraintLayout. Both inflate overloads build
 * the view tree and pass it to bind. bind looks up each child by id and throws if any is absent,
 * so every field of an instance is non-null.
 */
package com.mibenex.maselutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibenex.maselutils.R;

public final class CoffeeChoiceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView coffeeIcon;

  @NonNull
  public final TextView coffeeName;

  @NonNull
  public final TextView coffeePrice;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Not a child lookup: bind fills this with the root view itself, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  private CoffeeChoiceItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView coffeeIcon,
      @NonNull TextView coffeeName, @NonNull TextView coffeePrice,
      @NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.coffeeIcon = coffeeIcon;
    this.coffeeName = coffeeName;
    this.coffeePrice = coffeePrice;
    this.constraintLayout = constraintLayout;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoffeeChoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoffeeChoiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it, and attaching
    // happens below. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.coffee_choice_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoffeeChoiceItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first missing
    // view. For example, if coffeeIcon and coffeeName exist but coffeePrice does not, the message
    // names R.id.coffeePrice.
    missingId: {
      id = R.id.coffeeIcon;
      ImageView coffeeIcon = ViewBindings.findChildViewById(rootView, id);
      if (coffeeIcon == null) {
        break missingId;
      }

      id = R.id.coffeeName;
      TextView coffeeName = ViewBindings.findChildViewById(rootView, id);
      if (coffeeName == null) {
        break missingId;
      }

      id = R.id.coffeePrice;
      TextView coffeePrice = ViewBindings.findChildViewById(rootView, id);
      if (coffeePrice == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new CoffeeChoiceItemBinding((ConstraintLayout) rootView, coffeeIcon, coffeeName,
          coffeePrice, constraintLayout, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
