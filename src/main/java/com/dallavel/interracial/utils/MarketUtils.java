/*
 * Static helpers that keep the signed-in user's profile, filter choices and token in
 * SharedPreferences, map ethnicity codes to display names and icons and back again, derive ages
 * and time differences from date strings or Calendars, reshape bitmaps, and style the system bars.
 * The class has no fields and holds no state of its own. SaveUserInfo writes the profile and then
 * calls SaveUserInfo_Filter. The photo list is stored as one comma-joined string built by
 * InstallPhotosJson, and GetPhotoListByJson splits it back. The device identifier goes through
 * MD5.getMD5, and the list-row setter takes its text from GetUserEthnicitySparkByInt.
 */
package com.dallavel.interracial.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dallavel.interracial.InterracialApplication;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.SystemBarTintManager;
import com.dallavel.interracial.model.FilterInfo;
import com.dallavel.interracial.model.PhotoInfo;
import com.dallavel.interracial.model.UserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MarketUtils {

    /**
     * Writes each profile field under its own "user_" key and commits synchronously, then saves
     * the filter in a second commit. userInfo.images and userInfo.filter must be non-null, because
     * both are dereferenced.
     */
    public static void SaveUserInfo(SharedPreferences sp, UserInfo userInfo){

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", userInfo.id);
        editor.putString("user_name", userInfo.name);
        editor.putString("user_email", userInfo.email);
        editor.putInt("user_ethnicity", userInfo.ethnicity);
        editor.putInt("user_gender", userInfo.gender);
        editor.putString("user_birthday", userInfo.birthday);
        editor.putString("user_location", userInfo.location);
        editor.putInt("user_orientation", userInfo.orientation);
        editor.putString("user_declaration", userInfo.declaration);
        editor.putInt("user_verify", userInfo.verify);
        editor.putString("user_ethnicityMatch", userInfo.ethnicityMatch);
        editor.putBoolean("user_is_vip", userInfo.is_vip);
        editor.putString("user_avatar", userInfo.avatar);
        // The image list is stored as a single comma-separated string, which GetPhotoListByJson
        // later splits back into entries.
        editor.putString("user_imgs", InstallPhotosJson(userInfo.images));
        editor.putString("user_message", userInfo.message);
        editor.putInt("user_locationId", userInfo.locationId);
        editor.putInt("user_locationType", userInfo.locationType);
        editor.commit();

        // The filter is written in its own commit, so a failure between the two commits can leave
        // the profile saved without the matching filter.
        SaveUserInfo_Filter(sp,userInfo.filter);
    }

    /**
     * Resets the same "user_" keys that SaveUserInfo writes, plus "token", to zero, empty or
     * false. The "filter_" keys are left as they were.
     */
    public static void ClearUserInfo(SharedPreferences sp){

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", 0);
        editor.putString("user_name", "");
        editor.putString("user_email", "");
        editor.putInt("user_ethnicity", 0);
        editor.putInt("user_gender", 0);
        editor.putString("user_birthday", "");
        editor.putString("user_location", "");
        editor.putInt("user_orientation", 0);
        editor.putString("user_declaration", "");
        editor.putInt("user_verify", 0);
        editor.putString("user_ethnicityMatch", "");
        editor.putBoolean("user_is_vip", false);
        editor.putString("user_avatar", "");
        editor.putString("user_imgs", "");
        editor.putString("user_message", "");
        editor.putInt("user_locationId", 0);
        editor.putInt("user_locationType", 0);
        // This only clears the token that SaveToken writes if sp is the same "setting" preferences
        // file.
        editor.putString("token", "");
        editor.commit();
    }

    /**
     * Each filter field is stored as an int under a "filter_" key, except location, which is a
     * string. filterInfo must be non-null.
     */
    public static void SaveUserInfo_Filter(SharedPreferences sp, FilterInfo filterInfo) {

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("filter_male", filterInfo.male);
        editor.putInt("filter_female", filterInfo.female);
        editor.putInt("filter_couple", filterInfo.couple);
        editor.putInt("filter_straight", filterInfo.straight);
        editor.putInt("filter_lesbian", filterInfo.lesbian);
        editor.putInt("filter_gay", filterInfo.gay);
        editor.putInt("filter_bisexual", filterInfo.bisexual);
        editor.putInt("filter_white", filterInfo.white);
        editor.putInt("filter_black", filterInfo.black);
        editor.putInt("filter_asian", filterInfo.asian);
        editor.putInt("filter_middleEastern", filterInfo.middleEastern);
        editor.putInt("filter_hispanicLatin", filterInfo.hispanicLatin);
        editor.putInt("filter_nativeAmerican", filterInfo.nativeAmerican);
        editor.putInt("filter_pacificIslander", filterInfo.pacificIslander);
        editor.putInt("filter_india", filterInfo.india);
        editor.putInt("filter_other", filterInfo.other);
        editor.putInt("filter_minAge", filterInfo.minAge);
        editor.putInt("filter_maxAge", filterInfo.maxAge);
        editor.putInt("filter_locationId", filterInfo.locationId);
        editor.putInt("filter_locationType", filterInfo.locationType);
        editor.putString("filter_location", filterInfo.location);
        editor.commit();


    }

    /**
     * Despite its name, this builds a plain comma-separated string, not JSON. Null and empty
     * entries are skipped, so ["a", "", "b"] becomes "a,b". An empty list gives "". The list
     * itself must be non-null.
     */
    public static String InstallPhotosJson(List<String> images) {
        String photosJson = "";


        for (int i = 0; i < images.size(); i++) {
            if (!TextUtils.isEmpty(images.get(i))) {
                photosJson += images.get(i) + ",";
            }
        }

        // Removes the trailing comma left by the loop. The check stops substring from failing when
        // nothing was appended.
        if (!TextUtils.isEmpty(photosJson)){
            photosJson = photosJson.substring(0, photosJson.length() - 1);
        }

        return photosJson;
    }

    /**
     * Splits the comma-joined string from InstallPhotosJson into PhotoInfo entries, each with type
     * 2. Empty or null input gives an empty list. String.split drops trailing empty pieces, so
     * "a,b," yields two entries.
     */
    public static List<PhotoInfo> GetPhotoListByJson(String photosJson) {
        List<PhotoInfo> photoInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(photosJson)) {
            String[] photoList = photosJson.split(",");
            for (int i = 0; i < photoList.length; i++) {
                PhotoInfo photoInfo = new PhotoInfo();

                // Only the first four positions get an id here. A fifth or later entry keeps
                // whatever id a new PhotoInfo starts with.
                if (i == 0) {
                    photoInfo.id = "image_one";
                } else if (i == 1) {
                    photoInfo.id = "image_two";
                } else if (i == 2) {
                    photoInfo.id = "image_three";
                } else if (i == 3) {
                    photoInfo.id = "image_four";
                }

                photoInfo.url = photoList[i];
                photoInfo.type = 2;
                photoInfos.add(photoInfo);
            }
        }

        return photoInfos;
    }

    /**
     * 获取客户端版本名
     */
    public static String GetClientVersion(Context context) {
        String versionName = "";

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Joins the ANDROID_ID setting with Build.SERIAL and returns the MD5 hex of that text. If
     * hashing throws, the joined text is returned unhashed.
     */
    public static String getTelImei(Context context) {
        String m_szImei = android.provider.Settings.System.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + Build.SERIAL;

        try {
            m_szImei = MD5.getMD5(m_szImei);
        } catch (Exception e) {
        }

        return m_szImei;
    }

    /**
     * Converts dp to pixels and rounds half up by adding 0.5 before truncating. For example, 10 dp
     * at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 解析日期
    public static java.util.Date getDate(String dateString) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes to the app-wide "setting" file through the application context. apply() saves
     * asynchronously, unlike the commit() calls in the other save methods.
     */
    public static void SaveToken(String token) {
        SharedPreferences spfs = InterracialApplication.getGlobalContext().getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = spfs.edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * position is 1-based against the orientation_content array, so 2 reads index 1. Zero, or any
     * index outside the array, gives "".
     */
    public static String GetUserOrientationByInt(Context context, int position) {
        String strReturn = "";

        if (position != 0) {
            String[] strOrientation = context.getResources().getStringArray(R.array.orientation_content);
            try {
                strReturn = strOrientation[position - 1];
            } catch (Exception e) {
            }
        }

        return strReturn;
    }

    /**
     * Only codes 1, 2, 4 and 6 to 11 have names. Any other code, including 3 and 5, gives "".
     * GetEthnicityByName maps these names back.
     */
    public static String GetUserEthnicitySparkByInt(int ethnicity) {
        String strReturn = "";
        if (ethnicity == 1) {
            strReturn = "White";
        } else if (ethnicity == 2) {
            strReturn = "Black";
        } else if (ethnicity == 4) {
            strReturn = "Asian";
        } else if (ethnicity == 6) {
            strReturn = "Middle Eastern";
        } else if (ethnicity == 7) {
            strReturn = "Hispanic Latin";
        } else if (ethnicity == 8) {
            strReturn = "Native American";
        } else if (ethnicity == 9) {
            strReturn = "Pacific Islander";
        } else if (ethnicity == 10) {
            strReturn = "Indian";
        } else if (ethnicity == 11) {
            strReturn = "Other";
        }
        return strReturn;
    }

    /**
     * Returns the whole number of years since birthDate as a string, or "0" if the date cannot be
     * parsed.
     */
    public static String GetUserAgeByBirthday(String birthDate) {

        int ageReturn = 0;

        try {

            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(birthDate);
            Calendar cal = Calendar.getInstance();// 当前日期
            Calendar birth = Calendar.getInstance();// 生日

            if (date != null) {
                //设置当前时间
                cal.setTime(new java.util.Date());
                //给定一个生日
                birth.setTime(date);
                birth.after(cal);
                //取出系统当前时间的年、月、日部分
                int yearNow = cal.get(Calendar.YEAR);
                int monthNow = cal.get(Calendar.MONTH);
                int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
                //取出生日的年、月、日部分
                int yearBirth = birth.get(Calendar.YEAR);
                int monthBirth = birth.get(Calendar.MONTH);
                int dayOfMonthBirth = birth.get(Calendar.DAY_OF_MONTH);
                //当前年份与生日年份相减，初步计算年龄
                ageReturn = yearNow - yearBirth;
                //当前月份与生日月份相比，若当前月份小于生日月份，则年龄减1，表示还不到生日不满周岁
                if (monthNow <= monthBirth) {
                    //如果月份相等，在比较日期，如果当前日小于生日的日，也表示还不到生日，年龄同样减1，
                    if (monthNow == monthBirth) {
                        if (dayOfMonthNow < dayOfMonthBirth)
                            ageReturn--;
                    } else {
                        ageReturn--;
                    }
                }
            }

        } catch (Exception e) {
        }
        return String.valueOf(ageReturn);
    }

    /**
     * Every recognised code uses the same row background and a code-specific icon. An unrecognised
     * code leaves the views' previous background and image as they were, while the text is set to
     * "".
     */
    public static void setView_main_list_ethnicity(Context context, int ethnicity, LinearLayout view_main_list_name, ImageView view_main_list_img, TextView view_main_list_value) {
        if (ethnicity == 1) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_white_spark);
        }else if (ethnicity == 2) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_black_spark);
        }else if (ethnicity == 4) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_asian_spark);
        }else if (ethnicity == 6) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_middleeastern_spark);
        }else if (ethnicity == 7) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_hispaniclatin_spark);
        }else if (ethnicity == 8) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_nativeamerican_spark);
        }else if (ethnicity == 9) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_pacificislander_spark);
        }else if (ethnicity == 10) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_india_spark);
        }else if (ethnicity == 11) {
            view_main_list_name.setBackgroundResource(R.drawable.bg_list_ethnicity_1);
            view_main_list_img.setImageResource(R.mipmap.icon_other_spark);
        }

        view_main_list_value.setText(GetUserEthnicitySparkByInt(ethnicity));
    }

    /**
     * Produces a square bitmap whose side is the shorter edge, with a filled circle painted from
     * the source. The shader is not offset, so the circle covers the top-left square of the
     * source. For 200x100, r is 100 and the circle has centre (50,50) and radius 50, taken from
     * the left half.
     */
    public static Bitmap getCirleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r = Math.min(width, height);
        // 取最短边做边长
        Paint p = new Paint();
        p.setAntiAlias(true); // 设置画笔无锯齿
        // 构建一个bitmap
        Bitmap backgroundBm = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
        // new一个Canvas，在backgroundBmp上画图
        Canvas canvas = new Canvas(backgroundBm);
        p.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        // r / 2 is integer division, so an odd side such as 101 gives centre and radius 50.
        canvas.drawCircle(r / 2, r / 2, r / 2, p);// 画一个实心圆
        return backgroundBm;
    }

    /**
     * Expects time in "yyyy-MM-dd HH:mm:ss" form, and shorter strings throw
     * StringIndexOutOfBoundsException. If the first 10 characters match today's, it returns
     * characters 11 to 15 (HH:mm). Otherwise it returns characters 5 to 10, which is "MM-dd"
     * followed by the space at index 10.
     */
    public static String CompareDate(String time){
        java.util.Date date =new java.util.Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = format.format(date);
        String sampleDate = time;
        if (nowTime.substring(0,10).equals(sampleDate.substring(0,10))){
            //当天则显示时分
            sampleDate = sampleDate.substring(11,16);
        }else {
            //显示为月日
            sampleDate = sampleDate.substring(5,11);
        }

        return sampleDate;
    }

    /**
     * Resolves a content or file Uri to a File, using the MediaStore data column when the query
     * provides it and the Uri's own path otherwise.
     */
    public static File ImageUriToFile(Uri pictureUri, Activity activity){
        String pathImage = null;
        //通过uri获取图片
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle. A null or empty cursor, or a
        // null data column, falls back to the URI's own path.
        Cursor actualimagecursor = activity.managedQuery(pictureUri, proj, null, null, null);
        if(actualimagecursor == null){
            pathImage = pictureUri.getPath();
        }else{
            // getColumnIndexOrThrow throws IllegalArgumentException if the returned cursor lacks
            // the data column, so the fallback does not cover that case.
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if(actualimagecursor.moveToFirst()){
                pathImage = actualimagecursor.getString(actual_image_column_index);
            }
        }
        if(pathImage == null){
            pathImage = pictureUri.getPath();
        }
        return new File(pathImage);
    }

    /**
     * True only when Play Services reports SUCCESS. Any other result, such as missing or
     * out-of-date services, gives false.
     */
    public static boolean CheckSupportGooglePlay(Context context) {
        boolean isSupportGoogle = true;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS) isSupportGoogle = false;
        return isSupportGoogle;
    }

    /**
     * statusBarColor is a color resource id, not a color value, because both branches resolve it
     * as a resource. Below KitKat the method does nothing.
     */
    @SuppressLint("NewApi")
    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(activity.getResources().getColor(statusBarColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //使用SystemBarTint库使4.4版本状态栏变色，需要先将状态栏设置为透明
            MarketUtils.transparencyBar(activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(statusBarColor);//通知栏所需颜色
        }
    }

    /**
     * On Lollipop and later, content is laid out behind both the status and navigation bars, and
     * both bars are made transparent. On KitKat only the status bar is made translucent.
     */
    @SuppressLint("NewApi")
    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flags are cleared first, because while FLAG_TRANSLUCENT_STATUS is
            // set the window ignores setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the window does not draw bar backgrounds,
            // so the transparent colors below would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Inverse of GetUserEthnicitySparkByInt. Matching is exact and case-sensitive, a null argument
     * throws NullPointerException, and any unrecognised name falls back to 1, the same code as
     * "White".
     */
    public static int GetEthnicityByName(String content){
        if (content.equals("White")){
            return 1;
        }else  if (content.equals("Black")){
            return 2;
        }else  if (content.equals("Asian")){
            return 4;
        }else  if (content.equals("Middle Eastern")){
            return 6;
        }else  if (content.equals("Hispanic Latin")){
            return 7;
        }else  if (content.equals("Native American")){
            return 8;
        }else  if (content.equals("Pacific Islander")){
            return 9;
        }else  if (content.equals("Indian")){
            return 10;
        }else  if (content.equals("Other")){
            return 11;
        }

        return 1;
    }

    /**
     * Opens the store page for appPkg in the Play Store app. An empty package name returns
     * silently. Any failure, for example the store app not being installed, is caught and shown as
     * a short toast.
     */
    public static void launchAppDetail(Context context,String appPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the package limits the market: URI to the Play Store app rather than letting
            // another handler take it.
            intent.setPackage("com.android.vending");
            // NEW_TASK lets this be started from a non-activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,context.getResources().getString(R.string.jump_googleplay_fail),Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * 计算两个时间差，返回的是的什么单位由format决定
     * @param format  可以用"yy"（年），"mm"（月），"dd"（天），"hh"（小时），"mi"（分钟），"ss"（秒），其他值返回0
     * @param oldTime 较小的时间
     * @param newTime 较大的时间
     * @return 两个时间差,如果oldtime>newtime则返回负值
     */
    public static long dateDiff(String format,Calendar oldTime ,Calendar newTime){

        //来获取时间差
        boolean ifyy = format.equals("yy");//年
        boolean ifmm = format.equals("mm");//月

        //如果想要的时间格式是yy或mm，则另外算
        if(ifyy || ifmm){
            int oldYear = oldTime.get(Calendar.YEAR);
            int newYear = newTime.get(Calendar.YEAR);
            int oldMonth = oldTime.get(Calendar.MONTH)+1;
            int newMonth = newTime.get(Calendar.MONTH)+1;
            int oldDay = oldTime.get(Calendar.DATE);
            int newDay = newTime.get(Calendar.DATE);
            // Whole years count only once the same month and day has been reached. Example: old
            // date month 5 day 10, new date three years later month 5 day 9. monthCom is 0 and
            // dayCom is -1, so the result is 2. The else branch mirrors this for negative spans.
            if(ifyy){
                long m_year =  newYear -oldYear;
                long dayCom = newDay - oldDay;
                long monthCom = newMonth - oldMonth;
                if((monthCom<0 || monthCom==0 && dayCom <0) && m_year>0 ){
                    m_year --;
                }else if((monthCom>0 || monthCom==0 && dayCom >0) && m_year<0 ){
                    m_year ++;
                }
                return m_year;
            }else{//如果想要的是月，则只需让（年差*12）+月差即可
                long m_year =  newYear -oldYear;
                long monCom = newMonth -oldMonth;
                long dayCom = newDay -oldDay;
                // Start on the 20th of month 1, end on the 10th of month 3 of the same year:
                // monCom is 2 and dayCom -10, so the result is 1.
                // The check is on the whole span, so it holds across a year boundary too.
                if(dayCom < 0 && m_year*12+monCom >0 ){
                    monCom --;
                }else if(dayCom >0 && m_year*12+monCom < 0){
                    monCom ++;
                }
                return m_year*12+monCom;
            }
        }else{//与年月无关，格式化时间戳即可
            //将老时间转换成标准格式
            java.util.Date oTime = oldTime.getTime();
            //将新时间转换成标准格式
            java.util.Date nTime = newTime.getTime();
            //转换成时间戳(毫秒)
            long s_oTime = oTime.getTime();
            //转换成时间戳(毫秒)
            long s_nTime = nTime.getTime();
            //毫秒差
            long tim = s_nTime - s_oTime;
            // Integer division truncates toward zero. Example: a difference of 36 hours gives 1
            // for "dd" and 36 for "hh", and -36 hours gives -1 for "dd".
            if(format.equals("dd")){
                // 86,400,000 milliseconds per day still fits in an int, so the divisor does not
                // overflow.
                int n_day = 1000*24*60*60;
                tim = tim/n_day;
            }else if(format.equals("hh")){
                int n_hour = 1000*60*60;
                tim = tim/n_hour;
            }else if(format.equals("mi")){
                int n_min = 1000*60;
                tim = tim/n_min;
            }else if(format.equals("ss")){
                int n_sec = 1000;
                tim = tim/n_sec;
            }else {
                // Any format other than the six listed gives 0, as the Javadoc states.
                tim = 0;
            }
            return tim;
        }
    }

    /**
     * 打开图片
     * @return Bitmap
     */
    public static Bitmap openImage(String imgePath) {
        Bitmap bm = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(imgePath));
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

}
