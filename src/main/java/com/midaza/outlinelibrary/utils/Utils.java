/*
 * Holds process-wide helpers. One finds the Application from an init call or by reflection on the
 * framework's current activity thread, then caches it. Others close and read streams so asset text
 * files can be loaded. The rest write building and floor ids into FingerConfig's static fields,
 * and each of these copies floorId into fingerFloorId after changing it. parseStoreIdByBdId reads
 * PostionInit.type, so its floor suffix follows the most recent PostionInit.init call.
 */
package com.midaza.outlinelibrary.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

/**
 * 工具类
 */

public class Utils {
    /**
     * Set by init or by the first getApp call, then returned directly by every later getApp call.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    /**
     * 关闭IO
     *
     * @param closeables closeable
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null || closeables.length <= 0) return;
        // Each closeable is closed on its own. An exception from one, including a
        // NullPointerException for a null element, is printed and the loop goes on to the rest.
        for (int i = 0; i < closeables.length; i++)
            try {
                closeables[i].close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static Application getApp() {
        // Falls back to reflection when nothing is cached, then stores the result so the lookup
        // runs once.
        if (sApplication != null) return sApplication;
        Application app = getApplicationByReflect();
        init(app);
        return app;
    }

    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                // A null application and every caught reflection failure both end in
                // NullPointerException, so this method never returns null.
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }


    public static void init(Context context) {
        // With a non-null context, its application context is cast to Application; a null context
        // falls back to the reflective lookup, which may throw.
        init(context == null ? getApplicationByReflect() : (Application) context.getApplicationContext());
    }

    public static void init(Application app) {
        Utils.sApplication = app;
    }

    /**
     * 获取读取InputStream
     *
     * @param is 输入流
     * @return 读取到的字符串
     */
    private static String inputStream2String(InputStream is) {
        if (is == null) return null;
        StringBuilder sb = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and nothing adds them back, so a stream holding
                // "a\nb" becomes "ab".
                sb.append(line);
            }
        } catch (Exception ignored) {
        } finally {
            closeIO(is);
        }
        // A read error partway through is swallowed, and the text gathered so far is returned; the
        // finally block closes the stream in every case.
        return sb != null ? sb.toString() : null;
    }

    /**
     * 解析storeId
     * 初始化数据
     *
     * @param storeId
     */
    public static void parseStoreId(String storeId) {
        // Each store matches either its numeric id or its building id, and both map to that
        // building with floor "B02". An unknown id leaves FingerConfig unchanged; a null storeId
        // throws NullPointerException.
        if (storeId.equals("4925") || storeId.equals("09QT01")) {
            FingerConfig.buildingId = "09QT01";
            // For "4925" this gives floorId "09QT01B02", and fingerFloorId gets the same text.
            FingerConfig.floorId = FingerConfig.buildingId + "B02";
            FingerConfig.fingerFloorId = FingerConfig.floorId + "";
        } else if (storeId.equals("6372") || storeId.equals("09OB01")) {
            FingerConfig.buildingId = "09OB01";
            FingerConfig.floorId = FingerConfig.buildingId + "B02";
            FingerConfig.fingerFloorId = FingerConfig.floorId + "";
        } else if (storeId.equals("4969") || storeId.equals("09QT02")) {
            FingerConfig.buildingId = "09QT02";
            FingerConfig.floorId = FingerConfig.buildingId + "B02";
            FingerConfig.fingerFloorId = FingerConfig.floorId + "";
        } else if (storeId.equals("4742") || storeId.equals("09QT05")) {
            FingerConfig.buildingId = "09QT05";
            FingerConfig.floorId = FingerConfig.buildingId + "B02";
            FingerConfig.fingerFloorId = FingerConfig.floorId + "";
        } else if (storeId.equals("0001") || storeId.equals("09Z301")) {
            FingerConfig.buildingId = "09Z301";
            FingerConfig.floorId = FingerConfig.buildingId + "B02";
            FingerConfig.fingerFloorId = FingerConfig.floorId + "";
        }
    }

    /**
     * 根据bdId 解析成建筑物id+楼层id
     * 初始化数据
     *
     * @param bdid
     */
    public static void parseStoreIdByBdId(String bdid) {
        // The building id is stored as given. Type 0 then appends F05 and type 1 appends F01, so
        // bdid 06EG02 under type 0 gives 06EG02F05. Any other type leaves floorId as it was,
        // possibly from an earlier building, and fingerFloorId copies that value.
        FingerConfig.buildingId = bdid;
        switch (PostionInit.type) {
            case 0:
                FingerConfig.floorId = FingerConfig.buildingId + "F05";
                break;

            case 1:
                FingerConfig.floorId = FingerConfig.buildingId + "F01";
                break;
        }
        FingerConfig.fingerFloorId = FingerConfig.floorId + "";
    }

    /**
     * 读取assets中的文本文件
     *
     * @param context     上下文
     * @param fineleName  文件名
     * @return 返回文件文本字符串
     */
    public static String readTextFileFromAssets(Context context, final String fineleName) {
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(fineleName);
        } catch (Exception e) {
            // Any failure to open the asset, not only a missing file, is rethrown as a
            // RuntimeException that names the file.
            throw new RuntimeException(Utils.class.getName()+
                    ".readFileFromAssets---->" + fineleName + " not found");
        }
        return inputStream2String(is);
    }

    public static void updateFloorId(String floor) {
        FingerConfig.floorId = floor;
        // String concatenation turns a null floor into the text "null" here, while floorId itself
        // stays null.
        FingerConfig.fingerFloorId = FingerConfig.floorId + "";
    }

}
