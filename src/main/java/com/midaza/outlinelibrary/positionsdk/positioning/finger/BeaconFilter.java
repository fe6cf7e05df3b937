/*
 * Cleans up one raw beacon scan. filterBeacons copies the input into a single shared static list,
 * removes every beacon whose proximity UUID differs from a fixed literal, folds entries that
 * compare equal into one with a combined RSSI, and sorts what remains from strongest to weakest
 * signal. The three steps run in that order on the same list. The method returns that shared list,
 * not a new one.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

import android.text.TextUtils;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconLogger;
import com.midaza.outlinelibrary.positionsdk.positioning.options.BeaconScanOptions;
import com.midaza.outlinelibrary.utils.PLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 信标过滤器
 *
 */
public class BeaconFilter {
    public static final String TAG = "d";

    /**
     * Working list shared by every filterBeacons call. It is the list handed back to callers, so
     * the next call clears and refills it.
     */
    public static List<BeaconInfo2> beacons = new Vector<BeaconInfo2>();

    /**
     * 过滤信标数据，只返回一个标准的信标列表
     *
     * @param oriBeacons 原始信标列表
     * @return 过滤后的信标列表
     */
    public synchronized static List<BeaconInfo2> filterBeacons(List<BeaconInfo2> oriBeacons) {
        return filterBeacons(oriBeacons, null);
    }

    /**
     * 过滤信标数据，只返回一个标准的信标列表
     *
     * @param oriBeacons 原始信标列表
     * @return 过滤后的信标列表
     */
    public synchronized static List<BeaconInfo2> filterBeacons(List<BeaconInfo2> oriBeacons, BeaconScanOptions config) {
        if (!beacons.isEmpty())  // 如果不是空
            beacons.clear(); // 清空集合

        // Working on a copy keeps the removals below off the caller's list. Because the method is
        // synchronized on the class, two callers cannot interleave on the shared list.
        beacons.addAll(oriBeacons); // 把传入的集合复制到自己的集合

        // 第一步 过滤掉 UUID 不符的 beacon
        removeNonUuidBeacons(beacons);

        // 第二步如果有重复信标，则求其信号强度平均值
        mergeDuplicateBeacons(beacons);

        // 第三步 降序排列 beacon
        sortBeacons(beacons);

        // A caller that keeps this reference will see its contents replaced on the next
        // filterBeacons call.
        return beacons;
    }

    /**
     * 降序排列 beacon
     *
     * @param beacons 信标列表
     */
    public static void sortBeacons(List<BeaconInfo2> beacons) {
        BeaconLogger.log(TAG, "sort: ");

        if (beacons.size() > 1) {
            Collections.sort(beacons, new Comparator<BeaconInfo2>() {
                @Override
                public int compare(BeaconInfo2 o1, BeaconInfo2 o2) {
                    // A null entry compares as equal to anything instead of throwing.
                    if (o1 == null || o2 == null)
                        return 0;

                    // Subtracting o1 from o2 puts higher RSSI first. For o1 = -50 and o2 = -70 the
                    // result is -20, which is negative, so -50 sorts ahead.
                    return o2.getRssi() - o1.getRssi();
                }
            }); // 按信号强度降序排列
        }
    }

    /**
     * 移除 UUID 不符的 beacon
     *
     * @param beacons 信标列表
     */
    private static void removeNonUuidBeacons(List<BeaconInfo2> beacons) {
        for (int i = 0; i < beacons.size(); i++) {
            BeaconInfo2 beacon = beacons.get(i);
            String proximityUuid = beacon.getProximityUuid();
            // Only an exact match with this literal, case included, keeps a beacon. The literal is
            // never null, so a beacon with a null UUID is removed.
            if (!TextUtils.equals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", proximityUuid)) {  //如果UUID不符，就移除
                beacons.remove(beacon);
                // After a removal, the next element has shifted into slot i, so i steps back to
                // avoid skipping it.
                i--;
            }
        }
        PLog.d(TAG, "帅选UUID后beacon数 ：" + beacons.size());
    }

    /**
     * 如果有重复信标，则求其信号强度平均值
     *
     * @param beacons 信标列表
     */
    private static void mergeDuplicateBeacons(List<BeaconInfo2> beacons) {
        //如果有重复的beacon,那么就求他们的平均值
        //注意内层循环是从外层循环计数值i+1开始的
        for (int i = 0; i < beacons.size(); i++) {
            BeaconInfo2 beacon1 = beacons.get(i);
            //前面的已经比较过了，只需和后面的比较
            for (int j = i + 1; j < beacons.size(); j++) {
                BeaconInfo2 beacon2 = beacons.get(j);
                if (beacon1.equals(beacon2)) {
                    // Each duplicate is averaged into beacon1's running value with integer
                    // division. Readings -60, -70 and -80 give (-65 + -80) / 2 = -72, not the
                    // plain mean of -70.
                    beacon1.setRssi((beacon1.getRssi() + beacon2.getRssi()) / 2);
                    beacons.remove(j);
                    // remove(j) shifts the next element into slot j, so j steps back to still
                    // compare that element.
                    j--;
                }
            }
        }
    }

}
