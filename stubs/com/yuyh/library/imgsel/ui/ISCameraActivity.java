// Stand-in for the camera screen of the ImageSelector library (com.yuyh.library.imgsel): hands on to
// MediaStore.ACTION_IMAGE_CAPTURE writing to a new file in the cache dir (through ISFileProvider) and
// returns that file's path as the String extra "result" with RESULT_OK when the capture succeeds.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class ISCameraActivity extends Activity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            return;
        }
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        path = file.getPath();
        Uri uri = Uri.parse("content://" + getPackageName() + ".imgsel.provider/" + file.getName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) setResult(RESULT_OK, new Intent().putExtra("result", path));
        finish();
    }
}
