/*
 * Shows a three-row filter dialog, with rows all, messages and likes mapped to choise_type 1, 2
 * and 3. create() tints the row for the current choise_type purple and the other two black; any
 * other value leaves all three rows in the layout's own colors. Tapping a row sets choise_type to
 * that row's number, calls the listener from setChoiseButton, then dismisses; the caller reads the
 * new value through GetChoiseType from the Builder inside that listener. The context must be an
 * Activity, and the listener must be set before a tap.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

public class Dialog_FilterMessage extends Dialog{

    public Dialog_FilterMessage(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder{
        private Context mContext;
        /**
         * 1 means all, 2 messages, 3 likes; starts as the constructor argument and is overwritten
         * by each tap.
         */
        private int choise_type;
        private boolean isCannel=true;
        private DialogInterface.OnClickListener choiseClickListener;
        public Builder(Context context,int choise_type) {
            mContext=context;
            this.choise_type=choise_type;
        }

        public Builder setChoiseButton(DialogInterface.OnClickListener listener){
            choiseClickListener=listener;
            return this;
        }

        /**
         * 设置点击返回键是否能取消Dialog
         * @param isCannel
         */
        public void setCannel(boolean isCannel){
            this.isCannel=isCannel;
        }

        /**
         * Returns the constructor value until a row is tapped, then the tapped row's number.
         */
        public int GetChoiseType(){
            return choise_type;
        }

        public Dialog_FilterMessage create(){
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 指定Dialog
            final Dialog_FilterMessage dialog = new Dialog_FilterMessage(mContext,
                    R.style.MyDialog);
            dialog.setCancelable(isCannel);
            // dialog的layout和参数指定
            View layout = inflater.inflate(R.layout.dialog_filtermessage,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            //获取屏幕宽高
            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            // If MarketUtils.dip2px(mContext, 100) returns 300 on a 1080-pixel-wide display, the
            // dialog is 780 pixels wide.
            int dialog_width=display.getWidth()-MarketUtils.dip2px(mContext, 100);
            attrs.width=dialog_width;

            TextView tv_all=(TextView)layout.findViewById(R.id.tv_all);
            TextView tv_messages=(TextView)layout.findViewById(R.id.tv_messages);
            TextView tv_likes=(TextView)layout.findViewById(R.id.tv_likes);

            // Only these three values color the rows; with choise_type 0 or 4 no row is
            // highlighted.
            if (choise_type==1) {
                tv_all.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                tv_messages.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                tv_likes.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
            }else if (choise_type==2) {
                tv_all.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                tv_messages.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                tv_likes.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
            }else if (choise_type==3) {
                tv_all.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                tv_messages.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                tv_likes.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
            }

            //点击事件
            tv_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before the callback so GetChoiseType called inside the listener already
                    // reports 1.
                    choise_type=1;
                    choiseClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                    // Dismisses after the listener returns, so the listener runs while the dialog
                    // is still showing.
                    dialog.dismiss();
                }
            });

            tv_messages.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before the callback so the listener sees 2.
                    choise_type=2;
                    choiseClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });

            tv_likes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before the callback so the listener sees 3.
                    choise_type=3;
                    choiseClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
