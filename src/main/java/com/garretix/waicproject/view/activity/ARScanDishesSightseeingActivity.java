/*
 * Runs the AR scan in a fixed order. onCreate builds the player view and the cloud client, then
 * asks for storage and camera permissions. Once they are granted, startAR unpacks the bundled
 * package, loads it into the player, creates the message client and asks for targets. The AR side
 * answers through OnReceivedCallbackImp: a found target starts loadContentForTarget, an opened box
 * calls the overridable onBoxOpen, and a game end is published on the shared MyObservable.
 * Subclasses change the schema through startSchemaId and react to boxes through onBoxOpen.
 */
package com.garretix.waicproject.view.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.MessageClient;
import cn.garretix.PlayerView;
import cn.garretix.player.OnReceivedCallback;

import com.garretix.waicproject.R;
import com.garretix.waicproject.occlient.LoaderEZPLisener;
import com.garretix.waicproject.occlient.OCARAsset;
import com.garretix.waicproject.occlient.OCARBinding;
import com.garretix.waicproject.occlient.OCARTarget;
import com.garretix.waicproject.occlient.OCClient;
import com.garretix.waicproject.occlient.OCPreload;
import com.garretix.waicproject.occlient.OCSchema;
import com.garretix.waicproject.occlient.OCUtil;
import com.garretix.waicproject.occlient.net.AsyncCallback;
import com.garretix.waicproject.permission.PermissionHelper;
import com.garretix.waicproject.permission.PermissionSucceed;
import com.garretix.waicproject.tools.MessageConnection;
import com.garretix.waicproject.tools.ReceiveMessageID;
import com.garretix.waicproject.view.sacnview.ARLoadingViewLayout;
import com.garretix.waicproject.view.sacnview.ARScanViewLayout;
import com.garretix.waicproject.view.weight.SamplePlayerViewWrapper;

import java.io.IOException;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;

/**
 * AR scan of dishes and sights: the AR package from the assets is loaded, the start schema's
 * targets come from the cloud (OCClient) and are handed to the AR side; a found target gets its
 * bound content package downloaded and loaded. The end of the red envelope game is passed on as
 * REDPACKAGE_COUPON, which MainActivity claims.
 */
public class ARScanDishesSightseeingActivity extends BaseActivity {
    protected static final int PERMISSION_CODE = 1;
    protected SamplePlayerViewWrapper mPlayerView;
    /**
     * Null until the player package has loaded; every message to the AR side goes through it.
     */
    protected MessageClient mMessageClient;
    private ARScanViewLayout mARScan;
    private ARLoadingViewLayout mARLoading;
    private OCClient ocClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_scan);
        mARScan = findViewById(R.id.ar_scan);
        mARLoading = findViewById(R.id.ar_loading);
        ViewGroup viewGroup = findViewById(R.id.scan_layout);
        mPlayerView = new SamplePlayerViewWrapper(this);
        viewGroup.addView(mPlayerView.getPlayerView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ocClient = new OCClient();
        // The address and keys come from string resources; the client is set up here, before any
        // schema call.
        ocClient.setServerAddress(getString(R.string.oc_server_address));
        ocClient.setServerAccessKey(getString(R.string.oc_access_key), getString(R.string.oc_secret_key));
        // AR is not started here but from the annotated handler, so all loading waits for the
        // permission result.
        PermissionHelper.with(this)
                .requestCode(PERMISSION_CODE)
                .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request();
    }

    /** The cloud start schema whose targets this screen scans for. */
    protected String startSchemaId() {
        return getString(R.string.oc_start_schema_id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper; the annotated handlers depend on this
        // forwarding.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSucceed(requestCode = PERMISSION_CODE)
    private void onPermissionSuccess() {
        startAR();
    }

    protected void startAR() {
        try {
            // The bundled package is opened from the assets under the name OCUtil holds and handed
            // to loaderEZP, which reports a path to load from; an IOException while opening the
            // asset is only logged.
            OCUtil.getInstent().loaderEZP(OCUtil.getInstent().EZP_NAME, getAssets().open(OCUtil.getInstent().EZP_NAME), new LoaderEZPLisener() {
                @Override
                public void onSucess(String path) {
                    // The scan animation runs from package load until a target is found.
                    mARScan.startAnim();
                    mPlayerView.loadPackage(path, new PlayerView.OnLoadPackageFinish() {
                        @Override
                        public void onFinish() {
                            // The message client can exist only once the player has finished
                            // loading. loadTargets runs right after it because every target is
                            // sent through this client. Replies from the AR side arrive in
                            // OnReceivedCallbackImp.
                            mMessageClient = MessageClient.create(mPlayerView.getPlayerView(), "Client:Native", new OnReceivedCallbackImp());
                            mMessageClient.setDest("Client:TS");
                            loadTargets();
                        }
                    });
                }

                @Override
                public void fail() {
                    // On failure only a toast is shown, and no targets are requested.
                    Toast.makeText(ARScanDishesSightseeingActivity.this, "AR资源加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The schema's targets, each with its image, go to the AR side to be looked for. */
    private void loadTargets() {
        // The overlay covers only the preload; image downloads go on after it hides.
        mARLoading.setVisibility(View.VISIBLE);
        mARLoading.startAnim();
        ocClient.preloadForStartSchema(startSchemaId(), new AsyncCallbackImp<OCPreload>() {
            @Override
            public void onSuccess(OCPreload preload) {
                mARLoading.stopAnim();
                mARLoading.setVisibility(View.GONE);
                // Each target's image is downloaded on its own and sent as soon as it arrives, so
                // targets reach the AR side in completion order, not list order. A failed download
                // goes to AsyncCallbackImp's error and that target is never sent.
                for (OCARTarget target : preload.getTargets()) {
                    ocClient.downloadImageForARTarget(target, new AsyncCallbackImp<OCARTarget>() {
                        @Override
                        public void onSuccess(OCARTarget loaded) {
                            MessageConnection.getInstent().loadTaget(loaded, mMessageClient);
                        }
                    });
                }
            }
        });
    }

    /** The content bound to the found target is fetched and its package handed to the AR side. */
    private void loadContentForTarget(final String targetId) {
        // The schema is loaded again to look up this target's binding; only the first matching
        // binding is used.
        mARScan.stopAnim();
        ocClient.loadStartSchema(startSchemaId(), new AsyncCallbackImp<OCSchema>() {
            @Override
            public void onSuccess(OCSchema schema) {
                for (OCARBinding binding : schema.getArBindings()) {
                    // Matching on the target id picks the content; e.g. a found target "t1" with
                    // bindings t0→c0 and t1→c1 loads asset c1.
                    if (targetId.equals(binding.getTarget())) {
                        ocClient.loadARAsset(binding.getContentId(), new AsyncCallbackImp<OCARAsset>() {
                            @Override
                            public void onSuccess(OCARAsset asset) {
                                MessageConnection.getInstent().loadEZP(targetId, asset.getLocalAbsolutePath(), mMessageClient);
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                super.onFail(throwable);
                                // Besides the error shown by the base callback, the AR side is
                                // told the load failed.
                                MessageConnection.getInstent().loadEZPFail(targetId, mMessageClient);
                            }
                        });
                        return;
                    }
                }
                // Reached only when no binding names the target; the AR side is told the load
                // failed.
                MessageConnection.getInstent().loadEZPFail(targetId, mMessageClient);
            }
        });
    }

    /** A box opened in the AR scene; nothing to do on this screen. */
    protected void onBoxOpen() {
    }

    private class OnReceivedCallbackImp implements OnReceivedCallback {
        @Override
        public void onReceived(String sender, Message message) {
            GarreTixDictionary body = message.getBody();
            // Messages are matched by id, and an id that matches none is ignored.
            if (message.getId() == ReceiveMessageID.FoundTarget.getId()) {
                loadContentForTarget(body.getString("targetId"));
            } else if (message.getId() == ReceiveMessageID.BOX_OPEN.getId()) {
                onBoxOpen();
            } else if (message.getId() == ReceiveMessageID.RED_PACKAGE_GAME_END.getId()) {
                // The game's value is published with the category as its key to every observer of
                // the shared observable.
                ObservBean<String> observBean = new ObservBean<>(ObservEnum.REDPACKAGE_COUPON.getId(), body.getString("value"));
                observBean.setKey(body.getString("category"));
                MyObservable.getInstance().notifyChange(observBean);
            }
        }
    }

    /** Failures of the cloud calls are shown; progress is not. */
    private abstract class AsyncCallbackImp<T> implements AsyncCallback<T> {
        @Override
        public void onFail(Throwable throwable) {
            // Every failed cloud call shows the same message; overrides of onFail call super to
            // keep it.
            netError("AR内容加载失败");
        }

        @Override
        public void onProgress(String what, float percentage) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is paused and resumed together with the activity.
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client stays null if the package never loaded, hence the check.
        if (mMessageClient != null) {
            mMessageClient.release();
        }
        if (mPlayerView != null) {
            mPlayerView.dispose();
        }
        // After the player is disposed, the wrapper's static running flag is cleared.
        SamplePlayerViewWrapper.setRunning(false);
    }
}
