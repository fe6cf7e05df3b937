/*
 * Reads and writes text files in folders under StoragePaths.ROOT_DIR, deletes and counts those
 * folders, and passes JSON strings to DataFormat to build a PlanarGraph or a floor list. Paths are
 * built by plain string joining: getFolderPath gives ROOT_DIR + path, and getFilePath adds "/" +
 * fileName. So readTextFromSd and writeTextToSd reach the same file for the same pair of
 * arguments. Errors while reading or writing are logged instead of thrown.
 */
package com.midaza.gl.utils;

import android.os.Environment;
import android.util.Log;

import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.impl.DataFormat;
import com.midaza.gl.data.impl.DataFormatConstants;
import com.midaza.gl.data.model.FloorDataModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class MapFileUtils {

    /*
        access the file system
        save the data to sdcard
     */

    public static final String TAG = "e";

    /**
     * ROOT_DIR already ends in "/", so a path of "abc" gives ".../AndroidMapData/abc".
     */
    public static String getFolderPath(String userDefinedPath){
        return StoragePaths.ROOT_DIR + userDefinedPath;
    }

    public static String readTextFromSd(String path, String fileName){
        String res="";
        try{
            StringBuilder sb = new StringBuilder("");
            // Returns "" when external storage isn't mounted, when the file is missing, or when
            // any read error occurs.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //打开文件
                File file = new File(getFilePath(path, fileName));
                //如果path是传递过来的参数，可以做一个异常处理
                if(!file.exists()){
                    Log.e(TAG,"loadFromSD: 从sd卡加载文件出错了！文件"+ fileName + "不存在！");
                    // Thrown only so the catch below can log it; res stays "".
                    throw new FileNotFoundException();
                }
                FileInputStream fis = new FileInputStream (file);
                //创建字节数组 每次缓冲1KB
                byte[] b = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int n=0;
                //循环取出数据
                while((n=fis.read(b)) > 0){
                    bytes.write(b, 0, n);
                }
                // bytes.toString() below decodes the bytes with the platform's default charset.
                fis.close();
                //将字节转换为String类型 准备返回数据
                sb.append(bytes.toString());
            }
            res = sb.toString();
        }catch(Exception e){
            Log.e(TAG,"loadFromSD: 从sd卡加载文件出错了！", e);
        }
        return res;
    }

    /**
     * Works depth first, deleting children before their directory, because File.delete fails on a
     * directory that isn't empty. The results of delete are ignored, so a failed deletion is
     * silent.
     */
    public static void deleteRecursively(File path) {
        if (!path.exists()) {
            return;
        }

        if (path.isFile()) {
            path.delete();
            return;
        }

        if (path.isDirectory()) {
            File[] files = path.listFiles();
            // listFiles can return null on an I/O error; in both branches deleting the directory
            // itself is still attempted.
            if ((files == null) || (files.length == 0)) {
                path.delete();
            } else {
                for (File f : files) {
                    deleteRecursively(f);
                }
                path.delete();
            }
        }
    }

    public static void writeTextToSd(String path, String fileName, String write_str){
        try {
            Log.d(TAG, "writeToFile: " + fileName);

            // mkdir creates only one level, so ROOT_DIR is created before any folder beneath it.
            File parentFile = new File(StoragePaths.ROOT_DIR);
            if (!parentFile.exists()){
                parentFile.mkdir();
            }
            File folderFile = new File(getFolderPath(path));
            if (!folderFile.exists()){
                parentFile.mkdir();
            }

            // 获取文件属性信息
            File file = new File(getFilePath(path, fileName));
            // The folder is created only when the target file doesn't exist yet; FileWriter then
            // creates the file or truncates an existing one.
            if (!file.exists()){
                folderFile.mkdir();
            }
            //创建FileWriter对象，用来写入字符流
            FileWriter writer = new FileWriter(file);

            //将内容写入到目标文件。
            writer.write(write_str);

            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground: 出错了!!!"+e.toString() );
        }
    }

    /**
     * For example, ("abc", "f.json") gives ROOT_DIR + "abc/f.json".
     */
    public static String getFilePath(String path, String fileName) {
        return StoragePaths.ROOT_DIR + path + "/" + fileName;
    }

    /**
     * Also returns true when a plain file has that name.
     */
    public static boolean folderExists(String uuid){
        File file = new File(getFolderPath(uuid));
        if(file.exists()){
            return true;
        }else{
            return false;
        }
    }

    public static void deleteFolder(String path){
        File file = new File(getFolderPath(path));
        deleteRecursively(file);
    }

    public static PlanarGraph loadPlanarGraph(String floorId, String json){
        // A null or empty json returns null without calling the parser.
        if (StringUtils.isEmpty(json)) return null;

        return DataFormat.formatPlanarGraph(floorId, json);
    }

    /**
     * Counts only the direct entries of the folder, files and subfolders alike, and returns 0 for
     * a missing path.
     */
    public static int countFiles(final String path){
        File file = new File(StoragePaths.ROOT_DIR + path);
        if(!file.exists()){
          return 0;
        }else {
            return file.listFiles().length;
        }

    }

    /**
     * load the floor data
     * @param json the floor data to be formatted
     * @return list of all layers of a whole building structured by json, null if no floor data
     */
    public static List<FloorDataModel> loadFloorData(String json){
        List<FloorDataModel> floorData = null;
        floorData = DataFormat.formatFloorData(DataFormatConstants.NagrandDataFormatConstants, json);
        // An empty result is turned into null, so callers need to check for null only.
        if (floorData == null || floorData.size() == 0){
            return null;
        }
        return floorData;
    }

}
