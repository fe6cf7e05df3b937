/*
 * Support-library fragment that inflates the single product item layout and keeps a reference to
 * the SingleProductItemView inside it.
 */
package com.midaza.outlinelibrary.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.marker.SingleProductItemView;

public class SingleProductItemViewFragment extends Fragment {
    SingleProductItemView productItemView;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.single_product_item_view, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Looked up right after inflation, so productItemView stays null until onCreateView has
        // run.
        productItemView = (SingleProductItemView) view.findViewById(R.id.singleProductItemView);
    }

    /**
     * Only calls the superclass; no further setup happens once the view exists.
     */
    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
