/*
 * Bridges a WebView page to native Bluetooth beacon scanning and motion sensors. The constructor
 * enables JavaScript and registers this object under the name javaInterface, so page script can
 * call the nativeBLE and nativeGyroAndAcce start and stop methods. Results come back by loading
 * javascript: URLs that call onSearchBeacon, onSearchGyroAndAcce and onRotation in the page. The
 * scanner and sensor objects are created lazily on first use and kept for the life of this object,
 * and destroy() stops both.
 */
package cn.midaza.h5calllibpalmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.midaza.h5calllibpalmap.ble.BeaconInfo;
import cn.midaza.h5calllibpalmap.ble.BleEngineFactory;
import cn.midaza.h5calllibpalmap.ble.IBleOperation;
import cn.midaza.h5calllibpalmap.sensor.DeviceSensor;
import cn.midaza.h5calllibpalmap.sensor.SensorInfo;

import java.util.List;

/*
* h5交互接口
*/
public class JavaScriptCall {
    private Context mContext;
    private WebView mWebView;
    private IBleOperation mBleOperation = null;
    private DeviceSensor mDeviceSensor = null;
    private static final String JAVA_INTERFACE = "javaInterface";
    /**
     * Passed to BleEngineFactory to choose the scanner implementation, and read only when the
     * scanner is first created.
     */
    private int mBleScanType = 1;

    public JavaScriptCall(Context context, WebView webView, int bleScanType) {
        this.mContext = context;
        this.mWebView = webView;
        this.mBleScanType = bleScanType;
        // Settings are applied before the interface is registered; registration has no null check,
        // so webView must be non-null even though initWebView tolerates null.
        initWebView();
        registerInterFace();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (mWebView != null) {
            WebSettings settings = this.mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadsImagesAutomatically(true);
            settings.setDomStorageEnabled(true);
        }
    }

    private void registerInterFace() {
        this.mWebView.addJavascriptInterface(this, JAVA_INTERFACE);
    }

    //获取扫描到的BEACON信息
    @JavascriptInterface
    public void nativeBLEStart(String serviceID) {
        // The listener is installed before start() so that the first scan results already have
        // somewhere to go.
        getBleOperation().setOnBeaconScanListener(new IBleOperation.OnBeaconScanListener() {
            @Override
            public void scanResult(final List<BeaconInfo> beacons) {
                // Builds a JSON-style array from each beacon's toString(); an empty list leaves
                // the buffer empty, so the page receives onSearchBeacon() with no argument rather
                // than [].
                final StringBuffer buffer = new StringBuffer();
                if(!beacons.isEmpty()){
                    boolean isFirst = true;
                    buffer.append("[");
                    for (BeaconInfo beaconInfo: beacons
                         ) {
                        // Null entries are skipped without adding a comma, so a list of a, null, b
                        // yields two entries separated by one comma.
                        if (beaconInfo == null) {
                            continue;
                        }
                        if (!isFirst) {
                            buffer.append(",");
                        }
                        buffer.append(beaconInfo.toString());
                        isFirst = false;
                    }
                    buffer.append("]");
                }
                mWebView.loadUrl("javascript:onSearchBeacon(" + buffer.toString() + ")");
            }
        });
        getBleOperation().start(serviceID);
    }


    @JavascriptInterface
    public void nativeBLEStop() {
        getBleOperation().stop();
    }

    //获取感应器和方位角的信息
    @JavascriptInterface
    public void nativeGyroAndAcceStart() {
        // Sensor readings go to onSearchGyroAndAcce and heading changes go to onRotation, each
        // inserted into the script as its toString() or numeric value.
        getDeviceSensor().setSensorChangeListener(new DeviceSensor.SensorChangeListener() {
            @Override
            public void onSensorChange(SensorInfo sensorInfo) {
                mWebView.loadUrl("javascript: onSearchGyroAndAcce(" + sensorInfo.toString() + ")");
            }

            @Override
            public void onOrientationChange(double yaw) {
                mWebView.loadUrl("javascript: onRotation(" + yaw + ")");
            }
        });
        getDeviceSensor().startAll();

    }

    @JavascriptInterface
    public void nativeGyroAndAcceStop() {
        getDeviceSensor().stopAll();
    }

    public void destroy() {
        getBleOperation().stop();
        getDeviceSensor().stopAll();
    }

    private IBleOperation getBleOperation() {
        if(mBleOperation == null) {
            mBleOperation = BleEngineFactory.makeIBleOperationImpl(mContext,mBleScanType);
        }
        return mBleOperation;
    }

    private DeviceSensor getDeviceSensor() {
        if(mDeviceSensor == null) {
            mDeviceSensor = new DeviceSensor(mContext);
        }
        return mDeviceSensor;
    }

}
