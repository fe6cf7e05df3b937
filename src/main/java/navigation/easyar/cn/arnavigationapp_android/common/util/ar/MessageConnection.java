/*
 * Packs navigation and map commands into keyed GarreTixDictionary objects and sends each as a
 * Message, tagged with its MessageID, to the MessageClient the caller passes in. One lazily
 * created instance is shared through getInstent and keeps no state between calls. Most senders
 * build a fresh dictionary, send it, then post a Runnable that releases it (and any buffer) 300 ms
 * later. That Runnable goes through new Handler(), which binds to the calling thread's Looper, so
 * these methods must run on a thread that has one, such as the main thread.
 */
package navigation.easyar.cn.arnavigationapp_android.common.util.ar;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import cn.garretix.BufferVariant;
import cn.garretix.BufferVariantType;
import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.MessageClient;
import cn.garretix.navi.util.LogUtil;

import navigation.easyar.cn.arnavigationapp_android.common.bean.MessageID;

public class MessageConnection {
    public static final String TAG = "MessageConnection";

    private static Object object = new Object();
    private static MessageConnection messageConnection;

    /**
     * Creates the instance on the first call and returns that same one on every later call; the
     * method lock and the block on object both keep two threads from each building one.
     */
    public static synchronized MessageConnection getInstent() {
        synchronized (object) {
            if (null == messageConnection) {
                messageConnection = new MessageConnection();
            }
            return messageConnection;
        }
    }


    public interface MessageLisener<T> {
        void over(T bean);
    }

    /**
     * sendRoutePointsInfo
     *
     * @param routePoints       路径点
     * @param animsJson         导航动作json
     * @param directionSignJson 指引图标
     * @param routeMode         导航模式
     */
    public void sendRoutePointsInfo(String routePoints, String animsJson, String directionSignJson, int routeMode, int terminalType, MessageClient mApp) {
        GarreTixDictionary parameter = null;
        parameter = new GarreTixDictionary();
        parameter.setString("routePoints", routePoints);
        parameter.setString("animsJson", animsJson);
        parameter.setString("directionSignJson", directionSignJson);
        parameter.setInt32("routeMode", routeMode);
        parameter.setInt32("terminalType", terminalType);
        // The five values travel under the string keys set above, with routeMode and terminalType
        // as 32-bit ints.
        Message message = new Message(MessageID.SEND_ROUTE_POINTS_ID.getId(), parameter);

        mApp.send(message);
        // parameter is assigned twice, so it is not effectively final and the anonymous Runnable
        // cannot capture it directly; this final copy can be captured.
        final GarreTixDictionary finalMessage = parameter;
        // release the dictionary after the message has been handed over
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalMessage.release();
            }
        }, 300);
    }

    /**
     * sendNorthAngel
     */
    public void sendNorthAngel(float headingAngle, MessageClient mApp) {
        final GarreTixDictionary finalMessage;
        finalMessage = new GarreTixDictionary();
        // The cast truncates toward zero, so 45.7 is sent as 45 and -12.9 as -12.
        finalMessage.setInt32("heading", (int) headingAngle);
        Message message = new Message(MessageID.TYPE_VIO_INIT_HEADING.getId(), finalMessage);

        mApp.send(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalMessage.release();
            }
        }, 300);

    }

    /**
     * 发送地图数据
     */
    public void loadARMapData(String mapPath, byte[] mapByte, String mapId, String mapGPS, String mapName, Pair<Float, Float> mapVIO, MessageClient mApp) {
        final GarreTixDictionary finalMessage;
        finalMessage = new GarreTixDictionary();

        // mapByte must be non-null, since its length is read here; the buffer spans the whole
        // array.
        final BufferVariant mapBuffer = new BufferVariant(mapByte, mapByte.length, BufferVariantType.RawBytes);
        finalMessage.setBufferVariant("mapBuffer", mapBuffer);
        finalMessage.setString("mapPath", mapPath);

        Log.e("loc mapId", mapId);
        finalMessage.setString("mapId", mapId);

        finalMessage.setString("mapGPS", mapGPS);
        finalMessage.setString("mapName", mapName);
        // The pair's first value is sent as mapVIOX and its second as mapVIOZ.
        finalMessage.setFloat("mapVIOX", mapVIO.first);

        finalMessage.setFloat("mapVIOZ", mapVIO.second);
        Message message = new Message(MessageID.TYPE_LOAD_ARMAP_DATA.getId(), finalMessage);

        mApp.send(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The buffer held by the dictionary is released first, then the dictionary itself.
                mapBuffer.release();
                finalMessage.release();
            }
        }, 300);
    }

    /**
     * 信息发送
     */
    public void loadMapTarget(String type, String path, String transform, String id, MessageClient mApp) {
        LogUtil.e(TAG, "类型：" + type + " 路径：" + path + " 配置：" + transform);
        final GarreTixDictionary finalMessage;
        finalMessage = new GarreTixDictionary();


        finalMessage.setString("type", type);
        finalMessage.setString("path", path);
        finalMessage.setString("transform", transform);
        // The id argument is sent under the key mapId.
        finalMessage.setString("mapId", id);

        Message message = new Message(MessageID.TYPE_LOAD_MAPTARGET.getId(), finalMessage);

        mApp.send(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                finalMessage.release();
            }
        }, 300);
    }

    /**
     * 纠正路径
     */
    public void correctPath(float dx, float dy, MessageClient mApp) {
        final GarreTixDictionary finalMessage;
        finalMessage = new GarreTixDictionary();


        finalMessage.setFloat("dx", dx);

        finalMessage.setFloat("dy", dy);


        // Only the two offsets are sent, as floats under dx and dy.
        Message message = new Message(MessageID.TYPE_CORRECT_PATH.getId(), finalMessage);

        mApp.send(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                finalMessage.release();
            }
        }, 300);
    }





    public void sendNaviMapData(String mapID, float nodeId, float trajId, MessageClient mApp) {
        final GarreTixDictionary finalMessage;
        finalMessage = new GarreTixDictionary();


        // nodeId is sent under posX and trajId under posZ, both as floats.
        finalMessage.setFloat("posX", nodeId);

        finalMessage.setFloat("posZ", trajId);

        // This key is mapID, differing in case from the mapId key used by loadARMapData and
        // loadMapTarget.
        finalMessage.setString("mapID", mapID);


        Message message = new Message(MessageID.TYPE_SEND_NAVIMAPDATA.getId(), finalMessage);

        mApp.send(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                finalMessage.release();
            }
        }, 300);
    }


    public void destroyAR(MessageClient mApp) {
        final GarreTixDictionary finalMessage;
        finalMessage = new GarreTixDictionary();


        // The dictionary is empty; only the TYPE_DESTROY id carries the request.
        Message message = new Message(MessageID.TYPE_DESTROY.getId(), finalMessage);

        mApp.send(message);
    }
}
