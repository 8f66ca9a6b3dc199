/*
 * Static helpers shared by the screens: toasts, recursive file deletion, turning a picked media
 * URI into a filesystem path, writing a bitmap as PNG or JPEG, and checking for a connected
 * network.
 */
package com.nordemex.knsh.knshebook.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 共用工具
 */
public class Tool {
    private static final String TAG = "Tool";

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //刪除檔案，資料夾連同其內容一起刪除
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion. A
        // folder's contents are deleted first because delete does not remove a folder that still
        // has contents.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    //取得圖庫所選圖片 (content:// 或 file://) 的檔案路徑
    public static String getRealPathFromURI(Context context, Uri uri, boolean isVideo) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Video URIs read the video table's DATA column, and all others read the images table's.
        String column = isVideo ? MediaStore.Video.Media.DATA : MediaStore.Images.Media.DATA;
        // Try-with-resources closes the cursor, and it accepts a null cursor; the null check below
        // then skips reading.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        }
        // When the resolver returns no row, the URI's own path is used instead.
        return uri.getPath();
    }

    //依格式 (png 或 jpeg/jpg) 將圖片存到指定路徑
    public static void saveImageFile(Context context, String path, String format, Bitmap bitmap) {
        File file = new File(path);
        // Creates any missing parent folders before the file is opened.
        file.getParentFile().mkdirs();
        // Only png, in any letter case, becomes PNG; jpg, jpeg or any other value is written as
        // JPEG.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 applies to JPEG; PNG is lossless and ignores it.
            bitmap.compress(compressFormat, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "儲存圖片失敗: " + e.getMessage());
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
