/*
 * Lets the user edit match filters (gender and orientation toggles, an age range and a location)
 * and submits them. Flags, ages and location ids are loaded from sp into int fields. They change
 * through onClick toggles or through broadcasts handled by the inner receiver, and the setView_
 * methods redraw them. Save posts every field, then re-fetches and stores the user info before the
 * screen closes. Back and the top-left button finish without sending anything, so unsaved edits
 * are dropped.
 */
package com.dallavel.interracial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallavel.interracial.R;
import com.dallavel.interracial.common.PopWindow_ChoiseAgeRange;
import com.dallavel.interracial.dbutils.DbLocationCountry;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for editing the user's search filters. Values start from sp, are sent to the server with
 * SetUserFilters, and the user info is fetched again. Only then is "com.dallavel.interracial.filter"
 * broadcast and the screen closed.
 */
public class ActivityFilter extends ActivityBase implements View.OnClickListener {

    private Context mContext;
    private DbLocationCountry dbCountry;
    private List<Country> countryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filter);
        SetContentLayout((RelativeLayout)findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.filter));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        mContext=this;

        dbCountry = new DbLocationCountry(mContext);
        countryList = dbCountry.selectCountryInfo();

        // The receiver collects picker results. It is registered as not exported, so other apps
        // cannot deliver these actions to it, and it is unregistered in onDestroy.
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavel.interracial.choiselocation");
        intentFilter.addAction("com.dallavel.interracial.choiseagerange");
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Order matters: views must be found and flags loaded before the setView_ methods read
        // both, or they would hit null views or draw the fields' default zeros.
        initView();
        initData();

        setView_gender();
        setView_orientation();
        setView_age();
        // The label comes from stored text while locationId and locationType come from initData;
        // the two stay separate until a picker result replaces both.
        tv_location.setText(sp.getString("filter_location",""));

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, and runs before super.onDestroy.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private MyBroadcastReciver myReceiver;
    public class MyBroadcastReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter only admits the two registered actions, so action is never null
            // here.
            String action=intent.getAction();
            if(action.equals("com.dallavel.interracial.choiselocation")){
                // The most specific level present wins, e.g. a city pick sets locationId to the
                // city's id, type 3 and the text "city, state, country". The city branch also
                // reads the state and country names, so both must be present whenever city is.
                locationInfo=(LocationInfo) intent.getSerializableExtra("locationInfo");
                String str="";
                // locationType: 3 = city, 2 = state, 1 = country
                if(locationInfo.city!=null){
                    locationId=locationInfo.city.id;
                    locationType=3;
                    str=locationInfo.city.name+", "+locationInfo.state.name+", "+locationInfo.country.name;
                }else if(locationInfo.state!=null){
                    locationId=locationInfo.state.id;
                    locationType=2;
                    str=locationInfo.state.name+", "+locationInfo.country.name;
                }else{
                    locationId=locationInfo.country.id;
                    locationType=1;
                    str=""+locationInfo.country.name;
                }
                tv_location.setText(str);
            }else if(action.equals("com.dallavel.interracial.choiseagerange")){
                // Defaults 18 and 99 match those in initData and apply when an extra is missing.
                minAge=intent.getIntExtra("min",18);
                maxAge=intent.getIntExtra("max",99);
                setView_age();
            }
        }
    }

    private ImageView img_gender_male,img_gender_female,img_gender_couple;
    private TextView tv_orientation_straight,tv_orientation_lesbian,tv_orientation_gay,tv_orientation_bisexual;
    private RelativeLayout layout_location;
    private TextView tv_location;
    private RelativeLayout layout_age;
    private TextView tv_age;
    private TextView tv_save;

    /**
     * Every clickable view routes to this activity's onClick, which tells them apart by reference
     * identity.
     */
    private void initView(){
        img_gender_male = findViewById(R.id.img_gender_male);
        img_gender_female = findViewById(R.id.img_gender_female);
        img_gender_couple = findViewById(R.id.img_gender_couple);
        tv_orientation_straight = findViewById(R.id.tv_orientation_straight);
        tv_orientation_lesbian = findViewById(R.id.tv_orientation_lesbian);
        tv_orientation_gay = findViewById(R.id.tv_orientation_gay);
        tv_orientation_bisexual = findViewById(R.id.tv_orientation_bisexual);
        layout_location = findViewById(R.id.layout_location);
        tv_location = findViewById(R.id.tv_location);
        layout_age = findViewById(R.id.layout_age);
        tv_age = findViewById(R.id.tv_age);
        tv_save = findViewById(R.id.tv_save);

        img_gender_male.setOnClickListener(this);
        img_gender_female.setOnClickListener(this);
        img_gender_couple.setOnClickListener(this);
        tv_orientation_straight.setOnClickListener(this);
        tv_orientation_lesbian.setOnClickListener(this);
        tv_orientation_gay.setOnClickListener(this);
        tv_orientation_bisexual.setOnClickListener(this);
        layout_location.setOnClickListener(this);
        layout_age.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * Missing keys give 0 for each flag, 18 and 99 for the ages and 0 for both location fields.
     * The ethnicity flags are only read here and sent unchanged, since no control on this screen
     * edits them.
     */
    private void initData(){
        male = sp.getInt("filter_male",0);
        female = sp.getInt("filter_female",0);
        couple = sp.getInt("filter_couple",0);
        straight = sp.getInt("filter_straight",0);
        lesbian = sp.getInt("filter_lesbian",0);
        gay = sp.getInt("filter_gay",0);
        bisexual = sp.getInt("filter_bisexual",0);

        white = sp.getInt("filter_white",0);
        black = sp.getInt("filter_black",0);
        asian = sp.getInt("filter_asian",0);
        middleEastern = sp.getInt("filter_middleEastern",0);
        hispanicLatin = sp.getInt("filter_hispanicLatin",0);
        nativeAmerican = sp.getInt("filter_nativeAmerican",0);
        pacificIslander = sp.getInt("filter_pacificIslander",0);
        india = sp.getInt("filter_india",0);
        other = sp.getInt("filter_other",0);

        minAge = sp.getInt("filter_minAge",18);
        maxAge = sp.getInt("filter_maxAge",99);

        locationId = sp.getInt("filter_locationId",0);
        locationType = sp.getInt("filter_locationType",0);
    }

    /**
     * Only the value 1 counts as selected; any other stored value draws the off image.
     */
    private void setView_gender(){
        if(male==1){
            img_gender_male.setImageResource(R.mipmap.ic_gender_male_on);
        }else{
            img_gender_male.setImageResource(R.mipmap.ic_gender_male_off);
        }
        if(female==1){
            img_gender_female.setImageResource(R.mipmap.ic_gender_female_on);
        }else{
            img_gender_female.setImageResource(R.mipmap.ic_gender_female_off);
        }
        if(couple==1){
            img_gender_couple.setImageResource(R.mipmap.ic_gender_couple_on);
        }else{
            img_gender_couple.setImageResource(R.mipmap.ic_gender_couple_off);
        }
    }

    /**
     * Selected orientations get the highlighted background with white text and the rest get gray
     * with hint-colored text; as with gender, only 1 means selected.
     */
    private void setView_orientation(){
        if(straight==1){
            tv_orientation_straight.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
            tv_orientation_straight.setTextColor(getResources().getColor(R.color.white));
        }else{
            tv_orientation_straight.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
            tv_orientation_straight.setTextColor(getResources().getColor(R.color.textcolor_hint));
        }
        if(lesbian==1){
            tv_orientation_lesbian.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
            tv_orientation_lesbian.setTextColor(getResources().getColor(R.color.white));
        }else{
            tv_orientation_lesbian.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
            tv_orientation_lesbian.setTextColor(getResources().getColor(R.color.textcolor_hint));
        }
        if(gay==1){
            tv_orientation_gay.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
            tv_orientation_gay.setTextColor(getResources().getColor(R.color.white));
        }else{
            tv_orientation_gay.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
            tv_orientation_gay.setTextColor(getResources().getColor(R.color.textcolor_hint));
        }
        if(bisexual==1){
            tv_orientation_bisexual.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
            tv_orientation_bisexual.setTextColor(getResources().getColor(R.color.white));
        }else{
            tv_orientation_bisexual.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
            tv_orientation_bisexual.setTextColor(getResources().getColor(R.color.textcolor_hint));
        }
    }

    private void setView_age(){
        // Fills the filter_age_range format with minAge first and maxAge second.
        tv_age.setText(String.format(getResources().getString(R.string.filter_age_range),minAge,maxAge));
    }

    /**
     * Shows the loading dialog and posts all filter fields. On success it chains GetUserInfo. On
     * failure it only hides the dialog and defers to BaseCallback's handling, leaving the screen
     * open.
     */
    private void SetFilters(){
        if(dialog_loading!=null){
            dialog_loading.create().show();
        }
        // Arguments are positional ints in the order SetUserFilters declares, so swapping two
        // still compiles but sends values to the wrong fields.
        ApiClient.getApiService().SetUserFilters(male,female,couple,
                straight,lesbian,gay,bisexual,
                white,black,asian,middleEastern,hispanicLatin,nativeAmerican,pacificIslander,india,other,
                locationId,locationType,
                minAge,maxAge).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void result) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                // The dialog is dismissed before the follow-up fetch, so GetUserInfo runs without
                // a loading indicator.
                GetUserInfo();
            }
            @Override
            protected void onFail(Call<Result<Void>> call, Throwable error, Response<Result<Void>> response) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, error, response);
            }
        });
    }

    private void GetUserInfo(){
        // Completes the save. The fresh user info is stored into sp through MarketUtils, the
        // filter broadcast goes out to any registered receivers, and only then does the screen
        // finish.
        ApiClient.getApiService().GetUserInfo().enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo result) {
                // A null result leaves the screen open and sends no broadcast; pressing save again
                // repeats the whole sequence.
                if(result!=null){
                    MarketUtils.SaveUserInfo(sp,result);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("com.dallavel.interracial.filter");
                    sendBroadcast(intentBroadcast);
                    finish();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable error, Response<Result<UserInfo>> response) {
                super.onFail(call, error, response);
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
            // Returning true consumes the key after finishing, discarding unsaved edits just as
            // the top-left button does.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filter state shared by the load, toggle, receiver and save paths: flags are 0 or 1 once
     * toggled, ages are in years, and locationType is 1 to 3 after a pick.
     */
    private int male,female,couple;
    private int straight,lesbian,gay,bisexual;
    private int white,black,asian,middleEastern,hispanicLatin,nativeAmerican,pacificIslander,india,other;
    private int minAge,maxAge;
    private String locationStr;
    private LocationInfo locationInfo;
    private int locationId,locationType;
    @Override
    public void onClick(View v) {
        // Each toggle flips its flag (a stored value other than 1 becomes 1) and redraws its whole
        // group.
        if(v==img_gender_male){
            if(male==1){
                male=0;
            }else{
                male=1;
            }
            setView_gender();
        }else if(v==img_gender_female){
            if(female==1){
                female=0;
            }else{
                female=1;
            }
            setView_gender();
        }else if(v==img_gender_couple){
            if(couple==1){
                couple=0;
            }else{
                couple=1;
            }
            setView_gender();
        }else if(v==tv_orientation_straight){
            if(straight==1){
                straight=0;
            }else{
                straight=1;
            }
            setView_orientation();
        }else if(v==tv_orientation_lesbian){
            if(lesbian==1){
                lesbian=0;
            }else{
                lesbian=1;
            }
            setView_orientation();
        }else if(v==tv_orientation_gay){
            if(gay==1){
                gay=0;
            }else{
                gay=1;
            }
            setView_orientation();
        }else if(v==tv_orientation_bisexual){
            if(bisexual==1){
                bisexual=0;
            }else{
                bisexual=1;
            }
            setView_orientation();
        }else if(v==layout_location){
            // Opens the location picker; this screen takes a location only from the choiselocation
            // broadcast handled by the receiver.
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityChoiseLocation.class);
            intent.putExtra("has_anywhere",1);
            intent.putExtra("is_choise_all",0);
            startActivity(intent);
        }else if(v==layout_age){
            // The popup starts from the current range; minAge and maxAge change here only when a
            // choiseagerange broadcast arrives.
            new PopWindow_ChoiseAgeRange(mContext,minAge,maxAge)
                    .showPopupWindow(layout_bottom);
        }else if(v==tv_save){
            // Nothing is persisted or sent until this button is pressed.
            SetFilters();
        }
    }

}
