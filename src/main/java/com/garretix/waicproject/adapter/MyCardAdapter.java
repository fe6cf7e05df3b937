/*
 * Lists a user's prize cards in one of two layouts, chosen once by the constructor's type
 * argument, so every row in one adapter uses the same layout. When type equals
 * MyCardBean.Type.ShiWu's id, rows inflate my_card_xuni_item_layout and fill the XuNi views.
 * Otherwise rows inflate my_card_shiwu_item_layout, fill the Shiwu views and style the row by the
 * card's exchange status. Cover images load from each card's cover URL with a center crop.
 */
package com.garretix.waicproject.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.MyCardBean;

import java.util.List;

public class MyCardAdapter extends RecyclerView.Adapter<MyCardAdapter.ViewHolder> {
    private List<MyCardBean.DataBeanX.DataBean> data;
    private Context context;
    /**
     * Fixed at construction. onCreateViewHolder and onBindViewHolder must branch on it the same
     * way, because each bind branch touches only the views of the layout its matching create
     * branch inflated.
     */
    private int type ;

    public MyCardAdapter(Context context, List<MyCardBean.DataBeanX.DataBean> data,int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; the layout depends only on the type field.
        if (type == MyCardBean.Type.ShiWu.getId()) {
            View view = LayoutInflater.from(context).inflate(R.layout.my_card_xuni_item_layout,parent,false);
            return new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.my_card_shiwu_item_layout,parent,false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //实物卡
        if (type == MyCardBean.Type.ShiWu.getId()) {
            MyCardBean.DataBeanX.DataBean bean = data.get(position);
            holder.mTvXuNiTitle.setText(bean.getPrize_name());
            // The time view and the tips view both receive the card's description.
            holder.mTvXuNiTime.setText(bean.getDescription());
            holder.mTvXuNiTips.setText(bean.getDescription());
            Glide.with(context).load(bean.getCover_url()).apply(new RequestOptions().apply(new RequestOptions().centerCrop())).into(holder.mIvXuNi);
        }else{
            //虚拟卡
            MyCardBean.DataBeanX.DataBean bean = data.get(position);
            holder.mTvShiwuTitle.setText(bean.getPrize_name());
            holder.mTvShiwuTips.setText(bean.getDescription());
            Glide.with(context).load(bean.getCover_url()).apply(new RequestOptions().apply(new RequestOptions().centerCrop())).into(holder.mIvShiWu);
            // Status 0 gets the blue background and the not-exchanged button; status 1 gets the
            // green background and the exchanged button. Any other status changes neither, so a
            // recycled row keeps its previous look.
            if (bean.getStatus() == 0) {
                //未兑换
                holder.mRlShiwu.setBackgroundResource(R.drawable.blue_fourfillet_8dp);
                holder.mIvShiWuOk.setImageResource(R.mipmap.weiduihuan_button);
                Log.d("CardDebug", "MyCardAdapter shiti getStatus=" + bean.getStatus());

            } else if (bean.getStatus() == 1) {
                //已兑换
                holder.mRlShiwu.setBackgroundResource(R.drawable.gree_fourfillet_8dp);
                holder.mIvShiWuOk.setImageResource(R.mipmap.yiduihuan_button);
                Log.d("CardDebug", "MyCardAdapter shiti getStatus=" + bean.getStatus());
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvShiWu;
        private final TextView mTvShiwuTitle;
        private final TextView mTvShiwuTips;
        private final RelativeLayout mRlShiwu;
        private final ImageView mIvShiWuOk;
        private final ImageView mIvXuNi;
        private final TextView mTvXuNiTitle;
        private final TextView mTvXuNiTime;
        private final TextView mTvXuNiTips;
        private final RelativeLayout mRlXuNi;

        /**
         * Looks up the views for both layouts. onBindViewHolder reads only the group that matches
         * the type field.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //实物卡
            mIvShiWu = (ImageView)itemView.findViewById(R.id.iv_shiwu);
            mTvShiwuTitle = (TextView)itemView.findViewById(R.id.tv_shiwu_title);
            mTvShiwuTips = (TextView)itemView.findViewById(R.id.tv_shiwu_tips);
            mRlShiwu = (RelativeLayout)itemView.findViewById(R.id.rl_shiwu);
            mIvShiWuOk = (ImageView)itemView.findViewById(R.id.iv_shiwu_ok);
            //虚拟卡
            mIvXuNi = (ImageView)itemView.findViewById(R.id.iv_xuni);
            mTvXuNiTitle = (TextView)itemView.findViewById(R.id.tv_xuni_title);
            mTvXuNiTime = (TextView)itemView.findViewById(R.id.tv_xuni_time);
            mTvXuNiTips = (TextView)itemView.findViewById(R.id.tv_xuni_tips);
            mRlXuNi = (RelativeLayout)itemView.findViewById(R.id.rl_xuni);

        }
    }
}
