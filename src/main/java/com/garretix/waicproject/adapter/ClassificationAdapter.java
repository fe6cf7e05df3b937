/*
 * Renders each classification as a text item showing its name with an icon above the text. The
 * bean's id is used directly as a drawable resource id, so every entry's id must name a drawable
 * in the app's resources.
 */
package com.garretix.waicproject.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.HomePageClassificationsBean;

import java.util.List;

public class ClassificationAdapter extends RecyclerView.Adapter<ClassificationAdapter.ViewHolder> {
    Context context;
    List<HomePageClassificationsBean> list ;
    public ClassificationAdapter(Context context, List<HomePageClassificationsBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.classification_item_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomePageClassificationsBean bean = list.get(position);
        holder.mTvItem.setText(bean.getName());
        // setCompoundDrawables draws with the bounds already set on the drawable, so the bounds
        // are set from its minimum width and height first. The icon goes in the top slot, above
        // the name.
        Drawable drawable= context.getResources().getDrawable(bean.getId());
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        holder.mTvItem.setCompoundDrawables(null,drawable,null,null);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvItem = (TextView)itemView.findViewById(R.id.item);

        }
    }
}
