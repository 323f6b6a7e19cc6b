/*
 * Binds one pro plan card: a CardView root holding header, price and subheader text views. bind
 * looks up the three children in that order and throws NullPointerException naming the first
 * absent ID. The inflate overloads build the card first and then call bind.
 */
package com.mibenex.almightyvolumekeys.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibenex.almightyvolumekeys.R;

public final class ProPlanItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView subHeader;

  private ProPlanItemBinding(@NonNull CardView rootView, @NonNull TextView header,
      @NonNull TextView price, @NonNull TextView subHeader) {
    this.rootView = rootView;
    this.header = header;
    this.price = price;
    this.subHeader = subHeader;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProPlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProPlanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated unattached and added to the parent by hand when asked, so bind receives
    // the CardView; attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.pro_plan_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProPlanItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches. If header and price exist but subHeader does not,
    // the break leaves id at subHeader and the message names it.
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.subHeader;
      TextView subHeader = ViewBindings.findChildViewById(rootView, id);
      if (subHeader == null) {
        break missingId;
      }

      // The root is cast to CardView only after all children are found; another root type throws
      // ClassCastException.
      return new ProPlanItemBinding((CardView) rootView, header, price, subHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
