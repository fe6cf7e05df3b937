/*
 * Shows a bar of collected boxes and four box images, and runs each box's prize flow. setProgress
 * turns the collected count into a fraction and animates the bar, which calls setTextProgress back
 * for its label. Boxes start disabled until setIvStartDongAnim starts a box's idle animation and
 * enables it. A click plays the opening animation and, after a delay, fetches that box's prize.
 * The prize appears in a full-screen dialog whose confirm button claims it, and closing the dialog
 * resets all boxes and posts a refresh event. Every network path casts the context to
 * BaseActivity.
 */
package com.garretix.waicproject.view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.ExtractPriseBean;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.AntiShakeUtils;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.ThreadPoolManager;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.activity.BaseActivity;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.greenrobot.eventbus.EventBus;

public class CollectingBoxesLayout extends RelativeLayout implements CollectingBoxesProgress.CollectionBoxesLisener, View.OnClickListener {
    /**
     * Kept for the BaseActivity casts used for loading, error display and request tags; a context
     * that is not a BaseActivity makes those casts throw ClassCastException.
     */
    private Context context;
    private CollectingBoxesProgress collectingBoxesProgress;
    private ImageView ivOne;
    private ImageView ivTow;
    private ImageView ivTir;
    private ImageView ivFor;
    /**
     * At most one prize dialog is held: building a new one dismisses the old, and the close button
     * clears the field.
     */
    private CommonDialog collectingTreasureBoxDialog;
    /**
     * Total box count from the last setProgress call; setTextProgress multiplies the bar's
     * fraction by it to get the label.
     */
    private int totalSize = 0;
    /**
     * Confirm button and background of the current prize dialog, kept so the claim callback can
     * update that dialog when the request returns.
     */
    private ImageView mGiftIvOK;
    private RelativeLayout mGiftRL;

    public CollectingBoxesLayout(Context context) {
        this(context, null);
    }

    public CollectingBoxesLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectingBoxesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.collection_boxes_progress_layout, this);
        collectingBoxesProgress = findViewById(R.id.progress_circular);
        collectingBoxesProgress.setCollectionBoxesLisener(this);
        ivOne = findViewById(R.id.iv_one);
        ivOne.setOnClickListener(this);
        // All four boxes start disabled, so they ignore taps until setIvStartDongAnim enables
        // them.
        ivOne.setEnabled(false);
        ivTow = findViewById(R.id.iv_tow);
        ivTow.setOnClickListener(this);
        ivTow.setEnabled(false);
        ivTir = findViewById(R.id.iv_tir);
        ivTir.setOnClickListener(this);
        ivTir.setEnabled(false);
        ivFor = findViewById(R.id.iv_for);
        ivFor.setOnClickListener(this);
        ivFor.setEnabled(false);
    }

    /**
     * 设置进度
     *
     * @param collectingBox 收集的宝箱
     */
    public void setProgress(int collectingBox, int allBox) {
        totalSize = allBox;
        // Example: 3 of 4 boxes gives 0.75 for the bar animation; an allBox of 0 makes this float
        // division NaN or Infinity rather than throwing.
        float progress = (float) collectingBox / (float) allBox;
        Log.d("BoxesDebug", "percent = " + progress);
        collectingBoxesProgress.startRun(progress);

    }

    @Override
    public String setTextProgress(float progress) {
        // Rounds totalSize times the fraction half-up to a whole number, e.g. 4 × 0.75 gives "3"
        // and 4 × 0.625 = 2.5 also gives "3"; the bar calls this on each redraw, so the label
        // counts up with the animation.
        return String.format("%.0f", totalSize * progress);
    }

    /**
     * 获取相应的盒子
     */
    public ImageView getIvBox(int boxNumber) {
        // Any number outside 1 to 4 falls through to the first box.
        if (boxNumber == 1) {
            return ivOne;
        } else if (boxNumber == 2) {
            return ivTow;
        } else if (boxNumber == 3) {
            return ivTir;
        } else if (boxNumber == 4) {
            return ivFor;
        }
        return ivOne;
    }

    /**
     * The image's drawable must be an AnimationDrawable or the cast throws; starting the idle
     * animation and enabling the box together make it respond to taps, and setIvStartOpenAnim
     * checks for that running animation.
     */
    public void setIvStartDongAnim(ImageView iv) {
        AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
        anim.start();
        iv.setEnabled(true);
    }

    /**
     * 播放开箱动画
     */
    public void setIvStartOpenAnim(ImageView iv) {
        AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
        // Only a box whose idle animation is running switches to the opening animation; otherwise
        // the image is left as it is, though onClick still requests the prize.
        if (anim.isRunning()) {
            if (anim != null) {
                anim.stop();
            }
            // Setting a new resource replaces the drawable, so it is read from the view again
            // before being started.
            iv.setImageResource(R.drawable.open_box_anim);
            AnimationDrawable openAnim = (AnimationDrawable) iv.getDrawable();
            openAnim.start();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_one:
                // isInvalidClick rejects a repeat tap within 1440 ms, and return leaves onClick at
                // once, so that tap plays no animation and sends no request.
                if (AntiShakeUtils.isInvalidClick(view, 1440)) return;
                setIvStartOpenAnim(ivOne);
                requestBoxPrise(1);

                break;
            case R.id.iv_tow:
                if (AntiShakeUtils.isInvalidClick(view, 1440)) return;
                setIvStartOpenAnim(ivTow);
                requestBoxPrise(2);
                break;
            case R.id.iv_tir:
                if (AntiShakeUtils.isInvalidClick(view, 1440)) return;
                setIvStartOpenAnim(ivTir);
                requestBoxPrise(3);
                break;
            case R.id.iv_for:
                if (AntiShakeUtils.isInvalidClick(view, 1440)) return;
                setIvStartOpenAnim(ivFor);
                requestBoxPrise(4);
                break;
        }
    }

    /**
     * 请求盒子中奖品
     */
    private void requestBoxPrise(int number) {
        // The box number goes into the path and NetAPI appends the token and mobile suffix.
        String url = "https://api.example/api.php/activity/prize/info/" + number + NetAPI.getTokenAndMobile(context);
        ((BaseActivity) context).showLoading();
        Log.d("BoxesDebug", "url =" + url);
        // Loading shows at once, but the request is sent 1440 ms later through the main-thread
        // handler, the same span as the click debounce window.
        ThreadPoolManager.HANDLER_MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetRequest<String> request = OkGo.<String>get(url)
                        .tag(url);
                ((BaseActivity) context).urlTags.add(url);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        CodeAndMessageBean codeAndMessageBean = Tools.getJsonCodeAndMessage(result);
                        Log.d("BoxesDebug", "code=" + codeAndMessageBean.getCode());
                        // Only code 200 hides the loading and parses the full prize bean; any
                        // other code passes the server message to netError, and code 40002 also
                        // clears the stored user info.
                        if (codeAndMessageBean.getCode() == 200) {
                            ((BaseActivity) context).hindLoading();
                            ExtractPriseBean extractPriseBean = new Gson().fromJson(result, ExtractPriseBean.class);
                            if (extractPriseBean != null) {
                                showCollectingTreasureBox(extractPriseBean.getData().getPrize_id(), extractPriseBean.getData().getImage_url(), extractPriseBean.getData().getPrize_name(), extractPriseBean.getData().getDescription());
                            }
                        } else {
                            ((BaseActivity) context).netError(codeAndMessageBean.getMsg());
                            if (codeAndMessageBean.getCode() == 40002) {
                                SPUtile.getInstence(context).clearUserInfo((Activity) context);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A non-empty error body is shown as the message; otherwise a fixed
                        // fallback string is shown.
                        if (response != null && !TextUtils.isEmpty(response.body())) {
                            String resule = response.body().toString();
                            ((BaseActivity) context).netError(resule);
                        } else {
                            ((BaseActivity) context).netError("请求异常");
                        }
                    }
                });
            }
        }, 1440);


    }

    /**
     * 显示领取的宝箱
     *
     * @param picUrl      图片
     * @param description 描述
     * @param prizeName   名称
     * @param prizeId     id
     */
    private void showCollectingTreasureBox(int prizeId, String picUrl, String prizeName, String description) {
        try {
            // Any earlier dialog is dismissed and dropped first, so only one prize dialog is kept
            // on screen.
            if (collectingTreasureBoxDialog != null) {
                collectingTreasureBoxDialog.dismiss();
                collectingTreasureBoxDialog = null;
            }
            // Not cancelable, so back presses and outside taps leave it open; the close button
            // below is the way this code dismisses it.
            collectingTreasureBoxDialog = new CommonDialog.Builder(context)
                    .setContentView(R.layout.collecting_treasure_box_dialog_layout)
                    .setCancelable(false)
                    .fullWidth()
                    .fullScreen().show();
            // Each dismissal puts the four boxes back to their disabled idle drawable and posts a
            // REFRESH_BOX event on the default EventBus for other subscribers.
            collectingTreasureBoxDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //还原宝箱
                    restoreBox();
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType(MessageType.REFRESH_BOX.getId());
                    EventBus.getDefault().post(messageEvent);
                }
            });
            collectingTreasureBoxDialog.getView(R.id.iv_colse).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectingTreasureBoxDialog != null) {
                        collectingTreasureBoxDialog.dismiss();
                        collectingTreasureBoxDialog = null;
                    }
                }
            });
            ImageView imageView = collectingTreasureBoxDialog.getView(R.id.iv_cone);
            // Caches the image on disk in all forms and center-crops it, showing a placeholder
            // shape while loading and an error image if loading fails.
            Glide.with(context).load(picUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop()))
                    .apply(new RequestOptions().error(R.mipmap.image_error))
                    .apply(new RequestOptions().placeholder(R.drawable.eeeeee_image_shape))
                    .into(imageView);
            TextView tvName = collectingTreasureBoxDialog.getView(R.id.tv_name);
            tvName.setText(prizeName);
            TextView tvDescription = collectingTreasureBoxDialog.getView(R.id.tv_tips);
            tvDescription.setText(description);
            mGiftIvOK = collectingTreasureBoxDialog.getView(R.id.iv_ok);
            mGiftRL = collectingTreasureBoxDialog.getView(R.id.rl_bg);
            // The claim URL is built from prizeId at tap time, so each tap sends a new claim
            // request.
            mGiftIvOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://api.example/api.php/activity/prize/draw/" + prizeId + NetAPI.getTokenAndMobile(context);
                    requestGetGift(url);
                }
            });
        } catch (Exception e) {
            // Any exception while building or wiring the dialog is printed and swallowed, so a
            // dialog may stay on screen with only some of its views set up.
            e.printStackTrace();
        }

    }

    /**
     * 领取奖品
     */
    private void requestGetGift(String url) {
        ((BaseActivity) context).showLoading();
        Log.d("BoxesDebug", "url =" + url);
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        ((BaseActivity) context).urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                CodeAndMessageBean codeAndMessageBean = Tools.getJsonCodeAndMessage(result);
                Log.d("BoxesDebug", "code=" + codeAndMessageBean.getCode());
                // On success the confirm button is hidden and the background switched to the
                // claimed image; the dialog stays open until the user closes it.
                if (codeAndMessageBean.getCode() == 200) {
                    ((BaseActivity) context).hindLoading();
                    if (mGiftIvOK != null) {
                        mGiftIvOK.setVisibility(GONE);
                    }
                    if (mGiftRL != null) {
                        mGiftRL.setBackgroundResource(R.mipmap.collecting_treasure_box_yihuode);
                    }
                } else {
                    ((BaseActivity) context).netError(codeAndMessageBean.getMsg());
                    // Failures are handled as in the prize lookup: the server message goes to
                    // netError, and code 40002 also clears the stored user info.
                    if (codeAndMessageBean.getCode() == 40002) {
                        SPUtile.getInstence((BaseActivity) context).clearUserInfo((BaseActivity) context);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String resule = response.body().toString();
                    ((BaseActivity) context).netError(resule);
                } else {
                    ((BaseActivity) context).netError("请求异常");
                }
            }
        });

    }

    /**
     * 还原宝箱
     */
    private void restoreBox() {
        // Each box is disabled and given a fresh idle drawable that is not started, so it stays
        // inert until setIvStartDongAnim is called on it again.
        ivOne.setEnabled(false);
        ivOne.setImageResource(R.drawable.dong_box_anim);
        ivTir.setEnabled(false);
        ivTir.setImageResource(R.drawable.dong_box_anim);
        ivTow.setEnabled(false);
        ivTow.setImageResource(R.drawable.dong_box_anim);
        ivFor.setEnabled(false);
        ivFor.setImageResource(R.drawable.dong_box_anim);
    }

}
