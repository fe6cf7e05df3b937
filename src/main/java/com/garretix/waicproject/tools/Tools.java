/*
 * Groups stateless helpers used across the app: answer parsing, version and package checks, APK
 * install, Uri-to-path lookup, map and dialer intents, a random scan score, a software box blur
 * and off-screen view drawing. Only the shared Random is kept between calls.
 */
package com.garretix.waicproject.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.Random;

public class Tools {
    /**
     * Authority for FileProvider.getUriForFile; it must match the app's declared provider, or
     * installApk fails from Android 7 on.
     */
    private static final String FILE_PROVIDER = "com.garretix.waicproject.provider";
    private static final Random RANDOM = new Random();

    /** The code and msg of a server answer; an answer that is no JSON object has code 0. */
    public static CodeAndMessageBean getJsonCodeAndMessage(String json) {
        // Gson gives null for null or empty input and throws JsonParseException on bad syntax;
        // both cases end in a new CodeAndMessageBean, so callers never get null.
        CodeAndMessageBean bean = null;
        try {
            bean = new Gson().fromJson(json, CodeAndMessageBean.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return bean == null ? new CodeAndMessageBean() : bean;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // The deprecated int versionCode is read; if the package lookup fails, the result is
            // 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens the system installer for the APK at path. */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context, such as the one in DownloadManagerUtil's receiver,
        // start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void hindSoftKeyBord(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Makes the folder if it is missing and returns its path. */
    public static String checkDirPath(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The path is returned whether or not mkdirs succeeds.
            dir.mkdirs();
        }
        return dirPath;
    }

    /** The file path behind a file:// or content:// Uri (null when the provider has none). */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the provider for the media DATA column. A null cursor, an empty cursor or a
            // missing column leaves path null, as does any other scheme.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Route from here to the point in the Gaode (AMap) app. */
    public static void goToGaoDeMap(Context context, String latitude, String longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?dlat=" + latitude
                + "&dlon=" + longitude + "&dev=0&t=0"));
        // setPackage sends the intent only to that app; if the app is absent, startActivity throws
        // ActivityNotFoundException, which isAppInstalled can rule out first.
        intent.setPackage("com.autonavi.minimap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Route from here to the point (GCJ-02) in the Baidu map app. */
    public static void goToBaiDuMap(Context context, String latitude, String longitude) {
        // The destination goes in as one latitude,longitude pair, and coord_type tells the app
        // which datum the numbers use.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination="
                + latitude + "," + longitude + "&coord_type=gcj02&mode=driving"));
        intent.setPackage("com.baidu.BaiduMap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A score for a finished AR scan: 950 to 1000, so that each scan (the first one and one a
     * treasure) brings the energy to the next box's mark (950 apart, the bar ends at 3800).
     */
    public static int randomScore() {
        // nextInt(51) yields 0 to 50, so scores run from 950 to 1000 inclusive.
        return RANDOM.nextInt(51) + 950;
    }

    /** A blurred copy of the bitmap: three box-blur passes of the radius (1 to 25) each way. */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius) {
        // Example: a radius of 0 becomes 1, and a radius of 40 becomes 25.
        int r = Math.max(1, Math.min(radius, 25));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each round blurs rows into tmp, then columns back into pixels, so the next round reads
        // the previous output; three box passes approach a Gaussian blur.
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each channel over up to 2r+1 neighbours along a row or column. At the edges the
     * window is cut, not padded, and n counts only the pixels inside it. Example: r=2 at i=0
     * averages positions 0 to 2, so n=3.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0 to 255 even when its top bit is set; the
                    // other channels are masked after the signed shift.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Each average lies in 0 to 255, so the four channels pack back without overlap.
                out[index] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** Draws a view that is not on screen, at its own wrap-content size. */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view take its wanted size; layout at that size must come before
        // draw, or nothing is placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least one pixel each way, since createBitmap rejects a zero width or height, which an
        // empty view measures.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Opens the dialer with the number. */
    public static void call(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
