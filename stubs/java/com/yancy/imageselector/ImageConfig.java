/*
 * The Builder writes straight into a single ImageConfig and build() returns that same object;
 * ImageSelector.open then sends it to the picker as a Serializable extra, which is why the loader
 * must be Serializable too.
 */
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the yancy ImageSelector library: the picker's settings, built with a Builder. Multi
 * select (up to 9) is the default. showCamera() and crop() are accepted and have no effect.
 */
public class ImageConfig implements Serializable {

    private ImageLoader loader;
    private int steepToolBarColor;
    private int titleBgColor;
    private int titleSubmitTextColor;
    private int titleTextColor;
    private boolean mutiSelect = true;
    private int maxSize = 9;
    private ArrayList<String> pathList = new ArrayList<>();
    private String filePath;
    private int requestCode;

    public ImageLoader getImageLoader() {
        return loader;
    }

    public int getSteepToolBarColor() {
        return steepToolBarColor;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public int getTitleSubmitTextColor() {
        return titleSubmitTextColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public boolean isMutiSelect() {
        return mutiSelect;
    }

    /** 单选时为 1 */
    public int getMaxSize() {
        return mutiSelect ? maxSize : 1;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {

        private final ImageConfig config = new ImageConfig();

        public Builder(ImageLoader loader) {
            config.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            config.steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            config.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder mutiSelect() {
            config.mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder singleSelect() {
            config.mutiSelect = false;
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            config.pathList = pathList;
            return this;
        }

        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
