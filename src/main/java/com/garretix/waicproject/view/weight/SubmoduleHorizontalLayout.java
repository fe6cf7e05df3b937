/*
 * Shows an optional title above a horizontally scrolling row of images. setData stores the list
 * and attaches a new horizontal LinearLayoutManager and adapter on each call. The adapter loads
 * each item's image_url with Glide and reports taps by position to the listener set through
 * setItemOnclickLisener. The listener is read only when a tap happens, so it can be set before or
 * after setData.
 */
package com.garretix.waicproject.view.weight;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.SubmoduleBean;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;

import java.util.List;

public class SubmoduleHorizontalLayout extends RelativeLayout {
    private TextView mTvTitle;
    private RecyclerView recyclerView;

    private Context context;

    /**
     * The adapter reads this field directly rather than holding its own copy of the items.
     */
    private List<SubmoduleBean.ContentBean> list;
    private OnItemClickListener onItemClickListener;

    public SubmoduleHorizontalLayout(Context context) {
        this(context, null);
    }


    public SubmoduleHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubmoduleHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View root = inflate(context, R.layout.custom_submodule_horizontal_layout, this);
        mTvTitle = root.findViewById(R.id.title);
        recyclerView = root.findViewById(R.id.recyc_view);
    }


    public void setTitle(String title) {
        // An empty or null title leaves the title view as it was, with the visibility given by the
        // layout.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(VISIBLE);
        }
    }

    public void setData(List<SubmoduleBean.ContentBean> list) {
        this.list = list;

        // A new layout manager and adapter are made on every call, so calling setData again
        // rebuilds the whole row rather than updating it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        AdapterImp adapter = new AdapterImp();
        recyclerView.setAdapter(adapter);

    }


    public void setItemOnclickLisener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An inner class, so it can read the enclosing layout's context, list and onItemClickListener.
     */
    private class AdapterImp extends RecyclerView.Adapter<AdapterImp.ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.submodule_horazontal_item_layout, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Shows the placeholder shape while loading and the error image on failure;
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
            // centerCrop fills the item's image view.
            Glide.with(context)
                    .load(list.get(position).getImage_url())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.eeeeee_image_shape)
                            .error(R.mipmap.image_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(new RequestOptions().centerCrop()))
                    .into(holder.imageView);
            // A fresh listener is set on each bind, and while no item listener is set a tap does
            // nothing.
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter exists only after setData, so this counts the list passed there.
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv);
            }
        }
    }
}
