/*
 * Points the parent AR scan at one treasure and adds the scoring step. The parent reads
 * startSchemaId() for every cloud lookup, so targets and content all come from the intent's
 * "guid". When the parent's message handler reports an opened box, onBoxOpen sends a score to the
 * server, shows it in the lottery dialog, then finishes with RESULT_BOX_OPENED.
 */
package com.garretix.waicproject.view.activity;

import android.text.TextUtils;

import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.permission.PermissionSucceed;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.liseners.OnDialogDismissLisener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * AR scan at a treasure's place (extra "guid": the treasure, whose cloud schema holds its box).
 * When the box opens in the AR scene, a score is collected for the treasure; after the lottery
 * dialog the screen returns result 4 to the treasure hunt.
 */
public class ARScanClueActivity extends ARScanDishesSightseeingActivity {
    /**
     * Set only after the lottery dialog is dismissed; a failed request leaves the screen open and
     * sets no result.
     */
    public static final int RESULT_BOX_OPENED = 4;

    @Override
    protected String startSchemaId() {
        // Null if the intent carries no "guid" extra.
        return getIntent().getStringExtra("guid");
    }

    /**
     * Mirrors the parent's private handler for the same request code, so AR also starts here once
     * the permissions asked for in onCreate are granted.
     */
    @PermissionSucceed(requestCode = PERMISSION_CODE)
    private void onPermissionSuccess() {
        startAR();
    }

    @Override
    protected void onBoxOpen() {
        // The score is chosen on the device before the request, and the same value is shown in the
        // lottery; e.g. a score of 30 goes out as .../collect/30/... and shows as "30".
        final int score = Tools.randomScore();
        String url = "https://api.example/api.php/activity/treasure/collect/" + score + "/" + NetAPI.getTokenAndMobile(this)
                + "&guid=" + startSchemaId();
        showLoading();
        // The URL doubles as the request's tag and is recorded in the inherited urlTags list.
        urlTags.add(url);
        OkGo.<String>get(url).tag(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CodeAndMessageBean codeMessage = Tools.getJsonCodeAndMessage(response.body());
                // Any code other than 200 counts as failure: the message goes to netError, the
                // lottery is skipped and the screen stays open.
                if (codeMessage.getCode() != 200) {
                    netError(codeMessage.getMsg());
                    // Code 40002 also clears the stored user info.
                    if (codeMessage.getCode() == 40002) {
                        SPUtile.getInstence(ARScanClueActivity.this).clearUserInfo(ARScanClueActivity.this);
                    }
                    return;
                }
                hindLoading();
                // Finishing waits for the dialog's dismissal, so the result is set only after the
                // score has been shown.
                showLottery(score + "", new OnDialogDismissLisener() {
                    @Override
                    public void onDismiss() {
                        setResult(RESULT_BOX_OPENED);
                        finish();
                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                // With no response or an empty body a fixed message is shown; otherwise the raw
                // body is passed to netError.
                netError(response == null || TextUtils.isEmpty(response.body()) ? "请求异常" : response.body());
            }
        });
    }
}
