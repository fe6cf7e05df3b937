/*
 * Fills its layout from the data held by the host ARHistoryDetailsActivity. The title goes to the
 * host's title bar, the text into tv_content, and the picture is loaded with Glide. Tapping the
 * position link asks the host to switch pages. It works only inside that activity, whose data must
 * be set before this fragment's view is created.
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
 * The scene's story in ARHistoryDetailsActivity: its title in the title bar, picture and text;
 * "position" switches the host to ARHistoryPositionFragment.
 */
public class ARHistoryDetailsFragment extends Fragment {

    public static ARHistoryDetailsFragment newInstance() {
        return new ARHistoryDetailsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_arhistory_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails with ClassCastException in any other activity, and null data throws when
        // the title is read.
        final ARHistoryDetailsActivity host = (ARHistoryDetailsActivity) getActivity();
        ARHistoryDetailsBean.DataBean data = host.data;
        host.setTitle(data.getTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(data.getContent());
        // The picture is cropped to fill the view, with a placeholder shape while loading and an
        // error image if loading fails.
        Glide.with(this).load(data.getImage_url()).apply(new RequestOptions().centerCrop()
                .placeholder(R.drawable.eeeeee_image_shape).error(R.mipmap.image_error))
                .into((ImageView) view.findViewById(R.id.iv));
        view.findViewById(R.id.tv_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment only asks; the host does the switching.
                host.showARHistoryPositionFragment();
            }
        });
    }
}
