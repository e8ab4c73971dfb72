package com.briveren.org.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Carries a target ImageView and the bitmap to show as one Message object for the welcome screen's
 * image handler.
 */
public class ImageBean {

    public ImageView gridImageds;

    public Bitmap bidstmapFile;

    public ImageView getGridImageds() {
        return gridImageds;
    }

    public void setGridImageds(ImageView gridImageds) {
        this.gridImageds = gridImageds;
    }

    public Bitmap getBidstmapFile() {
        return bidstmapFile;
    }

    public void setBidstmapFile(Bitmap bidstmapFile) {
        this.bidstmapFile = bidstmapFile;
    }
}
