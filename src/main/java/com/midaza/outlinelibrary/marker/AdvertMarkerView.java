/*
 * Draws a round advertisement image as a map overlay cell. The constructor inflates the layout and
 * starts a Glide load of the product's advertisement URL. setLocation stores the world coordinate
 * and floor, which the map reads back through the OverlayCell getters, and position places the
 * view on screen. Both getters return null until setLocation has been called.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.overlay.OverlayCell;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.RecommendedProductBean;

public class AdvertMarkerView extends FrameLayout implements OverlayCell {
    private Context context;
    private ImageView iconView;
    private RecommendedProductBean.DataBean.ListBean product;

    private Coordinate geoCoordinate;


    private  String floorId;


    public AdvertMarkerView(@NonNull Context context, RecommendedProductBean.DataBean.ListBean itemInfo) {
        super(context);
        this.context = context;
        product=itemInfo;
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.product_circleimg,this);
        iconView = (ImageView) view.findViewById(R.id.goods_icon);

        // CircleCrop crops the bitmap to a circle before it is set on iconView; the load is
        // asynchronous, so the image can appear after the view is first laid out.
        RequestOptions requestOptions= RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(context).load(product.getAdvertisementUrl()).apply(requestOptions).into(iconView);
    }


    public void setLocation(Coordinate coordinate,String floorId) {

        geoCoordinate = coordinate;

        this.floorId = floorId;


    }
    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public Coordinate getGeoCoordinate() {
        return geoCoordinate;
    }





    @Override
    public void position(double[] mapPosition) {
        // Centres the view horizontally and puts the anchor two thirds of the way down, so the
        // lower third hangs below the point: a 60x90 view at map point (300, 400) lands at x=270,
        // y=400-60=340.
        this.setX((float) mapPosition[0] - this.getWidth() / 2.0F);
        this.setY((float) mapPosition[1] - this.getHeight() * 2 / 3.0F);
    }


}
