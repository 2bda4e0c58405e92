/*
 * Shows a swipeable gallery of the picture paths passed in the "picList" extra, with a row of dots
 * marking the current page. onCreate reads the list and binds the pager and the dot row. It then
 * builds one inflated page per picture, loads each image with Picasso, and hands the prebuilt
 * pages to the inner adapter. A page-change listener stores the selected index in currentIndex and
 * redraws every dot from it. If the list is missing or empty, no adapter or dots are set up.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityShowMorePic extends ActivityBase{

	private Context mContext;
	
	private ViewPager viewPager;
	private LinearLayout layout_dian;
	
	private List<String> pictureList;
	private List<View> views;
	/**
	 * Index of the selected page, read by setView_poing to pick the lit dot; it starts at the
	 * first page.
	 */
	private int currentIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showmorepic);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        mContext = this;
        
        initParam();
        initView();
        setView();
	}
	
	private void initParam(){
		// The extra is cast unchecked to a list of strings. A missing extra leaves pictureList
		// null, which setView treats as nothing to show.
		pictureList = (List<String>) getIntent().getSerializableExtra("picList");
	}
	
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		layout_dian = (LinearLayout) findViewById(R.id.layout_dian);
	}
	
	private void setView(){
		if (pictureList!=null&&pictureList.size()>0) {
			views = new ArrayList<>();
			
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < pictureList.size(); i++) {
				// Each stored path is appended to the inherited base_path to form the URL that
				// Picasso loads.
				String pic_url = base_path+pictureList.get(i);
				View view = inflater.inflate(R.layout.item_showpicture, null);
				ImageView img_picture = (ImageView) view.findViewById(R.id.img_picture);
				
				if(!TextUtils.isEmpty(pic_url)){
					// The placeholder shows while Picasso loads the picture asynchronously into
					// this page's ImageView.
					Picasso.with(this)
					.load(pic_url)
					.placeholder(R.mipmap.ic_spark_loading)
					.into(img_picture);
				}
				
				views.add(view);
			}
			
			PictureViewPagerAdapter adapter = new PictureViewPagerAdapter(views);
			viewPager.setAdapter(adapter);
			
			setView_poing(pictureList.size());
			
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					currentIndex = index;
					setView_poing(pictureList.size());
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
		}
	}
	
    /**
     * Rebuilds the whole dot row: old dots are removed, then poing_num new ones are added with the
     * one at currentIndex lit. For 3 pictures with page 1 selected, the row reads off, on, off.
     * One LayoutParams with a 10 dp right margin is shared by all the dots.
     */
    private void setView_poing(int poing_num){
    	layout_dian.removeAllViewsInLayout();
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, MarketUtils.dip2px(mContext, 10), 0);
		
		for (int i = 0; i < poing_num; i++) {
			ImageView img = new ImageView(mContext);
			if (i==currentIndex) {
				img.setImageResource(R.mipmap.ic_buzz_dian_on);
			}else{
				img.setImageResource(R.mipmap.ic_buzz_dian_off);
			}
			img.setLayoutParams(params);
			layout_dian.addView(img);
		}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Pager adapter over pages built beforehand. It adds and removes those same View objects
	 * rather than creating new ones, and uses each View itself as the page key.
	 */
	public class PictureViewPagerAdapter extends PagerAdapter {  
        
        private List<View> views;  
          
        public PictureViewPagerAdapter(List<View> views){  
            this.views = views;  
        }  
  
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView(views.get(position));  
        }  
  
        @Override  
        public void finishUpdate(View container) {  
              
        }  
  
        @Override  
        public int getCount() {  
            return views.size();  
        }  
  
        /**
         * Adds the prebuilt page to the pager and returns it as the key, which isViewFromObject
         * then matches by identity.
         */
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(views.get(position), 0);  
            return views.get(position);  
        }  
          
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0==(arg1);  
        }  
          
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
              
        }  
  
        @Override  
        public Parcelable saveState() {  
            // No adapter state is saved, so there is nothing to restore.
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
              
        }  
    }
	
}
