/*
 * Signs a user in with email and password, then loads their profile before opening the main
 * screen. A tap on tv_login trims and checks both fields, copies them into email and password, and
 * calls UserLogin. Its success saves the email and token and chains into GetUserInfo, which saves
 * the profile, sends the close broadcast, starts ActivityMain and finishes this screen. The
 * loading dialog opened by UserLogin stays up across both requests, and whichever callback ends
 * the chain stops it. The sp, editor and dialog_loading members come from ActivityBase.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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

public class ActivityLogin extends ActivityBase implements View.OnClickListener{

    private EditText et_email;
    private EditText et_password;
    private TextView tv_forgot_pwd;
    private TextView tv_login;

    private Context mContext;

    private String email;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView adds content, or Android throws; all
        // the title-bar setters here also run before super.onCreate is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.login));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        mContext = this;

        initView();

        // Only the email is remembered; the password is typed each time.
        String saving_email = sp.getString("loginname", "");
        // The saved email defaults to an empty string, so on a first login the email field is left
        // untouched.
        if (!saving_email.equals("")){
            et_email.setText(saving_email);
        }


    }

    private void initView() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
        tv_login = (TextView) findViewById(R.id.tv_login);

        et_password.setTypeface(Typeface.DEFAULT);
        // The input is masked in code; setTypeface first puts the field back on the platform
        // default font.
        et_password.setTransformationMethod(new PasswordTransformationMethod());

        tv_forgot_pwd.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    /**
     * Starts the first of two chained requests, reading the email and password fields that onClick
     * has just filled; it must not be called before those fields are set.
     */
    private void UserLogin(){
        if (dialog_loading != null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().UserLogin(email, password).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo model) {

                // onClick has already rejected empty values before this request is sent. Removing
                // loginpwd ensures only loginname stays in the preferences.
                if (!email.equals("") && !password.equals("")) {
                    editor = sp.edit();
                    editor.putString("loginname", email);
                    editor.remove("loginpwd");
                    editor.commit();
                }

                // The token is stored before GetUserInfo starts, so the second request begins only
                // after the token is saved.
                MarketUtils.SaveToken(model.token);
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
                if (dialog_loading != null){
                    // The dialog is stopped before BaseCallback's own failure handling runs, so a
                    // failed login never leaves the spinner up.
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * Second step of the login chain, started only from UserLogin's success. Its callbacks are the
     * only place the dialog from UserLogin is stopped after a successful login.
     */
    private void GetUserInfo(){
        ApiClient.getApiService().GetUserInfo().enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo model) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                // With a null model the dialog is still stopped, but the user stays on this screen
                // with no message shown.
                if (model != null){
                    MarketUtils.SaveUserInfo(sp,model);
                    // The welcome screen closes only once the main screen can open.
                    sendBroadcast(new Intent("com.dallavel.interracial.closelogorreg"));
                    Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true consumes the back key, so super.onKeyDown does not also handle it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_forgot_pwd){
            Intent intent = new Intent(ActivityLogin.this, ActivityForgotPwd.class);
            startActivity(intent);
        }else if (v == tv_login){

            // Email is checked before password, so when both are empty only the email tip is shown
            // and no request is made.
            email = et_email.getEditableText().toString().trim();
            if (email.equals("")) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            password = et_password.getEditableText().toString().trim();
            if (password.equals("")) {
                Toast.makeText(mContext, getResources().getString(R.string.reg_password_empty_tip), Toast.LENGTH_SHORT).show();
                return;
            }

            UserLogin();

        }
    }
}
