/*
 * Shows a small arrow near the screen edge that points toward a destination lying outside a given
 * visible area. It listens to the shared MyObservable. Each DEST_DIRECTION_INDICATION notification
 * carries a screen point: the arrow hides when the point is inside the viewport, and otherwise
 * shows, clamps its position into the screen through FrameLayout margins and rotates toward the
 * point by quadrant. Only the constructor taking the screen array registers and sets observing, so
 * attach re-registers only such views, while detach always unregisters.
 */
package navigation.easyar.cn.arnavigationapp_android.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.garretix.waicproject.R;

import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.util.CommonUtil;

/**
 * 功能：目标指引视图
 */
public class DestIndicatorView extends AppCompatImageView implements Observer {
    public static final String TAG = "DestIndicatorView";

    /**
     * 可视区域，[left,top,right,bottom]
     */
    private int[] viewPort = new int[4];
    /**
     * 屏幕中心点
     */
    private int[] screenCenter = new int[2];
    /**
     * 坐标
     */
    private int[] coordinate = new int[2];
    /**
     * 指示图标
     */
    private int id = R.mipmap.icon_destindicator;

    /**
     * 实际的宽高
     */
    private int[] realWidHig = {CommonUtil.dpToPx(getContext(), 16),CommonUtil.dpToPx(getContext(), 16)};

    /**
     * These constructors neither register as an observer nor set viewPort, which stays all zeros.
     */
    public DestIndicatorView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DestIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 构造函数
     * [left,top,right,bottom]
     */
    public DestIndicatorView(Context context, int[] screen) {
        // Field initializers, including realWidHig which calls getContext(), run after this super
        // call and before the lines below.
        super(context);
        // The caller's array itself is kept, not a copy, in [left,top,right,bottom] order.
        this.viewPort = screen;
        // Half the width and height, not offset by left or top: [0,0,1080,1920] gives (540,960),
        // and twice each value is used later as the screen width and height; an odd width of 1081
        // gives 540 and so 1080.
        screenCenter[0] = (screen[2] - screen[0]) / 2;
        screenCenter[1] = (screen[3] - screen[1]) / 2;
        MyObservable.getInstance().addObserver(this);
        observing = true;
        setImageResource(id);
    }

    /**
     * 是否注册为观察者
     */
    private boolean observing;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the registration dropped on detach, so a view re-added to a window keeps
        // receiving updates.
        if (observing) {
            MyObservable.getInstance().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        MyObservable.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * 旋转动画
     */
    private RotateAnimation rotateAnimation = new RotateAnimation(0f, 0.1f);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Discards the measured spec and forces a 16dp square, 48x48 px at density 3.
        setMeasuredDimension(realWidHig[0], realWidHig[1]);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every notification must carry an ObservBean: any other type throws ClassCastException,
        // and a null arg throws NullPointerException at getId.
        ObservBean observBean = (ObservBean) arg;
        //目标指引
        if (observBean.getId() == ObservEnum.DEST_DIRECTION_INDICATION.getId()) {
            // The value must be an int[] with at least two entries, x then y, copied into the
            // reused coordinate array.
            int[] screenPoint = (int[]) observBean.getValue();
            System.arraycopy(screenPoint, 0, coordinate, 0, 2);
            boolean booleanLeft = viewPort[0] <= coordinate[0];
            boolean booleanRight = coordinate[0] <= viewPort[2];
            boolean booleanTop = viewPort[1] <= coordinate[1];
            boolean booleanBottom = coordinate[1] <= viewPort[3];
            // Edges count as inside, so a point exactly on the viewport border hides the arrow.
            if (booleanLeft && booleanRight && booleanTop && booleanBottom) {
                clearAnimation();
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
                // With width 1080 and a 48 px icon, x = -30 gives leftMargin 0, x = 1200 gives
                // 1032, and x = 500 is used as is; y is clamped the same way.
                if (coordinate[0] < 0) {
                    layoutParams.leftMargin = 0;
                } else {//超出屏幕宽
                    if(coordinate[0]>screenCenter[0]*2){
                        layoutParams.leftMargin = screenCenter[0] * 2 - realWidHig[0];
                    }else {
                        layoutParams.leftMargin = coordinate[0];
                    }
                }
                if (coordinate[1] < 0) {
                    layoutParams.topMargin = 0;
                } else {//超出屏幕高
                    if(coordinate[1]>screenCenter[1]*2){
                        layoutParams.topMargin = screenCenter[1] * 2 - realWidHig[1];
                    }else {
                        layoutParams.topMargin = coordinate[1];
                    }
                }
                setLayoutParams(layoutParams);
                //获取侧为直角边角度
                double angle = Math.toDegrees(Math.atan2(Math.abs(Math.abs(coordinate[1]) - Math.abs(screenCenter[1])), Math.abs(Math.abs(coordinate[0]) - Math.abs(screenCenter[0]))));
                int quadrant = getQuadrant(coordinate);
                // Even quadrants use 90 - angle and odd ones use angle, each plus 90 per quadrant:
                // with angle 30, quadrant 0 gives 60, 1 gives 120, 2 gives 240 and 3 gives 300.
                setRotation((float) ((quadrant % 2 == 0 ? 90 - angle : angle) + 90 * quadrant));
            }
        }
    }

    /**
     * 获取象限
     */
    private int getQuadrant(int[] coordinate) {
        // Screen y grows downward, so 0 is right-upper, 1 right-lower, 2 left-lower and 3
        // left-upper; a point exactly on the centre column counts as left, and one on the centre
        // row counts as upper.
        int quadrant = 0;
        //左侧
        if (coordinate[0] <= screenCenter[0]) {
            if (coordinate[1] <= screenCenter[1]) {
                quadrant = 3;
            } else {
                quadrant = 2;
            }
        } else {//右侧
            if (coordinate[1] <= screenCenter[1]) {
                quadrant = 0;
            } else {
                quadrant = 1;
            }
        }
        return quadrant;
    }


}
