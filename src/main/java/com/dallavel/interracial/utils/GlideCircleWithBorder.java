/*
 * A Glide bitmap transformation that draws the centred square of the source as a circle into a
 * pooled bitmap, then may stroke a ring over the circle's edge. The constructor converts the ring
 * width from dp to pixels once. The same ID, width and colour feed the disk cache key, equals and
 * hashCode, so transformations with equal settings share cache entries.
 */
package com.dallavel.interracial.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Centre-cropped circle with a ring of borderWidth dp in borderColor drawn inside its edge; 0 draws no ring.
 */
public class GlideCircleWithBorder extends BitmapTransformation {
    private static final String ID = "com.dallavel.interracial.utils.GlideCircleWithBorder";
    private final float borderWidth;
    private final int borderColor;

    public GlideCircleWithBorder(Context context, int borderWidth, int borderColor) {
        // Example: 2 dp at density 3.0 gives 6 px.
        this.borderWidth = context.getResources().getDisplayMetrics().density * borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // The output is a square the size of the source's shorter side, whatever outWidth and
        // outHeight ask for.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader back by half the excess centres the crop: a 300x200 source gives
        // size 200 and a shift of (-50, 0).
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            // A stroke straddles its path, so the radius is pulled in by half the width. Size 200
            // and width 6 give radius 97, and the ring covers 94 to 100.
            canvas.drawCircle(r, r, r - borderWidth / 2, border);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + borderColor).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleWithBorder && ((GlideCircleWithBorder) o).borderWidth == borderWidth
                && ((GlideCircleWithBorder) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return (ID + borderWidth + borderColor).hashCode();
    }
}
