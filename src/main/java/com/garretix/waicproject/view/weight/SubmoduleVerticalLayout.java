/*
 * Shows an optional title above a vertically scrolling list of images. Each setData call stores
 * the list and attaches a new vertical LinearLayoutManager with a new adapter. The adapter loads
 * each item's image_url through Glide and passes the tapped position to the listener given to
 * setItemOnclickLisener. Because that listener is only looked up at tap time, it may be set either
 * before or after setData.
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

public class SubmoduleVerticalLayout extends RelativeLayout {
    private TextView mTvTitle;
    private RecyclerView recyclerView;

    private Context context;

    /**
     * Read directly by the adapter, which keeps no copy of its own.
     */
    private List<SubmoduleBean.ContentBean> list;
    private OnItemClickListener onItemClickListener;

    public SubmoduleVerticalLayout(Context context) {
        this(context, null);
    }


    public SubmoduleVerticalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubmoduleVerticalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View root = inflate(context, R.layout.custom_submodule_vertical_layout, this);
        mTvTitle = root.findViewById(R.id.title);
        recyclerView = root.findViewById(R.id.recyc_view);
    }


    public void setTitle(String title) {
        // A null or empty title is skipped, so the title keeps the visibility it has in the
        // layout.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(VISIBLE);
        }
    }

    public void setData(List<SubmoduleBean.ContentBean> list) {
        this.list = list;

        // Each call builds a fresh layout manager and adapter, replacing the previous list display
        // instead of updating it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        AdapterImp adapter = new AdapterImp();
        recyclerView.setAdapter(adapter);

    }


    public void setItemOnclickLisener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Declared as an inner class so it reaches context, list and onItemClickListener of the
     * surrounding layout.
     */
    private class AdapterImp extends RecyclerView.Adapter<AdapterImp.ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.submodule_vertical_item_layout, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The placeholder shape shows while the image loads and the error image if loading
            // fails; DiskCacheStrategy.ALL caches both the original and the transformed image on
            // disk, and centerCrop fills the view.
            Glide.with(context)
                    .load(list.get(position).getImage_url())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.eeeeee_image_shape)
                            .error(R.mipmap.image_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(new RequestOptions().centerCrop()))
                    .into(holder.imageView);
            // The click listener is replaced on every bind, and taps are ignored while no item
            // listener is set.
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
            // Since the adapter is only created in setData, this is the size of the list given
            // there.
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
