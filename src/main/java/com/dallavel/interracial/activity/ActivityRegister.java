/*
 * Runs a four-page sign-up flow: account credentials, profile facts, a set of nine ethnicity
 * toggles with a free-text declaration, then up to four photos. The field step records which page
 * is shown. Clicks on the action button check the current page and slide to the next one, while
 * the back key and the top-left button slide back. Values picked on each page are held in fields:
 * the location arrives by broadcast from a separate picker screen, and photos come back through
 * onActivityResult. On the last page CreateUser uploads everything in one multipart request, saves
 * the returned token, loads the profile and opens the main screen.
 */
package com.dallavel.interracial.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_ChoiseArea;
import com.dallavel.interracial.common.Dialog_ChoisePicture;
import com.dallavel.interracial.common.Dialog_DanXuan;
import com.dallavel.interracial.common.MyGridView1;
import com.dallavel.interracial.dbutils.DbLocationCountry;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.model.PhotoInfo;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;
import com.dallavel.interracial.utils.PictureCompressUtil;
import com.squareup.picasso.Picasso;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 注册页面
 */

public class ActivityRegister extends ActivityBase implements View.OnClickListener {

    /**
     * mContext and mActivity both refer to this activity; the dialogs, animations and the photo
     * adapter all take mContext.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Width of the default display in pixels, read once in onCreate; the photo adapter derives its
     * square tile size from it.
     */
    private int ScreenWidth;

    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult, so results for
     * any other request code are ignored there.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private ImageView img_logo;
    private TextView tv_operate;
    /**
     * Registered in onCreate and unregistered in onDestroy; it delivers the place chosen on the
     * location screen.
     */
    private MyBroadcastReciver myReceiver;

    private RelativeLayout layout_step1;
    private EditText et_name;
    private EditText et_email;
    private TextView tv_email_tip;
    private EditText et_password;
    private EditText et_password_again;
    private TextView tv_xieyi;

    private LinearLayout layout_step2;
    private RelativeLayout layout_ethnicity;
    private TextView tv_ethnicity;
    private RelativeLayout layout_gender;
    private TextView tv_gender;
    private RelativeLayout layout_orientation;
    private TextView tv_orientation;
    private RelativeLayout layout_birthday;
    private TextView tv_birthday;
    private RelativeLayout layout_location;
    private TextView tv_location;

    private LinearLayout layout_step3;
    private TextView tv_ethnicity_1;
    private TextView tv_ethnicity_2;
    private TextView tv_ethnicity_3;
    private TextView tv_ethnicity_4;
    private TextView tv_ethnicity_5;
    private TextView tv_ethnicity_6;
    private TextView tv_ethnicity_7;
    private TextView tv_ethnicity_8;
    private TextView tv_ethnicity_9;
    private EditText et_declaration;

    private LinearLayout layout_step4;
    private MyGridView1 gridview_picture;

    private String name;
    private String email;
    private String password;
    private String password_again;
    private String birthday;
    private String declaration;

    /**
     * Every picked path is appended to both lists in the same order. pictureInfoList is the one
     * the grid, the gallery limit and the upload read; picturePathList is only kept in step with
     * it.
     */
    private List<String> picturePathList;
    private List<PhotoInfo> pictureInfoList;

    /**
     * Request codes for the gallery and camera screens; onActivityResult uses them to tell a list
     * of paths from a single camera path.
     */
    private static final int REQUEST_LIST_CODE = 0;
    private static final int REQUEST_CAMERA_CODE = 1;
    private ImagePublishAdapter myadapter;
    /**
     * Form name of the uploaded photo chosen as profile picture, derived from index_avatar inside
     * CreateUser just before the request is built.
     */
    private String avatar;

    private DbLocationCountry dbCountry;
    /**
     * Starts as the countries read from the local database; a non-null server list in
     * QueryCountryInfo replaces it.
     */
    private List<Country> countryList;

    /**
     * Set only by MyBroadcastReciver. While it is null, step 2 refuses to advance.
     */
    private LocationInfo locationInfo;

    /**
     * Page currently shown, 1 to 4. Only onClick (forward) and PageChangeBack (backward) change
     * it, and both branch on it.
     */
    private int step = 1;
    /**
     * For ethnicity, gender and orientation, 0 means nothing chosen yet; step 2 will not advance
     * while any of them is 0.
     */
    private int ethnicity = 0;
    private int gender = 0;
    private int orientation;
    /**
     * Id of the most specific place picked and its level (1 country, 2 state, 3 city), filled in
     * when leaving step 2 and sent with the sign-up.
     */
    private int location;
    private int locationType;
    /**
     * Nine flags, each 0 (off) or 1 (on), flipped by the tv_ethnicity_1 to tv_ethnicity_9 clicks.
     * At least one must be 1 to leave step 3, and all nine are sent to CreateUser.
     */
    private int white = 0;
    private int black = 0;
    private int asian = 0;
    private int middleEastern = 0;
    private int hispanicLatin = 0;
    private int nativeAmerican = 0;
    private int pacificIslander = 0;
    private int india = 0;
    private int other = 0;

    /**
     * Grid position of the photo marked as avatar. It is set only by tapping a filled slot and is
     * reset to 0 whenever a photo is deleted.
     */
    private int index_avatar = 0;

    public ActivityRegister() {
        super();
    }

    @Override
    public void onCreate(Bundle icicle) {

        // Window features must be requested before setContentView, otherwise the framework throws
        // when content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        setContentView(R.layout.activity_register);

        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(true);

        super.SetNavTitle(getResources().getString(R.string.sign_up));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);

        super.onCreate(icicle);

        mContext = this;
        mActivity = this;

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth gives pixels, the same unit the adapter subtracts its margin in.
        ScreenWidth = wm.getDefaultDisplay().getWidth();

        // Both lists start empty for each new activity; the photo page and the upload read them
        // later.
        picturePathList = new ArrayList<String>();
        pictureInfoList = new ArrayList<PhotoInfo>();

        // 查询本地数据库
        dbCountry = new DbLocationCountry(mContext);
        // Loads the countries already stored locally.
        countryList = dbCountry.selectCountryInfo();

        // The receiver listens only for the action that the location screen's result is sent on.
        myReceiver = new MyBroadcastReciver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.dallavel.interracial.choiselocation");
        // From API 33 on the receiver is registered as not exported, so broadcasts from other apps
        // do not reach it; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, myIntentFilter);
        }

        // initView must run first because setView_xieyi and the setText call below use the views
        // it looks up.
        initView();
        setView_xieyi();
        tv_operate.setText(getResources().getString(R.string.next));

        // Gives the image-selector library a loader that draws its thumbnails with Glide; it is
        // set here, before any picker screen can be opened from the grid.
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
    }

    protected void onDestroy() {
        // Pairs the registerReceiver in onCreate; without it Android reports a leaked receiver
        // when the activity is destroyed.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * All four pages live in one layout and are only shown or hidden. This looks up every page's
     * views and makes this activity the click listener for the action button, the five step-2 rows
     * and the nine toggles, so onClick dispatches on which view was tapped.
     */
    private void initView() {
        img_logo = (ImageView) findViewById(R.id.img_logo);

        tv_operate = (TextView) findViewById(R.id.tv_operate);
        tv_operate.setOnClickListener(this);

        layout_step1 = (RelativeLayout) findViewById(R.id.layout_step1);
        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_email_tip = (TextView) findViewById(R.id.tv_email_tip);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        // Both password fields get the default typeface and a PasswordTransformationMethod, so
        // typed characters show as dots in the normal font.
        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setTransformationMethod(new PasswordTransformationMethod());
        et_password_again.setTypeface(Typeface.DEFAULT);
        et_password_again.setTransformationMethod(new PasswordTransformationMethod());

        layout_step2 = (LinearLayout) findViewById(R.id.layout_step2);
        layout_ethnicity = (RelativeLayout) findViewById(R.id.layout_ethnicity);
        tv_ethnicity = (TextView) findViewById(R.id.tv_ethnicity);
        layout_gender = (RelativeLayout) findViewById(R.id.layout_gender);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        layout_orientation = (RelativeLayout) findViewById(R.id.layout_orientation);
        tv_orientation = (TextView) findViewById(R.id.tv_orientation);
        layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        layout_location = (RelativeLayout) findViewById(R.id.layout_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        layout_ethnicity.setOnClickListener(this);
        layout_gender.setOnClickListener(this);
        layout_orientation.setOnClickListener(this);
        layout_birthday.setOnClickListener(this);
        layout_location.setOnClickListener(this);

        layout_step3 = (LinearLayout) findViewById(R.id.layout_step3);
        tv_ethnicity_1 = (TextView) findViewById(R.id.tv_ethnicity_1);
        tv_ethnicity_2 = (TextView) findViewById(R.id.tv_ethnicity_2);
        tv_ethnicity_3 = (TextView) findViewById(R.id.tv_ethnicity_3);
        tv_ethnicity_4 = (TextView) findViewById(R.id.tv_ethnicity_4);
        tv_ethnicity_5 = (TextView) findViewById(R.id.tv_ethnicity_5);
        tv_ethnicity_6 = (TextView) findViewById(R.id.tv_ethnicity_6);
        tv_ethnicity_7 = (TextView) findViewById(R.id.tv_ethnicity_7);
        tv_ethnicity_8 = (TextView) findViewById(R.id.tv_ethnicity_8);
        tv_ethnicity_9 = (TextView) findViewById(R.id.tv_ethnicity_9);
        et_declaration = (EditText) findViewById(R.id.et_declaration);
        tv_ethnicity_1.setOnClickListener(this);
        tv_ethnicity_2.setOnClickListener(this);
        tv_ethnicity_3.setOnClickListener(this);
        tv_ethnicity_4.setOnClickListener(this);
        tv_ethnicity_5.setOnClickListener(this);
        tv_ethnicity_6.setOnClickListener(this);
        tv_ethnicity_7.setOnClickListener(this);
        tv_ethnicity_8.setOnClickListener(this);
        tv_ethnicity_9.setOnClickListener(this);

        layout_step4 = (LinearLayout) findViewById(R.id.layout_step4);
        gridview_picture = (MyGridView1) findViewById(R.id.gridview_picture);
        // Each layout pass of the photo grid sets the action button enabled again.
        gridview_picture.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tv_operate.setEnabled(true);
            }
        });

        // When the email field loses focus with non-blank text, the address is checked with the
        // server. The result only shows or hides tv_email_tip; step 1 does not wait for or consult
        // it.
        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String emailStr = et_email.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(emailStr)) {
                        CheckEmail(emailStr);
                    }
                }
            }
        });
    }

    // 申请存储和相机权限，已授权则直接选择图片
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Below API 23 permissions are granted at install time, so the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list_permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list_permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                list_permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // With nothing missing the chooser opens at once. Otherwise only the missing
            // permissions are requested, and the chooser opens from onRequestPermissionsResult
            // once all of them are granted.
            if (list_permissions.size() == 0) {
                choisePicture();
            } else {
                String[] array_permissions = new String[list_permissions.size()];
                list_permissions.toArray(array_permissions);
                requestPermissions(array_permissions, REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            choisePicture();
        }
    }

    // 选择头像对话框
    private void choisePicture() {
        // Offers camera or gallery. Both start library screens whose results arrive in
        // onActivityResult under REQUEST_CAMERA_CODE or REQUEST_LIST_CODE, and each button
        // dismisses the dialog after starting its screen.
        Dialog_ChoisePicture.Builder builder = new Dialog_ChoisePicture.Builder(mContext);
        builder.setCannel(true);
        builder.setCameraButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The camera screen returns one uncropped path.
                ISCameraConfig config = new ISCameraConfig.Builder()
                        .needCrop(false)
                        .build();
                ISNav.getInstance().toCameraActivity(ActivityRegister.this, config, REQUEST_CAMERA_CODE);
                dialog.dismiss();
            }
        });
        builder.setListButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The gallery allows as many picks as free slots remain. For example, with two
                // photos held, maxNum is 4 - 2 = 2, so the total never passes the grid's four
                // slots.
                ISListConfig config = new ISListConfig.Builder()
                        // 是否多选
                        .multiSelect(true)
                        // 是否记住上次选中记录
                        .rememberSelected(false)
                        // 使用沉浸式状态栏
                        .statusBarColor(Color.parseColor("#931FD6"))
                        // TitleBar背景色
                        .titleBgColor(Color.parseColor("#931FD6"))
                        // 第一个是否显示相机
                        .needCamera(false)
                        // 最大选择图片数量
                        .maxNum(4 - pictureInfoList.size())
                        .build();

                // 跳转到图片选择器
                ISNav.getInstance().toListActivity(ActivityRegister.this, config, REQUEST_LIST_CODE);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Joins the agreement text, the terms title and the policy title into one sentence, then makes
     * the two titles tappable links to their web pages.
     */
    private void setView_xieyi() {
        String agreement = getResources().getString(R.string.agreement_tip_1);
        String terms = getResources().getString(R.string.terms);
        String policy = getResources().getString(R.string.policy);
        String allTip = agreement + " " + terms + " and " + policy;

        // indexOf returns the first match, so each span covers the first place its title appears
        // in the combined string. For example, a 20-character agreement followed by a space puts a
        // 5-character terms title at [21, 26), end exclusive.
        int terms_s = allTip.indexOf(terms);
        int terms_e = allTip.indexOf(terms) + terms.length();
        int policy_s = allTip.indexOf(policy);
        int policy_e = allTip.indexOf(policy) + policy.length();

        SpannableString ss = new SpannableString(allTip);
        ss.setSpan(new Clickable(clickListener_1), terms_s, terms_e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //设置点击事件
        ss.setSpan(new Clickable(clickListener_2), policy_s, policy_e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //设置点击事件
        tv_xieyi.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps on to its ClickableSpans.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A span that forwards its tap to the given listener and draws its text in textcolor_xieyi
     * without an underline.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the paint's default link color and underline first; the next two lines
            // override both.
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //去除下划线
            ds.setColor(getResources().getColor(R.color.textcolor_xieyi));  //设置字体颜色
        }
    }

    //地址直接点击
    private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens ActivityDefaultWeb with the page title and the address passed as the "title"
            // and "url" extras; clickListener_2 below does the same for the policy page.
            Intent intent = new Intent();
            intent.setClass(ActivityRegister.this, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.terms));
            intent.putExtra("url", "http://portal.example/terms_of_use");
            startActivity(intent);
        }
    };

    //地址直接点击
    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the terms link, but with the policy title and address.
            Intent intent = new Intent();
            intent.setClass(ActivityRegister.this, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.policy));
            intent.putExtra("url", "http://portal.example/privacy_policy");
            startActivity(intent);
        }
    };

    /**
     * Repaints each of the nine toggles from its flag: 0 gives the gray background with
     * hint-colored text, and 1 gives the highlighted background with white text. Any other value
     * leaves that view as it was. It runs after every toggle click and when step 3 opens.
     */
    private void setView_ethnicity() {
        if (white == 0) {
            tv_ethnicity_1.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_1.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (white == 1) {
            tv_ethnicity_1.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_1.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (black == 0) {
            tv_ethnicity_2.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_2.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (black == 1) {
            tv_ethnicity_2.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_2.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (asian == 0) {
            tv_ethnicity_3.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_3.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (asian == 1) {
            tv_ethnicity_3.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_3.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (middleEastern == 0) {
            tv_ethnicity_4.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_4.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (middleEastern == 1) {
            tv_ethnicity_4.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_4.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (hispanicLatin == 0) {
            tv_ethnicity_5.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_5.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (hispanicLatin == 1) {
            tv_ethnicity_5.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_5.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (nativeAmerican == 0) {
            tv_ethnicity_6.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_6.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (nativeAmerican == 1) {
            tv_ethnicity_6.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_6.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (pacificIslander == 0) {
            tv_ethnicity_7.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_7.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (pacificIslander == 1) {
            tv_ethnicity_7.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_7.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (india == 0) {
            tv_ethnicity_8.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_8.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (india == 1) {
            tv_ethnicity_8.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_8.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }

        if (other == 0) {
            tv_ethnicity_9.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_9.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (other == 1) {
            tv_ethnicity_9.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_9.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }
    }

    /**
     * 检查邮箱，确保未被使用
     */
    private void CheckEmail(String email) {
        // Whatever BaseCallback routes to onFail shows the tip, and a success hides it. A later
        // check of a corrected address therefore clears an earlier warning.
        Call<Result<Void>> call = ApiClient.getApiService().CheckEmail(email);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                tv_email_tip.setVisibility(View.GONE);
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                tv_email_tip.setVisibility(View.VISIBLE);
                tv_email_tip.setText(getResources().getString(R.string.reg_email_register_tip));
            }
        });
    }

    //创建账户
    private void CreateUser() {
        // CreateUser shows the loading dialog, then builds and sends the whole sign-up. Both
        // callbacks stop the dialog and make the button clickable again.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // Until the request ends, another tap sends no second sign-up.
        tv_operate.setClickable(false);

        // Parts for photos the user did not add stay null and are passed to the request as null.
        MultipartBody.Part part_1 = null;
        MultipartBody.Part part_2 = null;
        MultipartBody.Part part_3 = null;
        MultipartBody.Part part_4 = null;

        // Each branch compresses the first N photos in list order and wraps them as parts named
        // image_one to image_four. For example, three photos give image_one, image_two and
        // image_three, and part_4 stays null. An empty list never reaches here, because step 4
        // returns first.
        if (pictureInfoList.size() == 1) {
            File file_1 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(0).path), 100, 1500);
            RequestBody requestFile_1 = RequestBody.create(MediaType.parse("multipart/form-data"), file_1);
            part_1 = MultipartBody.Part.createFormData("image_one", file_1.getName(), requestFile_1);
        } else if (pictureInfoList.size() == 2) {
            File file_1 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(0).path), 100, 1500);
            RequestBody requestFile_1 = RequestBody.create(MediaType.parse("multipart/form-data"), file_1);
            part_1 = MultipartBody.Part.createFormData("image_one", file_1.getName(), requestFile_1);

            File file_2 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(1).path), 100, 1500);
            RequestBody requestFile_2 = RequestBody.create(MediaType.parse("multipart/form-data"), file_2);
            part_2 = MultipartBody.Part.createFormData("image_two", file_2.getName(), requestFile_2);
        } else if (pictureInfoList.size() == 3) {
            File file_1 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(0).path), 100, 1500);
            RequestBody requestFile_1 = RequestBody.create(MediaType.parse("multipart/form-data"), file_1);
            part_1 = MultipartBody.Part.createFormData("image_one", file_1.getName(), requestFile_1);

            File file_2 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(1).path), 100, 1500);
            RequestBody requestFile_2 = RequestBody.create(MediaType.parse("multipart/form-data"), file_2);
            part_2 = MultipartBody.Part.createFormData("image_two", file_2.getName(), requestFile_2);

            File file_3 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(2).path), 100, 1500);
            RequestBody requestFile_3 = RequestBody.create(MediaType.parse("multipart/form-data"), file_3);
            part_3 = MultipartBody.Part.createFormData("image_three", file_3.getName(), requestFile_3);
        } else if (pictureInfoList.size() == 4) {
            File file_1 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(0).path), 100, 1500);
            RequestBody requestFile_1 = RequestBody.create(MediaType.parse("multipart/form-data"), file_1);
            part_1 = MultipartBody.Part.createFormData("image_one", file_1.getName(), requestFile_1);

            File file_2 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(1).path), 100, 1500);
            RequestBody requestFile_2 = RequestBody.create(MediaType.parse("multipart/form-data"), file_2);
            part_2 = MultipartBody.Part.createFormData("image_two", file_2.getName(), requestFile_2);

            File file_3 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(2).path), 100, 1500);
            RequestBody requestFile_3 = RequestBody.create(MediaType.parse("multipart/form-data"), file_3);
            part_3 = MultipartBody.Part.createFormData("image_three", file_3.getName(), requestFile_3);

            File file_4 = PictureCompressUtil.compressByQuality(MarketUtils.openImage(pictureInfoList.get(3).path), 100, 1500);
            RequestBody requestFile_4 = RequestBody.create(MediaType.parse("multipart/form-data"), file_4);
            part_4 = MultipartBody.Part.createFormData("image_four", file_4.getName(), requestFile_4);
        }

        // Maps the avatar slot to the part name that carries it; for example, index_avatar 2 gives
        // "image_three". Since only filled slots can be marked and deletion resets to 0, the name
        // points at a part that is sent.
        if (index_avatar == 0) {
            avatar = "image_one";
        } else if (index_avatar == 1) {
            avatar = "image_two";
        } else if (index_avatar == 2) {
            avatar = "image_three";
        } else if (index_avatar == 3) {
            avatar = "image_four";
        }

        // Email and password travel as multipart form fields; the remaining profile values and the
        // photo parts are passed directly to the API service's CreateUser.
        Call<Result<UserInfo>> call = ApiClient.getApiService().CreateUser(
                MultipartBody.Part.createFormData("email", email),
                MultipartBody.Part.createFormData("password", password),
                name,
                ethnicity,
                gender,
                birthday,
                location,
                locationType,
                orientation,
                white,
                black,
                asian,
                middleEastern,
                hispanicLatin,
                nativeAmerican,
                pacificIslander,
                india,
                other,
                declaration,
                part_1,
                part_2,
                part_3,
                part_4,
                avatar
        );

        // On success the returned token is saved first and GetUserInfo is called after it, in that
        // order.
        call.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                tv_operate.setClickable(true);
                MarketUtils.SaveToken(data.token);
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                tv_operate.setClickable(true);
                // After the local cleanup, BaseCallback's own failure handling runs.
                super.onFail(call, t, response);
            }
        });
    }

    // 检查更新国家和地区数据
    private void QueryCountryInfo() {
        // Fetches the country list from the server with the loading dialog shown, and stops the
        // dialog in both callbacks.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        Call<Result<List<Country>>> call = ApiClient.getApiService().GetListCountry();
        call.enqueue(new BaseCallback<List<Country>>() {
            @Override
            protected void onSuccess(Call<Result<List<Country>>> call, List<Country> data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (data != null) {
                    countryList = data;
                    // A non-null list always replaces countryList. Only a non-empty one clears and
                    // refills the local table and opens Dialog_ChoiseArea with the current
                    // locationInfo; an empty list leaves the table unchanged and shows nothing.
                    if (countryList.size() > 0) {
                        dbCountry.emptyCountryInfo();
                        dbCountry.insertCountryListBySql(countryList);
                        Dialog_ChoiseArea.Builder builder = new Dialog_ChoiseArea.Builder(mContext, locationInfo, countryList);
                        builder.setCannel(true);
                        builder.create().show();
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<List<Country>>> call, Throwable t, Response<Result<List<Country>>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    // 获取用户信息
    private void GetUserInfo() {
        // Runs after the token is saved. A non-null profile is stored through
        // MarketUtils.SaveUserInfo into sp and then the main screen opens; null data leaves the
        // user on the photo page.
        Call<Result<UserInfo>> call = ApiClient.getApiService().GetUserInfo();
        call.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                if (data != null) {
                    MarketUtils.SaveUserInfo(sp, data);
                    gotoMainActivity();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
                super.onFail(call, t, response);
            }
        });
    }

    // 直接登录
    private void gotoMainActivity() {
        // This activity is not finished here, so it stays on the back stack below ActivityMain.
        Intent intent = new Intent();
        intent.setClass(mContext, ActivityMain.class);
        startActivity(intent);
    }

    /**
     * Walks one page back. Step 1 closes the activity; every other step decrements step, restores
     * that page's title, slides the previous page in from the left and slides the current one out
     * to the right.
     */
    private void PageChangeBack() {
        if (step == 1) {
            finish();
        } else if (step == 2) {
            step = 1;
            super.ShowTopTitle(getResources().getString(R.string.sign_up));
            Animation layoutAn = AnimationUtils.loadAnimation(mContext, R.anim.layout_leftin);
            layoutAn.setInterpolator(new LinearInterpolator());
            layout_step1.startAnimation(layoutAn);   //从左到中央显示
            layoutAn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The incoming page becomes visible when its animation starts and the outgoing
                    // page is hidden only when its own ends, so both are seen during the slide.
                    layout_step1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation layoutAn_2 = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightout);
            layoutAn.setInterpolator(new LinearInterpolator());
            layout_step2.startAnimation(layoutAn_2);   //从中央到右侧
            layoutAn_2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_step2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (step == 3) {
            step = 2;
            super.ShowTopTitle(getResources().getString(R.string.about_me));
            Animation layoutAn = AnimationUtils.loadAnimation(mContext, R.anim.layout_leftin);
            layoutAn.setInterpolator(new LinearInterpolator());
            layout_step2.startAnimation(layoutAn);   //从左到中央显示
            layoutAn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layout_step2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation layoutAn_2 = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightout);
            layoutAn.setInterpolator(new LinearInterpolator());
            layout_step3.startAnimation(layoutAn_2);   //从中央到右侧
            layoutAn_2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_step3.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (step == 4) {
            step = 3;
            super.ShowTopTitle(getResources().getString(R.string.about_match));
            // Step 4 hid the logo and relabelled the button as save; stepping back to step 3
            // restores both.
            img_logo.setVisibility(View.VISIBLE);
            tv_operate.setText(getResources().getString(R.string.next));

            Animation layoutAn = AnimationUtils.loadAnimation(mContext, R.anim.layout_leftin);
            layoutAn.setInterpolator(new LinearInterpolator());
            layout_step3.startAnimation(layoutAn);   //从左到中央显示
            layoutAn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layout_step3.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation layoutAn_2 = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightout);
            layoutAn.setInterpolator(new LinearInterpolator());
            layout_step4.startAnimation(layoutAn_2);   //从中央到右侧
            layoutAn_2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_step4.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void TopLeftButtonClick() {
        // The header's back button walks the pages the same way the hardware back key does.
        PageChangeBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed and routed to PageChangeBack, so it walks the pages back; only
        // on step 1 does it close the activity, through finish.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                PageChangeBack();
                return true;        //消费掉该事件
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The action button handles the current step: it checks that page's values, and only if
        // they pass does it advance step and start the slide animations.
        if (view == tv_operate) {
            if (step == 1) {
                // Blank name or email returns without a message. Each password must be 4 to 16
                // characters after trimming: "abc" (3) shows the toast, and a 16-character entry
                // passes. Unequal passwords return without a message.
                name = et_name.getEditableText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                email = et_email.getEditableText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    return;
                }
                password = et_password.getEditableText().toString().trim();
                if (TextUtils.isEmpty(password) || password.length() < 4 || password.length() > 16) {
                    Toast.makeText(mContext, getResources().getString(R.string.reg_pwd_empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                password_again = et_password_again.getEditableText().toString().trim();
                if (TextUtils.isEmpty(password_again) || password_again.length() < 4 || password_again.length() > 16) {
                    Toast.makeText(mContext, getResources().getString(R.string.reg_pwd_empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password.equals(password_again)) {
                    return;
                }
                // The current page slides out to the left and is hidden at the end; the next
                // slides in from the right and is shown at the start.
                step = 2;
                super.ShowTopTitle(getResources().getString(R.string.about_me));
                Animation layoutAn = AnimationUtils.loadAnimation(this, R.anim.layout_leftout);
                layoutAn.setInterpolator(new LinearInterpolator());
                layout_step1.startAnimation(layoutAn);   //从中央到左侧
                layoutAn.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_step1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                Animation layoutAn_2 = AnimationUtils.loadAnimation(this, R.anim.layout_rightin);
                layoutAn.setInterpolator(new LinearInterpolator());
                layout_step2.startAnimation(layoutAn_2);   //从右到中央显示
                layoutAn_2.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        layout_step2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else if (step == 2) {
                // All five step-2 values are required; if any is missing the tap does nothing.
                if (ethnicity == 0 || gender == 0 || orientation == 0 || TextUtils.isEmpty(birthday) || locationInfo == null) {
                    return;
                }
                // Keeps the most specific place. Country only gives the country id with type 1;
                // country and state give the state id with type 2; all three give the city id with
                // type 3. Any other combination matches no branch and leaves the previous values,
                // 0 and 0 at first.
                if (locationInfo.country != null && locationInfo.state == null && locationInfo.city == null) {
                    location = locationInfo.country.id;
                    locationType = 1;
                } else if (locationInfo.country != null && locationInfo.state != null && locationInfo.city == null) {
                    location = locationInfo.state.id;
                    locationType = 2;
                } else if (locationInfo.country != null && locationInfo.state != null && locationInfo.city != null) {
                    location = locationInfo.city.id;
                    locationType = 3;
                }

                step = 3;
                super.ShowTopTitle(getResources().getString(R.string.about_match));
                // The toggles are painted before step 3 slides in, so they match the current flags
                // even after paging back and forth.
                setView_ethnicity();
                Animation layoutAn = AnimationUtils.loadAnimation(this, R.anim.layout_leftout);
                layoutAn.setInterpolator(new LinearInterpolator());
                layout_step2.startAnimation(layoutAn);   //从中央到左侧
                layoutAn.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_step2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                Animation layoutAn_2 = AnimationUtils.loadAnimation(this, R.anim.layout_rightin);
                layoutAn.setInterpolator(new LinearInterpolator());
                layout_step3.startAnimation(layoutAn_2);   //从右到中央显示
                layoutAn_2.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        layout_step3.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else if (step == 3) {
                // Step 3 needs at least one of the nine flags set and a non-blank declaration,
                // which is kept for CreateUser.
                declaration = et_declaration.getEditableText().toString().trim();
                if (white == 0 && black == 0 && asian == 0 && middleEastern == 0 && hispanicLatin == 0 && nativeAmerican == 0 && pacificIslander == 0 && india == 0 && other == 0) {
                    return;
                }
                if (TextUtils.isEmpty(declaration)) {
                    return;
                }
                step = 4;
                super.ShowTopTitle(getResources().getString(R.string.photo));
                img_logo.setVisibility(View.INVISIBLE);
                tv_operate.setText(getResources().getString(R.string.save));
                // A new adapter binds the grid to pictureInfoList on each entry to step 4.
                // onActivityResult calls notifyDataSetChanged on it, and photos can only be picked
                // from this grid, so it exists before any result arrives.
                myadapter = new ImagePublishAdapter();
                gridview_picture.setAdapter(myadapter);
                Animation layoutAn = AnimationUtils.loadAnimation(this, R.anim.layout_leftout);
                layoutAn.setInterpolator(new LinearInterpolator());
                layout_step3.startAnimation(layoutAn);   //从中央到左侧
                layoutAn.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_step3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                Animation layoutAn_2 = AnimationUtils.loadAnimation(this, R.anim.layout_rightin);
                layoutAn.setInterpolator(new LinearInterpolator());
                layout_step4.startAnimation(layoutAn_2);   //从右到中央显示
                layoutAn_2.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        layout_step4.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else if (step == 4) {
                // At least one photo is required; the grid's four slots cap the count CreateUser
                // receives at four.
                if (pictureInfoList == null || pictureInfoList.size() <= 0) {
                    return;
                }
                CreateUser();
            }
        } else if (view == layout_ethnicity) {
            // The ethnicity dialog opens with index 0 preselected. The chosen text is shown and
            // converted to the stored code by MarketUtils.GetEthnicityByName.
            String[] ethnicityContent = getResources().getStringArray(R.array.ethnicity_content);
            Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(this, ethnicityContent, 0);
            builder.setCannel(true);
            builder.setChoiseButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tv_ethnicity.setText(builder.getChoiseContent());
                    ethnicity = MarketUtils.GetEthnicityByName(builder.getChoiseContent());
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (view == layout_gender) {
            String[] genderContent = getResources().getStringArray(R.array.gender_content);
            // The dialog opens at gender - 1, so with nothing chosen (0) it is given -1. Its
            // chosen index becomes gender, and step 2 treats a 0 there as unset.
            Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(this, genderContent, gender - 1);
            builder.setCannel(true);
            builder.setChoiseButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gender = builder.getChoiseIndex();
                    tv_gender.setText(builder.getChoiseContent());
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (view == layout_orientation) {
            String[] orientationContent = getResources().getStringArray(R.array.orientation_content);
            // Same pattern as gender: opens at orientation - 1, and the chosen index is stored as
            // orientation.
            Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(this, orientationContent, orientation - 1);
            builder.setCannel(true);
            builder.setChoiseButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    orientation = builder.getChoiseIndex();
                    tv_orientation.setText(builder.getChoiseContent());
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (view == layout_birthday) {
            // The picker only allows dates between 99 and 18 years before today.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.YEAR, -18);
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.YEAR, -99);

            Calendar dateCal = null;
            // With no birthday yet, the picker starts 18 years back. Otherwise the stored
            // "yyyy-MM-dd" text is parsed; if parsing throws, dateCal stays null and is passed to
            // setDate as null.
            if (TextUtils.isEmpty(birthday)) {
                dateCal = Calendar.getInstance();
                dateCal.add(Calendar.YEAR, -18);
            } else {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date dt = formatter.parse(birthday);
                    dateCal = Calendar.getInstance();
                    dateCal.setTime(dt);
                } catch (Exception ex) {
                }
            }
            TimePickerBuilder timePickerBuilder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // Saved with the same "yyyy-MM-dd" pattern the code above parses, so reopening
                    // the picker starts from the chosen day.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    birthday = formatter.format(date);
                    tv_birthday.setText(birthday);
                }
            });
            // The boolean array turns on the year, month and day columns and turns off the three
            // time columns.
            TimePickerView pvTime = timePickerBuilder
                    .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                    .setCancelText(getResources().getString(R.string.cancel))
                    .setSubmitText(getResources().getString(R.string.ok))
                    .isCenterLabel(false)
                    .setDate(dateCal)
                    .setRangDate(minDate, maxDate)
                    .build();
            pvTime.show();
        } else if (view == layout_location) {
            // The chosen place comes back as the broadcast handled by MyBroadcastReciver, not
            // through onActivityResult.
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityChoiseLocation.class);
            startActivity(intent);
        } else if (view == tv_ethnicity_1) {
            // Each toggle flips its own flag between 0 and 1 and repaints all nine; the other
            // eight handlers below do the same for their flags.
            if (white == 0) {
                white = 1;
            } else if (white == 1) {
                white = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_2) {
            if (black == 0) {
                black = 1;
            } else if (black == 1) {
                black = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_3) {
            if (asian == 0) {
                asian = 1;
            } else if (asian == 1) {
                asian = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_4) {
            if (middleEastern == 0) {
                middleEastern = 1;
            } else if (middleEastern == 1) {
                middleEastern = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_5) {
            if (hispanicLatin == 0) {
                hispanicLatin = 1;
            } else if (hispanicLatin == 1) {
                hispanicLatin = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_6) {
            if (nativeAmerican == 0) {
                nativeAmerican = 1;
            } else if (nativeAmerican == 1) {
                nativeAmerican = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_7) {
            if (pacificIslander == 0) {
                pacificIslander = 1;
            } else if (pacificIslander == 1) {
                pacificIslander = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_8) {
            if (india == 0) {
                india = 1;
            } else if (india == 1) {
                india = 0;
            }
            setView_ethnicity();
        } else if (view == tv_ethnicity_9) {
            if (other == 0) {
                other = 1;
            } else if (other == 1) {
                other = 0;
            }
            setView_ethnicity();
        }
    }

    /**
     * Cancelled results or a null intent are ignored. The gallery returns a "result" string list
     * and the camera a single "result" string; each path is appended to both lists and the grid is
     * redrawn.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LIST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("result");
            for (int i = 0; i < pathList.size(); i++) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.path = pathList.get(i);
                picturePathList.add(pathList.get(i));
                pictureInfoList.add(photoInfo);
            }
            myadapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("result");
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.path = path;
            picturePathList.add(path);
            pictureInfoList.add(photoInfo);
            myadapter.notifyDataSetChanged();
        }
    }

    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
        // Only this activity's request code with a non-empty result array is handled.
        if (code != REQUEST_CODE_ASK_PERMISSIONS || results == null || results.length <= 0) {
            return;
        }
        boolean accpeted = true;
        // The chooser opens only if every requested permission was granted; a single denial means
        // nothing happens.
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                accpeted = false;
                break;
            }
        }
        if (accpeted) {
            choisePicture();
        }
    }

    // 接收选择的地区
    public class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * Stores the LocationInfo from the "locationInfo" extra and shows it as "city, state,
         * country", "state, country" or just the country name, depending on how deep the pick
         * went.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dallavel.interracial.choiselocation")) {
                locationInfo = (LocationInfo) intent.getSerializableExtra("locationInfo");
                String allLocation = "";
                // The city branch also reads the state and country names, so a pick with a city
                // must carry both of them.
                if (locationInfo.city != null) {
                    allLocation = locationInfo.city.name + ", " + locationInfo.state.name + ", " + locationInfo.country.name;
                } else if (locationInfo.state != null) {
                    allLocation = locationInfo.state.name + ", " + locationInfo.country.name;
                } else {
                    allLocation = allLocation + locationInfo.country.name;
                }
                tv_location.setText(allLocation);
            }
        }
    }

    /**
     * ==========================
     * 多图片上传适配器
     * ==========================
     */
    public class ImagePublishAdapter extends BaseAdapter {
        /**
         * The grid always shows four slots. Slots below pictureInfoList.size() show a photo with
         * delete and avatar marks, and the rest show the add-photo icon, which starts the
         * permission check and the chooser.
         */
        private LayoutInflater _mInflater;
        private int tempH = 0;

        public ImagePublishAdapter() {
            super();
            _mInflater = LayoutInflater.from(mContext);
            // Side length of a square tile: the screen width minus 45 dp, halved. If
            // MarketUtils.dip2px(mContext, 45) returns 135 on a 1080-pixel screen, each tile is
            // (1080 - 135) / 2 = 472 pixels.
            tempH = (ScreenWidth - MarketUtils.dip2px(mContext, 45)) / 2;
        }

        @Override
        public int getCount() {
            // Fixed at four whatever the photo count, so empty slots stay available as add buttons
            // until four photos are held.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are just the position; the row's data is read from pictureInfoList by
            // position inside getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            myHolder holder = new myHolder();

            // The holder is stored as the row's tag, so a recycled row reuses its looked-up views
            // instead of calling findViewById again.
            if (convertView == null) {
                convertView = _mInflater.inflate(R.layout.item_add_picture, null);
                holder = new myHolder();
                holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.img_choise = (ImageView) convertView.findViewById(R.id.img_choise);
                holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
                convertView.setTag(holder);
            } else {
                holder = (myHolder) convertView.getTag();
            }

            // Layout params are set on every bind, so recycled rows keep the square tempH by tempH
            // size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempH, tempH);
            holder.img_pic.setLayoutParams(params);

            // A position inside the list shows that photo; Picasso loads it from the file path.
            if (position <= pictureInfoList.size() - 1) {
                holder.img_del.setVisibility(View.VISIBLE);
                holder.img_choise.setVisibility(View.VISIBLE);

                final String path = pictureInfoList.get(position).path;
                File file = new File(path);

                Picasso.with(mContext).load(file).into(holder.img_pic);

                // Only the slot equal to index_avatar gets the "on" mark, so exactly one held
                // photo is shown as the avatar.
                if (index_avatar == position) {
                    holder.img_choise.setImageResource(R.mipmap.ic_photo_choise_on);
                } else {
                    holder.img_choise.setImageResource(R.mipmap.ic_photo_choise_off);
                }

                holder.img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the path at this position, moves the avatar mark back
                        // to slot 0, drops entries of pictureInfoList with the same path, and
                        // redraws the grid.
                        picturePathList.remove(position);
                        index_avatar = 0;
                        for (int i = 0; i < pictureInfoList.size(); i++) {
                            PhotoInfo photoInfo = pictureInfoList.get(i);
                            if (photoInfo.path.equals(path)) {
                                pictureInfoList.remove(photoInfo);
                            }
                        }
                        myadapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.img_del.setVisibility(View.GONE);
                holder.img_choise.setVisibility(View.GONE);

                holder.img_pic.setImageResource(R.mipmap.ic_add_photo);
            }

            // Tapping a filled slot makes it the avatar; tapping an empty slot starts the
            // permission check and then the picture chooser.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < pictureInfoList.size()) {
                        index_avatar = position;
                        myadapter.notifyDataSetChanged();
                    } else {
                        checkAndRequestPermission();
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the four views of one grid row between binds.
         */
        public class myHolder {
            public RelativeLayout layout_item;
            public ImageView img_pic;
            public ImageView img_choise;
            public ImageView img_del;
        }
    }
}
