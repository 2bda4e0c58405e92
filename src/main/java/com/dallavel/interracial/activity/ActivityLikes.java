/*
 * Shows two paged lists of users on one screen, chosen by a pair of tabs: users the current user
 * likes and users who like the current user. Tab taps set index and call setView_top, which styles
 * the tabs and picks a flashtype before calling QueryILikeUsers or QueryLikeMeUsers.
 * Pull-to-refresh and scroll-to-end come back through onRefresh and onUpLoad, which set the page
 * and flashtype before querying. Each query sends a Retrofit request for one page and, in its
 * callback, replaces or extends that tab's list and adapter. One inner adapter class serves both
 * lists and reads the shared index to pick a list, so index has to name the visible tab.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_Model;
import com.dallavel.interracial.common.WrapContentLinearLayoutManager;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.model.UserInfo_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;
import com.dallavel.interracial.recyclerview.SwipeRecyclerViewAdapter;
import com.dallavel.interracial.utils.GlideCircleWithBorder;
import com.dallavel.interracial.utils.MarketUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the state for both tabs as parallel sets of fields with _ilike and _likeme suffixes. It is
 * the refresh-and-load listener for both lists, so those callbacks branch on index rather than on
 * which list fired.
 */
public class ActivityLikes extends ActivityBase implements View.OnClickListener, SwipeRecyclerView.OnRefreshAndLoadListener {
    private Context mContext;
    // i like.   like me.  topbutton
    private RelativeLayout layout_ilike;
    private TextView tv_ilike;
    private RelativeLayout layout_likeme;
    private TextView tv_likeme;
    private LinearLayout layout_ilike_data;
    private LinearLayout layout_noinfo_ilike;
    private LinearLayout layout_likeme_data;
    private LinearLayout layout_noinfo_likeme;
    /**
     * Only 1 and 2 are ever assigned, and only onClick changes it. Every query, callback and
     * adapter method reads it to choose a tab.
     */
    private int index = 1; //1:i like.   2:like me.
    // ilike
    private SwipeRefreshLayout mSwipeRefreshWidget_ilike;
    private SwipeRecyclerView listview_ilike;
    private WrapContentLinearLayoutManager mLayoutManager_ilike;
    /**
     * Replaced by a new adapter on each first load or refresh that returns rows, so it refers to
     * the adapter currently set on listview_ilike.
     */
    private UserInfoLikesAdapter userInfoAdapter_ilike;
    /**
     * Replaced wholesale by first loads and refreshes and extended in place by load-more. It stays
     * null until a successful response with a body arrives.
     */
    private List<UserInfo> userInfoVec_ilike; // 用户 数据集合
    /**
     * Taken from the response count. It is used only in the footer check that decides when every
     * page has been loaded.
     */
    private int total_ilike; // 总共有多少条数据
    /**
     * Shared by both tabs, both for requests and for the last-page check.
     */
    private int per_page = 20; // 每页多少条数据
    /**
     * Set true by onRefresh and onUpLoad and cleared in every callback. The first load never sets
     * it.
     */
    private boolean mIsRefreshing_ilike = false; //刷新
    private int page_ilike = 1; // 当前页码
    /**
     * Value 2 makes QueryILikeUsers send nothing, so a tab that already has rows is shown from
     * memory when it is selected again.
     */
    private int flashtype_ilike = 1; // 1：进入页面获取数据,2:进入页面获取数据(有缓存),3:上拉加载,4:下拉加载
    // likeme
    private SwipeRefreshLayout mSwipeRefreshWidget_likeme;
    private SwipeRecyclerView listview_likeme;
    private WrapContentLinearLayoutManager mLayoutManager_likeme;
    private UserInfoLikesAdapter userInfoAdapter_likeme;
    private List<UserInfo> userInfoVec_likeme; // 用户 数据集合
    private int total_likeme; // 总共有多少条数据
    private boolean mIsRefreshing_likeme = false; //刷新
    private int page_likeme = 1; // 当前页码
    private int flashtype_likeme = 1; // 1：进入页面获取数据,2:进入页面获取数据(有缓存),3:上拉加载,4:下拉加载



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android rejects a window
        // feature requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_likes);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.about));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);
        // initView builds the layout managers with mContext, so it has to be set before initView
        // runs.
        mContext = ActivityLikes.this;

        // initView has to run before setView_top, which styles the tab views it looks up and
        // starts a query that fills its lists.
        initView();
        setView_top();
    }

    /**
     * Looks up the tab and data views and wires both lists the same way. Later query callbacks
     * touch these views directly.
     */
    private void initView() {
        layout_ilike = (RelativeLayout) findViewById(R.id.layout_ilike);
        tv_ilike = (TextView) findViewById(R.id.tv_ilike);
        layout_likeme = (RelativeLayout) findViewById(R.id.layout_likeme);
        tv_likeme = (TextView) findViewById(R.id.tv_likeme);
        layout_ilike_data = (LinearLayout) findViewById(R.id.layout_ilike_data);
        layout_noinfo_ilike = (LinearLayout) findViewById(R.id.layout_noinfo_ilike);
        layout_likeme_data = (LinearLayout) findViewById(R.id.layout_likeme_data);
        layout_noinfo_likeme = (LinearLayout) findViewById(R.id.layout_noinfo_likeme);
        layout_ilike.setOnClickListener(this);
        layout_likeme.setOnClickListener(this);

        mSwipeRefreshWidget_ilike = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget_ilike);
        listview_ilike = (SwipeRecyclerView) findViewById(R.id.listview_ilike);
        mSwipeRefreshWidget_ilike.setColorSchemeResources(R.color.bg_color_purple);
        // The spinner starts 50 px above the top of the list and comes to rest 50 dp down,
        // converted to pixels for the screen. For example, at density 3.0 that is 150 px.
        mSwipeRefreshWidget_ilike.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_ilike.setSize(SwipeRefreshLayout.DEFAULT);
        // Routes this list's pull and scroll-to-end events to onRefresh and onUpLoad, and hands
        // the list its SwipeRefreshLayout.
        listview_ilike.setOnRefreshAndLoadListener(mSwipeRefreshWidget_ilike, this);
        // Tells RecyclerView that adapter changes do not change the size of the list view itself.
        listview_ilike.setHasFixedSize(true);
        mLayoutManager_ilike = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_ilike.setLayoutManager(mLayoutManager_ilike);
        listview_ilike.setItemAnimator(new DefaultItemAnimator());
        // Returning true keeps the list's own touch handling, and so its scrolling, from running
        // while a refresh or load-more is in flight. The callbacks in QueryILikeUsers clear the
        // flag on success and on failure.
        listview_ilike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing_ilike)
                    return true;
                else
                    return false;
            }
        });

        // The second list is set up in the same way, with its own refresh layout, manager and
        // refresh flag, and the same spinner offsets.
        mSwipeRefreshWidget_likeme = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget_likeme);
        listview_likeme = (SwipeRecyclerView) findViewById(R.id.listview_likeme);
        mSwipeRefreshWidget_likeme.setColorSchemeResources(R.color.bg_color_purple);
        mSwipeRefreshWidget_likeme.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_likeme.setSize(SwipeRefreshLayout.DEFAULT);
        listview_likeme.setOnRefreshAndLoadListener(mSwipeRefreshWidget_likeme, this);
        listview_likeme.setHasFixedSize(true);
        mLayoutManager_likeme = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_likeme.setLayoutManager(mLayoutManager_likeme);
        listview_likeme.setItemAnimator(new DefaultItemAnimator());
        listview_likeme.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing_likeme)
                    return true;
                else
                    return false;
            }
        });
    }

    /**
     * Applies index to the screen. It highlights the chosen tab, shows only that tab's data
     * layout, then loads the tab's list. Flashtype 1 is chosen when the tab has no rows, so the
     * first page is fetched behind a loading dialog. Flashtype 2 is chosen when rows are cached;
     * the query then does nothing and keeps the list and page as they are.
     */
    private void setView_top() {
        if (index == 1) {
            layout_ilike.setBackgroundResource(R.drawable.bg_banyuan_left_on);
            layout_likeme.setBackgroundResource(R.drawable.bg_banyuan_right_off);
            tv_ilike.setTextColor(getResources().getColor(R.color.white));
            tv_likeme.setTextColor(getResources().getColor(R.color.textcolor_purple));
            layout_ilike_data.setVisibility(View.VISIBLE);
            layout_likeme_data.setVisibility(View.GONE);
            //获取数据
            if (userInfoVec_ilike == null || userInfoVec_ilike.size() == 0) {
                flashtype_ilike = 1;
            } else {
                flashtype_ilike = 2;
            }
            QueryILikeUsers();
        } else if (index == 2) {
            layout_ilike.setBackgroundResource(R.drawable.bg_banyuan_left_off);
            layout_likeme.setBackgroundResource(R.drawable.bg_banyuan_right_on);
            tv_ilike.setTextColor(getResources().getColor(R.color.textcolor_purple));
            tv_likeme.setTextColor(getResources().getColor(R.color.white));
            layout_ilike_data.setVisibility(View.GONE);
            layout_likeme_data.setVisibility(View.VISIBLE);
            //获取数据
            if (userInfoVec_likeme == null || userInfoVec_likeme.size() == 0) {
                flashtype_likeme = 1;
            } else {
                flashtype_likeme = 2;
            }
            QueryLikeMeUsers();
        }
    }

    /**
     * Sends at most one page request for the first tab, in the mode set by flashtype_ilike. Mode 1
     * loads the first page only when the list is empty, 3 appends the next page and 4 replaces the
     * list with page 1. Any other value, including 2, sends nothing.
     */
    private void QueryILikeUsers() {
        if (flashtype_ilike == 1) {
            // Repeats the guard from setView_top: a list that already has rows needs no first
            // load.
            if (userInfoVec_ilike == null || userInfoVec_ilike.size() <= 0) {
                // The loading dialog is shown only for this first load and is stopped in both
                // callbacks below.
                if (dialog_loading_1 != null) {
                    dialog_loading_1.create().show();
                }
                ApiClient.getApiService().QueryILikeUserInfoList(page_ilike, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 userInfo_1) {
                        if (dialog_loading_1 != null) {
                            dialog_loading_1.DialogStop();
                        }
                        mIsRefreshing_ilike = false;
                        mSwipeRefreshWidget_ilike.setRefreshing(false);
                        // A success with no body stops the dialog and spinner but leaves the views
                        // as they were.
                        if (userInfo_1 != null) {
                            userInfoVec_ilike = userInfo_1.list;
                            total_ilike = userInfo_1.count;
                            if (userInfoVec_ilike != null && userInfoVec_ilike.size() > 0) {
                                mSwipeRefreshWidget_ilike.setVisibility(View.VISIBLE);
                                layout_noinfo_ilike.setVisibility(View.GONE);
                                // A new adapter is attached instead of notifying the old one,
                                // because the list field now holds a different list from the
                                // response.
                                userInfoAdapter_ilike = new UserInfoLikesAdapter();
                                listview_ilike.setAdapter(userInfoAdapter_ilike);
                            } else {
                                mSwipeRefreshWidget_ilike.setVisibility(View.GONE);
                                layout_noinfo_ilike.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                        if (dialog_loading_1 != null) {
                            dialog_loading_1.DialogStop();
                        }
                        mIsRefreshing_ilike = false;
                        mSwipeRefreshWidget_ilike.setRefreshing(false);
                        mSwipeRefreshWidget_ilike.setVisibility(View.GONE);
                        layout_noinfo_ilike.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (flashtype_ilike == 3 || flashtype_ilike == 4) {
            // No loading dialog is shown here; the pull spinner or the list footer shows progress
            // instead.
            ApiClient.getApiService().QueryILikeUserInfoList(page_ilike, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 userInfo_1) {
                    mIsRefreshing_ilike = false;
                    mSwipeRefreshWidget_ilike.setRefreshing(false);
                    if (userInfo_1 != null) {
                        // flashtype_ilike is read when the response arrives, not when the request
                        // was sent, so it follows the most recent onRefresh or onUpLoad call.
                        if (flashtype_ilike == 4) {
                            // A refresh replaces the list, total and adapter in the same way as a
                            // first load, including the switch to the no-info layout when page 1
                            // comes back empty.
                            userInfoVec_ilike = userInfo_1.list;
                            total_ilike = userInfo_1.count;
                            if (userInfoVec_ilike != null && userInfoVec_ilike.size() > 0) {
                                mSwipeRefreshWidget_ilike.setVisibility(View.VISIBLE);
                                layout_noinfo_ilike.setVisibility(View.GONE);
                                userInfoAdapter_ilike = new UserInfoLikesAdapter();
                                listview_ilike.setAdapter(userInfoAdapter_ilike);
                            } else {
                                mSwipeRefreshWidget_ilike.setVisibility(View.GONE);
                                layout_noinfo_ilike.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An extra page with no rows marks the list as fully loaded.
                            if (userInfo_1.list == null || userInfo_1.list.size() == 0) {
                                listview_ilike.completeAllLoad("");
                            } else {
                                // Otherwise the footer is reset and the new rows are appended in
                                // order to the existing list, then one notifyDataSetChanged
                                // redraws it. For example, 20 rows plus a page of 15 gives 35
                                // rows.
                                listview_ilike.completeLoad();
                                if (userInfo_1.list != null) {
                                    for (int i = 0; i < userInfo_1.list.size(); i++) {
                                        userInfoVec_ilike.add(userInfo_1.list.get(i));
                                    }
                                    userInfoAdapter_ilike.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                    mIsRefreshing_ilike = false;
                    mSwipeRefreshWidget_ilike.setRefreshing(false);
                    // A failed page is asked for again on the next scroll to the end.
                    if (flashtype_ilike == 3) {
                        // Example: onUpLoad moved page_ilike from 2 to 3 before the request. On
                        // failure it goes back to 2, so the next onUpLoad asks for page 3 again.
                        page_ilike -= 1;
                        listview_ilike.completeLoad();
                    }
                }
            });
        }
    }

    /**
     * Uses the same three modes and the same view updates as QueryILikeUsers, applied to the
     * second tab's fields and sent through QueryLikeMeUserInfoList.
     */
    private void QueryLikeMeUsers() {
        if (flashtype_likeme == 1) {
            if (userInfoVec_likeme == null || userInfoVec_likeme.size() <= 0) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.create().show();
                }
                ApiClient.getApiService().QueryLikeMeUserInfoList(page_likeme, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 userInfo_1) {
                        if (dialog_loading_1 != null) {
                            dialog_loading_1.DialogStop();
                        }
                        mIsRefreshing_likeme = false;
                        mSwipeRefreshWidget_likeme.setRefreshing(false);
                        if (userInfo_1 != null) {
                            userInfoVec_likeme = userInfo_1.list;
                            total_likeme = userInfo_1.count;
                            if (userInfoVec_likeme != null && userInfoVec_likeme.size() > 0) {
                                mSwipeRefreshWidget_likeme.setVisibility(View.VISIBLE);
                                layout_noinfo_likeme.setVisibility(View.GONE);
                                userInfoAdapter_likeme = new UserInfoLikesAdapter();
                                listview_likeme.setAdapter(userInfoAdapter_likeme);
                            } else {
                                mSwipeRefreshWidget_likeme.setVisibility(View.GONE);
                                layout_noinfo_likeme.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                        if (dialog_loading_1 != null) {
                            dialog_loading_1.DialogStop();
                        }
                        mIsRefreshing_likeme = false;
                        mSwipeRefreshWidget_likeme.setRefreshing(false);
                        mSwipeRefreshWidget_likeme.setVisibility(View.GONE);
                        layout_noinfo_likeme.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (flashtype_likeme == 3 || flashtype_likeme == 4) {
            ApiClient.getApiService().QueryLikeMeUserInfoList(page_likeme, per_page).enqueue(new BaseCallback<UserInfo_1>() {
                @Override
                protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 userInfo_1) {
                    mIsRefreshing_likeme = false;
                    mSwipeRefreshWidget_likeme.setRefreshing(false);
                    if (userInfo_1 != null) {
                        // As in the first tab, this branch follows the flashtype of the latest
                        // request at the time the response arrives.
                        if (flashtype_likeme == 4) {
                            userInfoVec_likeme = userInfo_1.list;
                            total_likeme = userInfo_1.count;
                            if (userInfoVec_likeme != null && userInfoVec_likeme.size() > 0) {
                                mSwipeRefreshWidget_likeme.setVisibility(View.VISIBLE);
                                layout_noinfo_likeme.setVisibility(View.GONE);
                                userInfoAdapter_likeme = new UserInfoLikesAdapter();
                                listview_likeme.setAdapter(userInfoAdapter_likeme);
                            } else {
                                mSwipeRefreshWidget_likeme.setVisibility(View.GONE);
                                layout_noinfo_likeme.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (userInfo_1.list == null || userInfo_1.list.size() == 0) {
                                listview_likeme.completeAllLoad("");
                            } else {
                                listview_likeme.completeLoad();
                                if (userInfo_1.list != null) {
                                    for (int i = 0; i < userInfo_1.list.size(); i++) {
                                        userInfoVec_likeme.add(userInfo_1.list.get(i));
                                    }
                                    userInfoAdapter_likeme.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response) {
                    mIsRefreshing_likeme = false;
                    mSwipeRefreshWidget_likeme.setRefreshing(false);
                    // A failed page is asked for again on the next scroll to the end.
                    if (flashtype_likeme == 3) {
                        page_likeme -= 1;
                        listview_likeme.completeLoad();
                    }
                }
            });
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpLoad() {
        if (index == 1) {
            mIsRefreshing_ilike = true;
            flashtype_ilike = 3;
            // The page number goes up before the request, so the request asks for the next page. A
            // failed load-more takes it back.
            page_ilike += 1;
            QueryILikeUsers();
        } else if (index == 2) {
            mIsRefreshing_likeme = true;
            flashtype_likeme = 3;
            // The second tab's page number goes up before its request in the same way, and a
            // failed load-more takes it back.
            page_likeme += 1;
            QueryLikeMeUsers();
        }
    }

    @Override
    public void onRefresh() {
        if (index == 1) {
            mIsRefreshing_ilike = true;
            flashtype_ilike = 4;
            page_ilike = 1;
            QueryILikeUsers();
        } else if (index == 2) {
            mIsRefreshing_likeme = true;
            flashtype_likeme = 4;
            page_likeme = 1;
            QueryLikeMeUsers();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == layout_ilike) {
            if (index != 1) {
                index = 1;
                setView_top();
            }
        } else if (view == layout_likeme) {
            if (index != 2) {
                index = 2;
                setView_top();
            }
        }
    }

    /**
     * One adapter class serves both lists and holds no data of its own. Its count, view types and
     * bindings read the activity's fields for the tab named by index. An adapter is attached only
     * after its tab's list has rows.
     */
    public class UserInfoLikesAdapter extends SwipeRecyclerViewAdapter {
        protected static final int TYPE_ITEM = 10; //内容
        private static final int TYPE_FOOTER = 1;  //底部footview
        private static final int TYPE_NULL = -1; //空布局

        @Override
        public int GetItemCount() {
            if (index == 1) {
                return userInfoVec_ilike.size();
            } else if (index == 2) {
                return userInfoVec_likeme.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isFullScreen == false && position + 1 == getItemCount()) {
                return TYPE_NULL;
            } else if (isFullScreen == true && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_FOOTER) {
                // Inflated with no parent, so the layout attributes on the root are dropped. The
                // explicit MATCH_PARENT width and WRAP_CONTENT height replace them, and the row
                // view below is handled the same way.
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
                footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The footer holder is kept in footerHolder as well as being returned.
                footerHolder = new FooterViewHolder(footerView);
                holder = footerHolder;
            } else if (viewType == TYPE_NULL) {
                // The placeholder is a bare TextView with nothing set on it.
                View nullView = new TextView(parent.getContext());
                holder = new NullViewHolder(nullView);
            } else if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_likes, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder(itemView);
            }
            // Any view type other than the three codes returns null.
            return holder;
        }

        /**
         * Caches the child views of one item_likes row, so binding does not search the view tree
         * each time.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout layout_item;
            public ImageView img_head;
            public TextView tv_name;
            public ImageView img_verify;
            public ImageView img_vip;
            public LinearLayout layout_ethnicity;
            public ImageView img_ethnicity;
            public TextView tv_ethnicity;
            public ImageView img_message;

            public ItemViewHolder(View itemview) {
                super(itemview);
                layout_item = (RelativeLayout) itemview.findViewById(R.id.layout_item);
                img_head = (ImageView) itemview.findViewById(R.id.img_head);
                tv_name = (TextView) itemview.findViewById(R.id.tv_name);
                img_verify = (ImageView) itemview.findViewById(R.id.img_verify);
                img_vip = (ImageView) itemview.findViewById(R.id.img_vip);
                layout_ethnicity = (LinearLayout) itemview.findViewById(R.id.layout_ethnicity);
                img_ethnicity = (ImageView) itemview.findViewById(R.id.img_ethnicity);
                tv_ethnicity = (TextView) itemview.findViewById(R.id.tv_ethnicity);
                img_message = (ImageView) itemview.findViewById(R.id.img_message);
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                if (index == 1) {
                    // The integer division runs before Math.round, so the page count rounds down.
                    // Example: total_ilike 45 and per_page 20 give 45 / 20 = 2; with page_ilike at
                    // 3 the check 2 < 3 marks everything loaded and skips the spinner.
                    if (Math.round(total_ilike / per_page) < page_ilike) {
                        listview_ilike.completeAllLoad("");
                        return;
                    }
                    // The footer spinner turns only while the footer is visible and loading is not
                    // complete.
                    if (footerViewHolder.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                        footerViewHolder.footerRiv.startRotate();
                    }
                } else if (index == 2) {
                    if (Math.round(total_likeme / per_page) < page_likeme) {
                        listview_likeme.completeAllLoad("");
                        return;
                    }
                    if (footerViewHolder.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                        footerViewHolder.footerRiv.startRotate();
                    }
                }
            } else {
                if (holder instanceof ItemViewHolder) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    UserInfo item = null;
                    if (index == 1) {
                        // position indexes the visible tab's list directly.
                        item = userInfoVec_ilike.get(position);
                    } else if (index == 2) {
                        item = userInfoVec_likeme.get(position);
                    }
                    // item is assigned inside branches, so it is not effectively final. This copy
                    // lets the anonymous click listeners below capture the row's user.
                    UserInfo finalItem = item;

                    // avatar is a path appended to base_path. With an empty avatar no image
                    // request is made and img_head is left as it is.
                    if (!TextUtils.isEmpty(item.avatar)) {
                        String url = base_path + item.avatar;
                        // Disk caching is off, so each bind loads the image again.
                        // GlideCircleWithBorder is given 0 and the head background colour, and
                        // head_default shows until the image arrives.
                        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideCircleWithBorder(mContext, 0, getResources().getColor(R.color.main_user_head_bk_color))).placeholder(R.mipmap.head_default);
                        Glide.with(mContext).load(url).apply(requestOptions).into(itemViewHolder.img_head);
                    }
                    itemViewHolder.tv_name.setText(item.name);
                    // Any verify value other than 0 shows the verified badge.
                    if (item.verify == 0) {
                        itemViewHolder.img_verify.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.img_verify.setVisibility(View.VISIBLE);
                    }
                    if (item.is_vip == true) {
                        itemViewHolder.img_vip.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.img_vip.setVisibility(View.GONE);
                    }
                    // Each listed ethnicity code sets the same background and its own icon. Codes
                    // not listed here leave the background and icon unchanged. The text is always
                    // set from MarketUtils on the line after the chain.
                    if (item.ethnicity == 1) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_white_spark);
                    } else if (item.ethnicity == 2) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_black_spark);
                    } else if (item.ethnicity == 4) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_asian_spark);
                    } else if (item.ethnicity == 6) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_middleeastern_spark);
                    } else if (item.ethnicity == 7) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_hispaniclatin_spark);
                    } else if (item.ethnicity == 8) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_nativeamerican_spark);
                    } else if (item.ethnicity == 9) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_pacificislander_spark);
                    } else if (item.ethnicity == 10) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_india_spark);
                    } else if (item.ethnicity == 11) {
                        itemViewHolder.layout_ethnicity.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
                        itemViewHolder.img_ethnicity.setImageResource(R.mipmap.icon_other_spark);
                    }
                    itemViewHolder.tv_ethnicity.setText(MarketUtils.GetUserEthnicitySparkByInt(item.ethnicity));
                    // Messaging is gated on the "user_is_vip" flag in sp, which reads as false
                    // when missing. Users without the flag go to ActivityPayVIP when
                    // CheckSupportGooglePlay passes. Otherwise they get a dialog built with
                    // setCannel(false) whose single button dismisses it. Users with the flag open
                    // ActivityMessage_1 with this user's id and name.
                    itemViewHolder.img_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sp.getBoolean("user_is_vip", false) == false) {
                                if (MarketUtils.CheckSupportGooglePlay(mContext)) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ActivityPayVIP.class);
                                    startActivity(intent);
                                } else {
                                    Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                                    builder.setCannel(false);
                                    builder.setMessage(getResources().getString(R.string.zhifu_tip));
                                    builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityMessage_1.class);
                                intent.putExtra("userId", finalItem.id);
                                intent.putExtra("userName", finalItem.name);
                                startActivity(intent);
                            }
                        }
                    });
                    // A row tap on the first tab opens ActivityUserPage for any user. On the
                    // second tab the same VIP gate as the message button applies before the
                    // profile opens.
                    itemViewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // index is read when the row is tapped, not when it was bound.
                            if (index == 1) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityUserPage.class);
                                intent.putExtra("userId", finalItem.id);
                                startActivity(intent);
                            } else if (index == 2) {
                                if (sp.getBoolean("user_is_vip", false) == false) {
                                    if (MarketUtils.CheckSupportGooglePlay(mContext)) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityPayVIP.class);
                                        startActivity(intent);
                                    } else {
                                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                                        builder.setCannel(false);
                                        builder.setMessage(getResources().getString(R.string.zhifu_tip));
                                        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ActivityUserPage.class);
                                    intent.putExtra("userId", finalItem.id);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
