package com.dallavel.interracial.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_ChoiseEthnicity;
import com.dallavel.interracial.common.Dialog_Model;
import com.dallavel.interracial.common.WrapContentLinearLayoutManager;
import com.dallavel.interracial.model.MessageInfo;
import com.dallavel.interracial.model.MessageInfo_1;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.model.UserInfo_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView.OnRefreshAndLoadListener;
import com.dallavel.interracial.recyclerview.SwipeRecyclerViewAdapter;
import com.dallavel.interracial.utils.DoubleUtils;
import com.dallavel.interracial.utils.GlideCircleWithBorder;
import com.dallavel.interracial.utils.MarketUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityMain extends ActivityBase implements OnClickListener, OnRefreshAndLoadListener{
	private ImageView img_top_user,img_top_message,img_top_filter,img_top_spark,img_top_list; //顶部导航
	private LinearLayout layout_spark,layout_list; //顶部导航
	private LinearLayout layout_spark_data,layout_list_data; //内容区
	private ImageView img_msg_noread; //新信息提示
	private SlidingMenu slidingMenu; //左侧滑动菜单
	private ImageView img_head,img_verify,img_vip; //头像
	private TextView tv_name; //名字
	private LinearLayout layout_profile,layout_vip_membership,layout_filter,
	layout_verify_photo,layout_settings,layout_rate_us,layout_likes; //左侧列表
	
	private Context mContext;
	private int ScreenWidth; //屏幕宽度
	
	/*--------------------用户信息显示数据-------------------*/
	private RelativeLayout layout_spark_info,layout_spark_top,layout_spark_userinfo;
	private ViewPager viewpager;
	private LinearLayout layout_spark_dian;
	private LinearLayout layout_spark_ethnicity;
	private ImageView img_spark_ethnicity;
	private TextView tv_spark_ethnicity;
	private TextView tv_spark_name,tv_age_gender,tv_orientation;
	private ImageView img_spark_verify,img_spark_vip;
	private TextView tv_spark_location;
	private ImageView img_spark_pass;
	private LinearLayout layout_spark_like;
	private ImageView img_spark_like;
	private TextView tv_spark_like;
	private LinearLayout layout_spark_chat;

	private LinearLayout layout_spark_noinfo; //没有数据显示
	private LinearLayout layout_list_noinfo; //没有数据显示
	
	private List<UserInfo> userInfo_spark_list; //用户信息
	private UserInfo current_user_spark; //当前显示的用户
	private int index = 1; //当前选择1:Spark;2:List
	private int page_spark = 1; //页数
	private int pageSize_spark = 20; //每一页数量
	private int currentIndex_spark = 0; //当前显示的图片序列
	
	/*----------------------用户列表经典内容--------------------*/
	private SwipeRecyclerView listview;
	private UserInfoAdapter userInfoAdapter;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private WrapContentLinearLayoutManager mLayoutManager;
	private List<UserInfo> userInfo_list; //用户信息
	private boolean mIsRefreshing = false; //是否正在刷新数据
	private int flashtype = 1; // flashtype 的值： 1 列表为空时首次加载 2 列表已有数据时切换 3 进行更多加载 4下拉刷新
	public class UserInfoAdapter extends SwipeRecyclerViewAdapter {
		private static final int TYPE_FOOTER = 1;
		protected static final int TYPE_ITEM = 10;
		private static final int TYPE_NULL = -1;

		private int tempWidth = (int) DoubleUtils.div(ScreenWidth - MarketUtils.dip2px(mContext, 30),3);
		private int tempHeight = (int) (tempWidth*1.33);
		private int temp_2 = MarketUtils.dip2px(mContext, 3);
		
		@Override
		public int GetItemCount() {
			return userInfo_list_show.size(); 
		}

		@Override
		public int getItemViewType(int position) {
			if(!isFullScreen && position+1 == getItemCount()){
				return TYPE_NULL;
			}else if(isFullScreen && position+1 == getItemCount()){
				return TYPE_FOOTER;
			}
			return TYPE_ITEM; 
		}

		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			if(viewType == TYPE_FOOTER){
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				footerHolder = new FooterViewHolder(view);
				return footerHolder;
			} else if(viewType == TYPE_NULL){
				return new NullViewHolder(new TextView(parent.getContext()));
			} 
			
			@SuppressLint("InflateParams")
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, null);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			return new ItemViewHolder(layout);
		}
 
		@Override
		@SuppressWarnings("deprecation")
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder,int position) {
			if(holder instanceof FooterViewHolder){
				final FooterViewHolder footerHolder = (FooterViewHolder) holder;
				if(userInfo_list.size() < page_list*pageSize_list){  //判断是否加载完全
					listview.completeAllLoad("");
				}else{
					if (footerHolder.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
						footerHolder.footerRiv.startRotate();
					}
				}
			}else if(holder instanceof ItemViewHolder){	//显示用户信息
				final UserInfo_1 model = userInfo_list_show.get(position);
				if(model.userInfo1 != null){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempWidth,tempHeight);
					final UserInfo userInfo = model.userInfo1;
					final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
					
					itemViewHolder.layout_user_1.setVisibility(View.VISIBLE);
					itemViewHolder.layout_user_1.setLayoutParams(params);
					itemViewHolder.layout_user_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, ActivityUserPage.class);
							intent.putExtra("userId", model.userInfo1.id);
							startActivity(intent);
						}
					});
					MarketUtils.setView_main_list_ethnicity(mContext, userInfo.ethnicity, itemViewHolder.layout_ethnicity_1,itemViewHolder.img_ethnicity_1,itemViewHolder.tv_ethnicity_1);
					itemViewHolder.tv_name_1.setText(userInfo.name);
					if(userInfo.verify == 0){
						itemViewHolder.img_verify_1.setVisibility(View.GONE);
					}else{
						itemViewHolder.img_verify_1.setVisibility(View.VISIBLE);
					}
					if(userInfo.is_vip){
						itemViewHolder.img_vip_1.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(tempWidth-temp_2, tempHeight-temp_2); 
						params_1.addRule(RelativeLayout.CENTER_IN_PARENT); 
						itemViewHolder.img_avatar_1.setLayoutParams(params_1);
					}else{
						itemViewHolder.img_vip_1.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(tempWidth, tempHeight); 	
						params_1.addRule(RelativeLayout.CENTER_IN_PARENT); 
						itemViewHolder.img_avatar_1.setLayoutParams(params_1);
					}
					if(!TextUtils.isEmpty(userInfo.avatar)){
						Picasso.with(mContext).load(base_path+userInfo.avatar).placeholder(R.mipmap.ic_spark_loading).into(itemViewHolder.img_avatar_1);
					}
				}else{
					((ItemViewHolder)holder).layout_user_1.setVisibility(View.INVISIBLE);
				}
				if(model.userInfo2 != null){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempWidth,tempHeight);
					params.setMargins(MarketUtils.dip2px(mContext, 5), 0, 0, 0);
					
					final UserInfo userInfo = model.userInfo2;
					final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
					itemViewHolder.layout_user_2.setVisibility(View.VISIBLE);
					itemViewHolder.layout_user_2.setLayoutParams(params);
					
					itemViewHolder.layout_user_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, ActivityUserPage.class);
							intent.putExtra("userId", model.userInfo2.id);
							startActivity(intent);
						}
					});
					MarketUtils.setView_main_list_ethnicity(mContext, userInfo.ethnicity, itemViewHolder.layout_ethnicity_2,itemViewHolder.img_ethnicity_2,itemViewHolder.tv_ethnicity_2);
					itemViewHolder.tv_name_2.setText(userInfo.name);
					if(userInfo.verify == 0){
						itemViewHolder.img_verify_2.setVisibility(View.GONE);
					}else{
						itemViewHolder.img_verify_2.setVisibility(View.VISIBLE);
					}
					if(userInfo.is_vip){
						itemViewHolder.img_vip_2.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(tempWidth-temp_2, tempHeight-temp_2); 
						params_2.addRule(RelativeLayout.CENTER_IN_PARENT); 
						itemViewHolder.img_avatar_2.setLayoutParams(params_2);
					}else{
						itemViewHolder.img_vip_2.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(tempWidth, tempHeight); 
						params_2.addRule(RelativeLayout.CENTER_IN_PARENT); 
						itemViewHolder.img_avatar_2.setLayoutParams(params_2);
					}
					if(!TextUtils.isEmpty(userInfo.avatar)){
						Picasso.with(mContext).load(base_path+userInfo.avatar).placeholder(R.mipmap.ic_spark_loading).into(itemViewHolder.img_avatar_2);
					}
				}else{
					((ItemViewHolder)holder).layout_user_2.setVisibility(View.INVISIBLE);
				}
				if(model.userInfo3 != null){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempWidth,tempHeight);
					params.setMargins(MarketUtils.dip2px(mContext, 5), 0, 0, 0);
					
					final UserInfo userInfo = model.userInfo3;
					final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
					itemViewHolder.layout_user_3.setVisibility(View.VISIBLE);
					itemViewHolder.layout_user_3.setLayoutParams(params);
					
					itemViewHolder.layout_user_3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, ActivityUserPage.class);
							intent.putExtra("userId", model.userInfo3.id);
							startActivity(intent);
						}
					});
					MarketUtils.setView_main_list_ethnicity(mContext, userInfo.ethnicity, itemViewHolder.layout_ethnicity_3,itemViewHolder.img_ethnicity_3,itemViewHolder.tv_ethnicity_3);
					itemViewHolder.tv_name_3.setText(userInfo.name);
					if(userInfo.verify == 0){
						itemViewHolder.img_verify_3.setVisibility(View.GONE);
					}else{
						itemViewHolder.img_verify_3.setVisibility(View.VISIBLE);
					}
					if(userInfo.is_vip){
						itemViewHolder.img_vip_3.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params_3 = new RelativeLayout.LayoutParams(tempWidth-temp_2, tempHeight-temp_2); 
						params_3.addRule(RelativeLayout.CENTER_IN_PARENT); 
						itemViewHolder.img_avatar_3.setLayoutParams(params_3);
					}else{
						itemViewHolder.img_vip_3.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params_3 = new RelativeLayout.LayoutParams(tempWidth, tempHeight); 
						params_3.addRule(RelativeLayout.CENTER_IN_PARENT); 
						itemViewHolder.img_avatar_3.setLayoutParams(params_3);
					}
					if(!TextUtils.isEmpty(userInfo.avatar)){
						Picasso.with(mContext).load(base_path+userInfo.avatar).placeholder(R.mipmap.ic_spark_loading).into(itemViewHolder.img_avatar_3);
					}
				}else{
					((ItemViewHolder)holder).layout_user_3.setVisibility(View.INVISIBLE);
				}
			}
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder {
			public View layout_user_1,layout_user_2,layout_user_3;
			
			public ImageView img_avatar_1,img_avatar_2,img_avatar_3;
			public ImageView img_ethnicity_1,img_ethnicity_2,img_ethnicity_3;
			public LinearLayout layout_ethnicity_1,layout_ethnicity_2,layout_ethnicity_3;
			public TextView tv_ethnicity_1,tv_ethnicity_2,tv_ethnicity_3;
			public TextView tv_name_1,tv_name_2,tv_name_3;
			public ImageView img_verify_1,img_verify_2,img_verify_3;
			public ImageView img_vip_1,img_vip_2,img_vip_3;
			

			public ItemViewHolder(View view) {
				super(view);
				layout_user_1 = view.findViewById(R.id.layout_user_1);
				img_avatar_1 = (ImageView) layout_user_1.findViewById(R.id.img_avatar);
				layout_ethnicity_1 = (LinearLayout) layout_user_1.findViewById(R.id.layout_ethnicity);
				img_ethnicity_1 = (ImageView) layout_user_1.findViewById(R.id.img_ethnicity);
				tv_ethnicity_1 = (TextView) layout_user_1.findViewById(R.id.tv_ethnicity);
				tv_name_1 = (TextView) layout_user_1.findViewById(R.id.tv_name);
				img_verify_1 = (ImageView) layout_user_1.findViewById(R.id.img_verify);
				img_vip_1 = (ImageView) layout_user_1.findViewById(R.id.img_vip);
				
				layout_user_2 = view.findViewById(R.id.layout_user_2);
				img_avatar_2 = (ImageView) layout_user_2.findViewById(R.id.img_avatar);
				layout_ethnicity_2 = (LinearLayout) layout_user_2.findViewById(R.id.layout_ethnicity);
				img_ethnicity_2 = (ImageView) layout_user_2.findViewById(R.id.img_ethnicity);
				tv_ethnicity_2 = (TextView) layout_user_2.findViewById(R.id.tv_ethnicity);
				tv_name_2 = (TextView) layout_user_2.findViewById(R.id.tv_name);
				img_verify_2 = (ImageView) layout_user_2.findViewById(R.id.img_verify);
				img_vip_2 = (ImageView) layout_user_2.findViewById(R.id.img_vip);
				
				layout_user_3 = view.findViewById(R.id.layout_user_3);
				img_avatar_3 = (ImageView) layout_user_3.findViewById(R.id.img_avatar);
				layout_ethnicity_3 = (LinearLayout) layout_user_3.findViewById(R.id.layout_ethnicity);
				img_ethnicity_3 = (ImageView) layout_user_3.findViewById(R.id.img_ethnicity);
				tv_ethnicity_3 = (TextView) layout_user_3.findViewById(R.id.tv_ethnicity);
				tv_name_3 = (TextView) layout_user_3.findViewById(R.id.tv_name);
				img_verify_3 = (ImageView) layout_user_3.findViewById(R.id.img_verify);
				img_vip_3 = (ImageView) layout_user_3.findViewById(R.id.img_vip);
			}
		}
	}
	private int page_list = 1; //页数
	private int pageSize_list = 30; //每一页数量
	private List<UserInfo_1> userInfo_list_show; //用户信息
	
	
	
	
	/*------------------------发送广播与接受广播-------------*/
	private MyBroadcastReciver myReceiver;
	public class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dallavel.interracial.filter")) {
				
				if(index == 1){
					is_show_load = false;
					page_spark = 1;
					currentIndex_spark = 0;
					GetUserInfoBySpark();
				}
				if(userInfoAdapter != null){
					if(index == 2){
						mSwipeRefreshWidget.setRefreshing(true);
					}
					mIsRefreshing = true;
					page_list = 1;
					flashtype = 4;
					GetUserInfoByList();
				}
				
			}else if(action.equals("com.dallavel.interracial.logout")){
				finish();
			}else if(action.equals("com.dallavel.interracial.refreshuserinfo_1")){
				GetUserInfo();
			}else if(action.equals("com.dallavel.interracial.filter_ethnicity")){
				white = intent.getIntExtra("white", 0);
				black = intent.getIntExtra("black", 0);
				asian = intent.getIntExtra("asian", 0);
				middleEastern = intent.getIntExtra("middleEastern", 0);
				hispanicLatin = intent.getIntExtra("hispanicLatin", 0);
				nativeAmerican = intent.getIntExtra("nativeAmerican", 0);
				pacificIslander = intent.getIntExtra("pacificIslander", 0);
				india = intent.getIntExtra("india", 0);
				other = intent.getIntExtra("other", 0);
				
				SetFilters();
			}
		}
	}
	
	
	
	/*--------------------新消息查询定时器-------------------*/
	private boolean is_show_load = true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 自定义定时器任务代码
				case 1000:
					QueryMessageInfoList();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	// 定时任务
	private MyTimerTask myTask;
	// One timer thread serves every poll; it is cancelled with the screen.
	private Timer timer = new Timer(true);
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if(sp.getInt("is_in_app", 0) == 1){
				Message message = new Message();
				message.what = 1000;
				handler.sendMessage(message); 
			}
		}
	}
	
	
	
	/*---------------------数据显示及查询，事件响应----------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		LinearLayout parent = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(parent);
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);
		mContext = this;
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		
		myReceiver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallavel.interracial.filter"); //刷新数据
		filter.addAction("com.dallavel.interracial.logout");
		filter.addAction("com.dallavel.interracial.refreshuserinfo_1");
		filter.addAction("com.dallavel.interracial.filter_ethnicity");
		ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		initSlidingMenu();
		initView();         	 //初始化控件
		setView_top(); 				 //设置顶部导航
		setView_user(); 				 //设置用户头像名称
		
		if(sp.getInt("not_pop_up", 0) == 0){
			Dialog_ChoiseEthnicity.Builder dialog_choiseethnicity = new Dialog_ChoiseEthnicity.Builder(mContext,sp);
			dialog_choiseethnicity.setCannel(true);
			dialog_choiseethnicity.create().show();
		}
		
		Intent intent = new Intent();
		intent.setAction("com.dallavel.interracial.start_showreviewinapp");
		sendBroadcast(intent);
		
		QueryMessageInfoList();
	}
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	
	/*-------------------初始化控件------------*/ 
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView(){
		img_top_user = (ImageView) findViewById(R.id.img_top_user);
		img_top_message = (ImageView) findViewById(R.id.img_top_message);
		img_msg_noread = (ImageView) findViewById(R.id.img_msg_noread);
		img_top_filter = (ImageView) findViewById(R.id.img_top_filter);
		layout_spark = (LinearLayout) findViewById(R.id.layout_spark);
		img_top_spark = (ImageView) findViewById(R.id.img_top_spark);
		layout_list = (LinearLayout) findViewById(R.id.layout_list);
		img_top_list = (ImageView) findViewById(R.id.img_top_list);
		img_top_user.setOnClickListener(this);
		img_top_message.setOnClickListener(this);
		img_top_filter.setOnClickListener(this);
		layout_spark.setOnClickListener(this);
		layout_list.setOnClickListener(this);
		
		layout_spark_data = (LinearLayout) findViewById(R.id.layout_spark_data);
		layout_list_data = (LinearLayout) findViewById(R.id.layout_list_data);
		/*-----Spark显示----*/
		layout_spark_info = (RelativeLayout) findViewById(R.id.layout_spark_info);
		layout_spark_top = (RelativeLayout) findViewById(R.id.layout_spark_top);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		layout_spark_dian = (LinearLayout) findViewById(R.id.layout_spark_dian);
		
		layout_spark_ethnicity = (LinearLayout) findViewById(R.id.layout_spark_ethnicity);
		img_spark_ethnicity = (ImageView) findViewById(R.id.img_spark_ethnicity);
		tv_spark_ethnicity = (TextView) findViewById(R.id.tv_spark_ethnicity);
		tv_spark_name = (TextView) findViewById(R.id.tv_spark_name);
		img_spark_verify = (ImageView) findViewById(R.id.img_spark_verify);
		img_spark_vip = (ImageView) findViewById(R.id.img_spark_vip);
		tv_spark_location = (TextView) findViewById(R.id.tv_spark_location);
		img_spark_pass = (ImageView) findViewById(R.id.img_spark_pass);
		layout_spark_like = (LinearLayout) findViewById(R.id.layout_spark_like);
		img_spark_like = (ImageView) findViewById(R.id.img_spark_like);
		tv_spark_like = (TextView) findViewById(R.id.tv_spark_like);
		layout_spark_chat = (LinearLayout) findViewById(R.id.layout_spark_chat);
		layout_spark_noinfo = (LinearLayout) findViewById(R.id.layout_spark_noinfo);
		
		tv_age_gender = (TextView) findViewById(R.id.tv_age_gender);
		tv_orientation = (TextView) findViewById(R.id.tv_orientation);
		
		layout_spark_userinfo = (RelativeLayout) findViewById(R.id.layout_spark_userinfo);
		
		img_spark_pass.setOnClickListener(this);
		layout_spark_like.setOnClickListener(this);
		layout_spark_chat.setOnClickListener(this);
		/*-----列表显示----*/
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		listview = (SwipeRecyclerView) findViewById(R.id.listview);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.bg_color_purple);
		mSwipeRefreshWidget.setProgressViewOffset(true, -50,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, getResources().getDisplayMetrics()));
		mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);

        listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
		listview.setHasFixedSize(true);
		mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false); 
		listview.setLayoutManager(mLayoutManager);
		listview.setItemAnimator(new DefaultItemAnimator());
		listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mIsRefreshing){ //刷新过程中不能上拉加载更多
		            return true; 
		        }
				return false;
			}
		});
		
		layout_list_noinfo = (LinearLayout) findViewById(R.id.layout_list_noinfo);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void initSlidingMenu(){
		slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		//为侧滑菜单设置布局
        slidingMenu.setMenu(R.layout.activity_main_menu);
		img_head = (ImageView) slidingMenu.findViewById(R.id.img_head);
		tv_name = (TextView) slidingMenu.findViewById(R.id.tv_name);
		img_verify = (ImageView) slidingMenu.findViewById(R.id.img_verify);
		img_vip = (ImageView) slidingMenu.findViewById(R.id.img_vip);
		
		layout_profile = (LinearLayout) slidingMenu.findViewById(R.id.layout_profile);
		layout_vip_membership = (LinearLayout) slidingMenu.findViewById(R.id.layout_vip_membership);
		layout_filter = (LinearLayout) slidingMenu.findViewById(R.id.layout_filter);
		layout_verify_photo = (LinearLayout) slidingMenu.findViewById(R.id.layout_verify_photo);
		layout_settings = (LinearLayout) slidingMenu.findViewById(R.id.layout_settings);
		layout_rate_us = (LinearLayout) slidingMenu.findViewById(R.id.layout_rate_us);
		layout_likes = (LinearLayout) slidingMenu.findViewById(R.id.layout_likes);
		
		img_head.setOnClickListener(this);
		layout_profile.setOnClickListener(this);
		layout_vip_membership.setOnClickListener(this);
		layout_filter.setOnClickListener(this);
		layout_verify_photo.setOnClickListener(this);
		layout_settings.setOnClickListener(this);
		layout_rate_us.setOnClickListener(this);
		layout_likes.setOnClickListener(this);
	}
	
	
	@SuppressWarnings("deprecation")
	private void setView_top(){
		if(index == 1){ //1:Spark
			layout_spark.setBackgroundResource(R.drawable.bg_main_top_selected_banyuan);
			layout_list.setBackgroundDrawable(null);
			
			img_top_spark.setImageResource(R.mipmap.ic_spark_seleted);
			img_top_list.setImageResource(R.mipmap.ic_list_unseleted);
			
			layout_spark_data.setVisibility(View.VISIBLE);
			layout_list_data.setVisibility(View.GONE);
			
			if(userInfo_spark_list == null || userInfo_spark_list.size() == 0){
				GetUserInfoBySpark();
			}
			
		}else if(index == 2){ //2:List
			layout_spark.setBackgroundDrawable(null);
			layout_list.setBackgroundResource(R.drawable.bg_main_top_selected_banyuan);
			
			img_top_spark.setImageResource(R.mipmap.ic_spark_unseleted);
			img_top_list.setImageResource(R.mipmap.ic_list_seleted);
			
			layout_spark_data.setVisibility(View.GONE);
			layout_list_data.setVisibility(View.VISIBLE);
			
			GetUserInfoByList();
		}
	}
	private void setView_user(){
		tv_name.setText(sp.getString("user_name", ""));
		
		if(!TextUtils.isEmpty(sp.getString("user_avatar", ""))){
			String headUrl = base_path + sp.getString("user_avatar", ""); 
			RequestOptions options = new RequestOptions()
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.transform(new GlideCircleWithBorder(mContext, 2, getResources().getColor(R.color.main_user_head_bk_color)))
			.placeholder(R.mipmap.head_default);
			Glide.with(mContext)  
			    .load(headUrl)  
			    .apply(options)
			    .into(img_head);
		}
		if(sp.getInt("user_verify", 0) == 0){
			img_verify.setVisibility(View.GONE);
		}else{
			img_verify.setVisibility(View.VISIBLE);
		}
		
		if(sp.getBoolean("user_is_vip", false)){
			img_vip.setVisibility(View.VISIBLE);
		}else{
			img_vip.setVisibility(View.GONE);
		}
	}
	private void setView_spark(){
		//显示可以移动的大图部分
		int tempWidth = ScreenWidth-MarketUtils.dip2px(mContext, 60);
		int tempHeight = (int) (tempWidth*1.13);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tempHeight); 
		params.setMargins(0, MarketUtils.dip2px(mContext, 25), 0, 0);
		layout_spark_top.setLayoutParams(params);		
		
		if(current_user_spark != null){
			LayoutInflater inflater = LayoutInflater.from(mContext); 
			final List<String> images = current_user_spark.images;
			if(images != null && images.size()>0){
				List<View> mListViews = new ArrayList<View>();
				for(int i=0;i<images.size();i++){
					View view = inflater.inflate(R.layout.item_main_spark_pic, null);
					ImageView img_picture = (ImageView) view.findViewById(R.id.img_picture);
					img_picture.setLayoutParams(new RelativeLayout.LayoutParams(tempWidth, tempHeight));
					String temp_path = images.get(i);
					if(!TextUtils.isEmpty(temp_path)){
						Picasso.with(mContext).load(base_path+temp_path).placeholder(R.mipmap.ic_spark_loading).into(img_picture);
					}
					
					//点击看大图
					img_picture.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, ActivityShowMorePic.class);
							intent.putExtra("picList", (Serializable)current_user_spark.images);
							startActivity(intent);
						}
					});
					
					mListViews.add(view);
				}
				
				viewpager.setAdapter(new MyViewPagerAdapter(mListViews));
				viewpager.setOffscreenPageLimit(images.size());
				
				// 添加滑动监听  
				setView_poing(images.size());
				viewpager.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currentIndex_spark = position;
						setView_poing(images.size());
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
					@Override
					public void onPageScrollStateChanged(int state) {}
				});
			}
			
			//显示头部民族
			setView_ethnicity(current_user_spark.ethnicity);
			//显示年龄及性别
			setView_gender(current_user_spark.birthday,current_user_spark.gender);
			if(current_user_spark.orientation == 0){
				tv_orientation.setVisibility(View.GONE);
			}else{
				tv_orientation.setVisibility(View.VISIBLE);
				String[] orientations = getResources().getStringArray(R.array.orientation_content);
				tv_orientation.setText(orientations[current_user_spark.orientation - 1]);
			}	
			tv_spark_name.setText(current_user_spark.name);
			tv_spark_location.setText(current_user_spark.location);
			
			setView_flag();
			setView_like(current_user_spark.isLike);
			
			layout_spark_userinfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityUserPage.class);
					intent.putExtra("userId", current_user_spark.id);
					startActivity(intent);
				}
			});
		}
	}
	private void setView_poing(int listsize){
		layout_spark_dian.removeAllViewsInLayout();
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, MarketUtils.dip2px(mContext, 5), 0);
		for(int i=0;i<listsize;i++){
			ImageView dian = new ImageView(mContext);
			if(i == currentIndex_spark){
				dian.setImageResource(R.mipmap.ic_dian_on);
			}else{
				dian.setImageResource(R.mipmap.ic_dian_off);
			}
			dian.setLayoutParams(params);
			layout_spark_dian.addView(dian);
		}
	}
	private void setView_ethnicity(int ethnicity){ 
		if(ethnicity == 1){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_white_spark);
		}else if(ethnicity == 2){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_black_spark);
		}else if(ethnicity == 4){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_asian_spark);
		}else if(ethnicity == 6){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_middleeastern_spark);
		}else if(ethnicity == 7){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_hispaniclatin_spark);
		}else if(ethnicity == 8){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_nativeamerican_spark);
		}else if(ethnicity == 9){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_pacificislander_spark);
		}else if(ethnicity == 10){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_india_spark);
		}else if(ethnicity == 11){
			layout_spark_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
			img_spark_ethnicity.setImageResource(R.mipmap.icon_other_spark);
		}
		tv_spark_ethnicity.setText(MarketUtils.GetUserEthnicitySparkByInt(ethnicity));
	}
	
	@SuppressWarnings("deprecation")
	private void setView_gender(String birthday, int gender) {
		if(gender == 0){
			tv_age_gender.setVisibility(View.GONE);
		}else{
			tv_age_gender.setVisibility(View.VISIBLE);
			String str_age = MarketUtils.GetUserAgeByBirthday(birthday);
			String str_age_gender = "";
			
			if(gender == 1){ //男
				str_age_gender = str_age + " - " + getResources().getString(R.string.male);
				tv_age_gender.setTextColor(getResources().getColor(R.color.userinfo_gender_male));
				tv_age_gender.setBackgroundResource(R.drawable.bg_userpage_gender_male);
			}else if(gender == 2){ //女
				str_age_gender = str_age + " - " + getResources().getString(R.string.female);
				tv_age_gender.setTextColor(getResources().getColor(R.color.userinfo_gender_female));
				tv_age_gender.setBackgroundResource(R.drawable.bg_userpage_gender_female);
			}else if(gender == 3){ //夫妻
				str_age_gender = str_age + " - " + getResources().getString(R.string.couple);
				tv_age_gender.setTextColor(getResources().getColor(R.color.userinfo_gender_couple));
				tv_age_gender.setBackgroundResource(R.drawable.bg_userpage_gender_couple);
			}
			tv_age_gender.setText(str_age_gender);
		}
	}
	@SuppressWarnings("deprecation")
	private void setView_like(boolean isLike) {
		if(isLike){
			layout_spark_like.setBackgroundResource(R.drawable.bg_main_like_on);
			img_spark_like.setImageResource(R.mipmap.ic_main_like_seleted);
			tv_spark_like.setTextColor(getResources().getColor(R.color.white));
		}else{
			layout_spark_like.setBackgroundResource(R.drawable.bg_main_like_off);
			img_spark_like.setImageResource(R.mipmap.ic_main_like_unseletd);
			tv_spark_like.setTextColor(getResources().getColor(R.color.main_like_color));
		}
	}
	private void setView_flag() {
		if(current_user_spark.is_vip){
			img_spark_vip.setVisibility(View.VISIBLE);
		}else{
			img_spark_vip.setVisibility(View.GONE);
		}
		
		if(current_user_spark.verify == 1){
			img_spark_verify.setVisibility(View.VISIBLE);
		}else{
			img_spark_verify.setVisibility(View.GONE);
		}
	}
	
	private void GetUserInfoBySpark(){
		if(is_show_load){
			if(dialog_loading_1 != null){
				dialog_loading_1.create().show();
			}
		}
		ApiClient.getApiService()
		.GetMainUserInfoList(page_spark,pageSize_spark)
		.enqueue(new BaseCallback<UserInfo_1>() {

					@Override
					protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 userInfo_1) {
						if(dialog_loading_1 != null){
							dialog_loading_1.DialogStop();
						}
						
						if(userInfo_1 != null){
							userInfo_spark_list = userInfo_1.list;
							if(userInfo_spark_list != null && userInfo_spark_list.size() > 0){
								layout_spark_info.setVisibility(View.VISIBLE);
								layout_spark_noinfo.setVisibility(View.GONE);
								
								current_user_spark = userInfo_spark_list.get(0); //目的是显示第一个
								setView_spark();
							}else{
								
								layout_spark_info.setVisibility(View.GONE);
								layout_spark_noinfo.setVisibility(View.VISIBLE);
							}
						}
					}
					@Override
					protected void onFail(Call<Result<UserInfo_1>> call,Throwable t, Response<Result<UserInfo_1>> response) {
						if(dialog_loading_1 != null){
							dialog_loading_1.DialogStop();
						}
						
						super.onFail(call, t, response);
						layout_spark_info.setVisibility(View.GONE);
						layout_spark_noinfo.setVisibility(View.VISIBLE);
					}
		});
	}
	@SuppressLint("InflateParams")
	private void GetUserInfoByList(){
		switch (flashtype) {
			case 1:
				if(userInfo_list != null && userInfo_list.size() != 0){ //用户已经刷新过且不为空
					
				}else{
					if(dialog_loading_1 != null){
						dialog_loading_1.create().show();
					}
					
					ApiClient.getApiService().GetMainUserInfoList(page_list,pageSize_list)
						.enqueue(new BaseCallback<UserInfo_1>() {
		
									@Override
									protected void onSuccess(Call<Result<UserInfo_1>> call,UserInfo_1 userInfo_1) {
										if(dialog_loading_1 != null){
											dialog_loading_1.DialogStop();
										}
										mIsRefreshing = false;
										mSwipeRefreshWidget.setRefreshing(false);
										
										if(userInfo_1 != null){
											userInfo_list = userInfo_1.list;
											if(userInfo_list != null && userInfo_list.size() > 0){
												mSwipeRefreshWidget.setVisibility(View.VISIBLE);
												layout_list_noinfo.setVisibility(View.GONE);
												
												initData();
												
												userInfoAdapter = new UserInfoAdapter();
												listview.setAdapter(userInfoAdapter);
												
											}else{
												mSwipeRefreshWidget.setVisibility(View.GONE);
												layout_list_noinfo.setVisibility(View.VISIBLE);
											}
										}
									}
									@Override					
									protected void onFail(Call<Result<UserInfo_1>> call,Throwable t, Response<Result<UserInfo_1>> response) {
										if(dialog_loading_1 != null){
											dialog_loading_1.DialogStop();
										}
										
										super.onFail(call, t, response);
										mSwipeRefreshWidget.setVisibility(View.GONE);
										layout_list_noinfo.setVisibility(View.VISIBLE);
									}
						});
				}
				break;
			case 2:
				if(userInfo_list != null && userInfo_list.size() != 0){ //用户已经刷新过且不为空
					
				}else{
					if(dialog_loading_1 != null){
						dialog_loading_1.create().show();
					}
					
					ApiClient.getApiService().GetMainUserInfoList(page_list,pageSize_list)
						.enqueue(new BaseCallback<UserInfo_1>() {
		
									@Override
									protected void onSuccess(Call<Result<UserInfo_1>> call,UserInfo_1 userInfo_1) {
										if(dialog_loading_1 != null){
											dialog_loading_1.DialogStop();
										}
										mIsRefreshing = false;
										mSwipeRefreshWidget.setRefreshing(false);
										
										if(userInfo_1 != null){
											userInfo_list = userInfo_1.list;
											if(userInfo_list != null && userInfo_list.size() > 0){
												mSwipeRefreshWidget.setVisibility(View.VISIBLE);
												layout_list_noinfo.setVisibility(View.GONE);
												
												initData();
												
												userInfoAdapter = new UserInfoAdapter();
												listview.setAdapter(userInfoAdapter);
												
											}else{
												mSwipeRefreshWidget.setVisibility(View.GONE);
												layout_list_noinfo.setVisibility(View.VISIBLE);
											}
										}
									}
									@Override					
									protected void onFail(Call<Result<UserInfo_1>> call,Throwable t, Response<Result<UserInfo_1>> response) {
										if(dialog_loading_1 != null){
											dialog_loading_1.DialogStop();
										}
										
										super.onFail(call, t, response);
										mSwipeRefreshWidget.setVisibility(View.GONE);
										layout_list_noinfo.setVisibility(View.VISIBLE);
									}
						});
				}
				break;
			case 3:
			case 4:
				ApiClient.getApiService().GetMainUserInfoList(page_list,pageSize_list)
				.enqueue(new BaseCallback<UserInfo_1>() {

							@Override
							protected void onSuccess(Call<Result<UserInfo_1>> call,UserInfo_1 userInfo_1) {
								mIsRefreshing = false;
								mSwipeRefreshWidget.setRefreshing(false); //取消刷新
								
								if(userInfo_1 != null){
									//按返回时的flashtype处理数据
									if(flashtype == 4){
										userInfo_list = userInfo_1.list;
										if(userInfo_list != null && userInfo_list.size() > 0){
											mSwipeRefreshWidget.setVisibility(View.VISIBLE);
											layout_list_noinfo.setVisibility(View.GONE);
											
											initData();
											
											userInfoAdapter = new UserInfoAdapter();
											listview.setAdapter(userInfoAdapter);
										}else{
											mSwipeRefreshWidget.setVisibility(View.GONE);
											layout_list_noinfo.setVisibility(View.VISIBLE);
										}
									}else if(flashtype == 3){
										listview.completeLoad();
										if(userInfo_1.list != null){
											if(userInfo_1.list.size() > 0){
												for(int i=0 ; i<userInfo_1.list.size() ;i++){
													if(userInfo_list != null){
														userInfo_list.add(userInfo_1.list.get(i));
													}
												}
												
												initData();
												
												userInfoAdapter.notifyDataSetChanged();
											}else{
												listview.completeAllLoad("");
											}
										}
									}
								}
							}
							@Override					
							protected void onFail(Call<Result<UserInfo_1>> call,Throwable t,Response<Result<UserInfo_1>> response) {
								super.onFail(call, t, response);
								mIsRefreshing = false;
								mSwipeRefreshWidget.setRefreshing(false);
								if(userInfo_list != null && userInfo_list.size() > 0){
									// The loaded pages stay, and the next load asks for the page after them.
									page_list = (int) Math.ceil(DoubleUtils.div(userInfo_list.size(), pageSize_list));
									listview.completeLoad();
								}else{
									mSwipeRefreshWidget.setVisibility(View.GONE);
									layout_list_noinfo.setVisibility(View.VISIBLE);
								}
							}
				});
				break;
		}
	}
	
	private void LikeUser(int userId) {
		ApiClient.getApiService()
		.LikeUser(userId,3)
		.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void v) {
						
						current_user_spark.isLike = true;
						setView_like(true);
					}
					@Override
					protected void onFail(Call<Result<Void>> call,Throwable t, Response<Result<Void>> response) {
						super.onFail(call, t, response);
					}
		});
	}
	
	private void GetUserInfo(){
		ApiClient.getApiService()
		.GetUserInfo()
		.enqueue(new BaseCallback<UserInfo>() {

					@Override
					protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
						MarketUtils.SaveUserInfo(sp,userInfo);
						setView_user();
					}
					@Override
					protected void onFail(Call<Result<UserInfo>> call,Throwable t, Response<Result<UserInfo>> response) {

					}
		});
	}
	
	private void QueryMessageInfoList(){
		ApiClient.getApiService()
		.QueryMessageInfoList(1, 999)
		.enqueue(new BaseCallback<MessageInfo_1>() {
					@Override
					protected void onSuccess(Call<Result<MessageInfo_1>> call, MessageInfo_1 messageInfo) {
						if(messageInfo != null){
						
							List<MessageInfo> list_message = messageInfo.list;
							if(list_message != null && list_message.size()>0){
								String user_ids = "";
								int temp_message = 0;
								for(int i=0;i<list_message.size();i++){
									MessageInfo temp_info = list_message.get(i);
									if(temp_info.noReadNum > 0){
										temp_message += temp_info.noReadNum;
										if(temp_info.fromUserId == sp.getInt("user_id", 0)){
											user_ids += temp_info.userId+",";
										}else{
											user_ids += temp_info.fromUserId+",";
										}
									}
								}
								
								if(temp_message > 0){
									img_msg_noread.setVisibility(View.VISIBLE);
									
									Intent intent = new Intent();
									intent.setAction("com.dallavel.interracial.refresh_message");
									intent.putExtra("userIds", user_ids);
									mContext.sendBroadcast(intent);
								}else{
									img_msg_noread.setVisibility(View.GONE);
								}
							}
						}
						
						if(myTask == null){
							myTask = new MyTimerTask();
						}else{
							myTask.cancel();
							myTask = new MyTimerTask();
						}
						if(!isDestroyed()){
							timer.schedule(myTask, 30*1000, 30*1000);
						}
					}
					@Override
					protected void onFail(Call<Result<MessageInfo_1>> call,Throwable t, Response<Result<MessageInfo_1>> response) {
						if(myTask == null){
							myTask = new MyTimerTask();
						}else{
							myTask.cancel();
							myTask = new MyTimerTask();
						}
						if(!isDestroyed()){
							timer.schedule(myTask, 30*1000, 30*1000);
						}
					}
		});
	}
	
	private int male,female,couple,straight,lesbian,gay,bisexual,
	white,black,asian,middleEastern,hispanicLatin,nativeAmerican,pacificIslander,india,other,minAge,maxAge,
	locationId,locationType;
	private void SetFilters(){
		
		male = sp.getInt("filter_male", 0);
		female = sp.getInt("filter_female", 0);
		couple = sp.getInt("filter_couple", 0);
		straight = sp.getInt("filter_straight", 0);
		lesbian = sp.getInt("filter_lesbian", 0);
		gay = sp.getInt("filter_gay", 0);
		bisexual = sp.getInt("filter_bisexual", 0);
		
		minAge = sp.getInt("filter_minAge", 18);
		maxAge = sp.getInt("filter_maxAge", 99);
		
		locationId = sp.getInt("filter_locationId", 0);
		locationType = sp.getInt("filter_locationType", 0);
		
		ApiClient.getApiService()
		.SetUserFilters(male,female,couple,straight,lesbian,gay,bisexual,white,black,asian,middleEastern,hispanicLatin,nativeAmerican,pacificIslander,india,other,locationId,locationType,minAge,maxAge)
		.enqueue(new BaseCallback<Void>() {
		
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void v) {
						editor = sp.edit();
						editor.putInt("filter_white", white);
						editor.putInt("filter_black", black);
						editor.putInt("filter_asian", asian);
						editor.putInt("filter_middleEastern", middleEastern);
						editor.putInt("filter_hispanicLatin", hispanicLatin);
						editor.putInt("filter_nativeAmerican", nativeAmerican);
						editor.putInt("filter_pacificIslander", pacificIslander);
						editor.putInt("filter_india", india);
						editor.putInt("filter_other", other);
						editor.commit();
						
						Intent intent = new Intent();
						intent.setAction("com.dallavel.interracial.filter");
						sendBroadcast(intent);
					}
					@Override
					protected void onFail(Call<Result<Void>> call,Throwable t, Response<Result<Void>> response) {
						super.onFail(call, t, response);
					}
		});
	}
	
	
	private void initData() {
		userInfo_list_show = new ArrayList<UserInfo_1>();
		
		int temp_number = (int) Math.ceil(DoubleUtils.div(userInfo_list.size(), 3));
		for(int i=0;i<temp_number;i++){
			UserInfo_1 item = new UserInfo_1();
			UserInfo user_info_1 = null;
			UserInfo user_info_2 = null;
			UserInfo user_info_3 = null;
			try {
				user_info_1 = userInfo_list.get(i*3);
			} catch (Exception e) {}
			try {
				user_info_2 = userInfo_list.get(i*3+1);
			} catch (Exception e) {}
			try {
				user_info_3 = userInfo_list.get(i*3+2);
			} catch (Exception e) {}
			
			item.userInfo1 = user_info_1;
			item.userInfo2 = user_info_2;
			item.userInfo3 = user_info_3;
			
			userInfo_list_show.add(item);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v == img_top_user){
			slidingMenu.showMenu();
		}else if(v == img_top_message){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityMessageList.class);
			startActivity(intent);
		}else if(v == img_top_filter){
			Dialog_ChoiseEthnicity.Builder dialog_choiseethnicity = new Dialog_ChoiseEthnicity.Builder(mContext,sp);
			dialog_choiseethnicity.setCannel(true);
			dialog_choiseethnicity.create().show();
		}else if(v == layout_spark){
			if(index != 1){
				index = 1;
				setView_top();
			}
		}else if(v == layout_list){
			if(index != 2){
				index = 2;
				
				if(userInfo_list == null || userInfo_list.size() == 0){
					flashtype = 1;
				}else{
					flashtype = 2;
				}
				setView_top();
			}
		}else if(v == img_spark_pass){
			userInfo_spark_list.remove(0);
			if(userInfo_spark_list != null && userInfo_spark_list.size()>0){
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightin);
				animation.setInterpolator(new LinearInterpolator());
				layout_spark_info.startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) {
						try {
							current_user_spark = userInfo_spark_list.get(0); //目的是显示第一个
							currentIndex_spark = 0;
							setView_spark();
						} catch (Exception e) {}
					}
					@Override
					public void onAnimationRepeat(Animation anim) {}
					@Override
					public void onAnimationEnd(Animation anim) {}
				});
			}else{
				page_spark++; //页数加1
				currentIndex_spark = 0; //当前显示的图片序列
				GetUserInfoBySpark();
			}
		}else if(v == layout_spark_like){
			if(current_user_spark != null){
				LikeUser(current_user_spark.id);
			}
		}else if(v == layout_spark_chat){ //与当前用户聊天
			if(sp.getBoolean("user_is_vip", false)){
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityMessage_1.class);
				intent.putExtra("userId", current_user_spark.id);
				intent.putExtra("userName", current_user_spark.name);
				startActivity(intent);
			}else{
				if(MarketUtils.CheckSupportGooglePlay(mContext)){
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityPayVIP.class);
					startActivity(intent);
				}else{
					Dialog_Model.Builder dialog = new Dialog_Model.Builder(mContext);
					dialog.setCannel(false);
					dialog.setMessage(getResources().getString(R.string.zhifu_tip));
					dialog.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
			
		}else if(v == img_head){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityProfileMine.class);
			startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_profile){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityProfileMine.class);
			startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_vip_membership){
			if(sp.getBoolean("user_is_vip", false)){
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityVipInfo.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityPayVIP.class);
				startActivity(intent);
			}
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_filter){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityFilter.class);
			startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_verify_photo){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityVerify.class);
			startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_settings){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivitySettings.class);
			startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_rate_us){
			MarketUtils.launchAppDetail(mContext, "com.dallavel.interracial");

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}else if(v == layout_likes){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityLikes.class);
			startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showContent();
				}
			}, 500);
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
        	moveTaskToBack(true);
        	return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onRefresh() {
		if(index == 2){
			mIsRefreshing = true;
			page_list = 1;
			flashtype = 4;
			GetUserInfoByList();
		}
	}
	
	@Override
	public void onUpLoad() {
		if(index == 2){
			page_list++;
			flashtype = 3;
			GetUserInfoByList();
		}
	}
	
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
		
		//不恢复保存的状态
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
	}
	
}
