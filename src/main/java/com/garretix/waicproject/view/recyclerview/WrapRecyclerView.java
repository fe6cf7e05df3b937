/*
 * setAdapter wraps the given adapter in WrapAdapter. The wrapper puts the header views first and
 * shifts every position by the header count before calling the inner adapter. Headers get their
 * own view types counted up from Integer.MIN_VALUE, away from the small types adapters usually
 * use. Any change to the headers or to the inner data triggers a full refresh, and the click
 * listener is attached on each bind.
 */
package com.garretix.waicproject.view.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RecyclerView that shows header views above its adapter's items and reports item taps with
 * the item's index in the adapter (headers not counted).
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * Keyed by view type in insertion order, so the map's order is the headers' order on screen.
     */
    private final Map<Integer, View> headers = new LinkedHashMap<>();
    /**
     * Each new header takes the next type; types are not reused after removal.
     */
    private int nextHeaderType = Integer.MIN_VALUE;
    private WrapAdapter wrapAdapter;
    private OnItemClickListener onItemClickListener;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Null clears the wrapper too; headers added before any adapter appear once one is set.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        // A view already added is ignored, so it never shows twice.
        if (!headers.containsValue(view)) {
            headers.put(nextHeaderType++, view);
            changed();
        }
    }

    public void removeHeaderView(View view) {
        // Removing through the values view also removes the map entry.
        if (headers.values().remove(view)) {
            changed();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void changed() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Every inner change becomes a full refresh, because the inner adapter's
                    // positions are off by the header count and can't be passed on as they are.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                // Header position i maps to the i-th type in insertion order; e.g. after two adds,
                // positions 0 and 1 give MIN_VALUE and MIN_VALUE + 1.
                return headers.keySet().toArray(new Integer[0])[position];
            }
            return inner.getItemViewType(position - headers.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View header = headers.get(viewType);
            if (header != null) {
                // A header is one view reused for every holder of its type, so it is taken out of
                // any earlier parent first; adding a view that still has a parent throws.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                return new ViewHolder(header) {
                };
            }
            // Any type that isn't a header's goes to the inner adapter.
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            if (position < headers.size()) {
                // Headers are never bound and get no click listener.
                return;
            }
            inner.onBindViewHolder(holder, position - headers.size());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is worked out at tap time from the holder's current position; e.g.
                    // with 2 headers, a tap at layout position 5 reports index 3.
                    int index = holder.getLayoutPosition() - headers.size();
                    // A holder with no position gives a negative index, which is not reported.
                    if (onItemClickListener != null && index >= 0) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount();
        }
    }
}
