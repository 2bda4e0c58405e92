// Stand-in for com.yuyh.library.imgsel.config.ISCameraConfig (ImageSelector library): the photo is
// returned as taken; no cropping.
package com.yuyh.library.imgsel.config;

public class ISCameraConfig {
    public static class Builder {
        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public ISCameraConfig build() {
            return new ISCameraConfig();
        }
    }
}
