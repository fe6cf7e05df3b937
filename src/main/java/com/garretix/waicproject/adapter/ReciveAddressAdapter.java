/*
 * Fills recive_address_item_layout rows with the name, phone and address of each ReciveAddressBean
 * entry. The list can be replaced through updateList, which redraws every row. This adapter sets
 * no click handling of its own.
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
import com.garretix.waicproject.bean.ReciveAddressBean;

import java.util.List;

/**
 * One row per receiving address: name, phone and address. Taps are reported by the
 * WrapRecyclerView that holds it.
 */
public class ReciveAddressAdapter extends RecyclerView.Adapter<ReciveAddressAdapter.ViewHolder> {
    private Context context;
    /**
     * Must be non-null, because getItemCount and onBindViewHolder use it without a check.
     */
    private List<ReciveAddressBean.DataBean> list;

    public ReciveAddressAdapter(Context context, List<ReciveAddressBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recive_address_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null getter result sets empty text in the TextView.
        ReciveAddressBean.DataBean bean = list.get(position);
        holder.tvName.setText(bean.getUsername());
        holder.tvPhone.setText(bean.getPhone());
        holder.tvAddress.setText(bean.getAddress());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void updateList(List<ReciveAddressBean.DataBean> list) {
        // The new list is kept by reference. notifyDataSetChanged rebinds every visible row, with
        // no item animations.
        this.list = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvPhone;
        private final TextView tvAddress;

        /**
         * Each holder finds its three TextViews once, and binds only set their text.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }
}
