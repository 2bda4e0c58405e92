/*
 * A Picasso transformation that crops the centre square of the source and returns what
 * MarketUtils.getCirleBitmap makes from that square.
 */
package com.dallavel.interracial.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Example: a 200x100 source gives size 100 and offset (50, 0).
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the square is the whole bitmap, so the
        // source is recycled only when a new bitmap was made.
        if (squared != source) {
            source.recycle();
        }
        Bitmap bitmap = MarketUtils.getCirleBitmap(squared);
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
