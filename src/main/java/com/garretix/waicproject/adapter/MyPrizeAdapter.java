/*
 * Binds each prize of a MyPrizeBean list into a row inflated from my_prize_item_layout. The list
 * is kept by reference, so changes the caller makes to it show only after a notify call on this
 * adapter.
 */
package com.garretix.waicproject.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.MyPrizeBean;

import java.util.List;

/**
 * The prizes in the treasure hunt's "my prizes" dialog: cover, name and description.
 */
public class MyPrizeAdapter extends RecyclerView.Adapter<MyPrizeAdapter.ViewHolder> {
    /**
     * Must be non-null, because getItemCount calls size() on it.
     */
    private List<MyPrizeBean.DataBean> list;
    private Context context;

    public MyPrizeAdapter(List<MyPrizeBean.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.my_prize_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyPrizeBean.DataBean bean = list.get(position);
        holder.tvName.setText(bean.getPrize_name());
        holder.tvTips.setText(bean.getDescription());
        // Glide replaces any earlier load into a recycled ImageView. The grey shape shows while
        // the image loads, and image_error shows when the load fails.
        Glide.with(context).load(bean.getCover_url()).apply(new RequestOptions().centerCrop()
                .placeholder(R.drawable.eeeeee_image_shape).error(R.mipmap.image_error)).into(holder.iv);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv;
        private final TextView tvName;
        private final TextView tvTips;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTips = itemView.findViewById(R.id.tv_tips);
        }
    }
}
