/*
 * Displays AR history entries as cover images loaded with Glide. A tap on a row reports that row's
 * position to the listener set through setOnItemClickLisener. updateList replaces the data and
 * redraws every row.
 */
package com.garretix.waicproject.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.ARHistoryListBean;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;
import com.garretix.waicproject.view.weight.CustomRoundAngleImageView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private List<ARHistoryListBean.DataBean> data;
    private OnItemClickListener itemClickLisener;

    public HistoryAdapter(List<ARHistoryListBean.DataBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.ar_history_item_layout,parent,false);
       return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
         ARHistoryListBean.DataBean bean = data.get(position);
         // A null entry binds nothing, so the holder keeps the image and click handler from
         // whatever it last showed.
         if (bean != null) {
             // The cover is cached on disk in both source and transformed form and center-cropped.
             // The eeeeee placeholder shape shows while it loads, and the image_error picture
             // shows if loading fails.
             Glide.with(holder.itemView.getContext())
                     .load(bean.getCover_url())
                     .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop()))
                     .apply(new RequestOptions().error(R.mipmap.image_error))
                     .apply(new RequestOptions().placeholder(R.drawable.eeeeee_image_shape))
                     .into(holder.customRoundAngleImageView);
             //设置监听
             holder.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    // The listener field is read at tap time, so it may be set after binding. The
                    // position is the one captured at bind time and is refreshed when updateList
                    // rebinds.
                    if (itemClickLisener != null){
                        itemClickLisener.onItemClick(position);
                    }
                 }
             });
         }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    //刷新数据
    public void updateList(List<ARHistoryListBean.DataBean> list){
        // Stores the given list by reference. Later changes to that list appear only after another
        // notify call.
        this.data = list;
        notifyDataSetChanged();
    }

    //设置item监听
    public void setOnItemClickLisener(OnItemClickListener itemClickLisener) {
        this.itemClickLisener = itemClickLisener;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CustomRoundAngleImageView customRoundAngleImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            customRoundAngleImageView = (CustomRoundAngleImageView)itemView.findViewById(R.id.iv);

        }
    }
}
