/*
 * Shows the place from the host's data: the location becomes both the host's title and the text of
 * tv_location, and the position picture is loaded with Glide. Like the details page, it relies on
 * the host being ARHistoryDetailsActivity with its data already set.
 */
package com.garretix.waicproject.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.ARHistoryDetailsBean;
import com.garretix.waicproject.view.activity.ARHistoryDetailsActivity;

/**
 * Where the scene stands, in ARHistoryDetailsActivity: the place's name and its position picture.
 * Back returns the host to the details.
 */
public class ARHistoryPositionFragment extends Fragment {

    public static ARHistoryPositionFragment newInstance() {
        return new ARHistoryPositionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_arhistory_position, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws in any other activity, and the data access throws if the host has no
        // data yet.
        ARHistoryDetailsActivity host = (ARHistoryDetailsActivity) getActivity();
        ARHistoryDetailsBean.DataBean data = host.data;
        host.setTitle(data.getLocation());
        ((TextView) view.findViewById(R.id.tv_location)).setText(data.getLocation());
        // Same crop, placeholder and error image as the details picture, so both pages look alike
        // while loading.
        Glide.with(this).load(data.getPosition_image_url()).apply(new RequestOptions().centerCrop()
                .placeholder(R.drawable.eeeeee_image_shape).error(R.mipmap.image_error))
                .into((ImageView) view.findViewById(R.id.iv));
    }
}
