/*
 * Lets the signed-in user change their password. They enter the current password and the new one
 * twice, and ChangePassword sends the current and new values to the server through ApiClient.
 * onClick runs the checks in order and calls ChangePassword only when all of them pass. On success
 * the callback stops the loading dialog, removes the stored login password from preferences and
 * closes the screen. The inherited sp, editor and dialog_loading are shared across these steps.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavel.interracial.R;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityChangePassword extends ActivityBase implements View.OnClickListener {

    private Context mContext;
    private EditText et_current_password,et_new_password,et_new_password_again;
    private TextView tv_forgot_pwd,tv_change_password;

    /**
     * Set only in onClick, in field order. Each value is assigned just before its own check, so a
     * failed check leaves the later fields holding values from an earlier attempt.
     */
    private String currentPassword,password,password_again;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changepassword);
        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.change_password));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);

        super.onCreate(savedInstanceState);

        mContext = this;

        initView();
    }

    private void initView(){
        et_current_password=findViewById(R.id.et_current_password);
        et_new_password=findViewById(R.id.et_new_password);
        et_new_password_again=findViewById(R.id.et_new_password_again);
        tv_forgot_pwd=findViewById(R.id.tv_forgot_pwd);
        tv_change_password=findViewById(R.id.tv_change_password);

        // Each of the three fields keeps the regular font while its characters are masked.
        et_current_password.setTypeface(Typeface.DEFAULT);
        et_current_password.setTransformationMethod(new PasswordTransformationMethod());
        et_new_password.setTypeface(Typeface.DEFAULT);
        et_new_password.setTransformationMethod(new PasswordTransformationMethod());
        et_new_password_again.setTypeface(Typeface.DEFAULT);
        et_new_password_again.setTransformationMethod(new PasswordTransformationMethod());


        // The forgot-password link opens ActivityForgotPwd without finishing this screen, so back
        // returns here.
        tv_forgot_pwd.setOnClickListener(this);
        tv_change_password.setOnClickListener(this);
    }

    private void ChangePassword(){
        if(dialog_loading!=null){
            dialog_loading.create().show();
        }
        // The repeated new password is never sent; it is used only for the local match check in
        // onClick.
        ApiClient.getApiService().ChangePassword(currentPassword,password)
                .enqueue(new BaseCallback<Void>() {
                    @Override
                    protected void onSuccess(Call<Result<Void>> call, Void result) {
                        if (dialog_loading != null) dialog_loading.DialogStop();

                        editor = sp.edit();
                        // The stored login password no longer matches the account, so it is
                        // removed rather than replaced with the new value.
                        editor.remove("loginpwd");
                        editor.apply();

                        Toast.makeText(mContext, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                        if (dialog_loading != null) dialog_loading.DialogStop();
                        // The dialog is stopped before BaseCallback's default failure handling
                        // runs, and the screen stays open for another attempt.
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
        // Back closes the screen at once, the same as the top-left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v==tv_forgot_pwd){
            startActivity(new Intent(mContext,ActivityForgotPwd.class));
        }else if(v==tv_change_password){
            // Every field is trimmed, so input that is only spaces counts as empty. The checks run
            // in order: current, new, repeat, then match. The first one that fails shows its tip
            // and returns before any request.
            currentPassword=et_current_password.getEditableText().toString().trim();
            if(TextUtils.isEmpty(currentPassword)){
                Toast.makeText(mContext,getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            password=et_new_password.getEditableText().toString().trim();
            if(TextUtils.isEmpty(password)){
                Toast.makeText(mContext,getResources().getString(R.string.new_password_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            password_again=et_new_password_again.getEditableText().toString().trim();
            if(TextUtils.isEmpty(password_again)){
                Toast.makeText(mContext,getResources().getString(R.string.new_password_confire_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            // The comparison uses the trimmed values, so "abc " and "abc" count as equal and the
            // new password sent is "abc".
            if(!password.equals(password_again)){
                Toast.makeText(mContext,getResources().getString(R.string.password_equal_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            ChangePassword();

        }

    }

}
