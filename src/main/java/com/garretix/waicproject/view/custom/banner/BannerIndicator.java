/*
 * Draws count dots in a centred row and fills the one for the pager's current item modulo count.
 * Nothing is drawn until setUpWidthViewPager is called, and each page selection redraws the row.
 */
package com.garretix.waicproject.view.custom.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.garretix.waicproject.R;

/**
 * The banner's dots: one per real page, the current page's dot filled.
 */
public class BannerIndicator extends View {
    private final Paint on = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint off = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int count;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels; e.g. at density 2 the radius is 6 px and the dot centres sit 24 px
        // apart.
        radius = 3 * getResources().getDisplayMetrics().density;
        on.setColor(getResources().getColor(R.color.app_dot_on));
        off.setColor(getResources().getColor(R.color.app_dot_off));
    }

    /** Follows the pager, whose item count is count real pages repeated. */
    public void setUpWidthViewPager(ViewPager viewPager, int count) {
        this.viewPager = viewPager;
        this.count = count;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setup or with no pages; the check also keeps the modulo below
        // from dividing by zero.
        if (viewPager == null || count <= 0) {
            return;
        }
        // The modulo maps repeated items back to real pages; e.g. with 3 pages, item 7 fills dot
        // 1.
        int current = viewPager.getCurrentItem() % count;
        float gap = radius * 4;
        // Left centre of the row so the row is centred; e.g. width 200 with 3 dots 24 px apart
        // gives x = (200 − 48) / 2 = 76.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, i == current ? on : off);
        }
    }
}
