/*
 * Card showing one product with its name, image, price and savings, plus a navigate icon and a
 * cancel text. setNaviBeans fills the views from a NaviBean, loading a thumbnail URL through Glide
 * or else falling back to a drawable. Clicks on the icon and the cancel text go to a
 * SingleItemClickListener set through setOnSingleItemClicker.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;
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

public class SIngleItemView extends CardView implements View.OnClickListener {

    private Context context;
    private TextView goodsName;
    private TextView navCancel;
    private CardView cardView;
    private TextView priceView;
    private ImageView goodsIcon;
    private ImageView navImage;
    /**
     * Public, and normally set through setOnSingleItemClicker; while it is null, clicks are
     * ignored.
     */
    public SingleItemClickListener clickListener;
    private TextView savingsView;
    private NaviBean naviBean;
    private String currency = "$";
    public SIngleItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SIngleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.single_item_view, this);
        cardView = (CardView) view.findViewById(R.id.card);
        goodsName = (TextView) view.findViewById(R.id.goods_name);
        goodsIcon = (ImageView) view.findViewById(R.id.icon_goods);
        priceView = (TextView) view.findViewById(R.id.goods_price);
        savingsView = (TextView) view.findViewById(R.id.goods_savingsAmount);
        // Taps on the card reach onClick but match neither branch, so only the icon and the cancel
        // text produce callbacks.
        cardView.setOnClickListener(this);
        navImage = (ImageView) view.findViewById(R.id.nav_nav_img);
        navImage.setOnClickListener(this);
        navCancel = (TextView) view.findViewById(R.id.nav_cancle_text);
        navCancel.setOnClickListener(this);
    }

    /**
     * Returns the cancel TextView itself, so any change made to it shows on this card.
     */
    public TextView getNavCancle()  {
        return this.navCancel;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nav_nav_img) {
            if (clickListener != null) {
                clickListener.onNavImageClick();
            }
        } else if (id == R.id.nav_cancle_text) {
            if (clickListener != null) {
                clickListener.onNavCancelClick();
            }
        }
    }

    /**
     * Uses the context and child views from initView, and naviBean must be non-null; a null name
     * leaves the text that was there before.
     */
    public void setNaviBeans(NaviBean naviBean) {
        this.naviBean = naviBean;
        if (naviBean.getName() != null) {
            goodsName.setText(naviBean.getName());
        }
        // A URL takes priority, and the drawable is used only when the URL is null; with neither,
        // the previous image stays.
        if (naviBean.getThumbnailUrl() != null) {
            // centerCrop scales the image to fill goodsIcon and crops whatever extends past it.
            RequestOptions options = new RequestOptions().centerCrop();
            Glide.with(context).load(naviBean.getThumbnailUrl()).apply(options).into(goodsIcon);
        } else if (naviBean.getDrawable() != null) {
            goodsIcon.setImageDrawable(naviBean.getDrawable());
        }
        // 0.0 means no price: a price of 12.5 shows "$12.5" and 0.0 shows an empty string; the
        // join uses Double's default formatting, so 3.0 shows as "$3.0".
        priceView.setText(naviBean.getPrice() != 0.0 ?  currency+naviBean.getPrice(): "");
        if (naviBean.getSavingsAmount() != 0.0){
            // Puts the localized tip string first; for example, savings of 2.5 give the tip
            // followed by "$2.5", and 0.0 clears the text.
            savingsView.setText(  context.getString(R.string.product_saveamount_tip)+currency+naviBean.getSavingsAmount());
        }else {
            savingsView.setText( "");
        }
    }

    public void setOnSingleItemClicker(SingleItemClickListener clicker) {
        this.clickListener = clicker;
    }

    public interface SingleItemClickListener {
        void onNavImageClick();
        void onNavCancelClick();
    }
}
