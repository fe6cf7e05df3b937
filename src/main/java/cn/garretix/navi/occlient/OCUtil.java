/*
 * Shared helper, obtained through getInstent, that holds storage paths and builds URL queries,
 * reads and writes files, converts strings to values, and copies an EZP package stream to storage.
 * loaderEZP ties these together: it picks storageDirectory, set by setStorageDirectory or
 * defaulted to external storage, writes the stream there through writeStreamToFile, and reports
 * the path or a failure to a LoaderEZPLisener. JSON is saved with writeUTF and read with readUTF,
 * so readFileContentAsString reads back what saveJSONObjectToFile wrote.
 */
package cn.garretix.navi.occlient;

import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCUtil {
    private static Object lock = new Object();
    private static OCUtil instance;

    public String storageDirectory = null ;
    public File storageFile =null;
    public String supportDirectory  = "/sdcard/garretix3d/occlient";
    public String TAG ="OCUtil";
    public String EZP_NAME="ARNavigationApp3D.ezp";
    public String EZP_DIR_NAME="/garretix_oc/";

    /**
     * Creation happens under lock, so concurrent first calls share one instance.
     */
    public static synchronized OCUtil getInstent() {
        synchronized (lock) {
            if (instance == null) {
                instance = new OCUtil();
            }
            return instance;
        }
    }

    /* 2. 处理URL中的参数 query*/
    public String addQueryParamToUrl(Map<String, String> params, String url) {
        // Every pair ends with '&', so {a=1} on url "base" gives "base?a=1&", and an empty map
        // gives "base?"; pair order follows the map's key iteration.
        String temStr = new String();
        for (String key : params.keySet()) {
            // String.valueOf turns a null value into the text "null" before encoding.
            temStr += encodeQueryPart(key) + "=" + encodeQueryPart(String.valueOf(params.get(key))) + "&";
        }
        return url + "?" + temStr;
    }

    private static String encodeQueryPart(String part) {
        try {
            // UTF-8 is a charset every Java platform must support, so the RuntimeException path is
            // not expected to run.
            return URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public String getStorageDirectory() {
        return storageDirectory;
    }

    /**
     * The suffix starts with "/", so pass a path without a trailing slash. Example: "/x" gives
     * "/x/garretix_oc/". Nothing here creates the directory.
     */
    public void setStorageDirectory(String standard_path) {
        this.storageDirectory = standard_path+EZP_DIR_NAME;
    }

    public String getSupportDirectory() {
        return this.supportDirectory ;
    }

    /** 3. 基础工具方法，IO*/
    public  void ensureDirectory(String dirPath) {
        File fileObj = new File(dirPath);
        // mkdirs also creates missing parents; its false result on failure is ignored.
        fileObj.mkdirs();
    }


    public  byte[] readFileContentAsBytes(String fileFullPath) {
        Log.e("devuser","fileFullPath-----"+fileFullPath);
        // Stays null unless the file has content, so null comes back for a missing file (length()
        // is 0), an empty file, one over Integer.MAX_VALUE bytes, or any IOException.
        byte[] buffer = null;
        try {
            File file = new File(fileFullPath);
            long length = new File(fileFullPath).length();
            // File is too large
            if(length > Integer.MAX_VALUE) {
                throw new IOException("File " + fileFullPath + " too large, was " + length + " bytes.");
            }
            // Length is more than 0 bytes.
            else if(length > 0){
                buffer = new byte[(int) length]; // bytes to hold file
                FileInputStream input = new FileInputStream(file);
                try {
                    input.read(buffer);
                } finally {
                    input.close();
                }
                Log.d(TAG, "readFileContentAsBytes Successfully to read out bytes from file " + fileFullPath);
            }
            // Log when length is 0 bytes.
            else {
                Log.d(TAG, "readFileContentAsBytes " + fileFullPath + " exist! But its length is ZERO!");
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public  String readFileContentAsString(String fileFullPath) {
        // Unlike readFileContentAsBytes, a missing file returns null before any stream is opened.
        boolean fileExists = new File(fileFullPath).exists();
        if(!fileExists) {
            return null;
        }
        try {
            DataInputStream input = new DataInputStream(new FileInputStream(fileFullPath));
            try {
                String finalString = null;
                long length = new File(fileFullPath).length();
                // File is too large
                if(length > Integer.MAX_VALUE) {
                    throw new IOException("File " + fileFullPath + " too large, was " + length + " bytes.");
                }
                // Length is more than 0 bytes.
                else if(length > 0){
                    // readUTF expects a two-byte length prefix followed by modified UTF-8, the
                    // format saveJSONObjectToFile writes; other content may throw into the catch
                    // below and give null.
                    finalString = input.readUTF();
                    Log.d(TAG, "readFileContentAsString Successfully to read out string from file " + fileFullPath);
                }
                // Log when length is 0 bytes.
                else {
                    Log.d(TAG, "readFileContentAsString " + fileFullPath + " exist! But its length is ZERO!");
                }

                return finalString;
            } finally {
                input.close();
            }
        } catch (IOException e){
            e.printStackTrace();
            Log.d(TAG, "readFileContentAsString Fail to read out string from file " + fileFullPath);
        }

        return null;
    }

    public void touchFile(String fs) throws IOException {
        File file = new File(fs);
        // Creates the parent directories and an empty file only when the path is missing; an
        // existing file is left as it is.
        if (!file.exists()) {
            File dir = file.getParentFile();
            dir.mkdirs();
            file.createNewFile();
        }
    }

    public void saveJSONObjectToFile(JSONObject jsonObject, String fileFullPath) {
        try {
            touchFile(fileFullPath);
            // Opening the stream truncates existing content. writeUTF throws for JSON whose
            // encoded form exceeds 65535 bytes, and the catch below then logs the failure.
            DataOutputStream output = new DataOutputStream(new FileOutputStream(fileFullPath));
            try {
                /* Force write utf-8 string to the given file */
                output.writeUTF(jsonObject.toString());
                Log.d(TAG, "saveJSONObjectToFile Successfully to write out string to file " + fileFullPath);
            }
            finally {
                output.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "saveJSONObjectToFile Fail to write out string to file " + fileFullPath);
        }
    }

    public  void deleteQuietly(String fp){
        File file = new File(fp);
        if(file.exists()){
            file.delete();
        }
    }

    /** 4. 基础工具方法，数据转换*/
    public  boolean convertToBooleanFromString(String valueString) {
        // Only "1" and "0" are recognised; "true", null or anything else yields false, or an
        // AssertionError when assertions are enabled.
        if("1".equals(valueString)) return true;
        if("0".equals(valueString)) return false;
        assert(false);
        return false;
    }

    public  JSONArray jsonArrayOfStringFromString(String valueString) throws JSONException {
        return new JSONArray(valueString);
    }

    public boolean copyZipToSDCard(File file, InputStream inputStream) {
        // The target file is created or overwritten, but its parent directory must already exist
        // or the copy returns false.
        String desFilepath = file.getAbsolutePath();
        return writeStreamToFile(desFilepath, inputStream);
    }

    private static boolean writeStreamToFile(String desFilePath,
                                      InputStream input) {
        boolean flag = false;

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(desFilePath);
            byte[] buffer = new byte[4096];
            int n = 0;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                // the input is only closed once the output file could be opened
                if (output != null) {
                    output.flush();
                    output.close();
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }



    public void loaderEZP(String ezpName, InputStream fileInputStream,LoaderEZPLisener listener){

        // Falls back to the external storage root plus EZP_DIR_NAME when storageDirectory is null
        // or empty.
        if(storageDirectory == null || storageDirectory.isEmpty()){
            storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+EZP_DIR_NAME;
            File storageDir = new File(storageDirectory);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        }

        // storageDirectory already ends with "/", so "/x/garretix_oc/" and "a.ezp" give
        // "/x/garretix_oc//a.ezp", which File normalizes to a single slash.
        storageFile = new File(storageDirectory + "/" + ezpName);
        // Needed for a directory given through setStorageDirectory, which the fallback branch
        // above does not create.
        File storageDir = new File(storageDirectory);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // The listener is called on the caller's thread before loaderEZP returns, with the file's
        // absolute path on success.
        if(copyZipToSDCard(storageFile,fileInputStream)){
            listener.onSucess(storageFile.getAbsolutePath());
        }else {
            listener.fail();
        }
    }




}
