/*
 * Lets the signed-in user change their account email. It shows the saved address, reads a new
 * email and the password from two fields, and sends both to the server through ApiClient. Clicks
 * go through onClick, which checks the input and then calls ChangeEmail. The Retrofit callback
 * stops the loading dialog, writes the new address into shared preferences and closes the screen.
 * The inherited sp, editor and dialog_loading are shared by all of these steps.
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
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityChangeEmail extends ActivityBase implements View.OnClickListener {

    private Context mContext;
    private EditText et_email,et_password;
    private TextView tv_forgot_pwd,tv_change_email,tv_current_email;

    /**
     * Filled from the fields only when the change button passes the checks. The success callback
     * reads email again, so the address saved locally is the one that was sent, even if the field
     * is edited while the request runs.
     */
    private String email,password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changeemail);
        SetContentLayout((RelativeLayout) findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.change_email));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);

        super.onCreate(savedInstanceState);

        mContext = this;

        initView();
        setView();
    }

    private void initView(){
        et_email=findViewById(R.id.et_email);
        et_password=findViewById(R.id.et_password);
        tv_forgot_pwd=findViewById(R.id.tv_forgot_pwd);
        tv_change_email=findViewById(R.id.tv_change_email);
        tv_current_email=findViewById(R.id.tv_current_email);

        // Keeps the regular font in the field while the transformation masks each typed character.
        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setTransformationMethod(new PasswordTransformationMethod());


        tv_forgot_pwd.setOnClickListener(this);
        tv_change_email.setOnClickListener(this);
    }

    private void setView(){
        // Falls back to an empty string when no user_email has been saved, so the label then shows
        // only its prefix and a space.
        tv_current_email.setText(getResources().getString(R.string.current_email)+" "+sp.getString("user_email","") );


    }

    private void ChangeEmail(){
        // The null check only skips the dialog; the request below is sent either way.
        if(dialog_loading!=null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().ChangeEmail(email,password)
                .enqueue(new BaseCallback<Void>() {
                    @Override
                    protected void onSuccess(Call<Result<Void>> call, Void result) {
                        if (dialog_loading != null) dialog_loading.DialogStop();

                        // Both keys get the new address, so code that reads either the displayed
                        // email or the login name sees the change.
                        editor = sp.edit();
                        editor.putString("user_email", email);
                        editor.putString("loginname", email);
                        editor.apply();

                        Toast.makeText(mContext, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                        // The screen closes only on success. On failure it stays open so the user
                        // can correct the input and try again.
                        finish();
                    }

                    @Override
                    protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                        if (dialog_loading != null) dialog_loading.DialogStop();
                        // After the dialog is closed, error reporting is left to BaseCallback's
                        // default handling.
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
        // Back closes this screen directly, the same as the top-left button.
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
        }else if(v==tv_change_email){
            // Input is trimmed, so a field holding only spaces counts as empty. The email is
            // checked before the password, and the first empty one shows its tip and returns
            // without any request.
            email=et_email.getEditableText().toString().trim();
            if(email.equals("")){
                Toast.makeText(ActivityChangeEmail.this,getResources().getString(R.string.reg_email_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            password=et_password.getEditableText().toString().trim();
            if(password.equals("")){
                Toast.makeText(ActivityChangeEmail.this,getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
                return;
            }
            ChangeEmail();
        }

    }

}
