/*
 * Displays a fixed free-versus-pro feature comparison as a grid. A GridLayoutManager with three
 * columns wraps the twelve adapter positions into four rows. onBindViewHolder gives each position
 * one of RowHolder's four styles: a hidden corner cell, a green header label, an animated check
 * mark or a blank cell. Checked cells start their animation 350 ms after being bound.
 */
package com.mibenex.almightyvolumekeys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenex.almightyvolumekeys.databinding.ProComparisonItemBinding;
import com.mibenex.maselutils.MibenexUtils;

public class ProComparisonRecyclerView extends RecyclerView {

    private static final int HEADER_BACKGROUND_COLOR = android.graphics.Color.parseColor("#30B26D");
    private static final int HEADER_TEXT_COLOR = android.graphics.Color.parseColor("#FFFFFF");

    private static final int ELEM_BACKGROUND_COLOR = android.graphics.Color.parseColor("#10000000");

    public ProComparisonRecyclerView(Context context) {
        super(context);
        init();
    }

    public ProComparisonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The span count must stay 3 to match the switch below: position p lands in row p / 3,
        // column p % 3, so position 7 is row 2, column 1, the free cell for "No ads".
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Allowed because the item count is constant, so adapter changes never resize the view.
        setHasFixedSize(true);
        setAdapter(new Adapter<RowHolder>() {
            @Override
            public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RowHolder(ProComparisonItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }

            // Table laid out row by row, three cells per row: feature, free, pro
            @Override
            public void onBindViewHolder(RowHolder holder, int position) {
                // Each style method sets the visibility of both child views, so a recycled holder
                // never shows its previous text and check mark together.
                switch (position) {
                    case 0:
                        holder.invisible();
                        break;
                    case 1:
                        holder.header("Free");
                        break;
                    case 2:
                        holder.header("Pro");
                        break;
                    case 3:
                        holder.header("Create unlimited number of mappings");
                        break;
                    case 4:
                        holder.checked();
                        break;
                    case 5:
                        holder.checked();
                        break;
                    case 6:
                        holder.header("No ads");
                        break;
                    case 7:
                        holder.notChecked();
                        break;
                    case 8:
                        holder.checked();
                        break;
                    case 9:
                        holder.header("Cheaper than coffee");
                        break;
                    case 10:
                        holder.checked();
                        break;
                    case 11:
                        holder.checked();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getItemCount() {
                // Must equal the number of switch cases and stay a multiple of 3; positions past
                // 11 would hit default and stay unstyled.
                return 12;
            }
        });
    }

    private static class RowHolder extends ViewHolder {

        /**
         * Gives direct access to the item layout's text and checkMark views.
         */
        private ProComparisonItemBinding binding;

        RowHolder(ProComparisonItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Used only for the empty top-left corner; the background is left as it is.
         */
        void invisible() {
            binding.text.setVisibility(GONE);
            binding.checkMark.setVisibility(GONE);
        }

        /**
         * Styles both the column titles and the feature names in column 0 as centred white text on
         * green.
         */
        void header(String header) {
            binding.text.setVisibility(VISIBLE);
            binding.checkMark.setVisibility(GONE);
            binding.getRoot().setBackgroundColor(HEADER_BACKGROUND_COLOR);
            binding.text.setTextColor(HEADER_TEXT_COLOR);
            binding.text.setGravity(Gravity.CENTER);
            binding.text.setText(header);
        }

        void checked() {
            binding.text.setVisibility(GONE);
            binding.checkMark.setVisibility(VISIBLE);
            binding.getRoot().setBackgroundColor(ELEM_BACKGROUND_COLOR);
            // Each bind posts a new delayed callback on the main looper, so rebinding a checked
            // cell replays the animation; the call goes through MibenexUtils.justTry.
            new Handler(Looper.getMainLooper()).postDelayed(() -> MibenexUtils.justTry(() -> binding.checkMark.playAnimation()), 350);
        }

        /**
         * Shares the checked cell's tinted background but hides the mark, showing that the feature
         * is missing from that tier.
         */
        void notChecked() {
            binding.text.setVisibility(GONE);
            binding.checkMark.setVisibility(GONE);
            binding.getRoot().setBackgroundColor(ELEM_BACKGROUND_COLOR);
        }
    }
}
