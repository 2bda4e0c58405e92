/*
 * Lets the user edit a four-slot profile photo album, choose which photo is the avatar, and upload
 * the changes. The working slot list starts as a copy of the photos saved in shared preferences.
 * The grid adapter renders it, while deletions and picker results edit it, and tmpList_del and
 * tmpList_add record which slot ids changed. Save sends up to four multipart file parts, the
 * avatar slot id and a comma-joined list of changed slot names, then reloads user info, stores it,
 * broadcasts an update action and closes. Adding photos goes through a runtime permission check
 * before the chooser dialog opens.
 */
package com.dallavel.interracial.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_ChoisePicture;
import com.dallavel.interracial.common.MyGridView1;
import com.dallavel.interracial.model.PhotoInfo;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;
import com.dallavel.interracial.utils.PictureCompressUtil;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 修改个人相册
 */
public class ActivityEditPhoto extends ActivityBase implements View.OnClickListener {

	private Context mContext;
	private Activity mActivity;
	private int ScreenWidth;
	private MyGridView1 gridview_picture;
	private PhotoAdapter photoAdapter;
	/**
	 * Photos as saved before editing, parsed from the "user_imgs" JSON; read only in onCreate and
	 * initData.
	 */
	private List<PhotoInfo> photoList_old;
	/**
	 * Working list that the grid shows and the upload reads; grid positions and index_avatar are
	 * indexes into it.
	 */
	private List<PhotoInfo> photoList_new;

	/**
	 * Comma-joined slot names sent with the upload, rebuilt from empty on each UpdateUserPhoto
	 * call.
	 */
	private String update_image;



	private TextView tv_save;

	/**
	 * Local paths of picked photos, appended on each pick and trimmed when a picked photo is
	 * deleted.
	 */
	private List<String> picturePathList;
	/**
	 * Slot ids of removed type 2 entries, each held once; whether it is empty decides which upload
	 * branch runs.
	 */
	private List<String> tmpList_del;
	/**
	 * Slot ids handed to new picks, each held once; deleting a pick does not remove its id here.
	 */
	private List<String> tmpList_add;


	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	/**
	 * Position in photoList_new of the chosen avatar; stays 0 unless initData finds the saved
	 * avatar, and any delete resets it to 0.
	 */
	private int index_avatar = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editphoto);
		RelativeLayout layoutContent = (RelativeLayout) findViewById(R.id.layout);
		SetContentLayout(layoutContent);

		super.showTopLayout(true);
		super.SetNavTitle(getResources().getString(R.string.photo));
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.ic_back);
		super.SetIsShowRightButton(false);
		super.SetIsShowRightTextview(false);
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels; the adapter derives its cell size from it.
		ScreenWidth = wm.getDefaultDisplay().getWidth();

		tmpList_del = new ArrayList<>();
		tmpList_add = new ArrayList<>();

		if (photoList_old == null || photoList_old.size() <= 0) {
			photoList_old = MarketUtils.GetPhotoListByJson(sp.getString("user_imgs", ""));
		}

		picturePathList = new ArrayList<>();

		// New list holding the same PhotoInfo objects, so adding or removing entries leaves
		// photoList_old unchanged.
		photoList_new = new ArrayList<>();
		if (photoList_old.size() > 0) {
			photoList_new.addAll(photoList_old);
		}

		initView();
		initData();
		setView();

		// Registers a Glide-backed loader that the picker screens call to draw images from their
		// paths.
		ISNav.getInstance().init(new ImageLoader() {
			@Override
			public void displayImage(Context context, String path, ImageView imageView) {
				Glide.with(context).load(path).into(imageView);
			}
		});

	}

	private void initView() {
		gridview_picture = (MyGridView1) findViewById(R.id.gridview_picture);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
	}

	/**
	 * Looks for the first saved photo whose url equals the saved avatar url; if none matches,
	 * index_avatar keeps 0, the first photo.
	 */
	private void initData() {
		String avatar_url = sp.getString("user_avatar", "");
		for (int i = 0; i < photoList_old.size(); i++) {
			if (avatar_url.equals(photoList_old.get(i).url)) {
				index_avatar = i;
				break;
			}
		}
	}

	/**
	 * The first call creates and attaches the adapter; later calls only redraw the grid after
	 * photoList_new has changed.
	 */
	private void setView() {
		if (photoAdapter != null) {
			photoAdapter.notifyDataSetChanged();
		} else {
			photoAdapter = new PhotoAdapter();
			gridview_picture.setAdapter(photoAdapter);
		}
	}

	/**
	 * Always shows four cells. Positions below photoList_new's size show that photo with delete
	 * and avatar markers, and the rest show the add placeholder. Tapping a filled cell makes it
	 * the avatar; tapping an empty one starts the permission check and picker.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private myHolder holder = new myHolder();
		private LayoutInflater _mInflater;
		private int tempH = 0;

		public PhotoAdapter() {
			_mInflater = LayoutInflater.from(mContext);
			// Square cell side: if dip2px returns 135 on a 1080-pixel-wide screen, tempH = (1080 -
			// 135) / 2 = 472 pixels with integer division.
			tempH = (ScreenWidth - MarketUtils.dip2px(mContext, 45)) / 2;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _mInflater.inflate(R.layout.item_add_picture, null);
				holder = new myHolder();
				holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
				holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.img_choise = (ImageView) convertView.findViewById(R.id.img_choise);
				holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (myHolder) convertView.getTag();
			}
			// Applied on every bind, so recycled views get the same square size.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempH, tempH);
			holder.img_pic.setLayoutParams(params);

			if (position <= photoList_new.size() - 1) {
				holder.img_del.setVisibility(View.VISIBLE);
				holder.img_choise.setVisibility(View.VISIBLE);
				final PhotoInfo photoInfo = photoList_new.get(position);
				if (photoInfo.type == 1) {
					// Type 1 entries load from their local path and any other type from base_path
					// plus url; nothing is written to Glide's disk cache, and the add icon shows
					// while loading.
					RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_add_photo);
					Glide.with(mContext).load(photoInfo.path).apply(options).into(holder.img_pic);
				} else {
					RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_add_photo);
					Glide.with(mContext).load(base_path + photoInfo.url).apply(options).into(holder.img_pic);
				}



				// Exactly one filled cell shows the "on" marker, the one at index_avatar.
				if (index_avatar == position) {
					holder.img_choise.setImageResource(R.mipmap.ic_photo_choise_on);
				} else {
					holder.img_choise.setImageResource(R.mipmap.ic_photo_choise_off);
				}


				// The listener captures this bind's position and photoInfo; notifyDataSetChanged
				// rebinds every cell, so later photos shift down one position and receive fresh
				// listeners.
				holder.img_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// After any delete the avatar falls back to the first remaining photo.
						index_avatar = 0;

						// Only type 1 and type 2 entries are removed. A type 1 pick also drops its
						// first matching path, and a type 2 entry records its slot id so the
						// upload reports the slot as changed.
						if (photoInfo.type == 1) {
							for (int i = 0; i < picturePathList.size(); i++) {
								if (picturePathList.get(i).equals(photoInfo.path)) {
									picturePathList.remove(i);
									break;
								}
							}
							photoList_new.remove(position);
						} else if (photoInfo.type == 2) {
							photoList_new.remove(position);
							if (!tmpList_del.contains(photoInfo.id)) {
								tmpList_del.add(photoInfo.id);
							}
						}
						notifyDataSetChanged();
					}
				});
			} else {
				// Empty cell: hides both markers and shows the add icon.
				holder.img_del.setVisibility(View.GONE);
				holder.img_choise.setVisibility(View.GONE);
				holder.img_pic.setImageResource(R.mipmap.ic_add_photo);
			}

			holder.layout_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < photoList_new.size()) {
						index_avatar = position;
						notifyDataSetChanged();
					} else {
						checkAndRequestPermission();
					}
				}
			});
			return convertView;
		}

		public class myHolder {
			public RelativeLayout layout_item;
			public ImageView img_choise;
			public ImageView img_pic;
			public ImageView img_del;
		}
	}

	/**
	 * On API 23 and up, collects whichever of storage read, camera and storage write are not yet
	 * granted; if none are missing the chooser opens at once.
	 */
	private void checkAndRequestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (permissions.size() == 0) {
				choisePicture();
			} else {
				String[] array_permissions = new String[permissions.size()];
				permissions.toArray(array_permissions);
				// The outcome comes back in onRequestPermissionsResult under
				// REQUEST_CODE_ASK_PERMISSIONS.
				requestPermissions(array_permissions, REQUEST_CODE_ASK_PERMISSIONS);
			}
		} else {
			// Below API 23 permissions are granted at install time, so the chooser opens directly.
			choisePicture();
		}
	}

	/**
	 * Shows a chooser offering camera or gallery. Each button starts the picker with its own
	 * request code and closes the dialog, and the chosen paths return in onActivityResult.
	 */
	private void choisePicture() {
		Dialog_ChoisePicture.Builder cBuilder = new Dialog_ChoisePicture.Builder(mContext);
		cBuilder.setCannel(true);
		cBuilder.setCameraButton(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cropping is off, so the camera returns the captured image's path unchanged.
				ISCameraConfig config = new ISCameraConfig.Builder().needCrop(false).build();
				ISNav.getInstance().toCameraActivity(ActivityEditPhoto.this, config, REQUEST_CAMERA_CODE);
				dialog.dismiss();
			}
		});
		cBuilder.setListButton(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// only as many pictures as there are free slots in the grid
				ISListConfig config = new ISListConfig.Builder().multiSelect(true).rememberSelected(false).statusBarColor(Color.parseColor("#931FD6")).titleBgColor(Color.parseColor("#931FD6")).needCamera(false).maxNum(4 - photoList_new.size()).build();
				ISNav.getInstance().toListActivity(ActivityEditPhoto.this, config, REQUEST_LIST_CODE);
				dialog.dismiss();
			}
		});
		cBuilder.create().show();
	}

	/**
	 * Opens the chooser only when every requested permission is granted; a denial or an empty
	 * result leaves the screen as it is, with no message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				if (grantResults != null && grantResults.length > 0) {
					boolean isAllGranted = true;
					for (int i : grantResults) {
						if (i != PackageManager.PERMISSION_GRANTED) {
							isAllGranted = false;
							break;
						}
					}
					if (isAllGranted) {
						choisePicture();
					}
				}
				break;
		}
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	/**
	 * Back behaves like the top-left button: the screen closes and unsaved edits are discarded.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Distinguish gallery results from camera results in onActivityResult.
	 */
	private final static int REQUEST_LIST_CODE = 0;
	private final static int REQUEST_CAMERA_CODE = 1;

	private String avatar;

	/**
	 * Builds one multipart request with up to four file parts, one per slot, the avatar's slot id
	 * and the changed-slot list, and shows a loading dialog until the reply arrives. Each picture
	 * is compressed to a file by PictureCompressUtil before being attached.
	 */
	private void UpdateUserPhoto() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		update_image = "";

		// Each part stays null unless a file is attached for that slot.
		MultipartBody.Part body1 = null;
		MultipartBody.Part body2 = null;
		MultipartBody.Part body3 = null;
		MultipartBody.Part body4 = null;

		// With no deletions, each newly picked (type 1) entry sends its file under its own slot id,
		// the one the avatar choice names too.
		if (tmpList_del.size() == 0) {
			// Without any type 1 entry no part is built here, and update_image stays empty.
			boolean isHave = false;
			for (int i = 0; i < photoList_new.size(); i++) {
				if (photoList_new.get(i).type == 1) {
					isHave = true;
					break;
				}
			}
			if (isHave) {
				for (int i = 0; i < photoList_new.size(); i++) {
					PhotoInfo info = photoList_new.get(i);
					if ("image_one".equals(info.id)) {
						if (info.type == 1) {
							File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(info.path), 100, 1500);
							RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
							body1 = MultipartBody.Part.createFormData("image_one", file.getName(), photoRequestBody);
							// Slot names are appended in list order, each followed by a comma.
							update_image += "image_one,";
						}
					} else if ("image_two".equals(info.id)) {
						if (info.type == 1) {
							File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(info.path), 100, 1500);
							RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
							body2 = MultipartBody.Part.createFormData("image_two", file.getName(), photoRequestBody);
							update_image += "image_two,";
						}
					} else if ("image_three".equals(info.id)) {
						if (info.type == 1) {
							File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(info.path), 100, 1500);
							RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
							body3 = MultipartBody.Part.createFormData("image_three", file.getName(), photoRequestBody);
							update_image += "image_three,";
						}
					} else if ("image_four".equals(info.id)) {
						if (info.type == 1) {
							File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(info.path), 100, 1500);
							RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
							body4 = MultipartBody.Part.createFormData("image_four", file.getName(), photoRequestBody);
							update_image += "image_four,";
						}
					}
				}
			}

			if (!TextUtils.isEmpty(update_image)) {
				// Drops the trailing comma: "image_two,image_four," becomes
				// "image_two,image_four".
				update_image = update_image.substring(0, update_image.length() - 1);
			}

			if (body1 == null && body2 == null && body3 == null && body4 == null) {
				// When no file was attached, an empty-named form part is sent in body1, so the
				// request still carries at least one part.
				body1 = MultipartBody.Part.createFormData("", "");
			}

		} else {
			// Union of deleted then added slot ids with no duplicates. Deleting server photo
			// image_two and then picking one photo, which takes the free image_two, gives tmp_id =
			// [image_two] and update_image "image_two" with a file in body2.
			List<String> tmp_id = new ArrayList<>();

			for (int i = 0; i < tmpList_del.size(); i++) {
				String id = tmpList_del.get(i);
				if (!tmp_id.contains(id)) {
					tmp_id.add(id);
				}
			}
			for (int i = 0; i < tmpList_add.size(); i++) {
				String id = tmpList_add.get(i);
				if (!tmp_id.contains(id)) {
					tmp_id.add(id);
				}
			}

			for (int i = 0; i < tmp_id.size(); i++) {
				String id = tmp_id.get(i);
				update_image += id + ",";

				String photo_path = null;
				boolean isHave = false;
				for (int j = 0; j < photoList_new.size(); j++) {
					PhotoInfo info = photoList_new.get(j);
					if (id.equals(info.id)) {
						isHave = true;
						photo_path = info.path;
						break;
					}
				}
				// A slot id with no entry left in photoList_new is only named in update_image; no
				// file goes with it.
				if (isHave) {
					if (id.equals("image_one")) {
						File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(photo_path), 100, 1500);
						RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
						body1 = MultipartBody.Part.createFormData("image_one", file.getName(), photoRequestBody);
					} else if (id.equals("image_two")) {
						File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(photo_path), 100, 1500);
						RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
						body2 = MultipartBody.Part.createFormData("image_two", file.getName(), photoRequestBody);
					} else if (id.equals("image_three")) {
						File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(photo_path), 100, 1500);
						RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
						body3 = MultipartBody.Part.createFormData("image_three", file.getName(), photoRequestBody);
					} else if (id.equals("image_four")) {
						File file = PictureCompressUtil.compressByQuality(MarketUtils.openImage(photo_path), 100, 1500);
						RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
						body4 = MultipartBody.Part.createFormData("image_four", file.getName(), photoRequestBody);
					}
				}
			}

			if (!TextUtils.isEmpty(update_image)) {
				update_image = update_image.substring(0, update_image.length() - 1);
			}

			if (body1 == null && body2 == null && body3 == null && body4 == null) {
				body1 = MultipartBody.Part.createFormData("", "");
			}

		}

		// Sends the slot id of the avatar cell, not its position; onClick keeps photoList_new
		// non-empty here.
		avatar = photoList_new.get(index_avatar).id;

		ApiClient.getApiService().UpdateUserPhoto(body1, body2, body3, body4, avatar, update_image).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void rs) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// On success the loading dialog stops, fresh user info is fetched, which also
				// closes the screen, and a success toast shows.
				GetUserInfo();
				Toast.makeText(mContext, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// Failure stops the loading dialog and leaves the error handling to BaseCallback;
				// the edits stay on screen for another try.
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Fetches the server's user record, saves it to shared preferences through
	 * MarketUtils.SaveUserInfo, and sends a broadcast with the update-user-info action string.
	 */
	private void GetUserInfo() {
		ApiClient.getApiService().GetUserInfo().enqueue(new BaseCallback<UserInfo>() {
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo rs) {
				MarketUtils.SaveUserInfo(sp, rs);
				Intent intent = new Intent();
				intent.setAction("com.dallavel.interracial.updateuserinfo");
				sendBroadcast(intent);
				// Closes the screen half a second after the broadcast.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
				// On failure the screen stays open with BaseCallback's default handling.
				super.onFail(call, t, response);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == tv_save) {
			// Saving with no photos does nothing, which also keeps photoList_new.get(index_avatar)
			// from running on an empty list.
			if (photoList_new.size() == 0) {
				return;
			}
			UpdateUserPhoto();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each returned path becomes a new type 1 entry appended to the end of the grid.
		if (requestCode == REQUEST_LIST_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				List<String> pathList = data.getStringArrayListExtra("result");
				for (int i = 0; i < pathList.size(); i++) {
					PhotoInfo info = new PhotoInfo();
					info.type = 1;
					info.path = pathList.get(i);
					// GetPhotoId reads photoList_new, and this entry is added before the next
					// pass, so each pick gets its own slot. With image_one and image_three taken,
					// two picks get image_two and then image_four.
					info.id = GetPhotoId();
					if (!tmpList_add.contains(info.id)) {
						tmpList_add.add(info.id);
					}
					picturePathList.add(pathList.get(i));
					photoList_new.add(info);
				}
				setView();
			}
		} else if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Camera results carry a single path rather than a list.
				String path = data.getStringExtra("result");
				PhotoInfo info = new PhotoInfo();
				info.type = 1;
				info.path = path;
				info.id = GetPhotoId();
				if (!tmpList_add.contains(info.id)) {
					tmpList_add.add(info.id);
				}
				picturePathList.add(path);
				photoList_new.add(info);
				setView();
			}
		}
	}

	/**
	 * Returns the first of the four slot names not used by any entry in photoList_new, checked in
	 * order, or "" when all four are taken.
	 */
	private String GetPhotoId() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < photoList_new.size(); i++) {
			list.add(photoList_new.get(i).id);
		}
		if (!list.contains("image_one")) {
			return "image_one";
		} else if (!list.contains("image_two")) {
			return "image_two";
		} else if (!list.contains("image_three")) {
			return "image_three";
		} else if (!list.contains("image_four")) {
			return "image_four";
		} else {
			return "";
		}
	}
}
