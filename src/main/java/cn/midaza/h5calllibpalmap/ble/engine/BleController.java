/*
 * Scans for Bluetooth LE beacons with the LeScanCallback API and reports them in one-second
 * batches. start() resets through stop(), parses a JSON region description and begins scanning.
 * Each callback keeps beacons whose UUID matches the region and whose estimated distance is at
 * most 10, adding them to a shared Vector. A self-rescheduling message every 1000 ms posts to the
 * main thread, hands the batch to the listener unless Bluetooth is off, then clears it.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.midaza.h5calllibpalmap.ble.BeaconInfo;
import cn.midaza.h5calllibpalmap.ble.IBleOperation;

import java.lang.ref.WeakReference;
import java.util.Vector;

import org.json.JSONObject;

/*
* 蓝牙BLE扫描控制
*/
public class BleController extends BaseBleOperation {
    //蓝牙功能类
    private BluetoothAdapter mBluetoothAdapter;
    //BLE扫描回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    //消息处理机制
    private LoadBeaconHandler mLoadBeaconHandler = null;
    private OnBeaconScanListener mListener;
    /**
     * True between a successful start() and the next stop(); it gates the Bluetooth on/off hooks
     * so they never restart a scan after stop().
     */
    private boolean mIsStarted = false;
    //本周期内扫描到的Beacon
    private Vector<BeaconInfo> beacons = new Vector<>();

    public BleController(Context context) {
        super(context);
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be created on a thread that has one.
        mLoadBeaconHandler = new LoadBeaconHandler(this);
    }

    @Override
    public boolean start(String serviceUUID) {
        // Calling stop() first cancels any earlier scan, pending batch timer and receiver, so a
        // second start() leaves neither two timers nor a double registration.
        try {
            //停止状态恢复初始设置
            stop();
            //获取蓝牙适配器
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            //为null表示设备不支持蓝牙
            if (mBluetoothAdapter == null) {
                return false;
            }
            // stop() unregistered the receiver, so the flag is read afresh from the adapter.
            mContext.registerReceiver(getBroadcastReceiver(), getIntentFilter());
            mIsBleClosed = !mBluetoothAdapter.isEnabled();

            // serviceUUID must be a JSON object string; a malformed string throws JSONException,
            // which is caught below, and start() returns false. For example, {"major":3} gives the
            // default UUID, major 3 and minor -1.
            JSONObject jsonObject = new JSONObject(serviceUUID);
            mRegionUUID = jsonObject.optString("uuid");
            if (TextUtils.isEmpty(mRegionUUID)) {
                mRegionUUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
            }
            mRegionMajor = jsonObject.optInt("major", -1);
            mRegionMinor = jsonObject.optInt("minor", -1);
            //初始化CALLBACK回调函数
            if(mLeScanCallback == null) {
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        Beacon beacon = BeaconUtils.beaconFromLeScan(device, rssi, scanRecord);
                        // A distance of exactly 10 passes and 10.5 is dropped; the negated
                        // comparison also lets a NaN distance through, and the UUID match ignores
                        // case.
                        if (beacon != null
                                && beacon.getProximityUUID() != null
                                && beacon.getProximityUUID().equalsIgnoreCase(mRegionUUID)
                                && !(beacon.getDistance() > 10)) {
                            BeaconInfo beaconInfo = new BeaconInfo();
                            beaconInfo.minor = beacon.getMinor();
                            beaconInfo.major = beacon.getMajor();
                            beaconInfo.uuid = beacon.getProximityUUID();
                            beaconInfo.rssi = beacon.getRssi();
                            //accuracy字段存放measuredPower
                            beaconInfo.accuracy =  beacon.getMeasuredPower();
                            //加入本周期的扫描结果
                            beacons.add(beaconInfo);
                        }
                    }
                };
            }
            // The scan is requested even when Bluetooth is off; mIsBleClosed then suppresses
            // delivery until STATE_ON arrives and bluetoothOpened requests it again.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            this.mIsStarted = true;
            this.mIsStartScan = true;
            //每秒加载一次beacon
            delayedLoadBeacon(1000);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //采用的post+handler数据采取机制
    private void delayedLoadBeacon(long delay) {
        if(mLoadBeaconHandler == null) {
            mLoadBeaconHandler = new LoadBeaconHandler(this);
        }
        mLoadBeaconHandler.sendEmptyMessageDelayed(1,delay);
    }

    @Override
    public void stop() {
        // Clearing mIsStarted first means a Bluetooth broadcast arriving during teardown cannot
        // restart the scan.
        mIsStarted = false;
        super.stop();
        if(mLoadBeaconHandler != null) {
            mLoadBeaconHandler.removeCallbacksAndMessages(null);
        }
        if(mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // With the receiver unregistered and the adapter cleared, Bluetooth on/off events do
        // nothing until the next start().
        mBluetoothAdapter = null;
        beacons.clear();
        this.mIsStartScan = false;
    }

    @Override
    public void setOnBeaconScanListener(OnBeaconScanListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void bluetoothOpened() {
        if(mIsStarted && mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void bluetoothClosed() {
        if(mIsStarted && mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //防止内存泄露
    private static class LoadBeaconHandler extends Handler {

        private WeakReference<BleController> ref;
        private LoadBeaconHandler(BleController bleOperation) {
            ref = new WeakReference<>(bleOperation);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                if(ref != null && ref.get() != null) {
                    final BleController bleController = ref.get();
                    // Delivery is posted to mMainHandler so the listener runs on the main thread,
                    // and the base stop() can cancel a post that is still queued.
                    bleController.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           if(!bleController.mIsBleClosed) {
                               // The listener receives the live Vector, which is cleared right
                               // after it returns, so it must read or copy the beacons
                               // synchronously.
                               bleController.mListener.scanResult(bleController.beacons);
                           }
                            bleController.beacons.clear();
                            // Rescheduling from inside the post keeps the one-second cycle going
                            // until stop() removes pending messages and posts.
                            bleController.delayedLoadBeacon(1000);
                        }
                    });
                }
            }
        }
    }
}
