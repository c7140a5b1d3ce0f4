// Stand-in for com.yancy.imageselector (an image picker library that is not served): the picker's
// settings, passed to ImageSelectorActivity in its Intent. The stand-in picker takes one image
// from the folder and offers no camera, crop or multiple choice, so those settings are only kept.
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageConfig implements Serializable {

    private final ImageLoader imageLoader;
    private final int steepToolBarColor;
    private final int titleBgColor;
    private final int titleSubmitTextColor;
    private final int titleTextColor;
    private final boolean mutiSelect;
    private final boolean crop;
    private final int maxSize;
    private final ArrayList<String> pathList;
    private final String filePath;
    private final boolean showCamera;
    private final int requestCode;

    private ImageConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        steepToolBarColor = builder.steepToolBarColor;
        titleBgColor = builder.titleBgColor;
        titleSubmitTextColor = builder.titleSubmitTextColor;
        titleTextColor = builder.titleTextColor;
        mutiSelect = builder.mutiSelect;
        crop = builder.crop;
        maxSize = builder.maxSize;
        pathList = builder.pathList;
        filePath = builder.filePath;
        showCamera = builder.showCamera;
        requestCode = builder.requestCode;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    /** The folder under external storage whose images are offered, e.g. "/ImageSelector/Pictures". */
    public String getFilePath() {
        return filePath;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {
        private final ImageLoader imageLoader;
        private int steepToolBarColor = 0xFF000000;
        private int titleBgColor = 0xFF000000;
        private int titleSubmitTextColor = 0xFFFFFFFF;
        private int titleTextColor = 0xFFFFFFFF;
        private boolean mutiSelect = true;
        private boolean crop;
        private int maxSize = 9;
        private ArrayList<String> pathList = new ArrayList<>();
        private String filePath = "/ImageSelector/Pictures";
        private boolean showCamera;
        private int requestCode = ImageSelector.IMAGE_REQUEST_CODE;

        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            mutiSelect = false;
            return this;
        }

        public Builder crop() {
            crop = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            this.pathList = new ArrayList<>(pathList);
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
