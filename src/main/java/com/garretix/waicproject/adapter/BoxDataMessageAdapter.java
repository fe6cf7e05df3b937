/*
 * Shows one row per box-message entry, with its location text and a clue button whose images
 * depend on the entry's status. Only entries whose status equals the unclaimed type's id get a
 * click handler, which passes the row position to the listener set through setItemOnClick. Every
 * other entry gets the alternate images and no handler. updateList swaps the backing list and
 * redraws every row.
 */
package com.garretix.waicproject.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.BoxDetailsMessageBean;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;

import java.util.List;

public class BoxDataMessageAdapter extends RecyclerView.Adapter<BoxDataMessageAdapter.ViewHolder> {
    private Context context;
    private List<BoxDetailsMessageBean.DataBean> list;
    private OnItemClickListener itemClickListener;

    public BoxDataMessageAdapter(List<BoxDetailsMessageBean.DataBean> data, Context context) {
        this.context = context;
        this.list = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.box_message_item_layout,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        BoxDetailsMessageBean.DataBean bean = list.get(position);
        holder.mTvLocationName.setText(bean.getLocation());
        // Status is compared only with the id of BoxDetailsMessageBean.Type.unclaimed. Any other
        // value, not just one specific claimed value, takes the else branch.
        if (bean.getStatus() == BoxDetailsMessageBean.Type.unclaimed.getId()){
            //未领
            holder.relativeLayout.setBackgroundResource(R.mipmap.xiansuo_selector_item);
            holder.lookXianSuo.setImageResource(R.mipmap.look_xiansuo);
            holder.lookXianSuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the button is tapped, so setItemOnClick may be
                    // called after binding and still take effect. With no listener set, the tap
                    // does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }else{
            //已领
            holder.lookXianSuo.setOnClickListener(null);
            holder.lookXianSuo.setImageResource(R.mipmap.xiansuo_yihuode);
            holder.relativeLayout.setBackgroundResource(R.mipmap.xiansuo_unselector_item);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //刷新list
    public void updateList(List<BoxDetailsMessageBean.DataBean> list) {
        // Keeps the given list by reference and rebinds all rows, which also refreshes the
        // positions captured by the click handlers.
        this.list = list;
        notifyDataSetChanged();
    }

    //item点击事件
    public void setItemOnClick(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout relativeLayout;
        private final ImageView lookXianSuo;
        private final TextView mTvLocationName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout)itemView.findViewById(R.id.rl);
            lookXianSuo = (ImageView)itemView.findViewById(R.id.look_xiansuo);
            mTvLocationName = (TextView)itemView.findViewById(R.id.tv_location_name);

        }
    }
}
