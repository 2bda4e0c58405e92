/*
 * Shows the user's conversation list and reloads it on pull-to-refresh or when either of two
 * refresh broadcasts arrives. Every load goes through QueryMessageInfoList, which stores the
 * result in messageInfoList and builds a fresh MessageListAdapter that reads that field directly.
 * The mIsRefreshing_message flag blocks touches on the list while a reload is pending, and both
 * callbacks clear it. is_show_load decides whether the loading dialog appears. The receiver is
 * registered in onCreate and must be unregistered in onDestroy.
 */
package com.dallavel.interracial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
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

import com.dallavel.interracial.R;
import com.dallavel.interracial.common.WrapContentLinearLayoutManager;
import com.dallavel.interracial.model.MessageInfo;
import com.dallavel.interracial.model.MessageInfo_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.recyclerview.MySwipeRefreshLayout;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;
import com.dallavel.interracial.recyclerview.SwipeRecyclerViewAdapter;
import com.dallavel.interracial.utils.CircleTransform;
import com.dallavel.interracial.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityMessageList extends ActivityBase implements SwipeRecyclerView.OnRefreshAndLoadListener {

    private Context mContext;
    private SwipeRecyclerView listview_message;
    private MySwipeRefreshLayout mSwipeRefreshWidget_message;
    private MessageListAdapter messageListAdapter;
    private WrapContentLinearLayoutManager mLayoutManager_message;
    private LinearLayout layout_info;
    private LinearLayout layout_noinfo;

    /**
     * Shared between the request callback and MessageListAdapter; the adapter holds no copy, so
     * replacing this list changes what every later bind reads.
     */
    private List<MessageInfo> messageInfoList;

    /**
     * True from the start of a refresh until its callback returns; the list's touch listener
     * swallows all touches while it is set.
     */
    private boolean mIsRefreshing_message = false;
    /**
     * Starts true so the first load from onCreate shows dialog_loading_1. Every later path sets it
     * false and nothing sets it back, so only that first load shows the dialog.
     */
    private boolean is_show_load = true;
    private int choise_type = 1;

    private MyBroadcastReciver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_messagelist);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.messages));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.onCreate(savedInstanceState);

        mContext = this;

        myReceiver = new MyBroadcastReciver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavel.interracial.refresh_message");
        filter.addAction("com.dallavel.interracial.refresh_message_list");
        // Both actions lead to the same silent reload; registration happens before the first
        // query, so a broadcast sent during the initial load also triggers a reload.
        registerReceiver(myReceiver, filter);

        initView();

        QueryMessageInfoList();
    }

    @Override
    protected void onDestroy() {

        // Unregisters the receiver registered in onCreate; without this pairing the activity would
        // keep receiving broadcasts after it is destroyed.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void initView() {

        layout_info = (LinearLayout) findViewById(R.id.layout_info);
        layout_noinfo = (LinearLayout) findViewById(R.id.layout_noinfo);
        mSwipeRefreshWidget_message = (MySwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget_message);
        listview_message = (SwipeRecyclerView) findViewById(R.id.listview_message);

        mSwipeRefreshWidget_message.setColorSchemeResources(R.color.bg_color_purple);
        // The spinner starts at -50 px and ends 50 dp down; applyDimension turns the dp into
        // pixels, so on a density of 2.0 the end offset is 100 px.
        mSwipeRefreshWidget_message.setProgressViewOffset(true, -50,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_message.setSize(SwipeRefreshLayout.DEFAULT);

        // Wires the swipe gesture to this activity, so a pull calls onRefresh; onUpLoad is the
        // matching load-more hook.
        listview_message.setOnRefreshAndLoadListener(mSwipeRefreshWidget_message, this);

        listview_message.setHasFixedSize(true);
        mLayoutManager_message = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_message.setLayoutManager(mLayoutManager_message);
        listview_message.setItemAnimator(new DefaultItemAnimator());

        listview_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list cannot be scrolled or tapped
                // while a reload is pending.
                if (mIsRefreshing_message) {
                    return true;
                }
                return false;
            }
        });
    }

    private void QueryMessageInfoList(){

        // The dialog is shown only for loads where is_show_load is still true; callbacks stop it
        // whether or not it was shown.
        if (is_show_load && dialog_loading_1 != null){
            dialog_loading_1.create().show();
        }
        ApiClient.getApiService().QueryMessageInfoList(1,9999).enqueue(new BaseCallback<MessageInfo_1>() {
            @Override
            protected void onSuccess(Call<Result<MessageInfo_1>> call, MessageInfo_1 info) {
                if (dialog_loading_1 != null){
                    dialog_loading_1.DialogStop();
                }
                // Cleared in both callbacks so the touch block and swipe spinner never outlive a
                // request.
                mIsRefreshing_message = false;
                mSwipeRefreshWidget_message.setRefreshing(false);
                // When info is null, the spinner and dialog stop but both layouts and the current
                // adapter are left as they were.
                if (info != null){

                    messageInfoList = info.list;
                    if (messageInfoList != null && messageInfoList.size() != 0){
                        layout_info.setVisibility(View.VISIBLE);
                        layout_noinfo.setVisibility(View.GONE);
                        // A new adapter is built on every successful load instead of notifying the
                        // old one, so the whole list is rebound from the freshly assigned
                        // messageInfoList.
                        messageListAdapter = new MessageListAdapter();
                        listview_message.setAdapter(messageListAdapter);
                    }else {

                        // A null list and an empty list are treated alike: the list layout is
                        // hidden and the empty-state layout is shown.
                        layout_info.setVisibility(View.GONE);
                        layout_noinfo.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            protected void onFail(Call<Result<MessageInfo_1>> call, Throwable t, Response<Result<MessageInfo_1>> response) {
                if (dialog_loading_1 != null){
                    dialog_loading_1.DialogStop();
                }
                mIsRefreshing_message = false;
                mSwipeRefreshWidget_message.setRefreshing(false);
                // Any failure switches to the empty-state layout, even if a list was showing from
                // an earlier successful load.
                layout_info.setVisibility(View.GONE);
                layout_noinfo.setVisibility(View.VISIBLE);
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
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without the dialog; the flag set here blocks touches until the
        // callback clears it.
        is_show_load = false;
        mIsRefreshing_message = true;
        QueryMessageInfoList();
    }

    @Override
    public void onUpLoad() {

    }

    public class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The two actions are handled the same way, as a silent reload just like a
            // pull-to-refresh.
            if (action.equals("com.dallavel.interracial.refresh_message")) {
                is_show_load = false;
                mIsRefreshing_message = true;
                QueryMessageInfoList();
            } else if (action.equals("com.dallavel.interracial.refresh_message_list")) {
                is_show_load = false;
                mIsRefreshing_message = true;
                QueryMessageInfoList();
            }

        }
    }

    /**
     * Binds messageInfoList rows into the swipe list; the footer and null holder types,
     * isFullScreen, footerHolder and getItemCount come from SwipeRecyclerViewAdapter.
     */
    public class MessageListAdapter extends SwipeRecyclerViewAdapter {

        private static final int TYPE_NULL = -1;
        private static final int TYPE_FOOTER = 1;
        protected static final int TYPE_ITEM = 10;

        @Override
        public int GetItemCount() {
            // Counts only message rows. The adapter is created only after messageInfoList is known
            // to be non-empty, so this never sees a null list.
            return messageInfoList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is special: if getItemCount() is 5, position 4 becomes
            // TYPE_FOOTER when isFullScreen is true and TYPE_NULL otherwise, while positions 0 to
            // 3 are TYPE_ITEM.
            if (!isFullScreen && position + 1 == getItemCount())
                return TYPE_NULL;
            else if (isFullScreen && position + 1 == getItemCount())
                return TYPE_FOOTER;
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                              int viewType) {
            // Each of the three types from getItemViewType gets its own holder; the footer holder
            // is also stored in footerHolder.
            if (viewType == TYPE_FOOTER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.refresh_footer, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                footerHolder = new FooterViewHolder(v);
                return footerHolder;
            } else if (viewType == TYPE_NULL) {
                return new NullViewHolder(new TextView(parent.getContext()));
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messagelist, null);

                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                // 加载更多（上拉）
                FooterViewHolder vh = (FooterViewHolder) holder;
                // The footer's footerRiv indicator is always hidden when the footer is bound.
                vh.footerRiv.setVisibility(View.GONE);
            } else if (holder instanceof ItemViewHolder) {

                final MessageInfo model = messageInfoList.get(position);
                // A recycled row may still show, or still be loading, another contact's avatar.
                Picasso.with(mContext).cancelRequest(((ItemViewHolder) holder).img_head);
                ((ItemViewHolder) holder).img_head.setImageResource(R.mipmap.head_default);

                // Chooses which side of the conversation the row shows. With a stored user_id of
                // 7, a row with fromUserId 7 shows userName and userAvatar, and one with
                // fromUserId 12 shows fromUserName and fromUserAvatar. A missing user_id reads as
                // 0.
                if (model.fromUserId == sp.getInt("user_id",0)){
                    if (!TextUtils.isEmpty(model.userAvatar)) {
                        // The avatar path is joined onto base_path and cropped round by
                        // CircleTransform; an empty path keeps the default head image set just
                        // above.
                        Picasso.with(mContext).load(base_path + model.userAvatar).placeholder(R.mipmap.head_default).transform(new CircleTransform()).into(((ItemViewHolder) holder).img_head);
                    }
                    ((ItemViewHolder) holder).tv_name.setText(model.userName);

                }else {
                    if (!TextUtils.isEmpty(model.fromUserAvatar)) {
                        Picasso.with(mContext).load(base_path + model.fromUserAvatar).placeholder(R.mipmap.head_default).transform(new CircleTransform()).into(((ItemViewHolder) holder).img_head);
                    }
                    ((ItemViewHolder) holder).tv_name.setText(model.fromUserName);

                }

                ((ItemViewHolder) holder).tv_time.setText(MarketUtils.CompareDate(model.created_at));

                // The unread badge is hidden explicitly when the count is zero or less, so a
                // recycled row never keeps another row's count.
                if (model.noReadNum > 0){
                    ((ItemViewHolder) holder).tv_count.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).tv_count.setText(String.valueOf(model.noReadNum));
                }else {
                    ((ItemViewHolder) holder).tv_count.setVisibility(View.GONE);
                }

                // Type 1 content is rendered as HTML; type 2 shows a fixed string resource in
                // place of the content.
                if (model.type == 1){
                    ((ItemViewHolder) holder).tv_content.setText(Html.fromHtml(model.content));
                }else if (model.type == 2){
                    ((ItemViewHolder) holder).tv_content.setText(getResources().getString(R.string.msg_content_image_1));
                }

                ((ItemViewHolder) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applies the same user_id test as the binding above, so a tap opens
                        // ActivityMessage_1 with the same person the row displays. For example,
                        // with stored user_id 7, a row with fromUserId 7 passes userId, and one
                        // with fromUserId 12 passes 12.
                        if (model.fromUserId == sp.getInt("user_id",0)){

                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityMessage_1.class);
                            intent.putExtra("userId", model.userId);
                            intent.putExtra("userName", model.userName);
                            startActivity(intent);

                        }else {

                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityMessage_1.class);
                            intent.putExtra("userId", model.fromUserId);
                            intent.putExtra("userName", model.fromUserName);
                            startActivity(intent);
                        }

                    }
                });
            }
        }

        /**
         * Looks up the row's views once when the holder is created, so each bind only sets values
         * on them.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout layout_item;
            public ImageView img_head;
            public TextView tv_name;
            public TextView tv_time;
            public TextView tv_content;
            public TextView tv_count;

            public ItemViewHolder(View itemView) {
                super(itemView);

                layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
                img_head = (ImageView) itemView.findViewById(R.id.img_head);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }

    }
}
