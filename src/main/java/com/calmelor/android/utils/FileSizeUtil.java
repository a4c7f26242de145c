/*
 * Reports the size of a file or directory tree as short text: getSize walks the tree adding up
 * file lengths, and formatFileSize picks the unit.
 */
package com.calmelor.android.utils;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * 获取文件或文件夹的大小，自动换算单位，如 "512B"、"1.50KB"、"2.00MB"
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatFileSize(getSize(new File(filePath)));
    }

    /**
     * A directory counts the files under it at every depth; a missing path counts 0.
     */
    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            // listFiles returns null when the directory cannot be read, and that directory then
            // counts as 0.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    private static String formatFileSize(long size) {
        // Units step by 1024 and show two decimals: 512 gives "512B", 1536 gives "1.50KB" and
        // 3145728 gives "3.00MB". Locale.US keeps the decimal mark a dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        } else {
            return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
        }
    }
}
