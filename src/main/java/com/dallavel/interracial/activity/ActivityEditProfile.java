/*
 * Lets the user edit the profile fields ethnicity, gender, orientation, birthday and location,
 * then submit them to the server. onCreate builds the screen, registers a receiver for the
 * location-choice broadcast and loads the cached country list from the local database, and setView
 * seeds every field from the shared preferences in sp. Clicks change the fields through dialogs
 * and a date picker, while a chosen area arrives back through MyBroadcastReciver, which sets
 * location_id and locationType. Save sends all fields with EditProfile, then GetUserInfo stores
 * the fresh profile, broadcasts an update and closes the screen.
 */
package com.dallavel.interracial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_ChoiseArea;
import com.dallavel.interracial.common.Dialog_DanXuan;
import com.dallavel.interracial.dbutils.DbLocationCountry;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the edited values in fields until tv_save is pressed; nothing reaches the server or sp
 * before then.
 */
public class ActivityEditProfile extends ActivityBase implements
		View.OnClickListener {
	private Context mContext;
	private MyBroadcastReciver myReceiver;

	private RelativeLayout layout_ethnicity;
	private TextView tv_ethnicity;

	private ImageView img_gender_male;
	private ImageView img_gender_female;
	private ImageView img_gender_couple;

	private RelativeLayout layout_orientation;
	private TextView tv_orientation;

	private RelativeLayout layout_birthday;
	private TextView tv_birthday;

	private RelativeLayout layout_location;
	private TextView tv_location;

	private TextView tv_save;

	/**
	 * Null until the first location broadcast arrives; it is handed to Dialog_ChoiseArea as the
	 * current selection.
	 */
	private LocationInfo locationInfo;

	private DbLocationCountry dbCountry;
	/**
	 * Filled from the local table at creation and replaced by the server list in QueryCountryInfo.
	 */
	private List<Country> countryList;

	// (0: unknow 1: Male 2: Female 3: Couple)
	private int gender;
	private int ethnicity = 0;

	/**
	 * Kept in yyyy-MM-dd form, the pattern both written by the picker and parsed when the picker
	 * opens; empty when sp holds no birthday.
	 */
	private String birthday;

	/**
	 * Takes the index returned by the single-choice dialog and is sent unchanged to EditProfile.
	 */
	private int orientation;

	/**
	 * Id of a city, state or country, depending on which level locationType names.
	 */
	private int location_id;

	/**
	 * (1: country, 2: province, 3: city)
	 */
	private int locationType;

	/**
	 * requestWindowFeature has to run before setContentView, as Android rejects window features
	 * requested after content is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉Activity默认的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置页面内容
		setContentView(R.layout.activity_editprofile);

		// 设置页面整体布局
		RelativeLayout layout = findViewById(R.id.layout);
		SetContentLayout(layout);

		// 设置页面头部布局
		super.showTopLayout(true);
		SetNavTitle(getResources().getString(R.string.about_me));
		// 左侧
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.ic_back);
		// 右侧
		super.SetIsShowRightButton(false);
		super.SetIsShowRightTextview(false);

		super.onCreate(savedInstanceState);

		mContext = this;

		// 选择地区广播
		myReceiver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallavel.interracial.choiselocation");
		// The three-argument overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out, while older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}

		dbCountry = new DbLocationCountry(mContext);
		// May be empty when nothing has been cached yet; the location click then falls back to a
		// server fetch.
		countryList = dbCountry.selectCountryInfo();

		// initView must come first, because setView writes into the views it looks up.
		initView();
		setView();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	// 初始化控件
	private void initView() {

		layout_ethnicity = findViewById(R.id.layout_ethnicity);
		tv_ethnicity = findViewById(R.id.tv_ethnicity);

		// gender
		img_gender_male = findViewById(R.id.img_gender_male);
		img_gender_female = findViewById(R.id.img_gender_female);
		img_gender_couple = findViewById(R.id.img_gender_couple);

		layout_orientation = findViewById(R.id.layout_orientation);
		tv_orientation = findViewById(R.id.tv_orientation);

		layout_birthday = findViewById(R.id.layout_birthday);
		tv_birthday = findViewById(R.id.tv_birthday);

		layout_location = findViewById(R.id.layout_location);
		tv_location = findViewById(R.id.tv_location);

		tv_save = findViewById(R.id.tv_save);

		layout_ethnicity.setOnClickListener(this);
		img_gender_male.setOnClickListener(this);
		img_gender_female.setOnClickListener(this);
		img_gender_couple.setOnClickListener(this);
		layout_orientation.setOnClickListener(this);
		layout_birthday.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	// 设置View
	private void setView() {

		// Missing keys fall back to 0 or an empty string, which leaves the matching field unset.
		int user_ethnicity = sp.getInt("user_ethnicity", 0);
		ethnicity = user_ethnicity;
		tv_ethnicity
				.setText(MarketUtils.GetUserEthnicitySparkByInt(user_ethnicity));

		// gender
		this.gender = sp.getInt("user_gender", 0);
		setView_gender();

		// birthday
		birthday = sp.getString("user_birthday", "");
		tv_birthday.setText(birthday);

		// orientation
		int user_orientation = sp.getInt("user_orientation", 0);
		orientation = user_orientation;
		tv_orientation.setText(MarketUtils.GetUserOrientationByInt(mContext,
				user_orientation));

		// location

		location_id = sp.getInt("user_locationId", 0);

		locationType = sp.getInt("user_locationType", 0);
		tv_location.setText(sp.getString("user_location", ""));

	}

	/**
	 * Values 1 to 3 switch on exactly one icon and 0 switches all off; any other value leaves the
	 * icons as they are.
	 */
	private void setView_gender() {
		// (0: unknow 1: Male 2: Female 3: Couple)
		if (gender == 0) {
			img_gender_male.setImageResource(R.mipmap.ic_gender_male_off);
			img_gender_female.setImageResource(R.mipmap.ic_gender_female_off);
			img_gender_couple.setImageResource(R.mipmap.ic_gender_couple_off);
		} else if (gender == 1) {
			img_gender_male.setImageResource(R.mipmap.ic_gender_male_on);
			img_gender_female.setImageResource(R.mipmap.ic_gender_female_off);
			img_gender_couple.setImageResource(R.mipmap.ic_gender_couple_off);
		} else if (gender == 2) {
			img_gender_male.setImageResource(R.mipmap.ic_gender_male_off);
			img_gender_female.setImageResource(R.mipmap.ic_gender_female_on);
			img_gender_couple.setImageResource(R.mipmap.ic_gender_couple_off);
		} else if (gender == 3) {
			img_gender_male.setImageResource(R.mipmap.ic_gender_male_off);
			img_gender_female.setImageResource(R.mipmap.ic_gender_female_off);
			img_gender_couple.setImageResource(R.mipmap.ic_gender_couple_on);
		}
	}

	/**
	 * Fetches countries, and when the list is non-empty replaces the local table and opens the
	 * area dialog; a null or empty reply only closes the loading dialog.
	 */
	private void QueryCountryInfo() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}

		ApiClient.getApiService().GetListCountry()
				.enqueue(new BaseCallback<List<Country>>() {
					@Override
					protected void onSuccess(Call<Result<List<Country>>> call,
							List<Country> data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						if (data != null) {
							countryList = data;

							if (countryList.size() > 0) {
								// 清空原有的数据
								dbCountry.emptyCountryInfo();
								// 插入新的数据
								dbCountry.insertCountryListBySql(countryList);

								Dialog_ChoiseArea.Builder builder = new Dialog_ChoiseArea.Builder(
										mContext, locationInfo, countryList);
								builder.setCannel(true);
								builder.create().show();

							}
						}

					}

					@Override
					protected void onFail(Call<Result<List<Country>>> call,
							Throwable t, Response<Result<List<Country>>> response) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						super.onFail(call, t, response);
					}

				});

	}

	/**
	 * Sends the values held in the fields, not those in sp, and on success chains to GetUserInfo
	 * so the stored profile matches the server.
	 */
	private void EditProfile() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}

		ApiClient
				.getApiService()
				.EditProfile(gender, ethnicity, birthday, location_id,
						locationType, orientation)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						Toast.makeText(mContext,
								getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
						GetUserInfo();
					}

					@Override
					protected void onFail(Call<Result<Void>> call,
							Throwable t, Response<Result<Void>> response) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						super.onFail(call, t, response);
					}
				});
	}

	/**
	 * Saves the returned profile into sp, broadcasts an update and closes the screen; on failure
	 * the screen stays open.
	 */
	private void GetUserInfo() {
		ApiClient.getApiService().GetUserInfo().enqueue(new BaseCallback<UserInfo>() {
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
				MarketUtils.SaveUserInfo(sp, data);

				// 更新个人信息
				Intent intent = new Intent();
				intent.setAction("com.dallavel.interracial.refreshuserinfo");
				intent.setAction("com.dallavel.interracial.updateuserinfo");
				sendBroadcast(intent);

				// finish runs half a second later, posted to the current thread's looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	// 顶部导航 返回
	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	/**
	 * 手机返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without saving, so edits not yet sent by EditProfile are dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// The dialog opens with the first item preselected, and the chosen label is mapped back to
		// a number by GetEthnicityByName.
		if (v == layout_ethnicity) {
			// 种族
			String[] items = getResources().getStringArray(
					R.array.ethnicity_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					mContext, items, 0);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					tv_ethnicity.setText(builder.getChoiseContent());
					ethnicity = MarketUtils.GetEthnicityByName(builder
							.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();

		} else if (v == img_gender_male) {
			// gender
			// (0: unknow 1: Male 2: Female 3: Couple)
			if (gender != 1) {
				gender = 1;
				setView_gender();
			}

		} else if (v == img_gender_female) {
			// gender
			// (0: unknow 1: Male 2: Female 3: Couple)
			if (gender != 2) {
				gender = 2;
				setView_gender();
			}

		} else if (v == img_gender_couple) {
			// gender
			// (0: unknow 1: Male 2: Female 3: Couple)
			if (gender != 3) {
				gender = 3;
				setView_gender();
			}

		} else if (v == layout_orientation) {
			String[] items = getResources().getStringArray(
					R.array.orientation_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					mContext, items, orientation - 1);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					orientation = builder.getChoiseIndex();
					tv_orientation.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();

		} else if (v == layout_birthday) {

			// 时间选择器
			// 结束日期
			Calendar endDate = Calendar.getInstance();
			// The range runs from today minus 99 years to today minus 18 years, so only ages 18 to
			// 99 can be picked.
			endDate.add(Calendar.YEAR, -18);
			// 开始日期
			Calendar startDate = Calendar.getInstance();
			startDate.add(Calendar.YEAR, -99);

			// 设置转轮的初始时间
			Calendar intentTime = null;
			// With no birthday, the wheels start 18 years back, the latest allowed date; a stored
			// value that does not parse as yyyy-MM-dd leaves intentTime null.
			if (TextUtils.isEmpty(birthday)) {
				intentTime = Calendar.getInstance();
				intentTime.add(Calendar.YEAR, -18);
			} else {
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd")
							.parse(birthday);
					intentTime = Calendar.getInstance();
					intentTime.setTime(date);
				} catch (Exception e) {

				}
			}

			// 时间选择器 --开始--
			TimePickerView pvTime = new TimePickerBuilder(mContext,
					new OnTimeSelectListener() {
						// Formatting with the same yyyy-MM-dd pattern means the next opening
						// starts the wheels at this date; the type array shows only the year,
						// month and day wheels.
						@Override
						public void onTimeSelect(Date date, View v) {// 选中事件回调
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							birthday = sdf.format(date);

							tv_birthday.setText(birthday);
						}
					}).setType(new boolean[] { true, true, true, false, false,
					false }).setCancelText(getResources().getString(R.string.cancel))
					.setSubmitText(getResources().getString(R.string.ok))
					.isCenterLabel(false).setDate(intentTime)
					.setRangDate(startDate, endDate).build();
			pvTime.show();
			// 时间选择器 --结束--

		} else if (v == layout_location) {
			// The cached list opens the dialog at once; otherwise QueryCountryInfo fetches the
			// list and opens the dialog itself when the reply arrives.
			if (countryList != null && countryList.size() != 0) {
				Dialog_ChoiseArea.Builder builder = new Dialog_ChoiseArea.Builder(
						mContext, locationInfo, countryList);
				builder.setCannel(true);
				builder.create().show();
			} else {
				QueryCountryInfo();
			}
		} else if (v == tv_save) {
			// All fields are sent together, including those the user did not touch.
			EditProfile();
		}
	}

	/**
	 * 接收广播
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Picks the most specific level present: a city gives type 3 with the city id, a state
			// gives type 2 with the state id, and otherwise type 1 with the country id. For
			// example, a city and state yield the text City, State, Country and locationType 3.
			if (intent.getAction().equals("com.dallavel.interracial.choiselocation")) {
				locationInfo = (LocationInfo) intent
						.getSerializableExtra("locationInfo");
				String locationStr = "";
				if (locationInfo.city != null) {
					locationStr = locationInfo.city.name + ", "
							+ locationInfo.state.name + ", "
							+ locationInfo.country.name;

					locationType = 3;
					location_id = locationInfo.city.id;
				} else if (locationInfo.state != null) {
					locationStr = locationInfo.state.name + ", "
							+ locationInfo.country.name;
					locationType = 2;
					location_id = locationInfo.state.id;
				} else {
					locationStr = locationStr + locationInfo.country.name;
					locationType = 1;
					location_id = locationInfo.country.id;
				}

				// Only the label and fields change here; the choice is sent when the user presses
				// save.
				tv_location.setText(locationStr);

			}
		}
	}
}
