/*
 * Reads text from app assets, raw resources or a file path into a String. Assets and files go
 * through inputStream2String, which joins lines with no separator, so line breaks are lost. Raw
 * resources keep a '\n' after each line. The asset reader keeps its stream in a static field that
 * is shared across calls.
 */
package com.midaza.gl.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileLockInterruptionException;

/**
 * 文件读取工具
 */


public class TextResourceReader {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private TextResourceReader(){
    }

    /**
     * Holds the stream of the last asset read until the next readTextFileFromAssets call replaces
     * it.
     */
    private static InputStream is = null;

    private static String inputStream2String(InputStream is){
        String result = null;
        // A null stream gives null.
        if (null == is){
            return result;
        }
        BufferedReader in = null;
        StringBuilder builder = null;
        try{
            in = new BufferedReader(new InputStreamReader(is));
            String line;
            builder = new StringBuilder();
            // readLine strips line terminators, so "a\nb" becomes "ab".
            while ((line = in.readLine()) != null){
                builder.append(line);
            }
        }catch (Exception e){
            //ignore
        }finally {
            // A read error is ignored, and the lines read before it are still returned; the stream
            // is handed to StreamUtils.closeQuietly in every case.
            StreamUtils.closeQuietly(is);
        }

        // builder is null only if an exception happened before it was created; in that case null
        // is returned.
        return (null == builder) ? result : builder.toString();
    }

    public static String readTextFileFromAssets(Context context, String fileName){
        // Closes the previous call's stream first; an error from that close is printed, not
        // thrown.
        if (is != null){
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {//打开文件，并读取
            is = context.getResources().getAssets().open(fileName);
        }catch (IOException e){
            // A missing asset becomes an unchecked exception that names the file, without the
            // IOException attached as its cause.
            throw new RuntimeException(TextResourceReader.class.getName() + ".readFileFromAssets---->" + fileName + " not found");
        }

        return inputStream2String(is);
    }

    public static String readTextFileFromRawResource(final Context context, final int resourceId){
        final StringBuilder body = new StringBuilder();

        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String nextLine;
            // Every line gets a '\n', including the last, so a file with no final newline gains
            // one.
            while ((nextLine = bufferedReader.readLine())!= null){
                body.append(nextLine);
                body.append('\n');
            }
        }catch (IOException e){
            throw new RuntimeException("Could not open resource:" + resourceId, e);
        } catch (Resources.NotFoundException n){
            // Resources.NotFoundException is unchecked; it is wrapped here with the resource id.
            throw new RuntimeException("Resource not find:" + resourceId, n);
        }

        return body.toString();
    }

    /**
     * fileName is a full path. A missing file throws FileNotFoundException, an unreadable one
     * throws FileLockInterruptionException, and any other file is returned without its line
     * breaks.
     */
    public static String readTextFileFromSDCard(final String fileName) throws FileNotFoundException, FileLockInterruptionException{
        File sdCardFile = new File(fileName);
        if (!sdCardFile.exists()){
            throw new FileNotFoundException(TextResourceReader.class.getName() + ".readFileFromSDCard---->" + fileName + " not found");
        }else if (!sdCardFile.canRead()){
            throw new FileLockInterruptionException();
        }else {
            FileInputStream fileInputStream = new FileInputStream(sdCardFile);
            return inputStream2String(fileInputStream);
        }

    }

}
