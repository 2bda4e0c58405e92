// Stand-in for the list picker screen of the ImageSelector library (com.yuyh.library.imgsel): a grid of
// the device's pictures (MediaStore file paths) drawn by ISNav's ImageLoader; a tap selects or unselects
// one, up to maxNum (1 without multiSelect); Done returns the chosen paths as the String ArrayList
// extra "result" with RESULT_OK.
package com.yuyh.library.imgsel.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.ArrayList;

/**
 * Unlike the library's picker, this screen has no camera tile and no cropping, whatever the config
 * asks for. It lists the device's pictures newest first in a three-column grid, and Done returns
 * whatever is selected, even an empty list.
 */
public class ISListActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int max;
    private TextView title;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ISListConfig config = (ISListConfig) getIntent().getSerializableExtra("config");
        max = config.multiSelect ? config.maxNum : 1;
        getWindow().setStatusBarColor(config.statusBarColor);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        int size = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(config.titleBgColor);
        bar.setPadding(pad, pad, pad, pad);
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(this);
        done.setText("Done");
        done.setTextColor(Color.WHITE);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", selected));
            finish();
        });
        bar.addView(done);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(ISListActivity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
                }
                String path = paths.get(position);
                image.setBackgroundColor(selected.contains(path) ? config.titleBgColor : Color.TRANSPARENT);
                ISNav.getInstance().getImageLoader().displayImage(ISListActivity.this, path, image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            if (!selected.remove(path) && selected.size() < max) selected.add(path);
            update();
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        update();

        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) load();
        else requestPermissions(new String[]{permission}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        load();
    }

    private void load() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) return;
        while (cursor.moveToNext()) paths.add(cursor.getString(0));
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    private void update() {
        title.setText(selected.size() + "/" + max);
        adapter.notifyDataSetChanged();
    }
}
