/*
 * Overlay view that inflates nav_over_layout into itself, keeps references to its image and text
 * children, and applies a medium Roboto font loaded from assets to three of those texts.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.outlinelibrary.R;

public class NavOverView extends FrameLayout {
    private Context context;
    private String currency = "$";
    private ImageView imageView;
    private TextView goodsName;
    private TextView goodsPrice;
    private TextView orderText;
    private TextView titleText;
    private TextView savingsAmount;
    private static final String TAG = "NavOverView";

    public NavOverView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public NavOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // The font is loaded from assets each time the view is constructed; createFromAsset throws
        // if fonts/roboto_medium.ttf is not among the app's assets.
        Typeface typeface = Typeface
                .createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");

        View view = LayoutInflater.from(context).inflate(R.layout.nav_over_layout, this);
        imageView = (ImageView) view.findViewById(R.id.nav_over_img);
        goodsName = (TextView) view.findViewById(R.id.nav_over_goods_name);
        savingsAmount = (TextView) view.findViewById(R.id.nav_savingsAmount);
        goodsPrice = (TextView) view.findViewById(R.id.nav_over_goods_price);
        orderText = (TextView) view.findViewById(R.id.nav_over_order_txt);
        titleText = (TextView) view.findViewById(R.id.nav_over_title);

        // Only the savings, price and title texts get the custom font; the goods name and order
        // text keep the typeface set by the layout.
        savingsAmount.setTypeface(typeface);
        goodsPrice.setTypeface(typeface);
        titleText.setTypeface(typeface);
    }
}
