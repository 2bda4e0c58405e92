/*
 * Lets the user choose which of five ethnicity groups they want to match with, write a
 * declaration, and save both to the server. The selections live in five 0/1 int fields, loaded
 * from the comma-separated "user_ethnicityMatch" preference. Each tap flips one flag and redraws
 * all five tiles. Save sends the flags and the trimmed declaration; on success it fetches the user
 * profile, stores it through MarketUtils.SaveUserInfo, broadcasts an update action and closes the
 * screen half a second later.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavel.interracial.R;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityAboutMatch extends ActivityBase implements View.OnClickListener {

    private Context mContext;
    private TextView tv_ethnicity_1,tv_ethnicity_2,tv_ethnicity_3,tv_ethnicity_4,tv_ethnicity_5,tv_save;
    private EditText et_declaration;

    /**
     * Each flag is 0 (not selected) or 1 (selected). The code never assigns any other value, and
     * every branch below handles only these two.
     */
    private int white = 0, /** 欧洲人 */
            black = 0, /** 非洲人 */
            capoid = 0, /** 开普人种 */
            asian = 0, /** 亚洲人 */
            australoid = 0; /** 澳大利亚人种 */
    /**
     * Holds the stored declaration at load time. It is overwritten with the trimmed edit text when
     * Save is tapped, and that value is the one sent to the server.
     */
    private String declaration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutmatch);
        RelativeLayout layout_content = (RelativeLayout) findViewById(R.id.layout);
        super.SetContentLayout(layout_content);
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.about_match_title));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        mContext = this;

        /** 初始化相关信息 */
        initView();
        // initData must run after initView, because it writes into et_declaration and sets the
        // flags that setView_ethnicity reads next.
        initData();

        /** 设置布局 */
        setView_ethnicity();
    }

    private void initView(){
        /** 界面相关初始化 */
        tv_ethnicity_1 = (TextView) findViewById(R.id.tv_ethnicity_1);
        tv_ethnicity_2 = (TextView) findViewById(R.id.tv_ethnicity_2);
        tv_ethnicity_3 = (TextView) findViewById(R.id.tv_ethnicity_3);
        tv_ethnicity_4 = (TextView) findViewById(R.id.tv_ethnicity_4);
        tv_ethnicity_5 = (TextView) findViewById(R.id.tv_ethnicity_5);
        et_declaration = (EditText)findViewById(R.id.et_declaration);
        tv_save = (TextView)findViewById(R.id.tv_save);

        tv_ethnicity_1.setOnClickListener(this);
        tv_ethnicity_2.setOnClickListener(this);
        tv_ethnicity_3.setOnClickListener(this);
        tv_ethnicity_4.setOnClickListener(this);
        tv_ethnicity_5.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * Rebuilds the flags from the saved preference. For example, "1,4" sets white and asian to 1
     * and leaves the rest at 0. Numbers outside 1 to 5 are skipped, and an entry that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    private void initData(){
        String user_ethnicityMatch = sp.getString("user_ethnicityMatch", "");
        // An empty or missing preference leaves all five flags at 0.
        if (TextUtils.isEmpty(user_ethnicityMatch)){
            white = 0;
            black = 0;
            capoid = 0;
            asian = 0;
            australoid = 0;
        } else {
            String[] list = user_ethnicityMatch.split(",");
            for (int i = 0; i < list.length; i++) {
                int item = Integer.parseInt(list[i]);
                if (item == 1){
                    white = 1;
                } else if (item == 2){
                    black = 1;
                } else if (item == 3){
                    capoid = 1;
                } else if (item == 4){
                    asian = 1;
                } else if (item == 5){
                    australoid = 1;
                }
            }
        }

        declaration = sp.getString("user_declaration", "");
        // The saved declaration is parsed as HTML, so tags are applied and entities decoded before
        // the text appears in the editor.
        et_declaration.setText(Html.fromHtml(declaration));
    }

    /**
     * Redraws all five tiles from the flags. A 0 gives hint-colored text on the grey rounded
     * background; a 1 gives white text on that slot's own colored background.
     */
    private void setView_ethnicity(){
        /** 设置 人种 */
        /** 欧洲人 */
        if (white == 0){
            tv_ethnicity_1.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_1.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (white == 1){
            tv_ethnicity_1.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_1.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
        }
        /** 非洲人 */
        if (black == 0){
            tv_ethnicity_2.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_2.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (black == 1){
            tv_ethnicity_2.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_2.setBackgroundResource(R.drawable.bg_ethnicity_2_yuanjiao);
        }
        /** 开普人种 */
        if (capoid == 0){
            tv_ethnicity_3.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_3.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (capoid == 1){
            tv_ethnicity_3.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_3.setBackgroundResource(R.drawable.bg_ethnicity_3_yuanjiao);
        }
        /** 亚洲人 */
        if (asian == 0){
            tv_ethnicity_4.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_4.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (asian == 1){
            tv_ethnicity_4.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_4.setBackgroundResource(R.drawable.bg_ethnicity_4_yuanjiao);
        }
        /** 澳大利亚人种 */
        if (australoid == 0){
            tv_ethnicity_5.setTextColor(getResources().getColor(R.color.textcolor_hint));
            tv_ethnicity_5.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
        } else if (australoid == 1){
            tv_ethnicity_5.setTextColor(getResources().getColor(R.color.white));
            tv_ethnicity_5.setBackgroundResource(R.drawable.bg_ethnicity_5_yuanjiao);
        }
    }

    /**
     * Sends the five flags and the declaration in one call. The loading dialog is shown before the
     * request and stopped in both the success and the failure callback.
     */
    private void UpdateEthnicity(){
        /** 启动加载动画 */
        if (dialog_loading != null){
            dialog_loading.create().show();
        }

        Call<Result<Void>> call = ApiClient.getApiService().UpdateEthnicity(white,black,capoid,asian,australoid,declaration);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void result){

                /** 停止加载动画 */
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }

                // The profile reload is chained after a successful update, which keeps the two
                // requests in order. The screen closes only from the success path of this second
                // request.
                GetUserInfo();

                Toast.makeText(mContext, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response){
                /** 停止加载动画 */
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                // BaseCallback's default failure handling runs after the dialog is stopped;
                // nothing here finishes the screen, so the user can try again.
                super.onFail(call, t, response);
            }
        });
    }

    private void GetUserInfo(){
        Call<Result<UserInfo>> call = ApiClient.getApiService().GetUserInfo();
        call.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo){
                // The fetched profile goes into the shared "setting" preferences before the update
                // action is broadcast, so receivers are notified only after the save call has
                // returned.
                MarketUtils.SaveUserInfo(sp, userInfo);
                Intent intent = new Intent();
                intent.setAction("com.dallavel.interracial.updateuserinfo");
                sendBroadcast(intent);
                /**启用Handler对象的postDelayed()方法，让程序延迟0.5秒再关闭界面*/
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        finish();
                    }
                },500);
            }

            // On failure the error shows and the screen stays open, even though the update itself
            // has already succeeded.
            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response){
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tile tap flips its flag between 0 and 1 and then redraws every tile. For example,
        // white goes from 0 to 1 and tile 1 switches to its colored style.
        if (v == tv_ethnicity_1){
            if (white == 0){
                white = 1;
            } else if (white == 1){
                white = 0;
            }
            setView_ethnicity();
        } else if (v == tv_ethnicity_2){
            if (black == 0){
                black = 1;
            } else if (black == 1){
                black = 0;
            }
            setView_ethnicity();
        } else if (v == tv_ethnicity_3){
            if (capoid == 0){
                capoid = 1;
            } else if (capoid == 1){
                capoid = 0;
            }
            setView_ethnicity();
        } else if (v == tv_ethnicity_4){
            if (asian == 0){
                asian = 1;
            } else if (asian == 1){
                asian = 0;
            }
            setView_ethnicity();
        } else if (v == tv_ethnicity_5){
            if (australoid == 0){
                australoid = 1;
            } else if (australoid == 1){
                australoid = 0;
            }
            setView_ethnicity();
        } else if (v == tv_save){
            // Save returns silently unless at least one group is selected and the trimmed
            // declaration is non-empty; in either failing case no request and no message follow.
            declaration = et_declaration.getEditableText().toString().trim();
            if (white == 0 && black == 0 && capoid == 0 && asian == 0 && australoid == 0)
                return;
            if (TextUtils.isEmpty(declaration))
                return;
            UpdateEthnicity();
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and the top-left button both finish without sending anything, so selections made
        // since the last save are dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
