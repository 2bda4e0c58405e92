/*
 * Shows a dialog for picking a country, then a state, then a city, and broadcasts the picked trio
 * once Save is tapped. The Builder holds all the state: the three candidate lists, the current
 * pick at each level, and choisrType, which says which level the single shared ListView is
 * showing. Tapping a level row opens or toggles that level's list. It fetches states or cities
 * from the API when no cached list exists. Picking an item in AreaAdapter fills that level and
 * moves on to the next. Choosing a different country or state clears the lower levels' lists and
 * picks, so they are fetched again for the new parent.
 */
package com.dallavel.interracial.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.model.City;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.model.State;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Dialog subclass that only takes a theme; all content, sizing and listeners are attached by
 * Builder.create().
 */
public class Dialog_ChoiseArea extends Dialog {

    public Dialog_ChoiseArea(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the selection state for the dialog it creates; the row listeners and AreaAdapter read
     * and write these fields directly rather than passing values between them.
     */
    public static class Builder {
        private Context mContext;

        /**
         * Candidate lists per level. countryVec comes from the caller and is never reloaded here.
         * stateVec and cityVec start null, are filled from API responses, and are reset to null
         * when a higher-level pick changes, which forces the next open to fetch again.
         */
        private List<Country> countryVec;
        private List<State> stateVec;
        private List<City> cityVec;
        /**
         * Current picks per level, seeded from locationInfo or set by tapping a list item; read by
         * Save, by the highlight in getView and as the parent ids for the state and city requests.
         */
        private Country choiseCountry;
        private State choiseState;
        private City choiseCity;

        private Dialog_Loading.Builder dialog_loading;

        private RelativeLayout layout_country;
        private TextView tv_country;
        private RelativeLayout layout_state;
        private TextView tv_state;
        private RelativeLayout layout_city;
        private TextView tv_city;
        private ListView listview_data;
        /**
         * Passed to setCancelable in create(), so it must be set before create() to take effect.
         */
        private boolean isCannel = true;
        /**
         * Which level the shared list shows: 0 before any row is tapped, 1 countries, 2 states, 3
         * cities. getCount and getView branch on it. Each row's click handler compares it with its
         * own level to decide whether to toggle the open list or switch to a new one.
         */
        private int choisrType = 0;

        /**
         * Id of the last pick per level, compared with a new pick's id to decide whether the lower
         * levels must be cleared; 0 until a pick is made or seeded from locationInfo.
         */
        private int tempCountryId = 0;
        private int tempStateId = 0;
        private int tempCityId = 0;

        private LocationInfo locationInfo;

        private int ScreenWidth;
        private int ScreenHeight;

        public Builder(Context mContext, LocationInfo locationInfo, List<Country> countryVec) {
            this.mContext = mContext;
            this.locationInfo = locationInfo;
            this.countryVec = countryVec;

            // The loading dialog is made non-cancellable, so while a state or city request is
            // running it stays up until a callback calls DialogStop.
            dialog_loading = new Dialog_Loading.Builder(mContext);
            dialog_loading.setCannel(false);

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Pixel size of the default display, captured once here and used by create() to size
            // the dialog window.
            ScreenWidth = wm.getDefaultDisplay().getWidth();
            ScreenHeight = wm.getDefaultDisplay().getHeight();
        }


        //点击取消关闭对话框
        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }


        /**
         * Inflates the layout, sizes the window, fills the three rows from locationInfo and wires
         * the click handlers. No list is shown until a row or item is tapped, because choisrType
         * starts at 0 and getCount then returns 0.
         */
        public Dialog_ChoiseArea create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog_ChoiseArea dialog = new Dialog_ChoiseArea(mContext, R.style.MyDialog);
            dialog.setCancelable(isCannel);
            View layout = inflater.inflate(R.layout.dialog_choisearea, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置窗口高度与宽度
            WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
            // Full screen width and 80 percent of the height, truncated by the int cast: a 1920
            // pixel screen gives 1536, and 1081 gives 864 (864.8 cut down).
            lay.width = ScreenWidth;
            lay.height = (int) (ScreenHeight * 0.8);

            TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
            TextView tv_save = (TextView) layout.findViewById(R.id.tv_save);

            layout_country = (RelativeLayout) layout.findViewById(R.id.layout_country);
            tv_country = (TextView) layout.findViewById(R.id.tv_country);
            layout_state = (RelativeLayout) layout.findViewById(R.id.layout_state);
            tv_state = (TextView) layout.findViewById(R.id.tv_state);
            layout_city = (RelativeLayout) layout.findViewById(R.id.layout_city);
            tv_city = (TextView) layout.findViewById(R.id.tv_city);

            listview_data = (ListView) layout.findViewById(R.id.listview_data);

            //初始化地区信息
            if (locationInfo != null) {
                // Each level is seeded independently. A preset state or city also sets its temp
                // id, so picking that same item again later does not clear anything below it.
                if (locationInfo.country != null) {
                    choiseCountry = locationInfo.country;
                    tempCountryId = choiseCountry.id;
                    tv_country.setText(choiseCountry.name);
                    // A preset country whose id is 0 hides the state and city rows and the list,
                    // leaving only the country row until the user taps it.
                    if(tempCountryId==0){
                        layout_state.setVisibility(View.GONE);
                        layout_city.setVisibility(View.GONE);
                        listview_data.setVisibility(View.GONE);
                    }
                }
                if (locationInfo.state != null) {
                    choiseState = locationInfo.state;
                    tempStateId = choiseState.id;
                    tv_state.setText(choiseState.name);
                }
                if (locationInfo.city != null) {
                    choiseCity = locationInfo.city;

                    tempCityId = choiseCity.id;
                    tv_city.setText(choiseCity.name);
                }
            }


            //取消对话框
            tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //确定选择地区
            tv_save.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Save does nothing unless all three levels are picked; the dialog then stays
                    // open with no message.
                    if (choiseCountry != null && choiseState != null && choiseCity != null) {
                        LocationInfo locationInfo = new LocationInfo();
                        locationInfo.country = choiseCountry;
                        locationInfo.state = choiseState;
                        locationInfo.city = choiseCity;

                        Intent intent = new Intent();
                        // Result goes out as a broadcast rather than a return value; any receiver
                        // registered for this action reads the new LocationInfo from the
                        // "locationInfo" extra.
                        intent.setAction("com.dallavel.interracial.choiselocation");
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("locationInfo",locationInfo);
                        intent.putExtras(bundle);
                        mContext.sendBroadcast(intent);

                        dialog.dismiss();
                    }
                }
            });

            //国家点击
            layout_country.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // A second tap on the country row while the country list is already the active
                    // level toggles it: hidden list is reopened, a visible one is closed and the
                    // state and city rows come back. From any other level it always opens the
                    // country list.
                    if (choisrType == 1) {
                        if (listview_data.getVisibility() == View.GONE) {
                            layout_state.setVisibility(View.GONE);
                            layout_city.setVisibility(View.GONE);
                            listview_data.setVisibility(View.VISIBLE);
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        } else {
                            layout_state.setVisibility(View.VISIBLE);
                            layout_city.setVisibility(View.VISIBLE);
                            listview_data.setVisibility(View.GONE);
                        }
                    } else {
                        layout_state.setVisibility(View.GONE);
                        layout_city.setVisibility(View.GONE);
                        listview_data.setVisibility(View.VISIBLE);
                        AreaAdapter adapter = new AreaAdapter();
                        listview_data.setAdapter(adapter);
                    }
                    // Set after the branch so the check above sees the level that was active
                    // before this tap.
                    choisrType = 1;
                }
            });

            //省份点击
            layout_state.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // The state row does nothing until a country is picked, because the request
                    // below needs choiseCountry.id.
                    if (choiseCountry == null) {
                        return;
                    }
                    if (choisrType == 2) {
                        if (listview_data.getVisibility() == View.GONE) {
                            // A cached, non-empty stateVec is shown directly; otherwise the states
                            // are fetched for the current country. The same rule repeats in the
                            // else branch below for arrival from another level.
                            if (stateVec != null && stateVec.size() > 0) {
                                listview_data.setVisibility(View.VISIBLE);
                                layout_city.setVisibility(View.GONE);
                                AreaAdapter adapter = new AreaAdapter();
                                listview_data.setAdapter(adapter);
                            } else {
                                if(dialog_loading!=null){
                                    dialog_loading.create().show();
                                }
                                // Shows the loading dialog, then requests the states; each
                                // callback stops it before touching the views.
                                ApiClient.getApiService().GetListState(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
                                    @Override
                                    protected void onSuccess(Call<Result<List<State>>> call, List<State> models) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        // The response replaces stateVec even when null or empty.
                                        // In that case the list is hidden and choisrType is left
                                        // as it was, so the next tap on this row fetches again.
                                        stateVec = models;
                                        if (stateVec != null && stateVec.size() > 0) {
                                            choisrType = 2;
                                            listview_data.setVisibility(View.VISIBLE);
                                            layout_city.setVisibility(View.GONE);
                                            AreaAdapter adapter = new AreaAdapter();
                                            listview_data.setAdapter(adapter);
                                        } else {
                                            listview_data.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    protected void onFail(Call<Result<List<State>>> call, Throwable t, Response<Result<List<State>>> response) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        // On failure the whole state row is hidden, not just the
                                        // list, so the user has to pick a country again to get it
                                        // back.
                                        layout_state.setVisibility(View.GONE);
                                        listview_data.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else {
                            // Closing the open state list brings the city row back, since it was
                            // hidden while the states were listed.
                            layout_city.setVisibility(View.VISIBLE);
                            listview_data.setVisibility(View.GONE);
                        }
                    } else {
                        if (stateVec != null && stateVec.size() > 0) {
                            listview_data.setVisibility(View.VISIBLE);
                            layout_city.setVisibility(View.GONE);
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        } else {
                            if(dialog_loading!=null){
                                dialog_loading.create().show();
                            }
                            ApiClient.getApiService().GetListState(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
                                @Override
                                protected void onSuccess(Call<Result<List<State>>> call, List<State> models) {
                                    if(dialog_loading!=null){
                                        dialog_loading.DialogStop();
                                    }
                                    stateVec = models;
                                    if (stateVec != null && stateVec.size() > 0) {
                                        choisrType = 2;
                                        listview_data.setVisibility(View.VISIBLE);
                                        layout_city.setVisibility(View.GONE);
                                        AreaAdapter adapter = new AreaAdapter();
                                        listview_data.setAdapter(adapter);
                                    } else {
                                        listview_data.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                protected void onFail(Call<Result<List<State>>> call, Throwable t, Response<Result<List<State>>> response) {
                                    if(dialog_loading!=null){
                                        dialog_loading.DialogStop();
                                    }
                                    layout_state.setVisibility(View.GONE);
                                    listview_data.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    // Set right away, before any pending request answers, so a second tap while
                    // loading already takes the toggle branch above.
                    choisrType = 2;
                }
            });

            //城市点击
            layout_city.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // The city row does nothing until a state is picked; the request below needs
                    // both the country and state ids.
                    if (choiseState == null) {
                        return;
                    }
                    if (choisrType == 3) {
                        if (listview_data.getVisibility() == View.GONE) {
                            if (cityVec != null && cityVec.size() > 0) {
                                listview_data.setVisibility(View.VISIBLE);
                                AreaAdapter adapter = new AreaAdapter();
                                listview_data.setAdapter(adapter);
                            } else {
                                if(dialog_loading!=null){
                                    dialog_loading.create().show();
                                }
                                // Cities are fetched by country id and state id together; an empty
                                // or failed result hides the list but leaves the city row visible.
                                ApiClient.getApiService().GetListCity(choiseCountry.id,choiseState.id).enqueue(new BaseCallback<List<City>>() {
                                    @Override
                                    protected void onSuccess(Call<Result<List<City>>> call, List<City> models) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        cityVec = models;
                                        if (cityVec != null && cityVec.size() > 0) {
                                            choisrType = 3;
                                            listview_data.setVisibility(View.VISIBLE);
                                            AreaAdapter adapter = new AreaAdapter();
                                            listview_data.setAdapter(adapter);
                                        } else {
                                            listview_data.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    protected void onFail(Call<Result<List<City>>> call, Throwable t, Response<Result<List<City>>> response) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        listview_data.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else {
                            // Closing the open city list; no other row needs restoring at this
                            // level.
                            listview_data.setVisibility(View.GONE);
                        }
                    } else {
                        if (cityVec != null && cityVec.size() > 0) {
                            listview_data.setVisibility(View.VISIBLE);
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        } else {
                            if(dialog_loading!=null){
                                dialog_loading.create().show();
                            }
                            ApiClient.getApiService().GetListCity(choiseCountry.id,choiseState.id).enqueue(new BaseCallback<List<City>>() {
                                @Override
                                protected void onSuccess(Call<Result<List<City>>> call, List<City> models) {
                                    if(dialog_loading!=null){
                                        dialog_loading.DialogStop();
                                    }
                                    cityVec = models;
                                    if (cityVec != null && cityVec.size() > 0) {
                                        choisrType = 3;
                                        listview_data.setVisibility(View.VISIBLE);
                                        AreaAdapter adapter = new AreaAdapter();
                                        listview_data.setAdapter(adapter);
                                    } else {
                                        listview_data.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                protected void onFail(Call<Result<List<City>>> call, Throwable t, Response<Result<List<City>>> response) {
                                    if(dialog_loading!=null){
                                        dialog_loading.DialogStop();
                                    }
                                    listview_data.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    // Set right away, as for the state row, so a quick second tap takes the toggle
                    // branch.
                    choisrType = 3;
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Serves whichever level choisrType names from the matching list. A new adapter is set
         * each time the level changes, so it never has to detect a switch itself.
         */
        public class AreaAdapter extends BaseAdapter {
            private LayoutInflater _mInflater;

            public AreaAdapter() {
                _mInflater = LayoutInflater.from(mContext);
            }

            /**
             * Levels 2 and 3 return 0 while their list is still null, for example during a fetch;
             * level 0 also returns 0.
             */
            public int getCount() {
                if (choisrType == 1) {
                    // countryVec is not null-checked, so the caller must supply a list before the
                    // country row is tapped.
                    return countryVec.size();
                } else if (choisrType == 2) {
                    if (stateVec == null) {
                        return 0;
                    }
                    return stateVec.size();
                } else if (choisrType == 3) {
                    if (cityVec == null) {
                        return 0;
                    }
                    return cityVec.size();
                }
                return 0;
            }

            /**
             * Returns the position, not the model; getView reads the model straight from the list
             * for the current level.
             */
            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }


            public View getView(final int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call and convertView is ignored, so no row
                // state carries over between positions.
                convertView = _mInflater.inflate(R.layout.item_area, null);
                RelativeLayout layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                final ImageView img_check = (ImageView) convertView.findViewById(R.id.img_check);

                if (choisrType == 1) {
                    final Country model = countryVec.get(position);
                    tv_name.setText(model.name);
                    // The highlight and check mark are only set when a pick exists at this level;
                    // otherwise the row keeps the colours from its layout.
                    if (choiseCountry != null) {
                        if (choiseCountry.id == model.id) {
                            tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                            img_check.setVisibility(View.VISIBLE);
                        } else {
                            tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                            img_check.setVisibility(View.GONE);
                        }
                    }

                    layout_item.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            choiseCountry = model;
                            // Picking a different country drops the cached states and cities and
                            // the state and city picks. Picking the same country again keeps them,
                            // so the cached states reopen without a request.
                            if (tempCountryId != choiseCountry.id) {
                                tempCountryId = choiseCountry.id;
                                stateVec = null;
                                cityVec = null;
                                choiseState = null;
                                choiseCity = null;
                                tv_state.setText("");
                                tv_city.setText("");
                            }
                            tv_country.setText(choiseCountry.name);
                            // After a country pick the state row appears and the city row hides.
                            // The list stays visible and is handed a state adapter at once or
                            // after the fetch.
                            layout_state.setVisibility(View.VISIBLE);
                            layout_city.setVisibility(View.GONE);
                            listview_data.setVisibility(View.VISIBLE);

                            if (stateVec != null && stateVec.size() > 0) {
                                choisrType = 2;
                                AreaAdapter adapter = new AreaAdapter();
                                listview_data.setAdapter(adapter);
                            } else {
                                if(dialog_loading!=null){
                                    dialog_loading.create().show();
                                }
                                ApiClient.getApiService().GetListState(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
                                    @Override
                                    protected void onSuccess(Call<Result<List<State>>> call, List<State> models) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        stateVec = models;
                                        if (stateVec != null && stateVec.size() > 0) {
                                            choisrType = 2;
                                            AreaAdapter adapter = new AreaAdapter();
                                            listview_data.setAdapter(adapter);
                                        } else {
                                            // A country with no states hides the state row and the
                                            // list, leaving only the country row; Save cannot
                                            // succeed for it because choiseState stays null.
                                            layout_state.setVisibility(View.GONE);
                                            listview_data.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    protected void onFail(Call<Result<List<State>>> call, Throwable t, Response<Result<List<State>>>response) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        layout_state.setVisibility(View.GONE);
                                        listview_data.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });

                } else if (choisrType == 2) {
                    // stateVec is non-null here because the adapter is only set at level 2 after a
                    // non-empty list is confirmed.
                    final State model = stateVec.get(position);
                    tv_name.setText(model.name);
                    if (choiseState != null) {
                        if (choiseState.id == model.id) {
                            tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                            img_check.setVisibility(View.VISIBLE);
                        } else {
                            tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                            img_check.setVisibility(View.GONE);
                        }
                    }

                    layout_item.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            choiseState = model;
                            // Picking a different state drops the cached cities and the city pick;
                            // re-picking the same state keeps them.
                            if (tempStateId != choiseState.id) {
                                tempStateId = choiseState.id;
                                cityVec = null;
                                choiseCity = null;
                                tv_city.setText("");
                            }
                            tv_state.setText(choiseState.name);
                            // Shows the city row as soon as a state is picked; it is hidden again
                            // below if the state has no cities or the request fails.
                            layout_city.setVisibility(View.VISIBLE);
                            listview_data.setVisibility(View.VISIBLE);
                            if (cityVec != null && cityVec.size() > 0) {
                                choisrType = 3;
                                AreaAdapter adapter = new AreaAdapter();
                                listview_data.setAdapter(adapter);
                            } else {
                                if(dialog_loading!=null){
                                    dialog_loading.create().show();
                                }
                                ApiClient.getApiService().GetListCity(choiseCountry.id,choiseState.id).enqueue(new BaseCallback<List<City>>() {
                                    @Override
                                    protected void onSuccess(Call<Result<List<City>>> call, List<City> models) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        cityVec = models;
                                        if (cityVec != null && cityVec.size() > 0) {
                                            choisrType = 3;
                                            AreaAdapter adapter = new AreaAdapter();
                                            listview_data.setAdapter(adapter);
                                        } else {
                                            // A state with no cities hides the city row and the
                                            // list, so choiseCity stays null and Save does
                                            // nothing.
                                            layout_city.setVisibility(View.GONE);
                                            listview_data.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    protected void onFail(Call<Result<List<City>>> call, Throwable t, Response<Result<List<City>>> response) {
                                        if(dialog_loading!=null){
                                            dialog_loading.DialogStop();
                                        }
                                        layout_city.setVisibility(View.GONE);
                                        listview_data.setVisibility(View.GONE);
                                    }
                                });
                            }

                        }
                    });
                } else if (choisrType == 3) {
                    // cityVec is non-null here for the same reason as stateVec above: level 3 is
                    // only reached with a non-empty list.
                    final City model = cityVec.get(position);
                    tv_name.setText(model.name);
                    if (choiseCity != null) {
                        if (choiseCity.id == model.id) {
                            tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                            img_check.setVisibility(View.VISIBLE);
                        } else {
                            tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                            img_check.setVisibility(View.GONE);
                        }
                    }

                    layout_item.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // A city pick ends the chain. The list stays open on the cities, and
                            // the user confirms with Save.
                            choiseCity = model;
                            if (tempCityId != choiseCity.id) {
                                tempCityId = choiseCity.id;
                            }
                            tv_city.setText(choiseCity.name);
                            // Redraws the rows so the check mark and purple text move to the newly
                            // picked city.
                            notifyDataSetChanged();
                        }
                    });
                }
                return convertView;
            }
        }
    }
}
