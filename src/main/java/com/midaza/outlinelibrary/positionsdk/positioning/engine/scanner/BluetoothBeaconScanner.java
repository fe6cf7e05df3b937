/*
 * Runs a periodic Bluetooth LE scan as a singleton PositioningEngine. init must run first to build
 * the buffer, handler and state receiver; start then begins the scan and schedules a handler tick
 * every options.getInterval() milliseconds. The LE callback parses each advertisement through
 * BeaconParser2 into a shared Vector. Each tick drains that Vector, sorts the batch by RSSI,
 * stores it in PositionState.pendingScans (dropping the oldest once three are held) and passes it
 * to the listener. Empty ticks are reported, and after four in a row with the adapter on, the scan
 * is stopped and restarted; a broadcast receiver also stops or resumes scanning when Bluetooth is
 * switched off or on, but only between start and stop.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.engine.scanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositionListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositioningEngine;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.beacon.parser.BeaconParser2;
import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconLogger;
import com.midaza.outlinelibrary.positionsdk.positioning.options.BeaconScanOptions;
import com.midaza.outlinelibrary.positionsdk.positioning.manager.PositionState;
import com.midaza.outlinelibrary.utils.PLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 功能描述： 蓝牙信标扫描器
 */

public class BluetoothBeaconScanner implements PositioningEngine {

  private static final String TAG = "a";
  /**
   * True only after startLeScan has succeeded and before stopInner runs; startInner checks it so a
   * second startLeScan is never issued.
   */
  private boolean scanning = false;               // 是否正在扫描，默认否
  private Context context;                        // 上下文
  /**
   * Records what the caller asked for (start versus stop), separate from scanning, so the state
   * receiver knows whether to resume once Bluetooth comes back on.
   */
  private boolean started = false;                // 是否已调用开始扫描，默认否
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothAdapter.LeScanCallback leScanCallback;
  private StateReceiver stateReceiver;
  private ScanHandler handler;
  private PositionListener listener;
  private BeaconScanOptions options;
  /**
   * Filled from the LE callback and drained by each handler tick; init makes it a Vector, so each
   * add, addAll and clear call is synchronized on its own.
   */
  private List<BeaconInfo2> beacons;
  /**
   * Counts consecutive empty ticks; a non-empty tick resets it, and reaching 4 restarts the scan.
   */
  private int errorCount = 0;

  private static BluetoothBeaconScanner instance;

  private BluetoothBeaconScanner() {
  }

  /**
   * Codes reach the listener through onTypeChanged; with no listener set they are only logged.
   */
  private void notifyError(int type){
    BeaconLogger.debug(TAG, "notifyError: " + type);
    if (listener != null) {
      listener.onTypeChanged(type);
    }
  }

  private void addBeacon(BeaconInfo2 d){
    if (d != null) {
      beacons.add(d);
    }
  }


  private void registerStateReceiver(Context context){
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变
    context.registerReceiver(stateReceiver, filter);
  }

  private void onBeaconsFound(List<BeaconInfo2> beacons){
    for (BeaconInfo2 beaconInfo : beacons) {
      PLog.d(TAG, "每秒调用一次，以估计到可见信标的距离（beacon） ："
              + "Major = " +  beaconInfo.getMajor()
              + ", Minor = " + beaconInfo.getMinor()
              + ", ProximityUUID = " + beaconInfo.getProximityUuid()
              + ", RSSI = " + beaconInfo.getRssi());
    }
    // Sorting happens before the batch is stored or delivered, so pendingScans and the listener
    // both receive it strongest-first.
    processBeacons(beacons);
    // Removes the oldest batch before the newest is appended, keeping the queue at three once it
    // has filled.
    if (PositionState.pendingScans.size() == 3) {
      PositionState.pendingScans.poll();
    }
    PositionState.pendingScans.add(beacons);
    notifyListener(beacons);
  }

  private void processBeacons(List<BeaconInfo2> beacons){
    sortByRssi(beacons);
    PLog.i(context, TAG, beacons);
  }
  /**
   * 获取实例
   */
  public static BluetoothBeaconScanner getInstance() {
    if (instance == null) {
      synchronized (BluetoothBeaconScanner.class) {
        // The second null check, made under the class lock, stops two threads that both saw null
        // from each creating an instance.
        if (instance == null) {
          instance = new BluetoothBeaconScanner();
        }
      }
    }
    return instance;
  }


  /**
   * 按RSSI信号强度从大到小排序
   */
  private static List<BeaconInfo2> sortByRssi(List<BeaconInfo2> beacons) {
    BeaconLogger.debug(TAG,"sort: ");
    if (beacons.size() > 1) {
      // Same descending-RSSI order as BeaconInfo2.compareTo, so -55 sorts before -80; a null
      // element compares equal to anything instead of throwing.
      Collections.sort(beacons, new Comparator() {
        @Override
        public int compare(Object arg0, Object arg1) {
          return compareBeacons((BeaconInfo2)arg0, (BeaconInfo2)arg1);
        }
        public int compareBeacons(BeaconInfo2 b1, BeaconInfo2 b2) {
          if(b1 == null || b2 == null){
            return 0;
          }
          return b2.getRssi() - b1.getRssi();
        }
      });
    }
    return beacons;
  }

  private void onValidData() {
    BeaconLogger.verbose(TAG,"updateValidData: ");
    resetErrorCount();
  }

  private boolean onInvalidData() {
    errorCount++;
    BeaconLogger.verbose(TAG,"updateInValidData: count " + errorCount);

    // True on the fourth call with no reset in between: counts 1, 2 and 3 return false, and 4
    // returns true.
    if (errorCount >= 4) {
      return true;
    }else {
      return false;
    }
  }

  private void resetErrorCount(){
    errorCount = 0;
  }

  private void reset() {
    BeaconLogger.debug(TAG,"reset: ");
    // stopInner clears scanning and every pending tick, so startInner can call startLeScan again
    // and schedule one fresh tick.
    stopInner();
    startInner();
  }



  /**
   * 开始扫描
   */
  private boolean startInner() {
    BeaconLogger.debug(TAG,"startInner: ");
    // Checks run in order (adapter, enabled, permissions); the first failure reports its code and
    // returns false without changing scanning.
    if (bluetoothAdapter == null) {
      BeaconLogger.warn(TAG, "startInner: mBluetoothAdapter == null ");
      notifyError(10001);
      return false;
    }
    if (!bluetoothAdapter.isEnabled()) {
      BeaconLogger.warn(TAG, "startInner: false 蓝牙未打开");
      notifyError(10000);
      return false;
    }
    // Both permissions must be granted; checkPermissions returns false at the first one that is
    // missing.
    if (!checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN)) {
      BeaconLogger.error(TAG, "startInner: false 无权限");
      notifyError(10003);
      return false;
    }

    boolean ret = false;
    // If a scan is already running this returns true without a second startLeScan or a second
    // tick, so repeated start calls don't multiply the ticks.
    if (!scanning) {
      if (bluetoothAdapter != null) {
        ret = bluetoothAdapter.startLeScan(getLeScanCallback());
        scanning = ret;
        if (!ret) {
          notifyError(10004);
        }else{
          // Only the first tick is scheduled here; after that ScanHandler reschedules itself.
          handler.sendEmptyMessageDelayed(10001,options.getInterval());
        }
      } else {
        notifyError(10001);
      }
    } else {
      ret = true;
    }
    BeaconLogger.debug(TAG,"startInner: "+ret);
    return ret;
  }

  /**
   * 停止扫描
   */
  private boolean stopInner() {
    BeaconLogger.debug(TAG, "stopInner: ");
    try {
      // Acts only while scanning, so a second call does nothing and still returns true.
      if(scanning){
        if (bluetoothAdapter != null) {
          bluetoothAdapter.stopLeScan(getLeScanCallback());
        }
        scanning = false;

        if (handler != null) {
          // Cancels the pending tick, which would otherwise keep rescheduling itself.
          handler.removeCallbacksAndMessages(null);
        }
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @RequiresApi(18)
  private BluetoothAdapter.LeScanCallback getLeScanCallback(){
    // Created once and reused, so stopLeScan receives the same object that startLeScan registered.
    if (leScanCallback == null) {
      leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
          BeaconInfo2  bleBeaconDevice = BeaconParser2.parse(device,rssi,scanRecord);
          // addBeacon drops a null result from the parser.
          addBeacon(bleBeaconDevice);
        }
      };
    }
    return leScanCallback;
  }

  @Override
  public void setPositionListener(PositionListener listener) {
    this.listener = listener;
  }

  @Override
  public void setOptions(BeaconScanOptions options) {
    // A null argument is ignored, keeping the options set earlier (the defaults from init).
    if(options != null){
      this.options = options;
    }
  }

  void notifyListener(List<BeaconInfo2> beacons){
    // Phases 1 and 2 deliver the batch; phase 3 and any other value deliver nothing, though the
    // batch is already in pendingScans.
    switch (PositionState.phase) {
      case 1:
        if (listener != null) {
          listener.onBeaconsUpdated(beacons);
        }
        break;
      case 2:
        if (listener != null) {
          listener.onBeaconsUpdated(beacons);
        }
        break;
      case 3:
        break;
    }
  }

  @Override
  public synchronized boolean start(){
    BeaconLogger.debug(TAG, "start: ");
    // Set even if startInner fails, so a later STATE_ON broadcast retries through reset.
    started = true;
    return startInner();
  }

  @Override
  public boolean init(Context context) {
    // The application context is kept, not the context passed in.
    this.context = context.getApplicationContext();
    this.options = new BeaconScanOptions();
    this.beacons = new Vector<>();
    this.handler = new ScanHandler(this);
    this.stateReceiver = new StateReceiver();
    // The receiver is registered before the adapter check, so it stays registered even when init
    // returns false.
    registerStateReceiver(this.context);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter == null ) {
      return false;
    }else{
      if (!bluetoothAdapter.isEnabled()) {
        //discard the return value;
        bluetoothAdapter.enable();
      }
      return true;
    }
  }

  public boolean checkPermissions(String... permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission)
              != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean stop(){
    BeaconLogger.debug(TAG,"stop: ");
    // Clearing started keeps a later STATE_ON broadcast from restarting the scan.
    started = false;
    return stopInner();
  }

  /**
   * 释放引用
   */
  @Override
  @RequiresApi(18)
  public boolean release() {
    // Unlike stopInner, this stops the scan unconditionally and also drops the adapter, receiver,
    // callback, options and listener; start then fails at the adapter null check until init runs
    // again.
    try {
      if (bluetoothAdapter != null) {
        bluetoothAdapter.stopLeScan(getLeScanCallback());
        bluetoothAdapter = null;
      }

      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }

      if (context != null) {
        if(stateReceiver != null){
          context.unregisterReceiver(stateReceiver);
        }
      }
      //初始化状态为false
      scanning = false;
      beacons.clear();
      leScanCallback = null;
      this.options = null;
      this.listener = null;
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }


  private class StateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      BeaconLogger.debug(TAG, "onReceive: " + action);
      if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
          case BluetoothAdapter.STATE_OFF:
            BeaconLogger.debug(TAG, "STATE_OFF 手机蓝牙关闭,此时停止扫描即可，但是状态不要转换  开关 " + started);
            // Only stops the scan; started stays true so STATE_ON can resume it.
            if (started) {
              stopInner();
            }
            break;
          case BluetoothAdapter.STATE_TURNING_OFF:
            BeaconLogger.debug(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
            break;
          case BluetoothAdapter.STATE_ON:
            BeaconLogger.debug(TAG, "STATE_ON 手机蓝牙开启，此时重新开始扫描  开关 " + started);
            if (started) {
              // reset stops before starting, so startInner actually calls startLeScan even if
              // scanning was still marked true.
              reset();
            }
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            BeaconLogger.debug(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
            break;
        }
      }
    }
  }

  private static class ScanHandler extends Handler {

    /**
     * A weak reference, so a queued message does not keep the scanner alive; handleMessage simply
     * returns once the scanner is gone.
     */
    private WeakReference<BluetoothBeaconScanner> scannerRef;

    private ScanHandler(BluetoothBeaconScanner scanner) {
      scannerRef = new WeakReference<>(scanner);
    }

    @Override
    public void handleMessage(Message msg) {
      if (scannerRef == null) {
        return;
      }
      BluetoothBeaconScanner scanner = scannerRef.get();
      if (scanner == null) {
        return;
      }
      // Copies and then clears the buffer, so beacons that arrive while the batch is processed
      // land in the next tick's batch.
      if (!scanner.beacons.isEmpty()) {
        // update beacons
        List<BeaconInfo2> finds = new ArrayList<>();
        finds.addAll(scanner.beacons);
        scanner.beacons.clear();
        if (!finds.isEmpty()){
          scanner.onBeaconsFound(finds);
          scanner.onValidData();
        } else {
          scanner.notifyError(10007);
        }
      }else {
        // The empty tick is always reported, but counts toward a restart only when the adapter
        // exists and is on; otherwise the method returns without scheduling another tick.
        scanner.notifyError(10006);
        if (scanner.bluetoothAdapter == null) {
          return;
        }
        if (scanner.bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON){
          return;
        }
        boolean reset = scanner.onInvalidData();
        if(reset){
          BeaconLogger.debug(TAG, "无效数据次数超限: ");
          scanner.resetErrorCount();
          // startInner inside reset schedules its own tick, so returning here avoids a second one.
          scanner.reset();
          return;
        }
      }
      // Reschedules the next tick after a delivered batch, or after an empty tick that has not yet
      // hit the restart limit.
      sendEmptyMessageDelayed(10001,scanner.options.getInterval());
    }
  }
}
