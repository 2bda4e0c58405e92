/*
 * Compresses a bitmap to JPEG bytes in memory until they fit a size limit, then writes the bytes
 * to a new temp file in the app's cache dir and returns that file.
 */
package com.dallavel.interracial.utils;

import android.graphics.Bitmap;

import com.dallavel.interracial.InterracialApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureCompressUtil {

    /**
     * JPEG at quality, lowered by 10 until the data is at most maxKb KB or quality reaches 0.
     * Each call writes a new file in the cache dir.
     */
    public static File compressByQuality(Bitmap bitmap, int quality, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example: starting at quality 95, it tries 95, 85 and so on down to 5, then 0, and stops.
        // If even quality 0 is larger than maxKb, the file is written anyway.
        while (baos.size() > maxKb * 1024 && quality > 0) {
            quality = Math.max(0, quality - 10);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File file = null;
        try {
            file = File.createTempFile("compress", ".jpg", InterracialApplication.getGlobalContext().getCacheDir());
            FileOutputStream fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            VLog.w("compressByQuality: %s", e);
        }
        // Null when creating the file or writing to it threw an IOException.
        return file;
    }
}
