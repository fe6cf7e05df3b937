/*
 * Popup card shown on the map above a product's location, with image, name, price, savings and an
 * add-to-chart button. bind stores the coordinate, floor, item and MapView, fills in the text and
 * starts a Glide image load. When the button is pressed, the window converts its world coordinate
 * to a screen point through the bound MapView. It then passes that point and the item to the
 * ChartButtonListener, which InfoWindowController uses to forward the event and remove the window.
 * Until bind has run, a press reports a null item and the point {0, 0}.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.overlay.OverlayCell;
import com.midaza.gl.view.MapView;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.NaviBean;

public class ProductInfoWindow extends RelativeLayout implements View.OnClickListener, OverlayCell {

    public static final String TAG = "f";
    private View rootView;
    private ImageView productImage;
    private TextView nameText;
    private TextView priceText;
    private TextView savingText;
    private Button addToChartButton;

    private Coordinate coordinate;

    private String floorId;

    private ChartButtonListener chartListener;
    private String currencySymbol="$";
    private Context context;

    private FrameLayout frameLayout;

    private  MapView mapView;
    private String type;


    private NaviBean naviBean;

    /**
     * type is only stored for getType; it does not change the layout or content.
     */
    public ProductInfoWindow(Context context,String type) {
        super(context);
        this.context=context;
        this.type=type;
        initView(context);
    }


    private void initView(Context context) {
        rootView=View.inflate(context, R.layout.component_infowindow,this);
        frameLayout=findViewById(R.id.frameLayout);
        productImage=findViewById(R.id.img_goodspic);
        nameText=findViewById(R.id.tv_goodsname);
        priceText=findViewById(R.id.tv_goodsprice);
        savingText=findViewById(R.id.tv_goodssave);
        addToChartButton=findViewById(R.id.btn_addtochart);
        addToChartButton.setOnClickListener(this);

    }

    private void updateContent(NaviBean info) {

        nameText.setText(info.getName());
        // The price is appended as a raw double, so 4.5 shows as "$4.5", not with two fixed
        // decimals.
        priceText.setText(new StringBuilder(currencySymbol).append(info.getPrice()));
        // A zero saving leaves the text empty but the view visible; otherwise the text is the tip
        // string, then "$", then the amount.
        savingText.setText(info.getSavingsAmount()!=0?new StringBuilder(context.getString(R.string.product_saveamount_tip)).append(currencySymbol).append(info.getSavingsAmount()):"");
        // centerCrop fills the ImageView and crops whatever overflows it.
        RequestOptions requestOptions= new RequestOptions().centerCrop();
        Glide.with(context).load(info.getThumbnailUrl()).apply(requestOptions).into(productImage);
    }

    public void bind(NaviBean info, MapView mapView, Coordinate coordinate, String floorId) {
        this.coordinate =coordinate;
        this.floorId= floorId;
        this.naviBean=info;
        this.mapView=mapView;
        updateContent(info);
    }
    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public Coordinate getGeoCoordinate() {
        return coordinate;
    }

    public String getType(){
        return type;
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_addtochart){
            if(chartListener!=null){
                // The screen point is computed at click time, so it reflects the map's current pan
                // and zoom, not the position at bind.
                double[] screen=worldToScreen(mapView,coordinate);
                chartListener.onAddToChart(naviBean,screen);
            }
        }
    }

    @Override
    public void position(double[] mapPosition) {
        this.setX((float) mapPosition[0] - this.getWidth() / 2.0F);
        // Bottom edge sits on the point, centred horizontally: a 200x120 window at (500, 400) goes
        // to (400, 280).
        this.setY((float) mapPosition[1] - this.getHeight());
    }


    private double[] worldToScreen(MapView mapView, Coordinate coordinate) {
        double[] screen= new double[2];
        // Without a bound MapView the result stays {0, 0}.
        if(mapView!=null){
            Coordinate coord=mapView.worldCoordinate2ScreenCoordinate(coordinate);
            screen[0]=coord.x;
            screen[1]=coord.y;
            return screen;
        }
        return screen;
    }

    public interface ChartButtonListener{
        public void onAddToChart(NaviBean info, double[] screen);
    }

    public void setOnAddToChartBtnClickListener(ChartButtonListener listener) {
        chartListener=listener;
    }

}
