/*
 * Provides one shared helper instance, created lazily by getInstent, for file, JSON and network
 * chores used by the client classes. Its path fields are fixed when that instance is first built:
 * userDirectoryPath points at a WAIC folder on external storage, and supportDirectory at one under
 * the application's external cache. Construction therefore needs MyApplication to be set up
 * already. Files are read back as bytes or checked JSON text. saveJSONObjectToFile writes indented
 * JSON with a UTF-8 byte order mark on a pool thread, and loaderEZP and loaderFile copy incoming
 * streams into userDirectoryPath and report through a LoaderEZPLisener.
 */
package com.garretix.waicproject.occlient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.garretix.waicproject.MyApplication;
import com.garretix.waicproject.tools.LogUtile;
import com.garretix.waicproject.tools.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCUtil {
    public String TAG = "OCUtil";

    private static OCUtil ocUtil = null;

    private static Object lock = new Object();

    public String EZP_NAME = "environment.ezp";//ezp文件名

    /**
     * Used only by loaderEZP when userDirectoryPath has been set to empty; the leading and
     * trailing separators let it be appended straight to the storage root.
     */
    public String EZP_DIR_NAME = "/garretix_oc/";

    /**
     * 用户文件路径
     */
    public String userDirectoryPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "WAIC";

    /**
     * 总目录
     */
    public String supportDirectory = MyApplication.getInstance().getExternalCacheDir().getPath() + File.separator + "WAIC" + File.separator;

    /**
     * The static synchronized modifier and the lock block both guard creation, so at most one
     * instance is built even when several threads call this first. Every caller then shares its
     * public, mutable fields.
     */
    public static synchronized OCUtil getInstent() {
        synchronized (lock) {
            if (ocUtil == null) {
                ocUtil = new OCUtil();
            }
            return ocUtil;
        }
    }

    /**
     * Joins each entry as key=value& after a "?", with no URL encoding and in the map's key order.
     * So {a=1, b=2} on "u" gives "u?a=1&b=2&" with a trailing ampersand, and an empty map gives
     * "u?".
     */
    public String addQueryParamToUrl(Map<String, String> map, String url) {
        String params = new String();
        for (String key : map.keySet()) {
            params += key + "=" + map.get(key) + "&";
        }
        return url + "?" + params;
    }

    public String getUserDirectoryPath() {
        return userDirectoryPath;
    }

    public String getSupportDirectory() {
        return supportDirectory;
    }

    /**
     * 确保该目录存在！
     */
    public void ensureDirectory(String directory) {
        File file = new File(directory);
        // mkdirs also creates missing parents; its result is not checked, so a failure surfaces
        // only when a later write fails.
        if (!file.exists())//如果该文件夹不存在，则进行创建
        {
            file.mkdirs();//创建文件夹
        }
    }

    private boolean pathExists(String filePathString) {
        return new File(filePathString).exists();
    }

    /**
     * 读取 file content as byte[]
     */
    public byte[] readFileContentAsBytes(String fileFullPath) {
        Log.e("jdoe", "fileFullPath-----" + fileFullPath);
        File file = null;
        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            file = new File(fileFullPath);
            long length;
            // File.length returns 0 for a missing file, so a missing path takes the zero-length
            // branch and returns null, just as an empty file does.
            length = new File(fileFullPath).length();

            // An array index is an int, so a larger file cannot be held; this IOException is
            // caught below and the method returns null.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new IOException("File " + fileFullPath + " too large, was " + length + " bytes.");
            }

            if (length > 0) {
                bytes = new byte[(int) length];
                fis = new FileInputStream(file);
                fis.read(bytes);
                LogUtile.d(TAG, "readFileContentAsBytes Successfully to read out bytes from file " + fileFullPath);

            } else {
                LogUtile.d(TAG, "readFileContentAsBytes " + fileFullPath + " exist! But its length is ZERO!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                }
        }
        return bytes;
    }

    /**
     * 读取 file content as String
     */
    public String readFileContentAsString(String fileFullPath) {
        File file = new File(fileFullPath);
        FileInputStream fis = null;
        int bytes_read = 0;

        try {
            fis = new FileInputStream(file);

            // The buffer is sized to the whole file; a missing file throws FileNotFoundException
            // and the method returns null.
            byte[] buffer = new byte[(int) file.length()];
            bytes_read = fis.read(buffer);

            // skip a UTF-8 BOM
            String encoding = "UTF-8".toUpperCase();
            // Drops the three-byte UTF-8 byte order mark that toFile writes; e.g. a five-byte file
            // "EF BB BF { }" gives shift 3 and decodes to "{}". A file holding only the three mark
            // bytes is not shifted and then fails the brace check.
            int shift = (bytes_read > 3 && encoding.equals("UTF-8")
                    && buffer[0] == (byte) 0xef
                    && buffer[1] == (byte) 0xbb
                    && buffer[2] == (byte) 0xbf) ? 3 : 0;

            String js = new String(buffer, shift, bytes_read - shift, encoding);

            // The first character that is not a space, tab or line break must open an object or
            // array, and the string is then returned whole, leading whitespace included. Any other
            // first character, or text that is all whitespace, ends in null.
            for (int i = 0; i < js.length(); i++) {
                char c = js.charAt(i);
                if (c != ' '
                        && c != '\t'
                        && c != '\n'
                        && c != '\r') {
                    if (c == '{')
                        return js;
                    if (c == '[')
                        return js;

                    throw new Exception("JSON must begin with { or [ !");
                }
            }

            throw new Exception("JSON must begin with { or [ !");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                }
        }
    }

    public void touchFile(String fileFullPath) throws IOException {
        File file = new File(fileFullPath);
        // 如果该文件不存在，则文件路径重建并创建空文
        if (file.exists() == false) {
            // getParentFile is null for a bare file name with no directory part, which makes this
            // line throw, so callers pass a path that has a parent.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    public void saveJSONObjectToFile(JSONObject saveDict, String fileFullPath) {
        try {
            // Returns before the write happens, and failures are only logged, so no result reaches
            // the caller. saveDict is serialised inside the task, so changes made to it after this
            // call but before the task runs end up in the file.
            ThreadPoolManager.getInstance().execte(new Runnable() {
                @Override
                public void run() {
                    try {
                        OCUtil.this.touchFile(fileFullPath);
                        OCUtil.this.toFile(saveDict, new File(fileFullPath), "utf-8");
                        LogUtile.d(TAG, "saveJSONObjectToFile Successfully to write out string to file " + fileFullPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtile.d(TAG, "saveJSONObjectToFile Fail to write out string to file " + fileFullPath);
                    }
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void toFile(Object object, File file, String encode) throws Exception {
        // Validate
        String json;
        if (object instanceof JSONObject) {
            // Indents nested values by two spaces; anything other than a JSONObject or JSONArray
            // is rejected before the file is opened, so the target stays as it was.
            json = ((JSONObject) object).toString(2);
        } else if (object instanceof JSONArray) {
            json = ((JSONArray) object).toString(2);
        } else {
            throw new Exception("Must be org.json.JSONObject or org.json.JSONArray");
        }

        // Opening truncates any existing file; it sits outside the try, so if opening fails there
        // is nothing to close.
        OutputStream fos = new FileOutputStream(file);
        try {
            String encoding = encode.toUpperCase();

            // Compared after upper-casing, so the "utf-8" passed by saveJSONObjectToFile also gets
            // the mark that readFileContentAsString later strips.
            if (encoding.equals("UTF-8"))
                fos.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});

            fos.write(json.getBytes(encoding));

        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public void deleteQuietly(String path) {
        File file = new File(path);
        // File.delete removes only files or empty directories, and its result is ignored, so a
        // failed delete goes unreported.
        if (file.exists())
            file.delete();
    }

    /**
     * Only "1" yields true; "0", null and every other string yield false.
     */
    public boolean convertToBooleanFromString(String string) {
        if ("1".equals(string)) {
            return true;
        } else if ("0".equals(string)) {
            return false;
        } else {
            return false;
        }
    }

    public JSONArray jsonArrayOfStringFromString(String string) throws JSONException {
        return new JSONArray(string);
    }

    /**
     * 复制zip文件到本地目录
     */
    public boolean copyZipToSDCard(File toFile, InputStream inputStream) {
        // Takes any stream, not only zip data, and returns whether the copy below finished without
        // an exception.
        boolean copyIsFinish = assetsDataToSD(toFile.getAbsolutePath(), inputStream);
        return copyIsFinish;
    }

    /**
     * 将输入流写入文件
     */
    private boolean assetsDataToSD(String filePath, InputStream inputStream) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Overwrites any existing file and copies in 4 KB chunks until read returns -1. Both
            // streams are closed in finally, including the caller's input stream, so that stream
            // cannot be reused.
            os = new FileOutputStream(filePath);
            is = inputStream;

            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            // 将内容写到新的文件中
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the copy loop finished; an error raised while closing is logged but
        // does not change the result to false.
        return true;
    }

    public void loaderEZP(String fileName, InputStream inputStream, LoaderEZPLisener ezpLisener) {
        // userDirectoryPath starts out non-empty, so this branch runs only after a caller has set
        // the public field to an empty string. It then switches the shared instance to the
        // garretix_oc folder for every later call.
        if (userDirectoryPath.isEmpty()) {
            userDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + EZP_DIR_NAME;
            File userDirectory = new File(userDirectoryPath);
            if (!userDirectory.exists()) {
                userDirectory.mkdirs();
            }
        }

        File file = new File(userDirectoryPath, fileName);

        File dir = new File(userDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The copy and the callback both run on the calling thread, so the listener is notified
        // before this method returns, with the absolute path on success.
        boolean copyIsFinsh = copyZipToSDCard(file, inputStream);
        if (copyIsFinsh) {
            ezpLisener.onSucess(file.getAbsolutePath());
        } else {
            ezpLisener.fail();
        }
    }

    public void loaderFile(String fileName, InputStream inputStream, LoaderEZPLisener ezpLisener) {
        File dir = new File(userDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(userDirectoryPath, fileName);

        boolean copyIsFinsh = copyZipToSDCard(file, inputStream);
        if (copyIsFinsh) {
            ezpLisener.onSucess(file.getAbsolutePath());
        } else {
            ezpLisener.fail();
        }
    }


    /**
     * 判断网络是否连接
     */
    public boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false; otherwise the active network's
        // availability is returned.
        if (context != null) {
            ConnectivityManager mConnectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
