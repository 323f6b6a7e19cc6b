/*
 * Fixed three-row vertical list of PRO plans: monthly, yearly and lifetime. Each row is labelled
 * by its position. Prices arrive later through providePrices and fill the rows by the same index;
 * until then rows show no price text.
 */
package com.mibenex.almightyvolumekeys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenex.almightyvolumekeys.databinding.ProPlanItemBinding;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ProPlansPickerRecyclerView extends RecyclerView {

    /**
     * Indexed by row position; null until providePrices is called.
     */
    private List<String> prices;

    public ProPlansPickerRecyclerView(Context context) {
        super(context);
        this.init();
    }

    public ProPlansPickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        this.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The list always has three rows, so its size never changes with content.
        this.setHasFixedSize(true);
        this.setAdapter(new RecyclerView.Adapter<RowHolder>() {

            @NotNull
            @Override
            public RowHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
                ProPlanItemBinding b = ProPlanItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new RowHolder(b);
            }

            @Override
            public void onBindViewHolder(@NotNull RowHolder viewHolder, int position) {
                String price = null;
                // With a price list shorter than three, get would throw for the missing positions.
                if(prices != null) price = prices.get(position);

                if(position==0) { viewHolder.monthly(price); }
                if(position==1) { viewHolder.yearly(price); }
                if(position==2) { viewHolder.lifetime(price); }
            }

            // The row count is fixed at three whatever the prices list holds.
            @Override public int getItemCount() { return 3; }
        });
    }

    /**
     * Rebinds every row so prices supplied after the view is shown appear at once.
     */
    public void providePrices(List<String> prices) {
        this.prices = prices;
        this.getAdapter().notifyDataSetChanged();
    }

    /**
     * Each setter styles one plan row; a null price leaves the price text unchanged.
     */
    private class RowHolder extends RecyclerView.ViewHolder {

        private ProPlanItemBinding b;

        public RowHolder(ProPlanItemBinding b) {
            super(b.getRoot());
            this.b = b;
        }

        void monthly(String price) {
            this.b.header.setText("1 month");
            this.b.subHeader.setVisibility(View.GONE);
            if(price != null) this.b.price.setText(price);
        }

        /**
         * The yearly row alone gets the darker card background and the savings subheader.
         */
        void yearly(String price) {
            this.b.header.setText("12 months");
            this.b.subHeader.setText("Save 60%");
            if(price != null) this.b.price.setText(price);
            this.b.getRoot().setCardBackgroundColor(
                getContext().getColor(R.color.colorPrimaryDark));
        }

        void lifetime(String price) {
            this.b.header.setText("Lifetime");
            this.b.subHeader.setText("One-time payment");
            if(price != null) this.b.price.setText(price);
        }
    }
}
