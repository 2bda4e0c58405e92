/*
 * Runs a one-to-one chat screen with the user whose id arrives in the launching intent.
 * QueryMessageInfoListByUser loads pages of messages into messageInfoList, and initData_show
 * copies that list into messageInfoList_show with time-label flags. MyMessageAdapter draws each
 * message from that copy as a left or right row. Pulling down loads the next older page and puts
 * it in front. Sending text or a photo reloads page 1. A refresh_message broadcast naming this
 * user runs QueryMessageInfoListRefresh, which appends only messages newer than the last one held.
 * The fields page, flash_type, mIsRefreshing and is_can_send carry state between the UI callbacks
 * and the network callbacks.
 */
package com.dallavel.interracial.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_ChoisePicture;
import com.dallavel.interracial.common.WrapContentLinearLayoutManager;
import com.dallavel.interracial.model.MessageInfo;
import com.dallavel.interracial.model.MessageInfo_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.recyclerview.MySwipeRefreshLayout;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;
import com.dallavel.interracial.recyclerview.SwipeRecyclerViewAdapter;
import com.dallavel.interracial.utils.CircleTransform;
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
 * The activity is its own click listener, for the photo button. It is also the list's refresh/load
 * listener, where only pull-down refresh does anything.
 */
public class ActivityMessage_1 extends ActivityBase implements View.OnClickListener, SwipeRecyclerView.OnRefreshAndLoadListener {

    /**
     * Set to this activity in onCreate. The adapter and the network callbacks use it, so neither
     * may run before onCreate has assigned it.
     */
    private Context mContext;

    private MyMessageAdapter messageAdapter;
    /**
     * messageInfoList holds the messages in the order the server pages are stitched together.
     * messageInfoList_show is rebuilt from it by initData_show and is the only list the adapter
     * reads.
     */
    private List<MessageInfo> messageInfoList,messageInfoList_show;
    /**
     * Screen width in pixels, set in onCreate. The adapter constructor reads it, so each adapter
     * must be built after that point.
     */
    private int ScreenWidth;

    /**
     * The other party's id; it defaults to 0 when the extra is absent. It goes into every API
     * call, decides which broadcasts trigger a refresh, and picks the left layout when a message's
     * fromUserId equals it.
     */
    private int userId;
    private String userName;
    /**
     * Own avatar URL for right-hand rows. It stays null when no avatar is saved, and binding then
     * skips loading a picture.
     */
    private String photo_url_me;

    //控件----------
    private MySwipeRefreshLayout mSwipeRefreshWidget;
    private SwipeRecyclerView listview_message;
    private WrapContentLinearLayoutManager mLayoutManager;
    private ImageView img_send_photo;
    private EditText et_msg_content;

    //广播接受者
    private MyBroadcastReciver myReceiver;

    //定义变量-----------
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Request codes handed to the image picker and matched again in onActivityResult to tell album
     * results from camera results.
     */
    private static final int REQUEST_LIST_CODE = 0;
    private static final int REQUEST_CAMERA_CODE = 1;

    /**
     * 1-based page of the server's message list. onRefresh increments it for each older page, and
     * a successful send resets it to 1.
     */
    private int page = 1;
    /**
     * Page size for every query. It also feeds the scroll position computed after an older page is
     * inserted.
     */
    private int per_page = 20;
    private int total;
    /**
     * Selects how QueryMessageInfoListByUser handles the result. 1 and 4 replace the whole list
     * and build a new adapter, and only 1 shows the loading dialog. 3 puts the fetched older page in
     * front of the list already loaded.
     */
    private int flash_type = 1;// 1为刚进来标记  3：顶部刷新标记   4：刚发完信息
    /**
     * True from onRefresh until the older-page request answers. While it is set, the list's touch
     * listener swallows touches.
     */
    private boolean mIsRefreshing = false;// 是否正在刷新中
    /**
     * Cleared when a text send starts and set again in both send callbacks, so pressing Enter
     * repeatedly cannot post the same text twice while a request is pending.
     */
    private boolean is_can_send = true; //是否可以发送信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setTopTitle below, which shows userName read from the intent.
        initParam();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);
        super.SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(true);super.setTopTitle(userName);super.SetIsShowLeftButton(true);super.SetLeftButtonBG(R.mipmap.ic_back);super.SetIsShowRightButton(false);super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);
        mContext = this;

        // Registered here and unregistered in onDestroy. Broadcasts are therefore handled only
        // while this activity exists.
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavel.interracial.refresh_message");
        registerReceiver(myReceiver, intentFilter);

        // Pixel width of the default display. The adapter derives its row and picture widths from
        // it.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();

        // The shared-preferences avatar path is made absolute with base_path only when it is
        // non-empty.
        if (!TextUtils.isEmpty(sp.getString("user_avatar", "")))
            photo_url_me = base_path + sp.getString("user_avatar", "");

        initView();
        // flash_type is still 1 here, so this first load shows the loading dialog and builds the
        // adapter.
        QueryMessageInfoListByUser();

        // Gives the image-picker library Glide as its thumbnail loader. The picker can only be
        // opened later from a click, so this is in place before it is used.
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void initParam() {
        // A missing extra gives 0, and 0 is then used as the chat partner's id.
        userId = getIntent().getIntExtra("userId", 0);
        userName = getIntent().getStringExtra("userName");
    }

    private void initView() {
        mSwipeRefreshWidget = (MySwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        listview_message = (SwipeRecyclerView) findViewById(R.id.listview_message);
        //下拉刷新
        mSwipeRefreshWidget.setColorSchemeResources(R.color.bg_color_purple);
        // The spinner starts 50 px above the top and settles at 50 dp, converted to pixels for the
        // current display density.
        mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);//设置样式大、小
        // Connects the list to the refresh widget so a pull-down gesture calls this activity's
        // onRefresh.
        listview_message.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
        //----------------

        listview_message.setHasFixedSize(true);
        // 使用线性布局。
        mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayout.VERTICAL,false);
        listview_message.setLayoutManager(mLayoutManager);
        listview_message.setItemAnimator(new DefaultItemAnimator());
        // Pull-down starts disabled. The load callbacks set it disabled again whenever a page
        // comes back empty.
        mSwipeRefreshWidget.setEnabled(false);//刚开始是禁止的

        // Returning true consumes the touch, so the list cannot be scrolled while an older page is
        // being inserted and the scroll target is computed.
        listview_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing) {
                    //使其无法滚动
                    return true;
                }
                return false;
            }
        });

        img_send_photo = (ImageView) findViewById(R.id.img_send_photo);
        et_msg_content = (EditText) findViewById(R.id.et_msg_content);
        et_msg_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_msg_content.setSingleLine(false);
        img_send_photo.setOnClickListener(this);

        // Sends on the keyboard's send action or on an Enter key event. Other actions return false
        // and are left to the default handling.
        et_msg_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Text that is empty after trimming is ignored. The flag stays cleared until a
                    // send callback sets it again.
                    if (is_can_send) {
                        String Temp = et_msg_content.getEditableText().toString().trim();
                        if (!TextUtils.isEmpty(Temp)) {
                            is_can_send = false;
                            SendMessage_Text(Temp);
                        }
                    }
                    // Returned for send or Enter even when nothing was sent, so Enter never
                    // inserts a newline into the field.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the display list as a copy of the given list. The copy holds the same MessageInfo
     * objects, so the show_time flags set here are also visible through messageInfoList. It then
     * decides which rows show a time label.
     */
    private void initData_show(List<MessageInfo> messageInfoList) {
        messageInfoList_show = new ArrayList<>();
        for (int i = 0; i < messageInfoList.size(); i++) {
            messageInfoList_show.add(messageInfoList.get(i));
        }

        // Anchor time of the most recent row that shows a label. Each message is compared with
        // this anchor, not with the message just before it.
        String last_Time = "";
        for (int i = 0; i < messageInfoList_show.size(); i++) {
            MessageInfo messageInfo = messageInfoList_show.get(i);
            // The first row always shows its time. If its created_at is empty, the anchor stays
            // empty and the next row is treated as first too.
            if (TextUtils.isEmpty(last_Time)) {
                last_Time = messageInfo.created_at;
                messageInfo.show_time = true;
            } else {
                // Both timestamps must match this pattern. If either fails to parse, the exception
                // is swallowed and that row keeps whatever show_time it already had.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = simpleDateFormat.parse(last_Time);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    Date date_1 = simpleDateFormat.parse(messageInfo.created_at);
                    Calendar cal_1 = Calendar.getInstance();
                    cal_1.setTime(date_1);
                    long diff = MarketUtils.dateDiff("mi", cal, cal_1);
                    // Example: if dateDiff gives 5 for the second message and 12 for the third,
                    // both measured against the first, the second is unlabelled. The third is
                    // labelled and becomes the new anchor.
                    if (diff > 10) {
                        last_Time = messageInfo.created_at;
                        messageInfo.show_time = true;
                    } else {
                        messageInfo.show_time = false;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Branches on flash_type. Types 1 and 4 replace the list and build a fresh adapter. Type 3
     * inserts an older page in front. Any other value sends no request.
     */
    private void QueryMessageInfoListByUser() {
        if (flash_type == 1 || flash_type == 4) {
            // The loading dialog is shown only on first entry. Reloads after a send run silently.
            if (flash_type == 1) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.create().show();
                }
            }
            ApiClient.getApiService().QueryMessageInfoListByUser(userId, page, per_page).enqueue(new BaseCallback<MessageInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<MessageInfo_1>> call, MessageInfo_1 messageInfo_1) {
                    if (dialog_loading_1 != null) {
                        dialog_loading_1.DialogStop();
                    }
                    if (messageInfo_1 != null) {
                        total = messageInfo_1.count;
                        // The previous list is dropped entirely, including older pages fetched by
                        // pull-down.
                        messageInfoList = messageInfo_1.list;
                        if (messageInfoList != null && messageInfoList.size() > 0) {
                            initData_show(messageInfoList);
                            messageAdapter = new MyMessageAdapter();
                            listview_message.setAdapter(messageAdapter);
                            // Jumps to the end so the newest messages are visible after the
                            // adapter is replaced.
                            listview_message.scrollToPosition(messageInfoList.size());
                        } else {
                            // An empty first page leaves no adapter set and keeps pull-down
                            // disabled.
                            mSwipeRefreshWidget.setEnabled(false);
                        }

                        // Sent after every successful load of type 1 or 4, even when the page is
                        // empty.
                        Intent intent = new Intent();
                        intent.setAction("com.dallavel.interracial.refresh_message_list");
                        mContext.sendBroadcast(intent);
                    }
                }

                @Override
                protected void onFail(Call<Result<MessageInfo_1>> call, Throwable t, Response<Result<MessageInfo_1>> response) {
                    if (dialog_loading_1 != null) {
                        dialog_loading_1.DialogStop();
                    }
                    super.onFail(call, t, response);
                }
            });
        } else if (flash_type == 3) {
            // Fetches the page number that onRefresh has just incremented.
            ApiClient.getApiService().QueryMessageInfoListByUser(userId, page, per_page).enqueue(new BaseCallback<MessageInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<MessageInfo_1>> call, MessageInfo_1 messageInfo_1) {
                    // Cleared before the result is examined, so scrolling resumes even when the
                    // page is empty or null.
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (messageInfo_1 != null) {
                        total = messageInfo_1.count;
                        List<MessageInfo> messageInfoList_add = messageInfo_1.list;
                        if (messageInfoList_add != null && messageInfoList_add.size() > 0) {
                            for (int i = 0; i < messageInfoList_add.size(); i++) {
                                // Puts the older page, oldest first, in front of the list from an
                                // earlier load, so this branch needs a prior load of type 1 or 4.
                                messageInfoList.add(i, messageInfoList_add.get(i));
                            }
                            initData_show(messageInfoList);
                            if (messageAdapter != null) {
                                messageAdapter.notifyDataSetChanged();
                                // Keeps the previously first message in view. Example: page 2 with
                                // 20 per page, where 15 older messages were added to 20 held,
                                // gives size 35; 35 - 20 = 15, the index of the old first message.
                                listview_message.scrollToPosition(messageInfoList.size() - (page - 1) * per_page);
                            }
                        } else {
                            // An empty older page means no more history, so pull-down is turned
                            // off.
                            mSwipeRefreshWidget.setEnabled(false);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<MessageInfo_1>> call, Throwable t, Response<Result<MessageInfo_1>> response) {
                    // On failure only the refresh state is cleared. The loading dialog was never
                    // shown for type 3, so it is not touched.
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Posts text with message type code 1. On success it clears the input and reloads page 1 as
     * type 4. On failure the text is kept and sending is allowed again.
     */
    private void SendMessage_Text(String msg) {
        if (dialog_loading_1 != null) {
            dialog_loading_1.create().show();
        }
        // The second argument is the message type code. The adapter renders codes 1 and 3 as text
        // and 2 as a picture.
        ApiClient.getApiService().sendMessage_Text(userId, 1, msg).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void aVoid) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                et_msg_content.setText("");
                is_can_send = true;
                // Type 4 with page 1 replaces the whole list with the newest page, so the sent
                // message appears at the bottom.
                flash_type = 4;
                page = 1;
                QueryMessageInfoListByUser();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                // Re-enabled on failure too; otherwise the Enter key would stay dead after one
                // failed send.
                is_can_send = true;
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * Same flow as the text send, but with type code 2 and a multipart file part built by
     * OperatePicture.
     */
    private void SendMessage_Photo(MultipartBody.Part photo) {
        if (dialog_loading_1 != null) {
            dialog_loading_1.create().show();
        }
        ApiClient.getApiService().sendMessage_Photo(userId, 2, photo).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void aVoid) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                et_msg_content.setText("");
                is_can_send = true;
                flash_type = 4;
                page = 1;
                QueryMessageInfoListByUser();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                is_can_send = true;
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * Merges messages that arrived while the screen is open. It always fetches page 1 and never
     * changes page or flash_type.
     */
    private void QueryMessageInfoListRefresh() {
        ApiClient.getApiService().QueryMessageInfoListByUser(userId, 1, per_page).enqueue(new BaseCallback<MessageInfo_1>() {
            @Override
            protected void onSuccess(Call<Result<MessageInfo_1>> call, MessageInfo_1 messageInfo_1) {
                if (messageInfo_1 != null) {
                    total = messageInfo_1.count;
                    List<MessageInfo> messageInfoList_refresh = messageInfo_1.list;
                    if (messageInfoList_refresh != null && messageInfoList_refresh.size() > 0) {
                        // With nothing loaded yet it behaves like the first load: it sets the
                        // list, builds the adapter and scrolls to the end.
                        if (messageInfoList == null || messageInfoList.size() == 0) {
                            messageInfoList = messageInfoList_refresh;
                            initData_show(messageInfoList);
                            messageAdapter = new MyMessageAdapter();
                            listview_message.setAdapter(messageAdapter);
                            listview_message.scrollToPosition(messageInfoList.size());
                        } else {
                            // Appends each fetched message whose id is greater than the current
                            // last id. Example: last id 105 and fetched ids 103, 106, 107 give 103
                            // skipped, 106 appended, then 107 appended. This assumes page 1
                            // arrives in ascending id order.
                            for (int i = 0; i < messageInfoList_refresh.size(); i++) {
                                MessageInfo messageInfo_refresh = messageInfoList_refresh.get(i);
                                boolean isExist;
                                if (messageInfoList.size() > 0) {
                                    MessageInfo messageInfo = messageInfoList.get(messageInfoList.size() - 1);
                                    // A message whose id is at or below the last held id is
                                    // counted as already present.
                                    isExist = messageInfo_refresh.id <= messageInfo.id;
                                } else {
                                    isExist = false;
                                }
                                if (!isExist) {
                                    messageInfoList.add(messageInfo_refresh);
                                }
                            }
                            initData_show(messageInfoList);
                            if (messageAdapter != null) {
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<MessageInfo_1>> call, Throwable t, Response<Result<MessageInfo_1>> response) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * 判断6.0权限
     */
    private void checkAndRequestPermission() {
        // From Android 6.0 up, collects whichever of storage read, camera and storage write are
        // not yet granted. Older versions grant permissions at install time, so the chooser opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.CAMERA);

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // When every permission is already granted the chooser opens at once. Otherwise
            // onRequestPermissionsResult opens it after the user answers.
            if (permissionsNeeded.size() == 0) {
                choisePicture(); // 弹出选择框
            } else {
                String[] permissions = new String[permissionsNeeded.size()];
                permissionsNeeded.toArray(permissions);
                this.requestPermissions(permissions,
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            choisePicture(); // 弹出选择框
        }
    }

    /**
     * Shows a dialog offering camera or album. Both routes return through onActivityResult with
     * their own request code.
     */
    private void choisePicture() {
        Dialog_ChoisePicture.Builder builder = new Dialog_ChoisePicture.Builder(mContext);
        builder.setCannel(true);
        builder.setCameraButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //相机
                ISCameraConfig config = new ISCameraConfig.Builder()
                        .needCrop(false) // 裁剪功能
                        .build();
                // Camera capture without cropping. The taken photo's path comes back as the
                // "result" extra.
                ISNav.getInstance().toCameraActivity(ActivityMessage_1.this, config, REQUEST_CAMERA_CODE);
                dialog.dismiss();
            }
        });
        // The album picker allows multi-select but caps the choice at one image, and its own
        // camera tile is hidden.
        builder.setListButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //相册
                ISListConfig config = new ISListConfig.Builder()
                        .multiSelect(true)
                        .rememberSelected(false)
                        .statusBarColor(Color.parseColor("#931FD6"))
                        .titleBgColor(Color.parseColor("#931FD6"))
                        .needCamera(false)
                        .maxNum(1)
                        .build();

                // 跳转到图片选择器
                ISNav.getInstance().toListActivity(ActivityMessage_1.this, config, REQUEST_LIST_CODE);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the chooser only if every requested permission was granted. An empty result array, or
     * any denial, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults != null && grantResults.length > 0) {
                    boolean is_granted = true;
                    for (int rez : grantResults) {
                        if (rez != PackageManager.PERMISSION_GRANTED) {
                            is_granted = false;
                            break;
                        }
                    }
                    if (is_granted) {
                        choisePicture(); // 弹出选择框
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIST_CODE && resultCode == RESULT_OK && data != null) {
            //从图片选择器返回
            List<String> pathList = data.getStringArrayListExtra("result");
            // The album returns a list of paths, and only the first one is sent.
            if (pathList != null && pathList.size() > 0) {
                OperatePicture(pathList.get(0));
            }
        } else if (requestCode == REQUEST_CAMERA_CODE && resultCode == RESULT_OK && data != null) {
            //拍照返回
            String PhotoPath = data.getStringExtra("result");//图片路径 String类型
            // The camera returns a single path string instead of a list.
            OperatePicture(PhotoPath);
        }
    }

    /**
     * Decodes the image and compresses it to a file with PictureCompressUtil. It wraps the file as
     * the multipart field "content", under the file's own name, and sends it as a photo message.
     */
    private void OperatePicture(String picturePath) {
        Bitmap mBitmap = MarketUtils.openImage(picturePath);
        File fileTemp = PictureCompressUtil.compressByQuality(mBitmap, 100, 1500);
        RequestBody addPhoto = RequestBody.create(MediaType.parse("multipart/form-data"), fileTemp);
        MultipartBody.Part filePart_temp = MultipartBody.Part.createFormData("content", fileTemp.getName(), addPhoto);//有图片
        SendMessage_Photo(filePart_temp);
    }

    @Override
    public void onClick(View v) {
        // The photo button is the only view that registers this listener.
        if (v == img_send_photo) {//图片选择器
            checkAndRequestPermission();
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    /**
     * Back closes the screen directly and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pull-down loads the next older page. Type 3 makes the query prepend it, and touches are
     * blocked until it answers.
     */
    @Override
    public void onRefresh() {
        flash_type = 3;
        page += 1;
        mIsRefreshing = true;
        QueryMessageInfoListByUser();
    }

    /**
     * Load-more at the bottom end does nothing on this screen.
     */
    @Override
    public void onUpLoad() {
    }

    /**
     * Reacts to the refresh_message broadcast when the chat partner's id is among the ids it
     * carries.
     */
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dallavel.interracial.refresh_message")) {
                String content = intent.getStringExtra("userIds");
                if (!TextUtils.isEmpty(content)) {
                    // "userIds" is a comma-separated list of integer ids. Example: "12,,34" with
                    // userId 34 skips the empty piece and triggers a refresh. A non-numeric piece
                    // makes Integer.parseInt throw NumberFormatException.
                    String temp[] = content.split(",");
                    if (temp != null && temp.length > 0) {
                        boolean is_refresh = false;
                        for (int i = 0; i < temp.length; i++) {
                            String refresh_id = temp[i];
                            if (!TextUtils.isEmpty(refresh_id)) {
                                int refresh_id_int = Integer.parseInt(refresh_id);
                                if (refresh_id_int == userId) {
                                    is_refresh = true;
                                    break;
                                }
                            }
                        }
                        if (is_refresh) {
                            QueryMessageInfoListRefresh();
                        }
                    }
                }
            }
        }
    }

    //铺设左右的消息
    public class MyMessageAdapter extends SwipeRecyclerViewAdapter{
        // 给我的item、我发给人家的item
        protected static final int TYPE_ITEM_1 = 10;
        /**
         * Right-hand layout type, for messages whose fromUserId differs from userId. TYPE_ITEM_1
         * is the left-hand one for messages from userId.
         */
        protected static final int TYPE_ITEM_2 = 11;
        /**
         * Extra last row shown when the list fills the screen. TYPE_NULL below is an empty row
         * used when it does not.
         */
        private static final int TYPE_FOOTER  = 1;
        private static final  int TYPE_NULL  = -1;

        private int picMaxWidth,tempWidth;

        /**
         * Example on a 1080 px screen where dip2px turns 20 dp into 60 px and 35 dp into 105 px:
         * contentWidth = 1020 and tempWidth = 816 - 105 = 711. picMaxWidth = 432.
         */
        public MyMessageAdapter() {
            double contentWidth = ScreenWidth - MarketUtils.dip2px(mContext,20);
            tempWidth = (int)(contentWidth*0.8) - MarketUtils.dip2px(mContext,35);

            picMaxWidth = (int)(ScreenWidth*0.4);
        }

        /**
         * Views of the left-hand row, used for messages sent by userId.
         */
        public class ItemViewHolder_1 extends RecyclerView.ViewHolder {
            public TextView tv_time, tv_content;
            public ImageView img_head;
            public LinearLayout layout_text, layout_picture;
            public CardView cardview_pic;
            public ImageView img_picture;

            public ItemViewHolder_1(View v) {
                super(v);
                tv_time = (TextView) v.findViewById(R.id.tv_time);
                tv_content = (TextView) v.findViewById(R.id.tv_content);
                img_head = (ImageView) v.findViewById(R.id.img_head);
                layout_text = (LinearLayout) v.findViewById(R.id.layout_text);
                layout_picture = (LinearLayout) v.findViewById(R.id.layout_picture);
                cardview_pic = (CardView) v.findViewById(R.id.cardview_pic);
                img_picture = (ImageView) v.findViewById(R.id.img_picture);
            }
        }

        /**
         * Views of the right-hand row, used for messages not sent by userId.
         */
        public class ItemViewHolder_2 extends RecyclerView.ViewHolder {
            public TextView tv_time, tv_content;
            public ImageView img_error;
            public ProgressBar progressBar;
            public ImageView img_head;
            public LinearLayout layout_text, layout_picture;
            public CardView cardview_pic;
            public ImageView img_picture;

            public ItemViewHolder_2(View v) {
                super(v);
                tv_time = (TextView) v.findViewById(R.id.tv_time);
                tv_content = (TextView) v.findViewById(R.id.tv_content);
                img_error = (ImageView) v.findViewById(R.id.img_error);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                img_head = (ImageView) v.findViewById(R.id.img_head);
                layout_text = (LinearLayout) v.findViewById(R.id.layout_text);
                layout_picture = (LinearLayout) v.findViewById(R.id.layout_picture);
                cardview_pic = (CardView) v.findViewById(R.id.cardview_pic);
                img_picture = (ImageView) v.findViewById(R.id.img_picture);
            }
        }

        /**
         * Counts messages from the display copy. Every place that builds this adapter runs
         * initData_show first, so the copy exists.
         */
        @Override
        public int GetItemCount() {
            return messageInfoList_show.size();
        }

        /**
         * The last adapter position is the extra row. It is TYPE_FOOTER when isFullScreen is set
         * and TYPE_NULL otherwise. Example: if getItemCount() returns 4, position 3 is the extra
         * row and positions 0 to 2 are messages.
         */
        @Override
        public int getItemViewType(int position) {
            if (!isFullScreen && position + 1 == getItemCount()) {
                return TYPE_NULL;
            }
            if (isFullScreen && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                // The side is chosen by comparing the message's sender with the chat partner.
                MessageInfo messageInfo = messageInfoList_show.get(position);
                if (messageInfo.fromUserId == userId) {
                    return TYPE_ITEM_1;//给我的
                } else {
                    return TYPE_ITEM_2;//我发给人家的
                }
            }
        }

        /**
         * Builds a holder for each view type. The footer holder is also stored in the base class's
         * footerHolder field. An unknown type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // 脚布局
                View buttomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
                // Inflating with a null parent drops the root's layout params, so width and height
                // are set again here.
                buttomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                footerHolder  = new FooterViewHolder(buttomView);
                return footerHolder;
            }else if(viewType == TYPE_NULL){
                // A bare TextView serves as the empty placeholder row.
                View nullView = new TextView(parent.getContext());
                return new NullViewHolder(nullView);
            } else if (viewType == TYPE_ITEM_1) {
                // 给我的
                View message_1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left, null);
                message_1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder_1(message_1);
            } else if (viewType == TYPE_ITEM_2) {
                // 我发给人家的
                View message_2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right, null);
                message_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder_2(message_2);
            }
            return null;
        }

        /**
         * Binds the time label, the avatar and either text or a picture. The footer's spinner is
         * always hidden.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).footerRiv.setVisibility(View.GONE);
            } else if (holder instanceof ItemViewHolder_1) {
                // Rows are read from messageInfoList_show, whose show_time flags come from
                // initData_show.
                MessageInfo messageInfo = messageInfoList_show.get(position);
                if (messageInfo.show_time) {
                    ((ItemViewHolder_1) (holder)).tv_time.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_1) (holder)).tv_time.setText(MarketUtils.CompareDate(messageInfo.created_at));
                } else {
                    ((ItemViewHolder_1) (holder)).tv_time.setVisibility(View.GONE);
                }
                // Left rows load the sender's avatar from base_path plus the message's avatar
                // path, as a circle, with a default placeholder while loading.
                if (!TextUtils.isEmpty(messageInfo.fromUserAvatar)) {
                    Picasso.with(mContext)
                            .load(base_path + messageInfo.fromUserAvatar)
                            .placeholder(R.mipmap.head_default)
                            .transform(new CircleTransform())
                            .into(((ItemViewHolder_1) (holder)).img_head);
                }

                // Codes 1 and 3 are shown as text parsed as HTML. Code 2 shows a picture.
                if (messageInfo.type == 1 || messageInfo.type == 3) {
                    ((ItemViewHolder_1) (holder)).layout_text.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_1) (holder)).layout_picture.setVisibility(View.GONE);
                    ((ItemViewHolder_1) (holder)).tv_content.setText(Html.fromHtml(messageInfo.content));
                } else if (messageInfo.type == 2) {
                    //展示图片
                    ((ItemViewHolder_1) (holder)).layout_text.setVisibility(View.GONE);
                    ((ItemViewHolder_1) (holder)).layout_picture.setVisibility(View.VISIBLE);
                    // For pictures, content holds a relative path that is appended to base_path.
                    if(!TextUtils.isEmpty(messageInfo.content)){
                        String url = base_path + messageInfo.content;
                        Picasso.with(mContext).load(url).into(((ItemViewHolder_1) (holder)).img_picture);
                    }
                }
            } else if (holder instanceof ItemViewHolder_2) {
                MessageInfo messageInfo = messageInfoList_show.get(position);
                if (messageInfo.show_time) {
                    ((ItemViewHolder_2) (holder)).tv_time.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_2) (holder)).tv_time.setText(MarketUtils.CompareDate(messageInfo.created_at));
                } else {
                    ((ItemViewHolder_2) (holder)).tv_time.setVisibility(View.GONE);
                }

                // Right rows always show the user's own avatar, not one taken from the message.
                if (!TextUtils.isEmpty(photo_url_me)) {
                    Picasso.with(mContext)
                            .load(photo_url_me)
                            .placeholder(R.mipmap.head_default)
                            .transform(new CircleTransform())
                            .into(((ItemViewHolder_2) (holder)).img_head);
                }
                // Same type-code handling as the left rows: 1 or 3 as HTML text, 2 as a picture
                // under base_path.
                if (messageInfo.type == 1 || messageInfo.type == 3) {
                    ((ItemViewHolder_2) (holder)).layout_text.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_2) (holder)).layout_picture.setVisibility(View.GONE);
                    ((ItemViewHolder_2) (holder)).tv_content.setText(Html.fromHtml(messageInfo.content));
                } else if (messageInfo.type == 2) {
                    //展示图片
                    ((ItemViewHolder_2) (holder)).layout_text.setVisibility(View.GONE);
                    ((ItemViewHolder_2) (holder)).layout_picture.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(messageInfo.content)){
                        String url = base_path + messageInfo.content;
                        Picasso.with(mContext).load(url).into(((ItemViewHolder_2) (holder)).img_picture);
                    }
                }
            }
        }
    }
}
