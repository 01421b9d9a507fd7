/*
 * Image file helpers that share no state: they turn a picked image's Uri into a path, save a
 * bitmap as a JPEG under a fixed external folder, and delete a file by path.
 */
package com.valvaren.leader.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtil {

    /** 编辑器插入图片的保存目录 */
    private static final String IMAGE_DIR = "DomainLeader/images";

    /** 由图片的Uri取得文件路径：file://直接取路径，content://查询媒体库 */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme, such as http, falls through and gives null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // When the provider has no DATA column the index is -1, and null is returned.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /** 把图片存为sd卡上的jpg文件，返回文件路径 */
    public static String saveToSdCard(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names come from System.currentTimeMillis(), so a later save sorts after an earlier one
        // by name.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 80 of 100. The stream is closed in finally even when compress or
            // flush throws, and the IOException goes to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /** 删除文件，成功返回true */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) return false;
        File file = new File(filePath);
        // isFile is checked first, so a directory or a missing path returns false without any
        // attempt to delete.
        return file.isFile() && file.delete();
    }
}
