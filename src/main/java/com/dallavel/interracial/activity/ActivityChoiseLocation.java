/*
 * Runs a three-step country, state and city picker, with one tab and one ListView per step. The
 * int choiseType decides which tab is highlighted, which list is visible, which initials index is
 * built, and what every AreaAdapter instance counts and draws. Countries are fetched when the
 * screen opens. States and cities are fetched for the current pick, either right after a row tap
 * (is_choise_all 1) or on a tab tap (is_choise_all 0), and are reused until an upstream pick with
 * a new id clears them. Each initData_* method must fill initial and is_tag before its adapter is
 * set, and the result leaves as a LocationInfo broadcast before the activity finishes.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_Model;
import com.dallavel.interracial.common.SortCityComparator;
import com.dallavel.interracial.common.SortStateComparator;
import com.dallavel.interracial.model.City;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.model.State;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/*选择位置
 * */
public class ActivityChoiseLocation extends ActivityBase implements OnClickListener{
	/**
	 * Set to this in onCreate; the adapters and the index build views and read resources through
	 * it.
	 */
	private Context mContext;
	private ImageView img_top_back;
	private TextView tv_top_save;
	
	private TextView tv_country;
	private TextView tv_state;
	private TextView tv_city;
	private ListView listview_country;
	private ListView listview_state;
	private ListView listview_city;
	/**
	 * Side index of initials for the visible list; setView_tag clears and refills it on every tab
	 * change and after each load.
	 */
	private LinearLayout layout_tag_info;//首字母列表(A B C D E F ......)
	
	/**
	 * Read from the intent extra, default 0. When it is 1, initData_country puts an "Anywhere" row
	 * with id 0 into the list, and the city tab is gated by the VIP check in onClick.
	 */
	private int has_anywhere=0;//是否包含“Anywhere”
	/**
	 * Read from the intent extra, default 1. It decides both whether row taps auto-advance to the
	 * next step and how many picks the save button requires.
	 */
	private int is_choise_all=1;//默认是选择全部:1:需选择国家、州、城市；0:只需选择国家
	/**
	 * Shared by setView, setView_tag and AreaAdapter, so changing it changes what all three
	 * adapters render, not only the visible one.
	 */
	private int choiseType=1;//1:选择国家;2:选择州;3:选择城市
	private Country choiseCountry;//所选国家
	private State choiseState;//所选州
	private City choiseCity;//所选城市
	
	private AreaAdapter	 countryAdapter=null;
	private List<Country> countryList;//国家列表
	/**
	 * Initials in list order, one entry each time an item's initial differs from the item before
	 * it; filled by initData_country.
	 */
	private List<String> tagStrCountryList;
	
	private AreaAdapter	 stateAdapter=null;
	private List<State> stateList;//州列表（省份列表）
	private List<String> tagStrStateList;
	
	private AreaAdapter	 cityAdapter=null;
	private List<City> cityList;//城市列表
	private List<String> tagStrCityList;
	
	/**
	 * Id of the last country taken past the "Anywhere" check. It starts at 0, and the "Anywhere"
	 * row (id 0) never reaches the comparison, so the first real country always clears the state
	 * and city data.
	 */
	private int tempCountryId=0;//做缓存用
	/**
	 * Same role for states: a tap on a state with a different id drops the cached cityList and
	 * choiseCity.
	 */
	private int tempStateId=0;//做缓存用
	private int tempCityId=0;//做缓存用

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only takes effect before content is added, so it has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏.NO ACTIONBAR
		setContentView(R.layout.activity_choiselocation);
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout);
		SetContentLayout(layout);
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);
		this.mContext=this;
		initParam();
		initView();
		setView();
		// Only the country list is loaded up front; state and city loads need choiseCountry and
		// choiseState, which come from later taps.
		QueryCountryInfo();
	}
	
	private void initParam(){
		this.has_anywhere=getIntent().getIntExtra("has_anywhere", 0);
		this.is_choise_all=getIntent().getIntExtra("is_choise_all", 1);
	}
	
	private void initView(){
		this.img_top_back=(ImageView) findViewById(R.id.img_top_back);
		this.tv_top_save=(TextView) findViewById(R.id.tv_top_save);
		this.tv_country=(TextView) findViewById(R.id.tv_country);
		this.tv_state=(TextView) findViewById(R.id.tv_state);
		this.tv_city=(TextView) findViewById(R.id.tv_city);
		
		this.layout_tag_info=(LinearLayout) findViewById(R.id.layout_tag_info);
		
		this.img_top_back.setOnClickListener(this);
		this.tv_top_save.setOnClickListener(this);
		this.tv_country.setOnClickListener(this);
		this.tv_state.setOnClickListener(this);
		this.tv_city.setOnClickListener(this);
		
		this.listview_country=(ListView) findViewById(R.id.listview_country);
		this.listview_state=(ListView) findViewById(R.id.listview_state);
		this.listview_city=(ListView) findViewById(R.id.listview_city);
	}
	
	/**
	 * Highlights the tab matching choiseType, shows only its ListView and then rebuilds the index.
	 * Values other than 1 to 3 change no tab or list, but the index is still cleared.
	 */
	private void setView(){
		if(this.choiseType==1){//国家
			this.tv_country.setBackgroundResource(R.drawable.bg_main_top_selected_banyuan);
			this.tv_state.setBackgroundDrawable(null);
			this.tv_city.setBackgroundDrawable(null);
			this.tv_country.setTextColor(getResources().getColor(R.color.textcolor_purple));
			this.tv_state.setTextColor(getResources().getColor(R.color.main_top_color));
			this.tv_city.setTextColor(getResources().getColor(R.color.main_top_color));
			this.listview_country.setVisibility(View.VISIBLE);
			this.listview_state.setVisibility(View.GONE);
			this.listview_city.setVisibility(View.GONE);
		}else if(this.choiseType==2){//州
			this.tv_country.setBackgroundDrawable(null);
			this.tv_state.setBackgroundResource(R.drawable.bg_main_top_selected_banyuan);
			this.tv_city.setBackgroundDrawable(null);
			this.tv_country.setTextColor(getResources().getColor(R.color.main_top_color));
			this.tv_state.setTextColor(getResources().getColor(R.color.textcolor_purple));
			this.tv_city.setTextColor(getResources().getColor(R.color.main_top_color));
			this.listview_country.setVisibility(View.GONE);
			this.listview_state.setVisibility(View.VISIBLE);
			this.listview_city.setVisibility(View.GONE);
		}else if(this.choiseType==3){//城市
			this.tv_country.setBackgroundDrawable(null);
			this.tv_state.setBackgroundDrawable(null);
			this.tv_city.setBackgroundResource(R.drawable.bg_main_top_selected_banyuan);
			this.tv_country.setTextColor(getResources().getColor(R.color.main_top_color));
			this.tv_state.setTextColor(getResources().getColor(R.color.main_top_color));
			this.tv_city.setTextColor(getResources().getColor(R.color.textcolor_purple));
			this.listview_country.setVisibility(View.GONE);
			this.listview_state.setVisibility(View.GONE);
			this.listview_city.setVisibility(View.VISIBLE);
		}
		setView_tag();
	}
	
	
	
	/**
	 * Rebuilds the index from the tag list of the current step; a null or empty tag list leaves
	 * the index empty.
	 */
	private void setView_tag(){
		this.layout_tag_info.removeAllViewsInLayout();
		this.layout_tag_info.setGravity(Gravity.CENTER_HORIZONTAL);
		// One density-independent pixel converted to pixels, used as the top and bottom padding of
		// every initial.
		int densit=MarketUtils.dip2px(mContext, 1.0f);
		if(this.choiseType==1){
			if(this.tagStrCountryList!=null && this.tagStrCountryList.size()>0){
				// The icon scrolls to position 0, where initData_country placed the hot countries.
				ImageView img_fire=new ImageView(mContext);
				img_fire.setImageResource(R.mipmap.ic_spark_vip);
				layout_tag_info.addView(img_fire);
				img_fire.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						listview_country.smoothScrollToPositionFromTop(0, 0);
					}
				});
				for(int i=0;i<this.tagStrCountryList.size();i++){
					TextView tv_tag=new TextView(mContext);
					final String tempTag=this.tagStrCountryList.get(i);
					tv_tag.setText(tempTag);
					tv_tag.setTextColor(getResources().getColor(R.color.textcolor_black));
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					tv_tag.setPadding(0, densit, 0, densit);
					tv_tag.setGravity(Gravity.CENTER_HORIZONTAL);
					tv_tag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Jumps to the first item whose initial matches and whose is_tag is 1;
							// if none matches, the list scrolls to the top. The top copies of the
							// hot countries share their objects with the alphabetical entries, so
							// they can be matched first.
							int locationPosition=0;
							for(int j=0;j<countryList.size();j++){
								Country model=countryList.get(j);
								if(model.initial.equals(tempTag)){
									if(model.is_tag==1){
										locationPosition=j;
										break;
									}
								}
							}
							listview_country.smoothScrollToPositionFromTop(locationPosition, 0);
						}
					});
					layout_tag_info.addView(tv_tag);
				}
			}
		}else if(this.choiseType==2){
			// The state and city branches build the same index without the hot icon, because only
			// the country list has hot entries.
			if(this.tagStrStateList!=null && this.tagStrStateList.size()>0){
				for(int i=0;i<this.tagStrStateList.size();i++){
					TextView tv_tag=new TextView(mContext);
					final String tempTag=this.tagStrStateList.get(i);
					tv_tag.setText(tempTag);
					tv_tag.setTextColor(getResources().getColor(R.color.textcolor_black));
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					tv_tag.setPadding(0, densit, 0, densit);
					tv_tag.setGravity(Gravity.CENTER_HORIZONTAL);
					tv_tag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int locationPosition=0;
							for(int j=0;j<stateList.size();j++){
								State model=stateList.get(j);
								if(model.initial.equals(tempTag)){
									if(model.is_tag==1){
										locationPosition=j;
										break;
									}
								}
							}
							listview_state.smoothScrollToPositionFromTop(locationPosition, 0);
						}
					});
					layout_tag_info.addView(tv_tag);
				}
			}
		}else if(this.choiseType==3){
			if(this.tagStrCityList!=null && this.tagStrCityList.size()>0){
				for(int i=0;i<this.tagStrCityList.size();i++){
					TextView tv_tag=new TextView(mContext);
					final String tempTag=this.tagStrCityList.get(i);
					tv_tag.setText(tempTag);
					tv_tag.setTextColor(getResources().getColor(R.color.textcolor_black));
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					tv_tag.setPadding(0, densit, 0, densit);
					tv_tag.setGravity(Gravity.CENTER_HORIZONTAL);
					tv_tag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int locationPosition=0;
							for(int j=0;j<cityList.size();j++){
								City model=cityList.get(j);
								if(model.initial.equals(tempTag)){
									if(model.is_tag==1){
										locationPosition=j;
										break;
									}
								}
							}
							listview_city.smoothScrollToPositionFromTop(locationPosition, 0);
						}
					});
					layout_tag_info.addView(tv_tag);
				}
			}
		}
	}
	
	/**
	 * Prepares countryList for display: it marks four named countries as hot, optionally adds
	 * "Anywhere", computes initials and tag flags, then puts the hot countries on top.
	 */
	private void initData_country(){
		this.tagStrCountryList=new ArrayList<String>();
//		初始化要放置在最上面的顺序的国家 -----------
		Country model_1=null;//美国
		Country model_2=null;//英国
		Country model_3=null;//加拿大
		Country model_4=null;//奥地利
		// The is_tag values set here are overwritten by the initials pass below, because these
		// objects are still in the list at that point.
		for(int i=0;i<this.countryList.size();i++){
			Country model=this.countryList.get(i);
			if(model.name.equals("United States")){
				model_1=model;
				model_1.is_hot=1;model_1.is_tag=1;
			}else if(model.name.equals("United Kingdom")){
				model_2=model;
				model_2.is_hot=1;model_2.is_tag=0;
			}else if(model.name.equals("Canada")){
				model_3=model;
				model_3.is_hot=1;model_3.is_tag=0;
			}else if(model.name.equals("Austria")){
				model_4=model;
				model_4.is_hot=1;model_4.is_tag=0;
			}
		}
//		初始化要放置在最上面的顺序的国家 完成-----------
		
		if(this.has_anywhere==1){
			// Inserted at index 0 before the initials pass, so its initial and tag come from the
			// name "Anywhere" like any other row.
			Country model=new Country();
			model.name="Anywhere";
			model.id=0;
			model.iso="";
			model.initial="A";
			this.countryList.add(0, model);
		}
		//得到首字母
		String oldStr="";
		// No sort is done, so initials are grouped only as far as the fetched order groups them.
		// For example, the order A, B, A yields the tags A, B, A.
		for(int i=0;i<this.countryList.size();i++){
			Country model=this.countryList.get(i);
			model.initial=model.name.substring(0, 1);
			if(model.initial.equals(oldStr)){
				model.is_tag=0;
			}else{
				model.is_tag=1;
				oldStr=model.initial;
				tagStrCountryList.add(oldStr);
			}
		}
		
		// These are the same objects, not copies, so each hot country appears both here and at its
		// alphabetical position, sharing is_hot and is_tag. Inserting each at 0 from last to first
		// leaves the order United States, United Kingdom, Canada, Austria.
		this.countryList.add(0, model_4);
		this.countryList.add(0, model_3);
		this.countryList.add(0, model_2);
		this.countryList.add(0, model_1);
	}
	
	
	/**
	 * Fills each state's initial, sorts, then flags the first state of each run of equal initials.
	 */
	private void initData_state(){
		this.tagStrStateList=new ArrayList<String>();
		//得到首字母
		for(int i=0;i<this.stateList.size();i++){
			State model=this.stateList.get(i);
			model.initial=model.name.substring(0, 1);
		}
		// The tag pass below only compares neighbours, so it depends on this sort placing equal
		// initials next to each other.
		SortStateComparator modelCompator=new SortStateComparator();
		Collections.sort(this.stateList, modelCompator);//按首字母排序
		String oldStr="";
		for(int i=0;i<this.stateList.size();i++){
			State model=this.stateList.get(i);
			if(model.initial.equals(oldStr)){
				model.is_tag=0;
			}else{
				model.is_tag=1;
				oldStr=model.initial;
				tagStrStateList.add(oldStr);
			}
		}
	}
	
	/**
	 * Same steps as initData_state, applied to cityList with SortCityComparator.
	 */
	private void initData_city(){
		this.tagStrCityList=new ArrayList<String>();
		//得到首字母
		for(int i=0;i<this.cityList.size();i++){
			City model=this.cityList.get(i);
			model.initial=model.name.substring(0, 1);
		}
		SortCityComparator modelCompator=new SortCityComparator();
		Collections.sort(this.cityList, modelCompator);//按首字母排序
		String oldStr="";
		for(int i=0;i<this.cityList.size();i++){
			City model=this.cityList.get(i);
			if(model.initial.equals(oldStr)){
				model.is_tag=0;
			}else{
				model.is_tag=1;
				oldStr=model.initial;
				tagStrCityList.add(oldStr);
			}
		}
	}
	
	
	/*得到国家*/
	private void QueryCountryInfo(){
		// A null or empty list triggers a fetch; otherwise the cached list is redrawn and its
		// index rebuilt without a network call.
		if(this.countryList==null || this.countryList.size()==0){
			if (dialog_loading != null) {
				dialog_loading.create().show();
			}
			ApiClient.getApiService().GetListCountry().enqueue(new BaseCallback<List<Country>>() {
				@Override
				protected void onSuccess(Call<Result<List<Country>>> call, List<Country> data) {
					if (dialog_loading != null) {
						dialog_loading.DialogStop();
					}
					// A null payload leaves countryList as it was. An empty one hides the list,
					// and no adapter or index is built.
					if (data != null) {
						countryList=data;
						if(countryList.size()>0){
							initData_country();
							countryAdapter	 = new AreaAdapter();
							listview_country.setAdapter(countryAdapter);
							setView_tag();
						}else{
							listview_country.setVisibility(View.GONE);
						}
					}
				}

				@Override
				protected void onFail(Call<Result<List<Country>>> call, Throwable t, Response<Result<List<Country>>> response) {
					if (dialog_loading != null) {
						dialog_loading.DialogStop();
					}
					listview_country.setVisibility(View.GONE);
				}
			});
		}else if(this.countryAdapter!=null){
			this.countryAdapter.notifyDataSetChanged();
			setView_tag();
		}
	}
	
	
	/*得到省份*/
	private void QueryStateInfo(){
		if(this.stateList==null || this.stateList.size()==0){
			if (dialog_loading != null) {
				dialog_loading.create().show();
			}
			// Requires choiseCountry to be set; both callers guarantee that, through the null
			// check on the state tab or the row tap that assigns it.
			ApiClient.getApiService().GetListState(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
				@Override
				protected void onSuccess(Call<Result<List<State>>> call, List<State> data) {
					if (dialog_loading != null) {
						dialog_loading.DialogStop();
					}
					// Assigned even when null, so a failed or empty answer leaves stateList empty
					// and the next call fetches again.
					stateList=data;
					if(stateList!=null && stateList.size()>0){
						initData_state();
						// choiseType is set here, but setView is not called, so the tab highlight
						// and list visibility stay as the caller left them.
						choiseType=2;
						stateAdapter	 = new AreaAdapter();
						listview_state.setAdapter(stateAdapter);
						setView_tag();
					}else{
						listview_state.setVisibility(View.GONE);
					}
				}

				@Override
				protected void onFail(Call<Result<List<State>>> call, Throwable t, Response<Result<List<State>>> response) {
					if (dialog_loading != null) {
						dialog_loading.DialogStop();
					}
					listview_state.setVisibility(View.GONE);
				}
			});
		}else if(this.stateAdapter!=null){
			this.stateAdapter.notifyDataSetChanged();
			setView_tag();
		}
	}
	
	
	/*得到城市*/
	private void QueryCityInfo(){
		if(this.cityList==null || this.cityList.size()==0){
			if (dialog_loading != null) {
				dialog_loading.create().show();
			}
			// Requires both choiseCountry and choiseState; the city tab checks choiseState, and a
			// state row tap sets it after a country pick.
			ApiClient.getApiService().GetListCity(choiseCountry.id,choiseState.id).enqueue(new BaseCallback<List<City>>() {
				@Override
				protected void onSuccess(Call<Result<List<City>>> call, List<City> data) {
					if (dialog_loading != null) {
						dialog_loading.DialogStop();
					}
					cityList=data;
					if(cityList!=null && cityList.size()>0){
						initData_city();
						choiseType=3;
						cityAdapter	 = new AreaAdapter();
						listview_city.setAdapter(cityAdapter);
						setView_tag();
					}else{
						listview_city.setVisibility(View.GONE);
					}
				}

				@Override
				protected void onFail(Call<Result<List<City>>> call, Throwable t, Response<Result<List<City>>> response) {
					if (dialog_loading != null) {
						dialog_loading.DialogStop();
					}
					listview_city.setVisibility(View.GONE);
				}
			});
		}else if(this.cityAdapter!=null){
			this.cityAdapter.notifyDataSetChanged();
			setView_tag();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without sending any broadcast, so the caller gets no location.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v==this.img_top_back){
			finish();
		}else if(v==this.tv_country){//选国家
			// Re-tapping the current tab does nothing, which avoids rebuilding the index
			// needlessly.
			if(this.choiseType!=1){
				this.choiseType=1;
				setView();
			}
		}else if(v==this.tv_state){//选州
			// The state tab is ignored until a country is picked. In is_choise_all 0 mode, the tab
			// tap is what loads the states, served from cache when present.
			if(this.choiseCountry!=null){
				if(this.choiseType!=2){
					this.choiseType=2;
					setView();
					if(this.is_choise_all==0){
						QueryStateInfo();
					}
				}
			}
		}else if(v==this.tv_city){//选城市
			// The city tab is ignored until a state is picked; when has_anywhere is 1, it also
			// needs the user_is_vip flag read from sp, default false.
			if(this.choiseState!=null){
				if(has_anywhere==1){
					boolean user_is_vip=sp.getBoolean("user_is_vip", false);
					if(user_is_vip){//已经购买过vip
						if(this.choiseType!=3){
							this.choiseType=3;
							setView();
							if(this.is_choise_all==0){
								QueryCityInfo();
							}
						}
					}else{
						// A non-VIP user is sent to ActivityPayVIP when
						// MarketUtils.CheckSupportGooglePlay returns true, and otherwise gets a
						// dismiss-only dialog with the zhifu_tip text.
						if(MarketUtils.CheckSupportGooglePlay(mContext)){
							Intent it=new Intent();
							it.setClass(mContext, ActivityPayVIP.class);
							startActivity(it);
						}else{
							Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
							builder.setCannel(false);
							builder.setMessage(getResources().getString(R.string.zhifu_tip));
							builder.setPositiveButton(getResources().getString(R.string.done), new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}else{
					if(this.choiseType!=3){
						this.choiseType=3;
						setView();
						if(this.is_choise_all==0){
							QueryCityInfo();
						}
					}
				}
			}
		}else if(v==this.tv_top_save){//保存
			// In full mode, save needs a country, a state and a city. Otherwise a country alone is
			// enough, and state and city may be null in the LocationInfo. When the requirement is
			// not met, the tap does nothing.
			if(this.is_choise_all==1){
				if(this.choiseCountry!=null && this.choiseState!=null && this.choiseCity!=null){
					LocationInfo modelLocation=new LocationInfo();
					modelLocation.country=this.choiseCountry;
					modelLocation.state=this.choiseState;
					modelLocation.city=this.choiseCity;
					Intent intent = new Intent();  
					// Receivers pick the result up by this action string and the "locationInfo"
					// extra key; the same pair is used by the "Anywhere" row.
					intent.setAction("com.dallavel.interracial.choiselocation");  
					Bundle b=new Bundle();  
					b.putSerializable("locationInfo", modelLocation);
					intent.putExtras(b);
					mContext.sendBroadcast(intent); 
					finish();
				}
			}else{
				if(this.choiseCountry!=null){
					LocationInfo modelLocation=new LocationInfo();
					modelLocation.country=this.choiseCountry;
					modelLocation.state=this.choiseState;
					modelLocation.city=this.choiseCity;
					Intent intent = new Intent();  
					intent.setAction("com.dallavel.interracial.choiselocation");  
					Bundle b=new Bundle();  
					b.putSerializable("locationInfo", modelLocation);
					intent.putExtras(b);
					mContext.sendBroadcast(intent); 
					finish();
				}
			}
		}
	}
	
	/*适配器*/
	public class AreaAdapter extends BaseAdapter {
		private LayoutInflater _mInflater = LayoutInflater.from(mContext);
		private myHolder holder = new myHolder();

		@Override
		public int getCount() {
			// Unlike the state and city branches, this one does not guard against a null list; it
			// is only reached after a successful country load sets the adapter.
			if(choiseType==1){
				return  countryList.size();
			}else if(choiseType==2){
				if(stateList==null){
					return 0;
				}else{
					return stateList.size();
				}
			}else if(choiseType==3){
				if(cityList==null){
					return 0;
				}else{
					return cityList.size();
				}
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows read their models straight from the lists by
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each row is inflated once and its child views are cached in a myHolder stored as the
			// view tag, so recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = _mInflater.inflate(R.layout.item_area_1, null);
				holder = new myHolder();
				holder.layout_tag=(LinearLayout)convertView.findViewById(R.id.layout_tag);
				holder.tv_tag=(TextView)convertView.findViewById(R.id.tv_tag);
				holder.img_tag=(ImageView)convertView.findViewById(R.id.img_tag);
				holder.img_guoqi=(ImageView)convertView.findViewById(R.id.img_guoqi);
				holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.img_check=(ImageView)convertView.findViewById(R.id.img_check);
				holder.layout_item=(RelativeLayout)convertView.findViewById(R.id.layout_item);
				convertView.setTag(holder);
			} else {
				holder = (myHolder) convertView.getTag();
			}
			if(choiseType==1){
				final Country model=countryList.get(position);
				// The first row always shows a header. It shows the hot icon when that row is hot,
				// which is United States after initData_country, and the letter otherwise.
				if(position==0){
					holder.layout_tag.setVisibility(View.VISIBLE);
					if(model.is_hot==1){
						holder.img_tag.setVisibility(View.VISIBLE);
						holder.tv_tag.setVisibility(View.GONE);
					}else{
						holder.img_tag.setVisibility(View.GONE);
						holder.tv_tag.setVisibility(View.VISIBLE);
						holder.tv_tag.setText(model.initial);
					}
				}else if(model.is_tag==1){
					holder.layout_tag.setVisibility(View.VISIBLE);
					if(model.is_hot==1){
						holder.img_tag.setVisibility(View.VISIBLE);
						holder.tv_tag.setVisibility(View.GONE);
					}else{
						holder.img_tag.setVisibility(View.GONE);
						holder.tv_tag.setVisibility(View.VISIBLE);
						holder.tv_tag.setText(model.initial);
					}
				}else{
					holder.layout_tag.setVisibility(View.GONE);
				}
				holder.img_guoqi.setVisibility(View.GONE);
				
				holder.tv_name.setText(model.name);
				// The check mark and highlight colour are set only once something is chosen;
				// before that, rows keep the inflated defaults.
				if(choiseCountry!=null){
					if(choiseCountry.id==model.id){
						holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
						holder.img_check.setVisibility(View.VISIBLE);
					}else{
						holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
						holder.img_check.setVisibility(View.GONE);
					}
				}
				holder.layout_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Id 0 is the "Anywhere" row. Picking it ends the flow at once, with no
						// state or city, and skips the save button.
						if(model.id==0){
							choiseCountry=model;
							// "Anywhere" goes with no state or city, whatever was picked before.
							choiseState=null;
							choiseCity=null;
							LocationInfo modelLocation=new LocationInfo();
							modelLocation.country=choiseCountry;
							modelLocation.state=choiseState;
							modelLocation.city=choiseCity;
							Intent intent = new Intent();  
							intent.setAction("com.dallavel.interracial.choiselocation");  
							Bundle b=new Bundle();  
							b.putSerializable("locationInfo", modelLocation);
							intent.putExtras(b);
							mContext.sendBroadcast(intent); 
							finish();
						}else{
							choiseCountry=model;
							// For example, picking country 5 and then country 7 sets tempCountryId
							// to 7 and nulls the state and city data, so the next QueryStateInfo
							// fetches for 7. Picking 5 twice keeps the cached states.
							if(tempCountryId!=choiseCountry.id){
								tempCountryId=choiseCountry.id;
								stateList=null;
								cityList=null;
								choiseState=null;
								choiseCity=null;
							}
							// In full mode, a country tap moves straight to the state step and
							// loads it. In country-only mode, it just redraws to move the check
							// mark.
							if(is_choise_all==1){
								choiseType=2;
								setView();
								QueryStateInfo();
								notifyDataSetChanged();
							}else{
								notifyDataSetChanged();
							}
						}
					}
				});
			}else if(choiseType==2){
				final State model=stateList.get(position);
				if(model.is_tag==1){
					holder.layout_tag.setVisibility(View.VISIBLE);
					holder.img_tag.setVisibility(View.GONE);
					holder.tv_tag.setVisibility(View.VISIBLE);
					holder.tv_tag.setText(model.initial);
				}else{
					holder.layout_tag.setVisibility(View.GONE);
				}
				holder.img_guoqi.setVisibility(View.GONE);
				holder.tv_name.setText(model.name);
				if(choiseState!=null){
					if(choiseState.id==model.id){
						holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
						holder.img_check.setVisibility(View.VISIBLE);
					}else{
						holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
						holder.img_check.setVisibility(View.GONE);
					}
				}
				holder.layout_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						choiseState=model;
						// A different state drops the cached cities and city pick, so
						// QueryCityInfo fetches for the new state instead of reusing the old list.
						if(tempStateId!=choiseState.id){
							tempStateId=choiseState.id;
							cityList=null;
							choiseCity=null;
						}
						if(is_choise_all==1){
							choiseType=3;
							setView();
							QueryCityInfo();
							notifyDataSetChanged();
						}else{
							notifyDataSetChanged();
						}
					}
				});
			}else if(choiseType==3){
				final City model=cityList.get(position);
				if(model.is_tag==1){
					holder.layout_tag.setVisibility(View.VISIBLE);
					holder.img_tag.setVisibility(View.GONE);
					holder.tv_tag.setVisibility(View.VISIBLE);
					holder.tv_tag.setText(model.initial);
				}else{
					holder.layout_tag.setVisibility(View.GONE);
				}
				holder.img_guoqi.setVisibility(View.GONE);
				holder.tv_name.setText(model.name);
				if(choiseCity!=null){
					if(choiseCity.id==model.id){
						holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
						holder.img_check.setVisibility(View.VISIBLE);
					}else{
						holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
						holder.img_check.setVisibility(View.GONE);
					}
				}
				holder.layout_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A city tap only records and marks the pick; nothing advances, and the
						// choice is sent only when the save button is pressed.
						choiseCity=model;
						if(tempCityId!=choiseCity.id){
							tempCityId=choiseCity.id;
						}
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	
	    public class myHolder {
	    	public LinearLayout layout_tag;//首字母标签布局
	    	public TextView tv_tag;//字母标签
	    	public ImageView img_tag;//火热标签
	    	public ImageView img_guoqi;//国旗
	    	public TextView tv_name;//地区名称
	    	public ImageView img_check;//是否被选中（对号）
	    	public RelativeLayout layout_item;//单条布局
		}
	}
}
