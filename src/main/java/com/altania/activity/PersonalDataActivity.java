/*
 * Shows the signed-in user's nickname, signature, sex and head photo, and edits them. Starting
 * values come from the shared preferences object sp. Nickname and signature edits go through
 * InfoEditActivity, and sex comes from a single-choice dialog; each change calls toUpdateUserInfo,
 * which posts all three current values together. A new photo goes from the camera or gallery to a
 * crop activity, is decoded, saved with FileUtil and uploaded in updateHeadPhoto. Every temporary
 * image path is collected in imageFilePaths so Utils.deleteImageFiles can remove them when the
 * user leaves.
 */
package com.altania.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.master.permissionhelper.PermissionHelper;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.inteface.PhotoOperationListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.FileUtil;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PopWinowUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_save, tv_title;
	private ImageView iv_headPhoto;
	// 头像文件目录
	private String mExtStorDir;
	/**
	 * Where cropRawPhoto tells the crop activity to write its output; onActivityResult reads it
	 * back when CODE_RESULT_REQUEST returns, so it must be set before that result arrives.
	 */
	private Uri mUriPath;

	private TextView tv_sex, tv_nickName, tv_autograph;

	private RelativeLayout layout_sex, layout_head;

	/**
	 * Sex as a 1-based code (1 male, 2 female, 3 unknown), matching the stored "sex" value, or 0
	 * when none matched; showSexChooseDialog subtracts 1 to get the preselected row, so 0 gives -1
	 * and no row is checked.
	 */
	private int sex_position = 0;

	/**
	 * Asks for camera and external-storage write permissions up front under request code 100.
	 */
	private PermissionHelper permissionHelper;

	/**
	 * Paths of every temp photo and crop file created here, handed to Utils.deleteImageFiles on
	 * back.
	 */
	private List<String> imageFilePaths;

	// 保存的性别标识
	private String type_sex;

	/**
	 * Binds the views, fills them from preferences, loads the current head photo and starts the
	 * permission request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldata);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.str_personalData));
		findViewById(R.id.tv_back).setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		// With the save button hidden, edits are sent one at a time through toUpdateUserInfo
		// rather than through the tv_save branch of onClick.
		tv_save.setVisibility(View.GONE);
		imageFilePaths = new ArrayList<String>();

		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(this);
		layout_head = (RelativeLayout) findViewById(R.id.layout_head);
		layout_head.setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_autograph).setOnClickListener(this);

		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_autograph = (TextView) findViewById(R.id.tv_autograph);
		String nickName = sp.getString("nickName", "");
		tv_nickName.setText(nickName);
		String sex = sp.getString("sex", "");
		// Any other stored value, including the empty default, leaves sex_position at 0, type_sex
		// null and tv_sex untouched.
		switch (sex) {
		case "1":// 男
			sex_position = 1;
			type_sex = "1";
			tv_sex.setText(getResources().getString(R.string.str_sex_male));
			break;
		case "2":// 女
			sex_position = 2;
			type_sex = "2";
			tv_sex.setText(getResources().getString(R.string.str_sex_female));
			break;
		case "3":// 未知
			sex_position = 3;
			type_sex = "3";
			tv_sex.setText(getResources().getString(R.string.str_sex_unknown));
			break;
		}
		String signature = sp.getString("signature", "");
		tv_autograph.setText(signature);

		iv_headPhoto = (ImageView) findViewById(R.id.iv_headPhoto);

		// The stored value is a file id appended to the download endpoint, e.g. id "abc" loads
		// base + "/common/downloadImage?fileId=abc"; an empty id falls back to the default image.
		String imageUrl = sp.getString("picture", "");
		if (!TextUtils.isEmpty(imageUrl))
			Utils.showHeadPortrait(loader, iv_headPhoto,
					OKHttpUitls.getBaseUrl() + "/common/downloadImage?fileId=" + imageUrl);
		else
			iv_headPhoto.setBackgroundResource(R.mipmap.img_default);
		iv_headPhoto.setOnClickListener(this);

		permissionHelper = new PermissionHelper(PersonalDataActivity.this,
				new String[] { "android.permission.CAMERA",
						"android.permission.WRITE_EXTERNAL_STORAGE" }, 100);
		// The callbacks take no action; checkStoragePermission and checkReadPermission check again
		// before each capture or pick.
		permissionHelper.request(new PermissionHelper.PermissionCallback() {

			@Override
			public void onPermissionGranted() {
			}

			@Override
			public void onIndividualPermissionGranted(String[] grantedPermission) {
			}

			@Override
			public void onPermissionDenied() {
			}

			@Override
			public void onPermissionDeniedBySystem() {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headPhoto:
		case R.id.layout_head:
			// The photo and its row both open the same choice popup, anchored on the title view.
			PopWinowUtils popWindow = new PopWinowUtils(this, tv_title);
			popWindow.show();
			popWindow.setPhotoOperationListener(new PhotoOperationListener() {

				@Override
				public void takePhoto() {
					// mExtStorDir must be set before capture or crop, since
					// choseHeadImageFromCameraCapture and cropRawPhoto build their files inside
					// it.
					mExtStorDir = Environment.getExternalStorageDirectory()
							.toString();
					checkStoragePermission();
				}

				@Override
				public void pickphoto() {
					mExtStorDir = Environment.getExternalStorageDirectory()
							.toString();
					checkReadPermission();
				}

			});
			break;
		case R.id.layout_nickname:
			String nickname = tv_nickName.getText().toString().trim();
			editInfo(nickname, ConstantUtils.TYPE_NICKNAME);
			break;
		case R.id.layout_autograph:
			String autograph = tv_autograph.getText().toString().trim();
			editInfo(autograph, ConstantUtils.TYPE_AUTOGRAPH);
			break;
		case R.id.layout_sex:
			showSexChooseDialog();
			break;
		// Removes the temp image files collected during this screen.
		case R.id.tv_back:
			Utils.deleteImageFiles(this, imageFilePaths);
			break;
		case R.id.tv_save:
			String nickName = tv_nickName.getText().toString().trim();
			String signature = tv_autograph.getText().toString().trim();
			String sex = type_sex;
			updateUserInfo(nickName, sex, signature);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled: temp images are deleted and true
		// is returned, so default back handling does not run for it; repeats go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 点击了返回键
			Utils.deleteImageFiles(this, imageFilePaths);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 编辑昵称，签名
	 * 
	 * @param content
	 *            内容
	 * @param type
	 *            编辑类型
	 */
	private void editInfo(String content, int type) {
		// InfoEditActivity receives the current text and edit type, and onActivityResult expects
		// the same "type" and "content" keys in its result.
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		bundle.putInt("type", type);
		Utils.gotoActivityForResult(this, InfoEditActivity.class, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setIntent(data);
		// Edit results are recognised by both request and result code; anything else is treated as
		// part of the photo flow, where a cancelled step stops it. A type missing from the result
		// defaults to 0 and matches neither case.
		if (requestCode == ConstantUtils.RESULT_REQUSECODE
				&& resultCode == ConstantUtils.RESULT_RESULTCODE) {// 编辑信息
			int type = data.getIntExtra("type", 0);
			String content = data.getStringExtra("content");
			switch (type) {
			case ConstantUtils.TYPE_NICKNAME:// 昵称
				tv_nickName.setText(content);
				toUpdateUserInfo();
				break;
			case ConstantUtils.TYPE_AUTOGRAPH:// 签名
				tv_autograph.setText(content);
				toUpdateUserInfo();
				break;
			}
		} else {// 头像
			if (resultCode == RESULT_CANCELED)
				return;
			switch (requestCode) {
			case ConstantUtils.CODE_GALLERY_REQUEST:// 相册
				// The picked image's URI goes straight to the crop step.
				Uri uri = data.getData();
				cropRawPhoto(uri);
				break;
			case ConstantUtils.CODE_CAMERA_REQUEST:// 拍照
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					// The path is rebuilt from the storage root and the fixed name; it matches the
					// capture file because takePhoto sets mExtStorDir to that same root.
					File picture = new File(Environment
							.getExternalStorageDirectory(),
							"temp_head_image.png");
					// The crop app is given the file through the app's FileProvider, as the camera
					// was.
					Uri contentUri = FileProvider.getUriForFile(this,
							"com.altania.caruu.MyFileProvider", picture);
					cropRawPhoto(contentUri);
				} else {
					ToastUtils.showToast(this,
							getResources().getString(R.string.str_noStorageSpace));
				}
				break;

			case ConstantUtils.CODE_RESULT_REQUEST:// 裁剪
				// The crop output is read from mUriPath rather than from the returned intent; an
				// IOException is only printed, so no upload follows.
				try (InputStream in = getContentResolver().openInputStream(mUriPath)) {
					Bitmap photo = BitmapFactory.decodeStream(in);
					setImageToHeadView(data, photo);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 修改个人信息
	 * 
	 * @param nickName
	 *            昵称
	 * @param sex
	 *            性别
	 * @param signature
	 *            签名
	 */
	private void updateUserInfo(String nickName, final String sex, String signature) {
		// Sends all three profile fields together with posttime, mark and sign values; the token
		// is empty if none is stored.
		ShowLoadDialog.showDialog(this,
				getResources().getString(R.string.str_personalData_loading));
		String token = sp.getString("token", "");
		OKHttpUitls utils = new OKHttpUitls();
		Map<String, String> map = new HashMap<String, String>();
		map.put("posttime", Utils.dateToStamp());
		map.put("mark", Utils.getUniquePsuedoID());
		map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
		map.put("nickName", nickName);
		map.put("sex", sex);
		map.put("signature", signature);
		utils.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEUSERINFO], token);
		utils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {

			@Override
			public void error(String error) {
				ShowLoadDialog.stopDialog();
				if (!NetWorkUtil.isNetworkConnect(PersonalDataActivity.this)) {
					ToastUtils.showToast(PersonalDataActivity.this,
							getResources().getString(R.string.str_networkNotConnected));
					return;
				}

				if (TextUtils.isEmpty(error)) {
					ToastUtils.showToast(PersonalDataActivity.this,
							getResources().getString(R.string.str_failureToConnectServer));
					return;
				}

				// 异常处理
				if (error.startsWith("Failed")) {
					ToastUtils.showToast(PersonalDataActivity.this,
							getResources().getString(R.string.str_failureToConnectServer));
				} else {
					ToastUtils.showToast(PersonalDataActivity.this, error);
				}
			}

			@Override
			public void success(String result) {
				ShowLoadDialog.stopDialog();
				try {
					ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(
							result, ResultCommonMessage.class);
					int code = commonMessage.getCode();
					switch (code) {
					case ConstantUtils.RESULT_SUCCESS:
						ToastUtils.showToast(PersonalDataActivity.this, commonMessage.getMsg());

						noticeUpdateUserInfo();

						sex_position = Integer.parseInt(sex);
						break;
					case ConstantUtils.RESULT_ERROR:
						ToastUtils.showToast(PersonalDataActivity.this, commonMessage.getMsg());
						break;
					case ConstantUtils.RESULT_TOKENILLEGAL:
					case ConstantUtils.RESULT_INVALIDSIGN:
						ToastUtils.showToast(PersonalDataActivity.this, commonMessage.getMsg());
						break;
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 通知更新用户信息
	 */
	private void noticeUpdateUserInfo() {
		// Subscribers tell events apart by the code passed to EventBusInfo; the same code follows
		// both a profile save and a photo upload.
		EventBusInfo eventBusInfo = new EventBusInfo(16);
		EventBus.getDefault().post(eventBusInfo);
	}

	/**
	 * 选择图库
	 */
	private void choseHeadImageFromGallery() {
		// Result returns under CODE_GALLERY_REQUEST with the chosen image URI in getData().
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		// 设置文件类型
		intentFromGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentFromGallery, ConstantUtils.CODE_GALLERY_REQUEST);
	}

	/**
	 * 选择拍摄
	 */
	private void choseHeadImageFromCameraCapture() {
		// Nothing happens when external storage is not mounted. The capture file has a fixed name,
		// so each new photo overwrites the last one.
		String storageDir = mExtStorDir;
		if (hasSdcard()) {
			// 判断文件夹是否存在
			File f = new File(storageDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			// 创建拍照的临时文件
			File picture = new File(storageDir, "temp_head_image.png");
			imageFilePaths.add(picture.getPath());

			// 启动拍照
			Intent intentFromCapture;
			Uri uriForFile;
			if (Build.VERSION.SDK_INT >= 24) {
				intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				uriForFile = FileProvider.getUriForFile(
						PersonalDataActivity.this, "com.altania.caruu.MyFileProvider",
						picture);
			} else {
				intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uriForFile = Uri.fromFile(picture);
			}
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
			startActivityForResult(intentFromCapture, ConstantUtils.CODE_CAMERA_REQUEST);
		}
	}

	public Uri getImageContentUri(File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * 检查相机权限
	 */
	private void checkStoragePermission() {
		// Only the camera permission is checked here. Below API 23, permissions are granted at
		// install time, so capture starts directly. A request under code 222 comes back through
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.CAMERA },
								222);
			} else {
				choseHeadImageFromCameraCapture();
			}
		} else {
			choseHeadImageFromCameraCapture();
		}
	}

	/**
	 * 检查相册权限
	 */
	private void checkReadPermission() {
		// ActivityCompat handles older API levels itself, so no version check is needed. A request
		// goes out under code 1.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							1);
		} else {
			choseHeadImageFromGallery();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Every request code is forwarded; the helper acts on its own code 100.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 裁剪原始图片
	 */
	public void cropRawPhoto(Uri uri) {
		// Starts a square (1:1) crop at the size given in ConstantUtils. The output goes to a new
		// timestamped file, e.g. 12345bala_crop.png, inside mExtStorDir. With return-data false,
		// the image is not put in the result intent, which is why the crop result is read from
		// mUriPath.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		cropIntent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		cropIntent.putExtra("outputX", ConstantUtils.head_output_X);
		cropIntent.putExtra("outputY", ConstantUtils.head_output_Y);
		String path = System.currentTimeMillis() + "bala_crop.png";
		File file = new File(mExtStorDir, path);
		imageFilePaths.add(file.getPath());
		imageFilePaths.add(file.getPath());
		mUriPath = Uri.parse("file://" + file.getAbsolutePath());
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath);
		cropIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		cropIntent.putExtra("return-data", false);

		// 启动剪切程序
		startActivityForResult(cropIntent, ConstantUtils.CODE_RESULT_REQUEST);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setImageToHeadView(Intent data, Bitmap photo) {
		// A null intent skips the save. Otherwise the bitmap is written to another timestamped
		// file, and the upload starts only if that file exists; exceptions are printed and end the
		// step.
		if (data != null) {
			try {
				long timeMillis = System.currentTimeMillis();
				File file = FileUtil.saveFile(mExtStorDir, timeMillis + "bala_crop.png",
						photo);
				imageFilePaths.add(file.getPath());
				if (file.exists()) {
					updateHeadPhoto(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否有sd卡
	 */
	public static boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; read-only or missing storage returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 保存并更新头像
	 * 
	 * @param file
	 *            上传的头像文件
	 */
	private void updateHeadPhoto(final File file) {
		// Uploads the single saved file with the same posttime, mark and sign fields as
		// updateUserInfo. On success, the local file is shown in place of the old photo and
		// subscribers are notified. Token or sign errors also send the user to the login screen.
		ShowLoadDialog.showDialog(this,
				getResources().getString(R.string.str_uploadPicture));
		String token = sp.getString("token", "");
		Map<String, String> map = new HashMap<>();
		map.put("posttime", Utils.dateToStamp());
		map.put("mark", Utils.getUniquePsuedoID());
		map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
		List<File> fileList = new ArrayList<>();
		fileList.add(file);
		OKHttpUitls utils = new OKHttpUitls();
		utils.uploadFile(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_CHANGEHEADPHOTO], token, fileList);
		utils.setOnOKHttpListener(new OKHttpUitls.OKHttpListener() {

			@Override
			public void error(String error) {
				ShowLoadDialog.stopDialog();
				if (!NetWorkUtil.isNetworkConnect(PersonalDataActivity.this)) {
					ToastUtils.showToast(PersonalDataActivity.this,
							getResources().getString(R.string.str_networkNotConnected));
					return;
				}

				if (TextUtils.isEmpty(error)) {
					ToastUtils.showToast(PersonalDataActivity.this,
							getResources().getString(R.string.str_failureToConnectServer));
					return;
				}

				// 异常处理
				if (error.startsWith("Failed")) {
					ToastUtils.showToast(PersonalDataActivity.this,
							getResources().getString(R.string.str_failureToConnectServer));
				} else {
					ToastUtils.showToast(PersonalDataActivity.this, error);
				}
			}

			@Override
			public void success(String result) {
				LogShowUtils.I(getLocalClassName() + "___" + result);
				ShowLoadDialog.stopDialog();
				try {
					ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(
							result, ResultCommonMessage.class);
					int code = commonMessage.getCode();
					switch (code) {
					case ConstantUtils.RESULT_SUCCESS:
						ToastUtils.showToast(PersonalDataActivity.this, commonMessage.getMsg());
						Utils.showHeadPortrait(loader, iv_headPhoto,
								"file://" + file.getAbsolutePath());
						noticeUpdateUserInfo();// 通知更新用户信息

						LogShowUtils.I(getLocalClassName() + "___" + file.getAbsolutePath());
						break;
					case ConstantUtils.RESULT_ERROR:
						ToastUtils.showToast(PersonalDataActivity.this, commonMessage.getMsg());
						break;
					case ConstantUtils.RESULT_TOKENILLEGAL:
					case ConstantUtils.RESULT_INVALIDSIGN:
						ToastUtils.showToast(PersonalDataActivity.this, commonMessage.getMsg());
						Utils.toLoginActivity(PersonalDataActivity.this);
						break;
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Rows are ordered male, female, unknown so that row index plus one gives the stored code,
	 * e.g. picking female (which 1) sets type_sex "2". The update is sent at once, but
	 * sex_position changes only after the server reports success.
	 */
	private void showSexChooseDialog() {
		final String sexArry[] = new String[] {
				getResources().getString(R.string.str_sex_male),
				getResources().getString(R.string.str_sex_female),
				getResources().getString(R.string.str_sex_unknown) };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PersonalDataActivity.this);
		builder.setSingleChoiceItems(sexArry, sex_position - 1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						tv_sex.setText(sexArry[which]);
						type_sex = String.valueOf(which + 1);
						toUpdateUserInfo();
					}
				});
		builder.show();
	}

	/**
	 * 触发更新用户个人信息行为
	 */
	private void toUpdateUserInfo(){
		// Reads the values currently shown, so a nickname edit also resends the present signature
		// and sex.
		String nickName = tv_nickName.getText().toString().trim();
		String signature = tv_autograph.getText().toString().trim();
		updateUserInfo(nickName, type_sex, signature);
	}

}
