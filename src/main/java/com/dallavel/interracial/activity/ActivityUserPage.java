/*
 * Shows another member's profile, fetched by the id passed in the launching intent, and offers
 * like, chat, block and report actions. onCreate builds the screen, registers a receiver for the
 * block and report actions, then asks the API for the user. Only a successful, non-null reply
 * fills userInfo and calls setView, which lays out the photo pager, dot indicator, badges and
 * texts. Like, block and report each enqueue an API call for the same userId, then redraw the like
 * button or close the page on success. Block and report run only after the receiver has shown a
 * confirmation dialog and the user has accepted it.
 */
package com.dallavel.interracial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_Model;
import com.dallavel.interracial.common.Dialog_OperateUser;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own click listener, so onClick tells the buttons apart by comparing the
 * clicked view with the fields bound in initView.
 */
public class ActivityUserPage extends ActivityBase implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout container, layout_userinfo_top, layout_declaration;
	private ImageView img_back, img_block, img_userinfo_verify, img_userinfo_vip, img_userinfo_ethnicity, img_userinfo_like;
	private LinearLayout layout_userinfo_dian, layout_userinfo_ethnicity, layout_userinfo_like, layout_userinfo_chat;
	private ViewPager viewpager;
	private TextView tv_userinfo_name, tv_age_gender, tv_userinfo_ethnicity, tv_userinfo_location, tv_message, tv_declaration, tv_userinfo_like;

	/**
	 * Index of the pager page on screen; setView_poing lights the dot with this index, and
	 * onPageSelected keeps it current.
	 */
	private int currentIndex = 0;
	/**
	 * Display width in pixels, read once in onCreate and used to size the photo area.
	 */
	private int ScreenWidth;
	/**
	 * Profile returned by the API; it stays null until the fetch succeeds, and the like and chat
	 * handlers read from it.
	 */
	private UserInfo userInfo;

	/**
	 * Receiver for the block and report actions; it is registered in onCreate and unregistered in
	 * onDestroy, so it reacts only while this page exists.
	 */
	private MyBroadcastReciver myReceiver;

	/**
	 * Id of the profile being viewed, taken from the "userId" extra; it is 0 if the extra is
	 * absent, and that 0 is sent to the API as is.
	 */
	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userpage);
		container = (RelativeLayout) findViewById(R.id.layout);
		SetContentLayout(container);
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);
		mContext = this;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// getWidth on the default display gives the width in pixels for the current orientation.
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		myReceiver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallavel.interracial.userpage_block");
		filter.addAction("com.dallavel.interracial.userpage_report");
		// The receiver is registered before the fetch starts, so both actions are handled as soon
		// as the page is up.
		registerReceiver(myReceiver, filter);
		initParam();
		initView();
		// The fetch runs last, after initParam has set userId and initView has found the views
		// that setView will fill.
		GetUsetInfoById();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; without it the destroyed activity would leave
		// its receiver registered.
		unregisterReceiver(myReceiver);
	}

	private void initParam() {
		userId = getIntent().getIntExtra("userId", 0);
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_block = (ImageView) findViewById(R.id.img_block);
		layout_userinfo_top = (RelativeLayout) findViewById(R.id.layout_userinfo_top);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		layout_userinfo_dian = (LinearLayout) findViewById(R.id.layout_userinfo_dian);
		tv_userinfo_name = (TextView) findViewById(R.id.tv_userinfo_name);
		img_userinfo_verify = (ImageView) findViewById(R.id.img_userinfo_verify);
		img_userinfo_vip = (ImageView) findViewById(R.id.img_userinfo_vip);
		tv_age_gender = (TextView) findViewById(R.id.tv_age_gender);
		layout_userinfo_ethnicity = (LinearLayout) findViewById(R.id.layout_userinfo_ethnicity);
		img_userinfo_ethnicity = (ImageView) findViewById(R.id.img_userinfo_ethnicity);
		tv_userinfo_ethnicity = (TextView) findViewById(R.id.tv_userinfo_ethnicity);
		tv_userinfo_location = (TextView) findViewById(R.id.tv_userinfo_location);
		tv_message = (TextView) findViewById(R.id.tv_message);
		layout_declaration = (RelativeLayout) findViewById(R.id.layout_declaration);
		tv_declaration = (TextView) findViewById(R.id.tv_declaration);
		layout_userinfo_like = (LinearLayout) findViewById(R.id.layout_userinfo_like);
		img_userinfo_like = (ImageView) findViewById(R.id.img_userinfo_like);
		tv_userinfo_like = (TextView) findViewById(R.id.tv_userinfo_like);
		layout_userinfo_chat = (LinearLayout) findViewById(R.id.layout_userinfo_chat);

		// Only these four views get click handling; onClick dispatches on which one was tapped.
		img_back.setOnClickListener(this);
		img_block.setOnClickListener(this);
		layout_userinfo_like.setOnClickListener(this);
		layout_userinfo_chat.setOnClickListener(this);
	}

	private void setView() {
		// The photo area is the screen width minus 60 dp, and 1.07 times that tall. Example: on a
		// 1080 px screen where 60 dp converts to 180 px, the width is 900 and the height is
		// (int)(900 * 1.07) = 963.
		int layout_userinfo_top_width = ScreenWidth - MarketUtils.dip2px(mContext, 60);
		int layout_userinfo_top_height = (int) (layout_userinfo_top_width * 1.07);
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layout_userinfo_top_height);
		layout_userinfo_top.setLayoutParams(Params);
		if (userInfo != null) {
			// 设置照片集
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			final List<String> images = userInfo.images;
			// A null or empty image list leaves the pager without an adapter and the dot row
			// empty.
			if (images != null && images.size() > 0) {
				List<View> listViews = new ArrayList<View>();
				for (int i = 0; i < images.size(); i++) {
					// One page is inflated per image URL, and every picture gets the same computed
					// width and height.
					View view = inflater.inflate(R.layout.item_main_spark_pic, null);
					ImageView img_picture = (ImageView) view.findViewById(R.id.img_picture);
					RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(layout_userinfo_top_width, layout_userinfo_top_height);
					img_picture.setLayoutParams(param1);
					String picUrl = images.get(i);
					// Empty URLs skip loading, so that page keeps the item layout's default image.
					// Other URLs are appended to base_path and loaded asynchronously by Picasso,
					// with the loading icon shown meanwhile.
					if (!TextUtils.isEmpty(picUrl)) {
						Picasso.with(mContext).load(base_path + picUrl)
								.placeholder(R.mipmap.ic_spark_loading).into(img_picture);
					}
					listViews.add(view);
				}
				MyViewPagerAdapter adapter = new MyViewPagerAdapter(listViews);
				viewpager.setAdapter(adapter);
				// A limit equal to the image count keeps every page of the gallery attached once
				// it is created.
				viewpager.setOffscreenPageLimit(images.size());
				// Draws the first set of dots from currentIndex, which is 0 on first display.
				setView_poing(images.size());
				viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The position is stored before redrawing so that setView_poing marks the
						// newly selected page's dot.
						currentIndex = position;
						setView_poing(images.size());
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}

			// These helpers run after the photo block whether or not there were any images.
			setView_gender();
			setView_ethnicity(userInfo.ethnicity);
			tv_userinfo_name.setText(userInfo.name);
			tv_userinfo_location.setText(userInfo.location);
			setView_flag();
			setView_like(userInfo.isLike);
			// A null or empty message hides its text view instead of leaving a blank line.
			if (TextUtils.isEmpty(userInfo.message)) {
				tv_message.setVisibility(View.GONE);
			}else {
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(userInfo.message);
			}
			if (TextUtils.isEmpty(userInfo.declaration)) {
				layout_declaration.setVisibility(View.GONE);
			}else {
				layout_declaration.setVisibility(View.VISIBLE);
				// The declaration is parsed as HTML, so any tags in it are rendered as styling
				// rather than shown as text.
				tv_declaration.setText(Html.fromHtml(userInfo.declaration));
			}
		}
	}

	/**
	 * Rebuilds the dot indicator on every call: it clears the row, then adds one dot per image,
	 * with the dot at currentIndex in the on state. Example: size 3 and currentIndex 1 give off,
	 * on, off, each with a 5 dp right margin from the one shared LayoutParams.
	 */
	private void setView_poing(int size) {
		// removeAllViewsInLayout does not request a new layout itself; the addView calls that
		// follow do.
		layout_userinfo_dian.removeAllViewsInLayout();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = MarketUtils.dip2px(mContext, 5);
		lp.setMargins(0, 0, margin, 0);
		for (int i = 0; i < size; i++) {
			ImageView img_spot = new ImageView(mContext);
			if (i == currentIndex) {
				img_spot.setImageResource(R.mipmap.ic_dian_on);
			} else {
				img_spot.setImageResource(R.mipmap.ic_dian_off);
			}
			img_spot.setLayoutParams(lp);
			layout_userinfo_dian.addView(img_spot);
		}
	}

	/**
	 * Age text comes from MarketUtils.GetUserAgeByBirthday, and gender 1, 2 or 3 picks the label,
	 * text color and background. Any other gender value leaves the text empty and keeps the view's
	 * current color and background. Example: gender 2 with age "25" shows "25 - " followed by the
	 * female string.
	 */
	@SuppressWarnings("deprecation")
	private void setView_gender() {
		String age = MarketUtils.GetUserAgeByBirthday(userInfo.birthday);
		String ageGender = "";
		if (userInfo.gender == 1) {
			ageGender = age + " - " + getResources().getString(R.string.male);
			tv_age_gender.setTextColor(getResources().getColor(R.color.userinfo_gender_male));
			tv_age_gender.setBackgroundResource(R.drawable.bg_userpage_gender_male);
		} else if (userInfo.gender == 2) {
			ageGender = age + " - " + getResources().getString(R.string.female);
			tv_age_gender.setTextColor(getResources().getColor(R.color.userinfo_gender_female));
			tv_age_gender.setBackgroundResource(R.drawable.bg_userpage_gender_female);
		} else if (userInfo.gender == 3) {
			ageGender = age + " - " + getResources().getString(R.string.couple);
			tv_age_gender.setTextColor(getResources().getColor(R.color.userinfo_gender_couple));
			tv_age_gender.setBackgroundResource(R.drawable.bg_userpage_gender_couple);
		}
		tv_age_gender.setText(ageGender);
	}

	/**
	 * Every listed code sets the same rounded background plus a code-specific icon. Codes not
	 * listed, such as 3 or 5, keep whatever the layout already shows. The label is set for every
	 * code from MarketUtils.GetUserEthnicitySparkByInt.
	 */
	private void setView_ethnicity(int ethnicity) {
		if (ethnicity == 1) {// White
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_white_spark);
		} else if (ethnicity == 2) {// Black
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_black_spark);
		} else if (ethnicity == 4) {// Asian
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_asian_spark);
		} else if (ethnicity == 6) {//MiddleEastern
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_middleeastern_spark);
		} else if (ethnicity == 7) {//HispanicLatin
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_hispaniclatin_spark);
		} else if (ethnicity == 8) {//NativeAmerican 印第安人
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_nativeamerican_spark);
		} else if (ethnicity == 9) {//PacificIslander 太平洋岛屿
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_pacificislander_spark);
		} else if (ethnicity == 10) {//India 印度人
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_india_spark);
		}else if (ethnicity == 11) {//Other 其他
			layout_userinfo_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_userinfo_ethnicity.setImageResource(R.mipmap.icon_other_spark);
		}
		tv_userinfo_ethnicity.setText(MarketUtils.GetUserEthnicitySparkByInt(ethnicity));
	}

	/**
	 * Draws one of the two like-button states; it runs on first display and again after a
	 * successful like.
	 */
	private void setView_like(boolean isLike) {
		if (isLike) {
			layout_userinfo_like.setBackgroundResource(R.drawable.bg_main_like_on);
			img_userinfo_like.setImageResource(R.mipmap.ic_main_like_seleted);
			tv_userinfo_like.setTextColor(getResources().getColor(R.color.white));
		}else {
			layout_userinfo_like.setBackgroundResource(R.drawable.bg_main_like_off);
			img_userinfo_like.setImageResource(R.mipmap.ic_main_like_unseletd);
			tv_userinfo_like.setTextColor(getResources().getColor(R.color.main_like_color));
		}
	}

	/**
	 * The VIP badge follows is_vip. The verified badge is hidden only when verify is 0, so any
	 * other value shows it.
	 */
	private void setView_flag() {
		if (userInfo.is_vip) {
			img_userinfo_vip.setVisibility(View.VISIBLE);
		}else {
			img_userinfo_vip.setVisibility(View.GONE);
		}
		if (userInfo.verify == 0) {
			img_userinfo_verify.setVisibility(View.GONE);
		}else {
			img_userinfo_verify.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pager adapter over a fixed list of pre-inflated pages. The object returned for each position
	 * is the view itself, which is why isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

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
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * Shows the loading dialog if the base class has one, then fetches the profile asynchronously.
	 * The callback runs later and stops that dialog on both the success and the failure path.
	 */
	private void GetUsetInfoById() {
		if (dialog_loading_1 != null) {
			dialog_loading_1.create().show();
		}
		ApiClient.getApiService().GetUserInfoById(userId).enqueue(new BaseCallback<UserInfo>() {

			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
				if (dialog_loading_1 != null) {
					dialog_loading_1.DialogStop();
				}
				// A null payload stops the loading dialog but renders nothing and leaves userInfo
				// unset.
				if (userInfo != null) {
					// The callback parameter shadows the field, so the qualified name is needed to
					// store the result.
					ActivityUserPage.this.userInfo = userInfo;
					// The content container is made visible only once there is a profile to show.
					container.setVisibility(View.VISIBLE);
					setView();
				}
			}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
				if (dialog_loading_1 != null) {
					dialog_loading_1.DialogStop();
				}
				// Once the dialog is stopped, failure handling is left to BaseCallback's default.
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Sends a like for userId. On success the local flag is set and the button is redrawn, without
	 * fetching the profile again. onClick calls this only while isLike is false.
	 */
	private void LikeUser() {
		ApiClient.getApiService().LikeUser(userId, 3).enqueue(new BaseCallback<Void>() {

			@Override
			protected void onSuccess(Call<Result<Void>> call, Void result) {
				userInfo.isLike = true;
				setView_like(userInfo.isLike);
			}

			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * On success it shows a toast, then closes the page 500 ms later through a Handler on the
	 * thread that ran the callback. A failure leaves the page open.
	 */
	private void BlockUser() {
		ApiClient.getApiService().BlockUser(userId).enqueue(new BaseCallback<Void>() {

			@Override
			protected void onSuccess(Call<Result<Void>> call, Void result) {
				Toast.makeText(mContext, getResources().getString(R.string.block_successfully_tip), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}

			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Same flow as BlockUser, using the report endpoint and the report message.
	 */
	private void ReportUser() {
		ApiClient.getApiService().ReportUser(userId).enqueue(new BaseCallback<Void>() {

			@Override
			protected void onSuccess(Call<Result<Void>> call, Void result) {
				Toast.makeText(mContext, getResources().getString(R.string.report_successfully_tip), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}

			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * The base layout's top-left button closes the page.
	 */
	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and just finishes the page; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns each of the two registered actions into a confirmation dialog with setCannel(false).
	 * Only the positive button starts the API call, and both buttons dismiss the dialog.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dallavel.interracial.userpage_block")) {
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(false);
				builder.setMessage(ActivityUserPage.this.getResources().getString(R.string.block_user_tip));
				builder.setNegativeButton(ActivityUserPage.this.getResources().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(ActivityUserPage.this.getResources().getString(R.string.confirm1), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BlockUser();
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else if (action.equals("com.dallavel.interracial.userpage_report")) {
				Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
				builder.setCannel(false);
				builder.setMessage(ActivityUserPage.this.getResources().getString(R.string.report_user_tip));
				builder.setNegativeButton(ActivityUserPage.this.getResources().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(ActivityUserPage.this.getResources().getString(R.string.confirm1), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ReportUser();
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == layout_userinfo_like) {
			// A like is sent only while the profile is not already liked; afterwards the button
			// stays in its liked state.
			if(!userInfo.isLike)
				LikeUser();
		}else if (v == img_back) {
			finish();
		}
		else if (v == img_block) {
			// The block icon opens the operate-user dialog; the block and report confirmations
			// themselves appear in MyBroadcastReciver when the matching actions arrive.
			Dialog_OperateUser.Builder builder = new Dialog_OperateUser.Builder(mContext);
			builder.setCannel(true);
			builder.create().show();
		}
		else if (v == layout_userinfo_chat) {
			// Chat access depends on the stored "user_is_vip" preference in sp, which defaults to
			// false. It does not use userInfo.is_vip, which describes the viewed member.
			boolean vip = sp.getBoolean("user_is_vip", false);
			if(vip){
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityMessage_1.class);
				// The chat screen receives the viewed user's id and name from the fetched profile.
				intent.putExtra("userId", userInfo.id);
				intent.putExtra("userName", userInfo.name);
				startActivity(intent);
			}else{
				// Non-VIP users go to ActivityPayVIP when MarketUtils.CheckSupportGooglePlay
				// passes. Otherwise they get a dialog with the zhifu_tip string and a single done
				// button that only dismisses it.
				if (MarketUtils.CheckSupportGooglePlay(mContext)) {
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityPayVIP.class);
					startActivity(intent);
				} else {
					Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
					builder.setCannel(false);
					builder.setMessage(getResources().getString(R.string.zhifu_tip));
					builder.setPositiveButton(getResources().getString(R.string.done),
							new android.content.DialogInterface.OnClickListener() {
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
