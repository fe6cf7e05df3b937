/*
 * Map overlay marker for a navigation item, drawn as a circular layout with the bundled location
 * marker icon and the item's shelf id as its label. bind stores the coordinate and floor that the
 * map reads through the OverlayCell getters, then refreshes the icon and label from the NaviBean.
 * setImageView, setBackground and setNameText let callers replace the icon or label afterwards.
 * Clicks on the circle layout go to an IconClickListener; this file declares that interface, and
 * BitmapNaviMarkerView also uses it.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.overlay.OverlayCell;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.NaviBean;

public class NaviMarkerView extends FrameLayout implements View.OnClickListener, OverlayCell {
    private Context context;
    private RelativeLayout circleLayout;
    private ImageView iconView;
    private TextView nameView;
    private NaviBean naviBean;

    private Coordinate geoCoordinate;

    private  String floorId;

    private IconClickListener iconClickListener;


    private boolean selected = false;

    public NaviMarkerView(Context context, NaviBean itemInfo) {
        super(context);
        this.context = context;
        naviBean=itemInfo;
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.component_circleimg,this);
        circleLayout = view.findViewById(R.id.circleLayout);
        iconView = (ImageView) view.findViewById(R.id.goods_icon);
        nameView = (TextView) view.findViewById(R.id.circleStorke);
        circleLayout.setOnClickListener(this);

    }

     /**
      * Resets the icon to the default drawable on every call, so an image set through setImageView
      * before bind is replaced; custom images must be set after bind.
      */
     void refreshView() {

        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.location_marker));

        // A null or empty shelf id clears the label, so a re-bound marker shows no earlier id.
        if(naviBean.getMapshelfId()!=null&&!"".equals(naviBean.getMapshelfId())){
            nameView.setText(naviBean.getMapshelfId());
        }else{
            nameView.setText("");
        }
    }


    public void bind(Coordinate coordinate,String floorId) {

        geoCoordinate = coordinate;

        this.floorId = floorId;



        refreshView();
    }
    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public Coordinate getGeoCoordinate() {
        return geoCoordinate;
    }

    /**
     * These accessors and refreshView read naviBean directly, so a marker built with a null item
     * throws NullPointerException on use.
     */
    public String getItemid(){
        return naviBean.getItemId();

    }

    public NaviBean getNaviBean(){
        return naviBean;
    }

    public double getSaveAmount(){
        return naviBean.getSavingsAmount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.circleLayout) {
            if (iconClickListener != null) {
                iconClickListener.onIconClick(naviBean);
            }
        }
    }

    @Override
    public void position(double[] mapPosition) {
        this.setX((float) mapPosition[0] - this.getWidth() / 2.0F);
        // Centred horizontally, with the point two thirds of the way down: a 50x60 view at (200,
        // 300) is placed at (175, 260).
        this.setY((float) mapPosition[1] - this.getHeight() * 2 / 3.0F);
    }

    @Override
    public void setBackground(Drawable background) {
        // Overridden to swap the icon image rather than the frame background; the null check
        // covers calls made before initView has assigned iconView.
        if(iconView==null) return;
        iconView.setImageDrawable(background);
    }

    public void setImageView(Bitmap bitmap) {
        if(iconView!=null){
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Null or empty text keeps the existing label.
     */
    public void setNameText(String text) {
        if(nameView==null) return;
        if(text != null && !"".equals(text)){
            nameView.setText(text);

        }
    }

    /**
     * Receives the NaviBean of the marker that was tapped.
     */
    public interface IconClickListener {
        public void onIconClick(NaviBean info);
    }

    public void setOnIconMarkerClickListener(IconClickListener listener){
        iconClickListener = listener;
    }
}
