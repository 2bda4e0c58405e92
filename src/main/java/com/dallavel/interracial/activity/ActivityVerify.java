/*
 * Shows the user's photo-verification status and lets them submit one photo for review. onCreate
 * sets up the base layout's title bar, registers a Glide loader for the ISNav picker screens and
 * starts GetVerifyPhoto, whose result drives setView to style the take-photo button. Tapping that
 * button runs a runtime permission check, then a chooser dialog that opens either the camera or
 * the gallery picker. onActivityResult reads the returned path, previews it, uploads it through
 * ApplyCertification and closes the screen once the upload succeeds.
 */
package com.dallavel.interracial.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_ChoisePicture;
import com.dallavel.interracial.model.VerifyInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.squareup.picasso.Picasso;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityVerify extends ActivityBase implements View.OnClickListener {

    //Views
    private RelativeLayout container;
    /**
     * Always the activity itself; it is held so the anonymous callbacks can pass it to Picasso,
     * Toast and the dialog builder.
     */
    private Context mContext;

    private ImageView img_picture;
    private TextView tv_take_photo;

    private ArrayList<String> pictureVec;
    /**
     * Stays null until GetVerifyPhoto succeeds with non-null data, and setView dereferences it, so
     * setView must only run from that callback.
     */
    private VerifyInfo verifyInfo;
    /**
     * These two request codes let onActivityResult tell a gallery result from a camera result, and
     * the permission code below is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LIST_CODE = 0;  //图片选择
    private static final int REQUEST_CAMERA_CODE = 1;  //拍照
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify);

        // This container is handed to the base activity, and the GetVerifyPhoto success callback
        // makes it visible.
        container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.verify_photo));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);
        mContext = this;
        pictureVec = new ArrayList<>();

        initView();
        // The fetch is asynchronous, so the button keeps its layout defaults until the response
        // arrives and setView restyles it.
        GetVerifyPhoto();

        // The ISNav picker screens draw their thumbnails through this loader, which passes each
        // path to Glide.
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
    }


    private void initView() {
        img_picture = (ImageView) findViewById(R.id.img_picture);
        tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
        tv_take_photo.setOnClickListener(this);
    }

    /**
     * Maps verify 0, 1 and 2 to the not-submitted, pending and verified button styles, and only 0
     * leaves the button clickable. Any other value leaves the button as it is.
     */
    private void setView() {
        if (verifyInfo.verify == 0) {     //verification not submitted
            tv_take_photo.setBackgroundResource(R.drawable.bg_purple_banyuan);
            tv_take_photo.setText(getResources().getString(R.string.take_photo_now));
            tv_take_photo.setClickable(true);

        } else if (verifyInfo.verify == 1) {    //Pending
            tv_take_photo.setBackgroundResource(R.drawable.bg_gray_banyuan);
            tv_take_photo.setText(getResources().getString(R.string.pending));
            tv_take_photo.setClickable(false);

        } else if (verifyInfo.verify == 2) {    //verified

            tv_take_photo.setBackgroundResource(R.drawable.bg_green_banyuan);
            tv_take_photo.setText(getResources().getString(R.string.verify));
            tv_take_photo.setClickable(false);

            // The server returns a relative image path, which is prefixed with base_path from the
            // base activity. If the path is empty, the default image from the layout stays.
            if (!TextUtils.isEmpty(verifyInfo.certificationImage)) {
                String imagePath = base_path + verifyInfo.certificationImage;

                Picasso.with(mContext).load(imagePath).placeholder(R.mipmap.ic_verify_default).into(img_picture);
            }
        }
    }

    /**
     * On API 23 and up, this gathers whichever of storage read, camera and storage write are still
     * missing. If none are missing it opens the chooser at once; otherwise the chooser opens from
     * onRequestPermissionsResult, and only if every requested permission was granted. Below API
     * 23, permissions are granted at install time, so the chooser opens directly.
     */
    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionsNeeded.size() == 0) {
                choisePicture();
            } else {
                // requestPermissions takes an array, so the list is copied into one sized to the
                // missing count.
                String[] permArr = new String[permissionsNeeded.size()];
                permissionsNeeded.toArray(permArr);
                requestPermissions(permArr, REQUEST_CODE_ASK_PERMISSIONS);
            }

        } else {
            choisePicture();
        }
    }

    /**
     * Builds a cancelable two-button dialog. Each button launches an ISNav activity with its own
     * request code and then dismisses the dialog, so the picked path comes back through
     * onActivityResult.
     */
    private void choisePicture() {
        Dialog_ChoisePicture.Builder builder = new Dialog_ChoisePicture.Builder(mContext);
        builder.setCannel(true);
        builder.setCameraButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Camera capture without cropping. The captured file path comes back as a single
                // string extra named "result".
                ISCameraConfig config = new ISCameraConfig.Builder()
                        .needCrop(false)
                        .build();
                ISNav.getInstance().toCameraActivity(ActivityVerify.this, config, REQUEST_CAMERA_CODE);
                dialog.dismiss();
            }
        });
        builder.setListButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Gallery picker limited to one image; onActivityResult uses only the first
                // returned path anyway.
                ISListConfig config = new ISListConfig.Builder()
                        .multiSelect(true)
                        .rememberSelected(false)
                        .statusBarColor(Color.parseColor("#931FD6"))
                        .titleBgColor(Color.parseColor("#931FD6"))
                        .needCamera(false)
                        .maxNum(1)
                        .build();
                ISNav.getInstance().toListActivity(ActivityVerify.this, config, REQUEST_LIST_CODE);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 获取认证图片
     */
    private void GetVerifyPhoto() {
        // Uses dialog_loading_1 from the base activity, and both callbacks stop it before doing
        // anything else.
        if (dialog_loading_1 != null) {
            dialog_loading_1.create().show();
        }
        ApiClient.getApiService().GetVerifyPhoto().enqueue(new BaseCallback<VerifyInfo>() {
            @Override
            protected void onSuccess(Call<Result<VerifyInfo>> call, VerifyInfo data) {

                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                // When data is null, the container stays hidden and verifyInfo stays null, so
                // setView is never reached.
                if (data != null) {
                    verifyInfo = data;
                    container.setVisibility(View.VISIBLE);
                    setView();
                }
            }

            @Override
            protected void onFail(Call<Result<VerifyInfo>> call, Throwable t, Response<Result<VerifyInfo>> response) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }


    /**
     * user apply for verfication
     */
    private void ApplyCertification(MultipartBody.Part file) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().ApplyCertification(file).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(mContext, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }


    @Override
    public void TopLeftButtonClick() {
        this.finish();
    }


    /**
     * The back key is consumed by finishing the activity, so returning true stops the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the take-photo view is registered with this listener. In the pending and verified
        // states setView clears its clickable flag, so taps stop arriving here.
        if (v == tv_take_photo) {
            checkAndRequestPermission();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            //图片选择
            List<String> pathList = data.getStringArrayListExtra("result");
            if (pathList != null && pathList.size() > 0) {
                String imagePath = pathList.get(0);
                File file = new File(imagePath);
                Picasso.with(mContext).load(file).into(img_picture);
                // The image is previewed before uploading, then sent as the form field
                // "certificationImage" with the file's own name. The camera branch below builds
                // the same part from its single path.
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("certificationImage", file.getName(), requestBody);
                ApplyCertification(part);
            }
        } else if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK && data != null) {
            //拍照
            String result = data.getStringExtra("result");
            File file = new File(result);
            Picasso.with(mContext).load(file).into(img_picture);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("certificationImage", file.getName(), requestBody);
            ApplyCertification(part);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The chooser opens only when the result array is non-empty and every entry is granted. An
        // empty array, as from an interrupted request, or any denial ends here silently.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults != null && grantResults.length > 0) {
                boolean isAllAllow = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllAllow = false;
                        break;
                    }
                }
                if (isAllAllow) {
                    choisePicture();
                }
            }
        }
    }




}
