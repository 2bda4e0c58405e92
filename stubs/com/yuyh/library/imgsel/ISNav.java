// Stand-in for com.yuyh.library.imgsel.ISNav (ImageSelector library): opens the list picker or the
// camera for a result; both answer with the extra "result".
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {
    private static final ISNav instance = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return instance;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void toListActivity(Activity source, ISListConfig config, int requestCode) {
        source.startActivityForResult(new Intent(source, ISListActivity.class).putExtra("config", config), requestCode);
    }

    public void toCameraActivity(Activity source, ISCameraConfig config, int requestCode) {
        // config is not passed on, so the photo is never cropped, unlike the library, whose camera
        // screen crops when the config asks for it.
        source.startActivityForResult(new Intent(source, ISCameraActivity.class), requestCode);
    }
}
