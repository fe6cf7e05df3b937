/*
 * Shows one selectable TextView per floor id in a vertical strip and reports taps on them.
 * addFloorView rebuilds the children and two parallel lists, floorIds and floorViews, whose
 * indices match. setFloorViewItemColor uses that match to highlight one floor, and each click
 * handler highlights its floor before notifying the OnFloorViewClickListener.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;

import java.util.ArrayList;

import navigation.easyar.cn.arnavigationapp_android.common.util.CommonUtil;

public class IndoorMapFloorControlView extends LinearLayout {

    /**
     * Given in dp and sp; initView converts them to pixels in place, but only the two-argument
     * constructor calls it, so the other constructors keep the raw values and never set vertical
     * orientation.
     */
    private int defaultWidth = 40;
    private float defaultTextSize = 4;
    private ArrayList<String> floorIds = new ArrayList<String>();//楼层id，对用控件已经建立好了的映射
    /**
     * Holds the views in the same order as floorIds, so index i in one list matches index i in the
     * other.
     */
    private ArrayList<TextView> floorViews = new ArrayList<TextView>();

    private OnFloorViewClickListener onFloorViewClickListener;

    public IndoorMapFloorControlView(Context context) {
        super(context);
    }
    public IndoorMapFloorControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public IndoorMapFloorControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IndoorMapFloorControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context){
        defaultWidth = CommonUtil.dpToPx(context, defaultWidth);
        defaultTextSize = CommonUtil.sp2px(context, defaultTextSize);
        setOrientation(LinearLayout.VERTICAL);
        // Width is fixed at 40 dp, and the height wraps the stacked floor views.
        setLayoutParams(new LayoutParams(defaultWidth, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 添加楼层控件
     * @param floors  floorId列表
     */
    public void addFloorView(ArrayList<String> floors){

        // Clearing the views and both lists first lets the method be called again with a new list
        // without leaving old entries behind.
        removeAllViews();
        floorViews.removeAll(floorViews);
        floorIds.removeAll(floorIds);
        floorIds.addAll(floors);

        for(final String floor : floorIds) {

            //取floorId末尾三个字符，并去掉其中间字符作为显示文字
            StringBuffer sb = new StringBuffer(floor.substring(floor.length() - 3)).deleteCharAt(1);

            TextView floorView = new TextView(getContext());
            // Padding is given in raw pixels, not converted from dp.
            floorView.setPadding(24, 16, 24, 16);
            floorView.setText(sb.toString());
            floorView.setTextSize(defaultTextSize);
            floorView.setTextColor(getContext().getResources().getColor(R.color.textcolor2));
            floorView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            // The listener captures this view's own id, so a tap highlights and reports the
            // matching floor.
            floorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFloorViewItemColor(floor);
                    if(onFloorViewClickListener != null){
                        onFloorViewClickListener.onFloorViewClick(floor);
                    }
                }
            });
            addView(floorView);
            floorViews.add(floorView);
        }
    }

    /**
     * 设置楼层View条目选中状态
     * @param floor  floorId
     */
    public void setFloorViewItemColor(String floor){

        // indexOf returns the first match when ids repeat, and -1 for an unknown id, in which case
        // every view is shown unselected.
        int index = floorIds.indexOf(floor); // 获得当前选中控件的位置

        for(int i=0;i<floorViews.size();i++){
            // Every view starts from the unselected colors, so the previous selection is cleared
            // in the same pass.
            int textColor = getContext().getResources().getColor(R.color.textcolor2);
            int bgColor = getContext().getResources().getColor(R.color.white);
            if(i == index) {
                textColor = getContext().getResources().getColor(R.color.white);
                bgColor = getContext().getResources().getColor(R.color.textcolor4);
            }
            TextView tx = floorViews.get(i);
            tx.setTextColor(textColor);
            tx.setBackgroundColor(bgColor);
        }
    }

    public void setOnFloorViewClickListener(OnFloorViewClickListener onFloorViewClickListener){
        this.onFloorViewClickListener = onFloorViewClickListener;
    }

    public interface OnFloorViewClickListener{
        void onFloorViewClick(String floor);
    }

}
