/*
 * Lazily creates one shared instance. Its only work is to build the album intent and start it for
 * a result from the given activity.
 */
package com.valvaren.leader.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 选择并裁剪头像（同 ViewMe.modefiyHead）。结果按请求码 REQUEST_CODE_OPEN_ALBUM 回到 Activity，
 * 裁剪后的图片写在 Util.mHeadCrop。
 */
public class CropImageUtils {

    /**
     * The activity that calls openAlbum tells results apart by this value, so 3 must not clash
     * with its other request codes.
     */
    public static final int REQUEST_CODE_OPEN_ALBUM = 3;

    private static CropImageUtils mInstance;

    public static CropImageUtils getInstance() {
        if (mInstance == null) {
            mInstance = new CropImageUtils();
        }
        return mInstance;
    }

    /** 打开相册，选图后裁剪为 152x152 的正方形 */
    public void openAlbum(Activity activity) {
        Intent getAlbum = new Intent(Intent.ACTION_PICK);
        getAlbum.putExtra("crop", "true");
        getAlbum.putExtra("aspectX", 1);
        getAlbum.putExtra("aspectY", 1);
        getAlbum.setType("image/*");
        getAlbum.putExtra("outputX", 152);
        getAlbum.putExtra("outputY", 152);
        getAlbum.putExtra("output", Uri.fromFile(new File(Util.mHeadCrop)));
        getAlbum.putExtra("outputFormat", "PNG");
        // The chooser lets the user pick the app. The result still comes back under
        // REQUEST_CODE_OPEN_ALBUM.
        Intent wrapperIntent = Intent.createChooser(getAlbum, "选择图片");
        activity.startActivityForResult(wrapperIntent, REQUEST_CODE_OPEN_ALBUM);
    }
}
