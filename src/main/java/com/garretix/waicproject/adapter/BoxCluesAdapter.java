/*
 * Binds a list of image URLs to rounded image rows. Each bind loads the URL as a bitmap, passes it
 * to Tools.rsBlur and loads the returned bitmap into the row's image view. A per-bind token stored
 * on the holder lets the asynchronous callback tell whether the holder still shows the same row.
 * The separator view is shown on every row except the last.
 */
package com.garretix.waicproject.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.weight.CustomRoundAngleImageView;

import java.util.List;

public class BoxCluesAdapter extends RecyclerView.Adapter<BoxCluesAdapter.ViewHolder> {
    private Context context;

    private List<String> list ;

    public BoxCluesAdapter(Context context, List<String> list) {
        this.context= context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_clues_item_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        String url = list.get(position);
        // A fresh object is made for each bind. If the holder is rebound before the first load
        // finishes, holder.loadToken no longer equals this object, so the late callback returns
        // early instead of painting the wrong row.
        final Object loadToken = new Object();
        holder.loadToken = loadToken;
        // Clears any request still aimed at imageView from a previous bind, so an earlier
        // second-stage load cannot land after this bind starts.
        Glide.with(holder.itemView.getContext()).clear(holder.imageView);
        Glide.with(holder.itemView.getContext())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().centerCrop())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                       if (holder.loadToken != loadToken) {
                           return;
                       }
                       // Runs only for the current bind. A second Glide request puts the bitmap
                       // returned by rsBlur (called with 10) into imageView, using the same center
                       // crop.
                       Bitmap bitmap = Tools.rsBlur(holder.itemView.getContext(),resource,10);
                        Glide.with(holder.itemView.getContext())
                                .load(bitmap)
                                .apply(new RequestOptions().centerCrop())
                                .into(holder.imageView);
                    }
                });
        // Only the final position hides emptyView: with 3 URLs, positions 0 and 1 show it and
        // position 2 hides it. Both branches set visibility because holders are recycled between
        // positions.
        if (position == list.size()-1){
            holder.emptyView.setVisibility(View.GONE);
        }else {
            holder.emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CustomRoundAngleImageView imageView;
        private final View emptyView;
        /**
         * Identity of the most recent bind, compared by reference in the load callback.
         */
        private Object loadToken;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (CustomRoundAngleImageView)itemView.findViewById(R.id.iv);
            emptyView = itemView.findViewById(R.id.empty_view);

        }
    }
}
