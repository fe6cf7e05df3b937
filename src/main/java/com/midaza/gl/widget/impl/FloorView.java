/*
 * Vertical floor picker: a ListView of square rounded cells, one per floor, inside this
 * LinearLayout. setFloorModels copies the floors into the list that the adapter reads, resizes the
 * list to show at most five cells and rebinds. refresh stores the selected floor id, which getView
 * compares with each floor to colour its cell. Taps go to the registered listener as the current
 * and tapped floor ids, and the selection changes only when the host then calls refresh.
 */
package com.midaza.gl.widget.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.utils.BitmapUtils;
import com.midaza.gl.widget.IFloorView;

import java.util.ArrayList;
import java.util.List;

public class FloorView extends LinearLayout implements IFloorView {

    private ListView mListView;
    /**
     * Cell side length in pixels, from 32 dp; cells are square and the list is this wide.
     */
    private int mCellHeight;
    /**
     * Divider height in pixels, from 0.5 dp, also counted between cells when the list height is
     * computed.
     */
    private int mSeparatorHeight;
    private Context mContext;
    /**
     * Owned copy of the floors; setFloorModels refills it and the adapter reads it directly.
     */
    private List<FloorDataModel> mFloorModels = new ArrayList<FloorDataModel>();
    private FloorAdapter mFloorAdapter = null;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Set only by refresh; handed to the listener as the current floor and used by getView to pick
     * the highlighted cell.
     */
    private String mSelectedFloorId = "";
    private int mSelectedColor = Color.parseColor("#5898fa");
    /**
     * Most cells shown at once; further floors scroll within that height.
     */
    private static final int MAX_COUNT = 5;

    public FloorView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public FloorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public FloorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mCellHeight = BitmapUtils.dip2px(mContext, 32);
        mSeparatorHeight = BitmapUtils.dip2px(mContext, 0.5F);
        mListView = new ListView(mContext);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(mSeparatorHeight);
        mFloorAdapter = new FloorAdapter();
        mListView.setAdapter(mFloorAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    // Stays empty when the tapped position has no model, so the listener still
                    // fires with an empty target id.
                    String targetFloorId = "";
                    if (mFloorAdapter != null) {
                        FloorDataModel floorDataModel = mFloorAdapter.getItem(position);
                        if (floorDataModel != null) {
                            targetFloorId = floorDataModel.getFloorId();
                        }
                    }
                    // The first argument is the id from the last refresh, not the tapped one; this
                    // view does not update the selection itself.
                    mOnItemClickListener.onItemClick(mSelectedFloorId, targetFloorId);
                }

            }
        });
        addView(mListView);
    }

    @Override
    public ListView getFloorView() {
        return mListView;
    }

    @Override
    public void notifyFloorView() {
        mFloorAdapter.notifyDataSetChanged();

    }

    @Override
    public void refresh(String selectedFloorId) {
        mSelectedFloorId = selectedFloorId;
        if (mFloorAdapter != null) {
            // Rebinding the visible cells lets getView recolour both the previous and the new
            // selection.
            mFloorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setEnable(Boolean enable) {
        setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFloorModels(final List<FloorDataModel> floorDataModels) {
        // The caller's list is copied, so later changes to it are not seen here; a null list
        // throws from addAll.
        mFloorModels.clear();
        mFloorModels.addAll(floorDataModels);
        if (mListView != null) {
            // The resize is posted to the list's message queue, so it runs on the UI thread after
            // this call returns.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    int count = MAX_COUNT;
                    if (mFloorModels.size() <= count) {
                        count = mFloorModels.size();
                    }
                    // Example: with 7 floors the count is capped at 5, so with 64 px cells and 1
                    // px dividers the height is 5*64 + 4*1 = 324 px and the rest scroll.
                    int height = mCellHeight * count + (count - 1) * mSeparatorHeight;
                    // Width equals the cell size, matching the square cells.
                    mListView.setLayoutParams(new LayoutParams(mCellHeight, height));
                }
            });
        }

        // Runs before the posted resize, so the adapter shows the new floors at once.
        mFloorAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class FloorAdapter extends BaseAdapter {

        /**
         * Returns an empty array, so the adapter offers no autofill options.
         */
        @Override
        @Nullable
        public CharSequence[] getAutofillOptions() {
            return new CharSequence[0];
        }

        @Override
        public int getCount() {
            return mFloorModels.size();
        }

        @Override
        public FloorDataModel getItem(int position) {
            // Out-of-range positions give null instead of throwing, and both the tap handler and
            // getView check for it.
            if (position < 0 || position >= mFloorModels.size()) {
                return null;
            }
            return mFloorModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomTextView textView;
            // Reuses a recycled cell when the list passes one; every cell this adapter creates is
            // a CustomTextView, so the cast holds.
            if (convertView == null) {
                textView = new CustomTextView(mContext);
            } else {
                textView = (CustomTextView) convertView;
            }
            FloorDataModel model = getItem(position);
            if (model != null) {
                textView.setText(model.getNameEn());
                // Recomputed on every bind, so refresh only has to notify the adapter.
                textView.setSelectedState(model.getFloorId().equals(mSelectedFloorId));
            }
            return textView;
        }
    }

    /**
     * Floor cell that paints a rounded rectangle, filled white or in the selection colour, behind
     * its centred text.
     */
    private class CustomTextView extends TextView {

        private Paint paint = null;
        private float circleRadius = 10;
        private int fillColor = Color.WHITE;

        public CustomTextView(Context context) {
            super(context);
            // Square cell of mCellHeight on each side, with the text centred.
            setLayoutParams(new AbsListView.LayoutParams(mCellHeight, mCellHeight));
            setGravity(Gravity.CENTER);
            circleRadius = BitmapUtils.dip2px(context, 3);
            initPaint();
        }

        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);//抗锯齿
            paint.setDither(true);//防抖动
            paint.setColor(Color.WHITE);
        }

        void setSelectedState(boolean selected) {
            // Selected cells get the selection-colour fill with white text, others a white fill
            // with black text; onDraw applies the fill.
            fillColor = selected ? mSelectedColor : Color.WHITE;
            setTextColor(selected ? Color.WHITE : Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            int height = getHeight();
            int width = getWidth();
            paint.setColor(fillColor);
            // Four corner circles of radius 3 dp give the fill its rounded corners.
            canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
            canvas.drawCircle(width - circleRadius, circleRadius, circleRadius, paint);
            canvas.drawCircle(width - circleRadius, height - circleRadius, circleRadius, paint);
            canvas.drawCircle(circleRadius, height - circleRadius, circleRadius, paint);

            // A full-width band between the corner rows, plus top and bottom strips between the
            // circles, completes the rounded rectangle without covering the corner cutouts.
            canvas.drawRect(0, circleRadius, width, height - circleRadius, paint);
            canvas.drawRect(circleRadius, 0, width - circleRadius, circleRadius, paint);
            canvas.drawRect(circleRadius, height - circleRadius, width - circleRadius, height, paint);
            // Text is drawn last so it sits on top of the fill.
            super.onDraw(canvas);
        }
    }
}
