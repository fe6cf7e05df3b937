/*
 * Shared groundwork for Bluetooth beacon scanners. It tracks the adapter's on/off state through a
 * broadcast receiver, holds the scan region fields and a main-thread Handler, and forwards
 * STATE_ON and STATE_OFF to the subclass hooks bluetoothOpened and bluetoothClosed. stop() clears
 * queued main-thread work and discards the receiver.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import cn.midaza.h5calllibpalmap.ble.IBleOperation;

/*
* 基类
 */
public abstract class BaseBleOperation implements IBleOperation {
    //调用方的Context
    protected Context mContext = null;
    protected BroadcastReceiver mBroadcastReceiver = null;
    protected IntentFilter mIntentFilter = null;
    /**
     * Kept current by the receiver below while it is registered. Subclasses use it to skip
     * delivery while Bluetooth is off.
     */
    protected Boolean mIsBleClosed = false;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, and stop() cancels
     * all of it as a group.
     */
    protected Handler mMainHandler = null;
    //存储Beacon对应的基本信息
    protected String mRegionUUID = "";
    protected int mRegionMajor = -1;
    protected int mRegionMinor = -1;
    protected boolean mIsStartScan = false;

    protected BaseBleOperation(Context context) {
        this.mContext = context;
        // Registering in the constructor means Bluetooth on/off broadcasts arrive even before
        // start(). stop() unregisters the receiver and start() registers it again.
        this.mContext.registerReceiver(getBroadcastReceiver(), getIntentFilter());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    protected IntentFilter getIntentFilter() {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            //监听蓝牙开关状态变化
            mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        return mIntentFilter;
    }

    /**
     * Built lazily; because stop() nulls the field, the next call after a stop creates a fresh
     * receiver for start() to register.
     */
    protected BroadcastReceiver getBroadcastReceiver() {
        if(mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // Intermediate states such as turning on or turning off, and a missing
                        // extra (default 0), match no case and leave the flag unchanged.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                mIsBleClosed = false;
                                bluetoothOpened();
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                mIsBleClosed = true;
                                bluetoothClosed();
                                break;
                        }
                    }
                }
            };
        }
        return mBroadcastReceiver;
    }

    @Override
    public void stop() {
        if(mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        // The null check, together with clearing the field afterwards, keeps repeated stop() calls
        // from unregistering the same receiver twice, which Android rejects with an exception.
        if(mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    protected abstract void bluetoothOpened();
    protected abstract void bluetoothClosed();
}
