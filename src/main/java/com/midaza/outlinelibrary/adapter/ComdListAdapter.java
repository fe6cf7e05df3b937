/*
 * Recycler adapter that shows one product card per NaviBean. Each holder wraps a newly built
 * SingleProductItemView, and binding hands the bean at that position to the card. setData swaps
 * the whole list and redraws every row, so there are no per-item change animations.
 */
package com.midaza.outlinelibrary.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.midaza.outlinelibrary.bean.NaviBean;
import com.midaza.outlinelibrary.marker.SingleProductItemView;

import java.util.ArrayList;

/**
 * 导航商品列表，每项一张商品卡片
 */
public class ComdListAdapter extends RecyclerView.Adapter<ComdListAdapter.ComdHolder> {

    private Context context;
    private ArrayList<NaviBean> naviBeans;

    public ComdListAdapter(Context context, ArrayList<NaviBean> naviBeans) {
        this.context = context;
        this.naviBeans = naviBeans;
    }

    public void setData(ArrayList<NaviBean> naviBeans) {
        this.naviBeans = naviBeans;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ComdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ComdHolder(new SingleProductItemView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull ComdHolder holder, int position) {
        holder.card.setNaviBeans(naviBeans.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for an item from it.
        return naviBeans == null ? 0 : naviBeans.size();
    }

    static class ComdHolder extends RecyclerView.ViewHolder {
        final SingleProductItemView card;

        ComdHolder(SingleProductItemView card) {
            super(card);
            this.card = card;
        }
    }
}
