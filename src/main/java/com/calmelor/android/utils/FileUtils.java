/*
 * File path helpers: a path inside the app's own pictures folder, the local path behind a picked
 * image uri, and the public downloads folder.
 */
package com.calmelor.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * 返回应用图片目录下名为name的文件路径，目录不存在时创建
     */
    public static String getImagePath(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs creates any missing parent folders and returns false when the folder already
        // exists, so repeated calls need no check first.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * 返回uri对应的本地文件路径：file://直接取路径，content://从媒体库的DATA列读取
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // path stays null when the query returns no cursor or a cursor with no rows.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 确保公共下载目录存在并返回它，DownloadManager会把文件下载到这里
     */
    public static File getFileDir(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
