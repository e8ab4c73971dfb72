/*
 * Pairs an ImageView with the Bitmap to show in it; Welcome324Activity's imgHandler expects one as
 * msg.obj for what 100 and applies the bitmap.
 */
package com.briveren.org.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageBean {

    public ImageView imageView;

    public Bitmap bitmap;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
