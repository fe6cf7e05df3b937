/*
 * Bottom panel for a product that inflates include_cv_good into itself and sends the clicks of all
 * its buttons to one handler. That handler passes close, cancel, add-to-chart, plus and minus
 * presses on to a BottomWindowClickListener, and it opens or closes the count selector itself. The
 * caller supplies the listener and a NaviBean through setters. The add-to-chart press also passes
 * a two-element point from toScreenPoint. Getters expose the count and size text views so the
 * caller can update them.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.view.MapView;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.NaviBean;

public class BottomWindow extends FrameLayout implements View.OnClickListener {

    private Context context;
    private TextView goodsName;
    private TextView goodsPrice;
    private ImageView goodsIcon;
    private TextView positionTip;
    private TextView decimalPoint;
    /**
     * Null until setOnBottomClickListener is called; each forwarding branch checks for null, so
     * presses are silently dropped when no listener is set.
     */
    private BottomWindowClickListener clickListener;
    private ImageView closeButton;
    private ImageView minusView;
    private ImageView plusView;
    private TextView buyCount;
    private MapView mapView;
    private Coordinate coordinate;

    private Button addToChartButton;
    private TextView cancelButton;
    private ImageView pullArrow;
    private LinearLayout countSelectLayout;
    private TextView productSize;
    private TextView savingsAmount;
    private ScrollView itemScrollView;
    private String currency = "$";

    public TextView getBuyCount() {
        return buyCount;
    }

    public TextView getProduct_size() {
        return productSize;
    }

    public void setOnBottomClickListener(BottomWindowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Chooses a branch by view id because one handler serves all seven registered views; close and
     * cancel lead to the same callback, and a click on the scroll view matches no branch.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close || id == R.id.btn_addtochart_cancle) {
            if (clickListener != null) {
                clickListener.onCloseClick();
            }
        } else if (id == R.id.btn_addtochart) {
            // The point is computed before the listener check; without a MapView it comes back as
            // {0.0, 0.0}.
            double[] point = toScreenPoint(mapView, coordinate);
            if (clickListener != null) {
                // naviBean is whatever setNaviBean last stored, possibly null, and it is passed on
                // unchanged.
                clickListener.onAddToChartClick(naviBean, point);
            }
        } else if (id == R.id.pull_arrow) {
            // The arrow's selected state serves as the expanded flag: selected means the count
            // selector is visible, and each press flips both together.
            if (pullArrow.isSelected()) {
                pullArrow.setSelected(false);
                countSelectLayout.setVisibility(View.GONE);

            } else {
                pullArrow.setSelected(true);
                countSelectLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.img_plus) {
            // Plus and minus only notify the listener; the count text is not changed here, so the
            // listener has to update getBuyCount() itself.
            if (clickListener != null) {
                clickListener.onPlusClick();
            }
        } else if (id == R.id.img_minus) {
            if (clickListener != null) {
                clickListener.onMinusClick();
            }
        }
    }

    /**
     * Stored by setNaviBean and only handed on to onAddToChartClick; this view never reads its
     * contents.
     */
    private NaviBean naviBean;

    public void setNaviBean(NaviBean naviBean) {
        this.naviBean = naviBean;
    }

    /**
     * Implemented by the owner to react to presses; this view keeps no count or cart state of its
     * own.
     */
    public interface BottomWindowClickListener {
        void onCloseClick();

        void onAddToChartClick(NaviBean naviBean, double[] point);

        void onPlusClick();

        void onMinusClick();
    }

    /**
     * Both constructors run initView, so a view created in code and one inflated from XML are
     * wired the same way.
     */
    public BottomWindow(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BottomWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates with this view as an attached root, then finds each child and registers this as its
     * click handler; if the layout lacks one of the registered ids, findViewById returns null and
     * that setOnClickListener call throws a NullPointerException.
     */
    void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.include_cv_good, this);
        itemScrollView = (ScrollView) view.findViewById(R.id.cv_item);
        goodsName = (TextView) view.findViewById(R.id.goods_name);
        goodsPrice = (TextView) view.findViewById(R.id.goods_price);
        goodsIcon = (ImageView) view.findViewById(R.id.icon_goods);
        positionTip = (TextView) view.findViewById(R.id.product_postion_tip);
        decimalPoint = (TextView) view.findViewById(R.id.decimal_point);
        closeButton = (ImageView) view.findViewById(R.id.close);//右上角关闭
        addToChartButton = (Button) view.findViewById(R.id.btn_addtochart);
        cancelButton = (TextView) view.findViewById(R.id.btn_addtochart_cancle);
        pullArrow = (ImageView) view.findViewById(R.id.pull_arrow);
        countSelectLayout = (LinearLayout) view.findViewById(R.id.chart_count_select);
        productSize = (TextView) view.findViewById(R.id.product_size);
        minusView = (ImageView) view.findViewById(R.id.img_minus);
        plusView = (ImageView) view.findViewById(R.id.img_plus);
        buyCount = (TextView) view.findViewById(R.id.buycount);
        savingsAmount = (TextView) view.findViewById(R.id.goods_savingsAmount);
        itemScrollView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addToChartButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pullArrow.setOnClickListener(this);
        plusView.setOnClickListener(this);
        minusView.setOnClickListener(this);
    }

    /**
     * Returns {screenX, screenY} for center through worldCoordinate2ScreenCoordinate; when
     * mMapView is null it returns a new array that Java fills with zeros, that is {0.0, 0.0}.
     */
    private double[] toScreenPoint(MapView mMapView, Coordinate center) {
        double[] lastPoint = new double[2];
        if (mMapView != null) {
            Coordinate coordinate;
            coordinate = mMapView.worldCoordinate2ScreenCoordinate(center);
            lastPoint[0] = coordinate.x;
            lastPoint[1] = coordinate.y;
        }
        return lastPoint;
    }
}
