package com.renvotia.palexpo.utils.image;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

/**
 * Display helpers for the note pictures.
 */
public class ImageUtils {

    /**
     * Shows the bitmap in the view with its corners rounded by radius pixels.
     */
    public static void setRoundedImage(Bitmap bitmap, ImageView imageView, int radius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCornerRadius(radius);
        imageView.setImageDrawable(drawable);
    }
}
