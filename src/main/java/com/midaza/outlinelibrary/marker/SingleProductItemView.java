/*
 * Card that shows one product in a list, with its image, name, price, savings, shelf id and a
 * start or cancel navigation control. setNaviBeans fills the views from a NaviBean and hides the
 * price, savings and shelf label when they are zero or empty. setNavView switches between the
 * start icon and the cancel text, and setPostion enables or hides the start icon. Taps on the two
 * navigation controls reach a NavClickListener; taps on the card itself reach onClick but match
 * neither id and are ignored.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.NaviBean;

import java.text.DecimalFormat;

public class SingleProductItemView extends CardView implements View.OnClickListener {


    private ImageView goodsIcon;
    private TextView goodsName;
    private TextView priceText;
    private TextView savingsText;

    private TextView orderText;
    private CardView cardView;


    private DecimalFormat priceFormat;

    private String currencySymbol = "$";
    private TextView navCancelText;
    private ImageView navStartView;
    private Context context;
    /**
     * Public and also assignable through setOnSingleProductItemClicker; the last assignment wins.
     */
    public NavClickListener clickListener;
    private NaviBean naviBean;

    public SingleProductItemView(@NonNull Context context) {
        this(context, null);
    }

    public SingleProductItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.single_product_item_view, this);

        // createFromAsset throws if the font file is missing from the assets, so construction
        // fails without it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");

        cardView = view.findViewById(R.id.card);
        goodsName = view.findViewById(R.id.goods_name);
        goodsIcon = (ImageView) view.findViewById(R.id.icon_goods);
        priceText = (TextView) view.findViewById(R.id.goods_price);
        savingsText = (TextView) view.findViewById(R.id.goods_savingsAmount);
        orderText = (TextView) view.findViewById(R.id.item_order_txt);
        cardView.setOnClickListener(this);

        navStartView = (ImageView) view.findViewById(R.id.nav_start);

        navStartView.setOnClickListener(this);
        navCancelText = (TextView) view.findViewById(R.id.nav_cancle_text);

        navCancelText.setOnClickListener(this);

        priceText.setTypeface(typeface);
        savingsText.setTypeface(typeface);
        // "0.00" always prints two decimals: 12 becomes "12.00" and 3.5 becomes "3.50".
        priceFormat = new DecimalFormat("0.00");

    }

    public ImageView getNavStart(){
        return navStartView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_start) {
            if (clickListener != null) {
                clickListener.onNavStart();
            }
        } else if (id == R.id.nav_cancle_text) {
            if (clickListener != null) {
                clickListener.onNavCancel();
            }
        }
    }


    /**
     * true shows the cancel text and hides the start icon; false does the reverse.
     */
    public void setNavView(boolean visible) {
        if (visible) {
            navStartView.setVisibility(GONE);
            navCancelText.setVisibility(VISIBLE);

        }else{
            navStartView.setVisibility(VISIBLE);
            navCancelText.setVisibility(GONE);


        }
    }

    public void setNaviBeans(NaviBean naviBean) {
        this.naviBean = naviBean;
        // The field is assigned before the null check, so passing null clears the stored item but
        // leaves the views showing the previous product.
        if(naviBean==null) return;
        if(naviBean.getName()!=null){
            goodsName.setText(naviBean.getName());
        }
        // A thumbnail URL takes priority over a drawable; if both are null the icon keeps its
        // previous image. The application context ties the Glide request to the app's lifecycle
        // rather than an activity's.
        if(naviBean.getThumbnailUrl()!=null){
            RequestOptions requestOptions= new RequestOptions().centerCrop();
            Glide.with(context.getApplicationContext()).load(naviBean.getThumbnailUrl()).apply(requestOptions).into(goodsIcon);
        }else if(naviBean.getDrawable()!=null) {
            goodsIcon.setImageDrawable(naviBean.getDrawable());
        }

        // A zero price hides the price view; 19.9 is shown as "$19.90".
        if (naviBean.getPrice() != 0) {
            priceText.setText(new StringBuilder(currencySymbol).append(priceFormat.format(naviBean.getPrice())));
            priceText.setVisibility(View.VISIBLE);
        } else {
            priceText.setVisibility(View.GONE);
        }

        if(naviBean.getMapshelfId()!=null&&!"".equals(naviBean.getMapshelfId())){
            orderText.setText(naviBean.getMapshelfId());
        }else{
            orderText.setVisibility(View.GONE);
        }

        // A non-zero saving is shown as the tip string, then "$", then the amount in two-decimal
        // form.
        if (naviBean.getSavingsAmount() != 0) {
            savingsText.setText(new StringBuilder(context.getString(R.string.product_saveamount_tip)).append(currencySymbol).append(priceFormat.format(naviBean.getSavingsAmount())));
            savingsText.setVisibility(View.VISIBLE);
        } else {
            savingsText.setVisibility(View.GONE);
        }

        // This block decides orderText's final visibility and makes it visible again when a reused
        // card that had it hidden gets a shelf id.
        if(naviBean.getMapshelfId()!=null&&!"".equals(naviBean.getMapshelfId())){
            orderText.setText(naviBean.getMapshelfId());
            orderText.setVisibility(View.VISIBLE);
        }else{
            orderText.setVisibility(View.GONE);
        }


    }



    public void setOnSingleProductItemClicker(NavClickListener listener){
        clickListener = listener;
    }

    /**
     * true makes the start icon clickable and sets its nav_start image; false hides it, and only
     * setNavView(false) shows it again.
     */
    public void setPostion(boolean end) {
        if(end){
            navStartView.setClickable(true);
            navStartView.setImageDrawable(context.getResources().getDrawable(R.drawable.nav_start));

        }else{
            navStartView.setVisibility(GONE);
        }
    }


    public interface NavClickListener{
        public void onNavStart();
        public void onNavCancel();
    }
}
