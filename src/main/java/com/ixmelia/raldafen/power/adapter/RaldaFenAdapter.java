/*
 * A RecyclerView adapter over a list the caller hands in and the adapter then grows. The compact
 * flag is fixed at construction and shapes each holder once when it is created. Binding sets the
 * texts and the tap handler per position.
 */
package com.ixmelia.raldafen.power.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.raldafen.power.R;
import com.raldafen.watch.lib.common.Watch;

import java.util.List;

/**
 * Lists watches of the catalog. Compact items (the settings screen's marketing strip) show the
 * name alone in a narrow card; full items (the marketing tab) show the name and the description.
 * Tapping a watch opens its store page.
 */
public class RaldaFenAdapter extends RecyclerView.Adapter<RaldaFenAdapter.WatchViewHolder> {

    /**
     * Width of a compact card in dp, turned into pixels with the screen density. For example, 140
     * dp at density 2.0 gives 280 px.
     */
    private static final int COMPACT_WIDTH_DP = 140;

    private final List<Watch> watches;
    private final boolean compact;

    public RaldaFenAdapter(List<Watch> watches, boolean compact) {
        this.watches = watches;
        this.compact = compact;
    }

    /**
     * Appends the watches to the list and shows them.
     */
    public void addAll(List<Watch> newWatches) {
        // This changes the list given to the constructor, so that list must accept additions.
        // MainActivity passes an ArrayList.
        watches.addAll(newWatches);
        notifyDataSetChanged();
    }

    @Override
    public WatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watch, parent, false);
        WatchViewHolder holder = new WatchViewHolder(view);
        // Compact layout is applied once per holder at creation, not per bind, since the flag
        // never changes. The description is still set when binding but stays hidden.
        if (compact) {
            view.getLayoutParams().width = (int) (COMPACT_WIDTH_DP * view.getResources().getDisplayMetrics().density);
            holder.description.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(WatchViewHolder holder, int position) {
        final Watch watch = watches.get(position);
        holder.name.setText(watch.getName());
        holder.description.setText(watch.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A watch without a URL ignores taps. Otherwise the ACTION_VIEW intent lets the
                // system choose the app that opens the link.
                if (watch.getUrl() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(watch.getUrl()));
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return watches.size();
    }

    static class WatchViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        /**
         * The two text views are looked up once per holder, so binding needs no findViewById.
         */
        WatchViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.watchName);
            description = (TextView) itemView.findViewById(R.id.watchDescription);
        }
    }
}
