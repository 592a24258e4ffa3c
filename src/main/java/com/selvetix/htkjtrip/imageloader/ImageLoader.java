/*
 * Carries an image view and an image URL to the loader; the Builder collects both, and build
 * copies them into a request whose fields have no setters.
 */
package com.selvetix.htkjtrip.imageloader;

import android.widget.ImageView;

/** What to load and where to show it; built with ImageLoader.Builder and passed to ImageLoaderUtil. */
public class ImageLoader {
    private ImageView imgView;
    private String url;

    private ImageLoader(Builder builder) {
        this.imgView = builder.imgView;
        this.url = builder.url;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private ImageView imgView;
        private String url;

        /**
         * Builder methods return the builder so calls can chain, and a field that is never set
         * stays null in the built object.
         */
        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each build makes a new object from the builder's current values, so one builder can
         * produce several requests.
         */
        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
