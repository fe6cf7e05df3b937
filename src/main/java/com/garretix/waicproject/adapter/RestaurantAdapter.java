/*
 * Shows each supported store of a module detail as a row with address and floor, from
 * restaurant_item_layout. onBindViewHolder gives every row a click handler that passes the bound
 * position to the OnItemClickListener set with setOnItemClickListener. The caller maps that
 * position back to its own list.
 */
package com.garretix.waicproject.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.SubmoduleDetailsBean;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;

import java.util.List;

/**
 * The stores of a module detail page: address and floor; a tap reports the row's position.
 */
public class RestaurantAdapter extends RecyclerView.Adapter<RestaurantAdapter.ViewHolder> {
    private Context context;
    /**
     * Must be non-null. No method here replaces it, so after the caller changes it, the caller
     * must notify the adapter.
     */
    private List<SubmoduleDetailsBean.DataBean.SupportStoresBean> list;
    private OnItemClickListener onItemClickListener;

    public RestaurantAdapter(Context context, List<SubmoduleDetailsBean.DataBean.SupportStoresBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.restaurant_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        SubmoduleDetailsBean.DataBean.SupportStoresBean bean = list.get(position);
        holder.tvAddress.setText(bean.getAddress());
        holder.tvFloor.setText(bean.getFloor());
        // A new handler is attached on each bind and replaces the recycled row's old one. It
        // captures the position from this bind, so it reports the index the row had when it was
        // last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after rows are bound; until
                // it is set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvAddress;
        private final TextView tvFloor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvFloor = itemView.findViewById(R.id.tv_floor);
        }
    }
}
