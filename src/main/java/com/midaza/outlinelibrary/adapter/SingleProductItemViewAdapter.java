/*
 * Pager adapter over a list of card views built by the caller. Each page's key object is the view
 * itself, added to the pager when it is instantiated and removed when it is destroyed.
 */
package com.midaza.outlinelibrary.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.outlinelibrary.marker.SingleProductItemView;

import java.util.ArrayList;

/**
 * 商品卡片翻页，每页一张卡片
 */
public class SingleProductItemViewAdapter extends PagerAdapter {

    private ArrayList<SingleProductItemView> views;

    public SingleProductItemViewAdapter(ArrayList<SingleProductItemView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so the same card cannot appear on two pages at once.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
