/*
 * Shows the user's own profile from values in the sp preferences object, which this class uses but
 * does not declare, and toggles an edit mode that shows pencil icons leading to the editing
 * screens. onCreate registers a receiver for the update-user-info broadcast, then calls initView,
 * initData and setView in that order, because setView needs bound views and loaded fields. Each
 * edit toggle and each broadcast rebuilds the whole screen through setView. The shared fields
 * is_edit and currentIndex decide which controls appear and which page dot is lit. Photos come
 * from a JSON string in preferences and are paged in a ViewPager with a row of dots below.
 */
package com.dallavel.interracial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_Model;
import com.dallavel.interracial.model.PhotoInfo;
import com.dallavel.interracial.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityProfileMine extends ActivityBase implements
		View.OnClickListener {
	/**
	 * Holds this activity, so helpers and the anonymous listeners can take a Context without
	 * qualifying the outer class.
	 */
	private Context mContext;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private MyBroadcastReciver myReceiver;
	/**
	 * Display width in pixels, read once in onCreate and used by setView to size each photo card.
	 */
	private int ScreenWidth;
	/**
	 * True while the screen is in edit mode; onClick flips it, and the broadcast receiver resets
	 * it to false.
	 */
	private boolean is_edit = false;

	/**
	 * Index of the page whose dot is drawn as active; the page listener updates it and setView
	 * resets it to 0 whenever it builds a new adapter.
	 */
	private int currentIndex = 0;

	private ImageView img_back, img_top_edit, img_edit_aboutme, img_edit_aboutmatch, img_edit_no_pic, img_userinfo_verify, img_userinfo_ethnicity;
	private TextView tv_top_edit, tv_userinfo_name, tv_age_gender, tv_userinfo_ethnicity, tv_userinfo_location, tv_message, tv_declaration, tv_vip_info;
	private ViewPager viewpager;
	private RelativeLayout layout_userinfo_top, layout_no_pic, layout_declaration;
	private LinearLayout layout_userinfo_dian, layout_vip, layout_userinfo_ethnicity;

	private String name, birthday, location, message, declaration;
	private int gender, ethnicity, verify;
	private boolean is_vip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profilemine);
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.layout);
		SetContentLayout(mainView);
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);
		mContext = this;


		// 获取手机的显示范围
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();

		myReceiver = new MyBroadcastReciver();

		IntentFilter intentFilter = new IntentFilter();
		// The same action string is compared in MyBroadcastReciver.onReceive, so both places must
		// change together.
		intentFilter.addAction("com.dallavel.interracial.updateuserinfo");
		// Stays registered until onDestroy, so a broadcast sent while another screen is on top
		// still refreshes this profile.
		ActivityProfileMine.this.registerReceiver(myReceiver, intentFilter);

		initView();
		initData();

		setView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving it out would leak the receiver after
		// the activity is gone.
		ActivityProfileMine.this.unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * Binds every view once; every click listener set here is this activity, and onClick tells the
	 * sources apart by reference comparison.
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_top_edit = (ImageView) findViewById(R.id.img_top_edit);
		tv_top_edit = (TextView) findViewById(R.id.tv_top_edit);
		layout_userinfo_top = (RelativeLayout) findViewById(R.id.layout_userinfo_top);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		layout_userinfo_dian = (LinearLayout) findViewById(R.id.layout_userinfo_dian);
		layout_no_pic = (RelativeLayout) findViewById(R.id.layout_no_pic); 
		img_edit_no_pic = (ImageView) findViewById(R.id.img_edit_no_pic);

		tv_userinfo_name = (TextView) findViewById(R.id.tv_userinfo_name);
		img_userinfo_verify = (ImageView) findViewById(R.id.img_userinfo_verify);
		
		layout_vip = (LinearLayout) findViewById(R.id.layout_vip);
		tv_vip_info = (TextView) findViewById(R.id.tv_vip_info);
		
		tv_age_gender = (TextView) findViewById(R.id.tv_age_gender);
		layout_userinfo_ethnicity = (LinearLayout) findViewById(R.id.layout_userinfo_ethnicity);
		img_userinfo_ethnicity = (ImageView) findViewById(R.id.img_userinfo_ethnicity);
		tv_userinfo_ethnicity = (TextView) findViewById(R.id.tv_userinfo_ethnicity);
		tv_userinfo_location = (TextView) findViewById(R.id.tv_userinfo_location);
		tv_message = (TextView) findViewById(R.id.tv_message);
		layout_declaration = (RelativeLayout) findViewById(R.id.layout_declaration); 
		tv_declaration = (TextView) findViewById(R.id.tv_declaration);
		img_edit_aboutme = (ImageView) findViewById(R.id.img_edit_aboutme);
		img_edit_aboutmatch = (ImageView) findViewById(R.id.img_edit_aboutmatch);

		img_back.setOnClickListener(this);
		img_top_edit.setOnClickListener(this);
		tv_top_edit.setOnClickListener(this);
		img_edit_aboutme.setOnClickListener(this);
		img_edit_aboutmatch.setOnClickListener(this);
		img_edit_no_pic.setOnClickListener(this);
		
		layout_vip.setOnClickListener(this);
	}

	/**
	 * Missing keys fall back to empty strings, 0 for gender, ethnicity and verify, and false for
	 * VIP. With gender 0, setView_gender matches no branch and shows empty text.
	 */
	private void initData() {
		name = sp.getString("user_name", "");
		gender = sp.getInt("user_gender", 0);
		ethnicity = sp.getInt("user_ethnicity", 0);
		birthday = sp.getString("user_birthday", "");
		location = sp.getString("user_location", "");
		declaration = sp.getString("user_declaration", "");
		verify = sp.getInt("user_verify", 0);
		is_vip = sp.getBoolean("user_is_vip", false);
		message = sp.getString("user_message", "");
	}

	private void setView() {
		// Example: if ScreenWidth is 1080 and dip2px(mContext, 60) returns 180, the card is 900
		// wide and (int)(900 * 1.07) = 963 high.
		int spark_item_w = ScreenWidth - MarketUtils.dip2px(mContext, 60);
		int spark_item_h = (int) (spark_item_w * 1.07);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				spark_item_h);
		// The top area takes the full width but only the card height, so the pager and the
		// no-photo placeholder both fit inside it.
		layout_userinfo_top.setLayoutParams(layoutParams);

		LayoutInflater mInflater = LayoutInflater.from(mContext);

		// A null or empty list takes the else branch, which hides the pager and dots and shows the
		// no-photo placeholder instead.
		final List<PhotoInfo> images = MarketUtils.GetPhotoListByJson(sp.getString("user_imgs",
				""));
		if(images != null && images.size() > 0){
			viewpager.setVisibility(View.VISIBLE);
			layout_userinfo_dian.setVisibility(View.VISIBLE);
			layout_no_pic.setVisibility(View.GONE);
			
			List<View> pageViews = new ArrayList<View>();
			// One page is inflated per photo on every setView call, so toggling edit mode rebuilds
			// every page and reloads every image.
			for (int j = 0; j < images.size(); j++) {
				View contentView = mInflater.inflate(
						R.layout.item_main_spark_pic, null);
				ImageView img_picture = (ImageView) contentView
						.findViewById(R.id.img_picture);
				final ImageView img_pic_edit = (ImageView) contentView
						.findViewById(R.id.img_pic_edit);
				
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						spark_item_w, spark_item_h);
				img_picture.setLayoutParams(layoutParams2);
				
				// Each page's pencil follows is_edit only when the page is built; the later
				// setView call made by onClick is what updates it.
				if(is_edit){
					img_pic_edit.setVisibility(View.VISIBLE);
				}else{
					img_pic_edit.setVisibility(View.GONE);
				}
				
				String url = images.get(j).url; 
				// An empty URL leaves the image view with neither picture nor placeholder;
				// non-empty URLs are relative and are prefixed with base_path.
				if(!TextUtils.isEmpty(url)){
					Picasso.with(mContext).load(base_path + url).placeholder(R.mipmap.ic_spark_loading).into(img_picture);
				}
				
				img_pic_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ActivityEditPhoto.class);
						ActivityProfileMine.this.startActivity(intent); 
					}
				});
				
				pageViews.add(contentView);
			}

			// A new adapter replaces the old one on every rebuild, so the pager starts again at
			// page 0, and currentIndex is reset to match.
			MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter(pageViews);
			viewpager.setAdapter(mPagerAdapter);
			currentIndex = 0;
			// A limit equal to the photo count keeps every page attached, so destroyItem is seldom
			// reached while paging.
			viewpager.setOffscreenPageLimit(images.size());
			// Dots are drawn here for the first page, which the listener below does not report.
			setView_poing(images.size());
			
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Every selection redraws the whole dot row; with 3 photos and position 1 the
					// row reads off, on, off.
					currentIndex = position;
					setView_poing(images.size());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}
 
				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}else{
			viewpager.setVisibility(View.GONE);
			layout_userinfo_dian.setVisibility(View.GONE);
			layout_no_pic.setVisibility(View.VISIBLE);
			// The placeholder has the same size as a photo card, and its 30dp side margins add up
			// to the 60dp taken from the screen width above.
			RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(
					spark_item_w, spark_item_h);
			r_params.setMargins(MarketUtils.dip2px(mContext, 30), 0, MarketUtils.dip2px(mContext, 30), 0);
			layout_no_pic.setLayoutParams(r_params);
		}
		
		// These helpers read the fields filled by initData, so initData must run before setView,
		// both in onCreate and in the receiver.
		setView_gender();

		setView_ethnicity(ethnicity);

		tv_userinfo_name.setText(name);
		
		tv_userinfo_location.setText(location);
		
		setView_flag();

		tv_message.setText(message);
		
		// The declaration is rendered as HTML; an empty value hides its whole section.
		if(TextUtils.isEmpty(declaration)){
			layout_declaration.setVisibility(View.GONE);
		}else{
			layout_declaration.setVisibility(View.VISIBLE);
			tv_declaration.setText(Html.fromHtml(declaration));
		}

		// Runs last so the top edit control and pencils match is_edit after the rest of the screen
		// is rebuilt.
		setView_edit();
	}

	/**
	 * In edit mode the top image gives way to tv_top_edit, the only control that leaves edit mode.
	 */
	private void setView_edit() {
		if(is_edit){
			img_top_edit.setVisibility(View.GONE);
			tv_top_edit.setVisibility(View.VISIBLE);
			img_edit_aboutme.setVisibility(View.VISIBLE);
			img_edit_aboutmatch.setVisibility(View.VISIBLE);
			img_edit_no_pic.setVisibility(View.VISIBLE);
		}else{ 
			img_top_edit.setVisibility(View.VISIBLE);
			tv_top_edit.setVisibility(View.GONE);
			img_edit_aboutme.setVisibility(View.GONE);
			img_edit_aboutmatch.setVisibility(View.GONE);
			img_edit_no_pic.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears and recreates all dots on each call; one layout params object with a 5dp right margin
	 * is shared by every dot.
	 */
	private void setView_poing(int size) {
		// Without this clear, each redraw would append a second row of dots.
		layout_userinfo_dian.removeAllViewsInLayout();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, MarketUtils.dip2px(mContext, 5), 0); 

		for (int i = 0; i < size; i++) {
			ImageView dian = new ImageView(mContext);
			if (i == currentIndex) {
				dian.setImageResource(R.mipmap.ic_dian_on);
			} else {
				dian.setImageResource(R.mipmap.ic_dian_off);
			}
			dian.setLayoutParams(layoutParams);
			layout_userinfo_dian.addView(dian);
		}
	}

	/**
	 * Gender codes 1, 2 and 3 each set label text, colour and background; any other code sets
	 * empty text and leaves the earlier colour and background unchanged.
	 */
	private void setView_gender() {
		String age = MarketUtils.GetUserAgeByBirthday(birthday);

		String text = ""; 
		if (gender == 1) {
			text = age + " - "
					+ getResources().getString(R.string.male);
			tv_age_gender.setTextColor(getResources().getColor(
					R.color.userinfo_gender_male));
			tv_age_gender
					.setBackgroundResource(R.drawable.bg_userpage_gender_male);
		} else if (gender == 2) {
			text = age + " - "
					+ getResources().getString(R.string.female);
			tv_age_gender.setTextColor(getResources().getColor(
					R.color.userinfo_gender_female));
			tv_age_gender
					.setBackgroundResource(R.drawable.bg_userpage_gender_female);
		} else if (gender == 3) {
			text = age + " - "
					+ getResources().getString(R.string.couple);
			tv_age_gender.setTextColor(getResources().getColor(
					R.color.userinfo_gender_couple));
			tv_age_gender
					.setBackgroundResource(R.drawable.bg_userpage_gender_couple);
		}
		tv_age_gender.setText(text);
	}

	/**
	 * Each listed code uses the same rounded background with its own icon; unlisted codes leave
	 * the icon and background as they were, while the text is always set from
	 * GetUserEthnicitySparkByInt.
	 */
	private void setView_ethnicity(int ethnicity) {
		if (ethnicity == 1) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_white_spark);
		} else if (ethnicity == 2) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_black_spark);
		} else if (ethnicity == 4) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_asian_spark);
		} else if (ethnicity == 6) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_middleeastern_spark);
		} else if (ethnicity == 7) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_hispaniclatin_spark);
		} else if (ethnicity == 8) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_nativeamerican_spark);
		} else if (ethnicity == 9) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_pacificislander_spark);
		} else if (ethnicity == 10) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity
					.setImageResource(R.mipmap.icon_india_spark);
		} else if (ethnicity == 11) {
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_other_spark);
		}

		tv_userinfo_ethnicity.setText(MarketUtils.GetUserEthnicitySparkByInt(ethnicity));
	}

	/**
	 * The VIP labels are hard-coded English strings; any non-zero verify value shows the badge.
	 */
	private void setView_flag() {
		if(is_vip){
			tv_vip_info.setText("Your membership");
		}else{
			tv_vip_info.setText("Upgrade membership");
		}
		if (verify != 0) {
			img_userinfo_verify.setVisibility(View.VISIBLE);
		} else {
			img_userinfo_verify.setVisibility(View.GONE);
		}
	}

	public class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Leaves edit mode and resets to the first photo before reloading preferences, so the
			// rebuilt screen shows the saved data in view mode.
			if (intent.getAction().equals(
					"com.dallavel.interracial.updateuserinfo")) {
				is_edit = false;
				currentIndex = 0;
				initData();
				setView();
			}
		}
	}

	/**
	 * viewpager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Pages built in advance by setView; the adapter only attaches and detaches them and never
		 * inflates pages itself.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page view itself as its key, which is why isViewFromObject below can use
			// a plain reference comparison.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Left empty, so no pager state is restored from a saved Parcelable.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch uses reference comparison against the views bound in initView.
		if (v == img_back) {
			finish();
		}else if (v == img_top_edit) {
			// Rebuilds only when the mode actually changes, so a repeated tap does no extra work.
			if(!is_edit){ 
				is_edit = true;
				setView();
			}
		}else if (v == tv_top_edit) {
			if(is_edit){ 
				is_edit = false;
				setView();
			}
		}else if(v == img_edit_aboutme){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityEditProfile.class);
			ActivityProfileMine.this.startActivity(intent); 
		}else if(v == img_edit_aboutmatch){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityAboutMatch.class);
			ActivityProfileMine.this.startActivity(intent);
		}else if(v == img_edit_no_pic){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityEditPhoto.class);
			ActivityProfileMine.this.startActivity(intent); 
		}else if(v == layout_vip){
			// Reads the flag fresh from preferences instead of using the is_vip field, which this
			// local hides.
			boolean is_vip = sp.getBoolean("user_is_vip", false);
			if(is_vip){
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityVipInfo.class);
				ActivityProfileMine.this.startActivity(intent);
			}else{ 
				// Users with Google Play support go to the payment screen; others get a dialog
				// whose only button dismisses it.
				if(MarketUtils.CheckSupportGooglePlay(mContext)){
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityPayVIP.class);
					ActivityProfileMine.this.startActivity(intent); 
				}else{
					// The dialog is built with false passed to setCannel, and its message comes
					// from the zhifu_tip string resource.
					Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
					builder.setCannel(false);
					builder.setMessage(getResources().getString(R.string.zhifu_tip)); 
					builder.setPositiveButton(getResources().getString(R.string.done),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss(); 
								}
							});
					builder.create().show();
				}
			}
		}
	}
}
