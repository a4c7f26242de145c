/*
 * Builds two intents for getting a picture: a camera capture that writes the full photo to a given
 * uri, and a gallery pick limited to images in the external media store.
 */
package com.calmelor.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoUtility {

    /**
     * 拍照，照片写入output，返回结果不带数据
     */
    public static Intent gotoCamera(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /**
     * 从相册选一张图片，结果的getData()是它的uri
     */
    public static Intent gotoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // setType alone would clear the data, so both are set together.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
