/*
 * Collects a real name, password and optional called phone for the number held in
 * UserInfoManager.phone, registers it through RegisterTask, and can also upload a head photo. The
 * photo path runs from a chooser dialog through onActivityResult, which sends a camera or gallery
 * result on to a crop request and shows the crop result in the image view. The file to upload
 * lives in the static CamreaAndChoosePicUtil.file, which the picker steps write and btnUpdatePhoto
 * reads. On registration success the user bean is saved, the photo upload starts with the new user
 * id, RegisterSuccessActivity opens and this screen finishes; a "finish" broadcast also closes it
 * between onCreate and onDestroy.
 */
package com.cyrelin.dabai.ui.register;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.RegisterTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.model.UserPhoto;
import com.cyrelin.dabai.ui.UserInfoManager;
import com.cyrelin.dabai.util.CamreaAndChoosePicUtil;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.MyBitmapUtil;
import com.cyrelin.dabai.util.ToastUtils;

import java.io.File;

/**完善资料
 */
public class CompleteInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = CompleteInfoActivity.class
			.getSimpleName();
	private Context mContext;
	private ImageView mIvHeadPhoto;
	private EditText mEtRealName;
	private EditText mEtPwd;
	private EditText mEtCalledPhone;
	private TextView mTvNext;
	private String mRealName;
	private String mPwd;
	private String mCallPhone;
	/**
	 * Kept so onDestroy can unregister it; it is set to null afterwards, so a second unRegister
	 * call does nothing.
	 */
	private BroadcastReceiver mReceiver;

	/** 拍照*/
	private static final int CAMREA_CODE = 1;
	/** 相册*/
	private static final int CHOOSE_CODE = 2;
	/** 裁剪图片*/
	private static final int PHOTO_PICTRUE = 3;


	/**
	 * No extras are passed; doRegister reads the phone number from UserInfoManager.phone instead.
	 */
	public static void startActivity(Context _context) {
		Intent intent = new Intent();
		intent.setClass(_context, CompleteInfoActivity.class);
		_context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		mContext = this;
		// From here until onDestroy, any broadcast with the action "finish" closes this screen.
		registerReceiver();
		initActionBar("完善资料");
		initView();
	}

	@Override
	protected void onDestroy() {
		unRegister();
		super.onDestroy();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("finish");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("finish")) {
					Logger.i(TAG, "finish:CompleteInfoActivity");
					finish();
				}
			};
		};
		registerReceiver(mReceiver, filter);
	}

	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void initView() {
		mIvHeadPhoto = (ImageView) findViewById(R.id.mIvHeadPhoto);
		mIvHeadPhoto.setOnClickListener(this);
		mEtRealName = (EditText) findViewById(R.id.mEtRealName);
		mEtPwd = (EditText) findViewById(R.id.mEtPwd);
		mEtCalledPhone = (EditText) findViewById(R.id.mEtCalledPhone);
		mTvNext = (TextView) findViewById(R.id.mTvNext);
		mTvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
	}

	/**
	 * Checks the name before the password, so only the first empty field is reported; the called
	 * phone may stay empty.
	 */
	private void doNext() {
		mRealName = mEtRealName.getText().toString();
		mPwd = mEtPwd.getText().toString();
		mCallPhone = mEtCalledPhone.getText().toString();
		if (TextUtils.isEmpty(mRealName)) {
			ToastUtils.showMessage(mContext, "请输入真实姓名");
		} else if (TextUtils.isEmpty(mPwd)) {
			ToastUtils.showMessage(mContext, "请设置密码");
		} else {
			doRegister();
		}
	}

	private void doRegister() {
		showProgreessDialog("注册账号中");
		RegisterTask task = new RegisterTask(UserInfoManager.phone, mRealName,
				mPwd, mCallPhone);
		// The object parser type makes onSuccess receive a UserBean, which the cast in the
		// callback depends on.
		task.setParserType(task.TYPE_OBJ, UserBean.class);
		task.doStringPost();
		task.setCallBack(new ICallBack() {

			@Override
			public <T> void onSuccess(T response, String descr) {
				Logger.d(TAG, "onSuccess");
				dismissProgressDialog();
				UserBean mInfo = (UserBean) response;
				// On a null response the dialog is dismissed but the screen stays open with no
				// message.
				if (mInfo != null) {
					Logger.d(TAG, "mInfo:" + mInfo.toString());
					Constants.saveUserBean(mInfo);
					// The bean is saved first because the upload callback later reloads it with
					// Constants.getUserBean to add the photo URL.
					btnUpdatePhoto(mInfo.getUser_id());
					RegisterSuccessActivity.startActivity(mContext,
							UserInfoManager.phone);
					finish();
				}
			}

			@Override
			public void onNetError(VolleyError error) {
				Logger.d(TAG, "onNetError:" + error);
				dismissProgressDialog();
				ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
			}

			@Override
			public <T> void onDataError(T response) {
				Logger.d(TAG, "onSuccess:" + response);
				dismissProgressDialog();
				// The error response's own text is shown to the user as the message.
				ToastUtils.showMessage(mContext, response.toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.mIvHeadPhoto:
			showChooseDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * The negative button opens the camera and the positive button the gallery; each request code
	 * comes back to onActivityResult.
	 */
	private void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("头像设置");
		builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CamreaAndChoosePicUtil.btnTakeCamre(CompleteInfoActivity.this, CAMREA_CODE);
			}
		});

		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CamreaAndChoosePicUtil.btnChoosePhotoFrom(CompleteInfoActivity.this, CHOOSE_CODE);
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* 拍照、选取相册、裁剪确定之后返回的 */
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMREA_CODE: // 拍照后跳转到裁剪
				Logger.d(TAG, "进行拍照");
				// The captured image is read from the path in CamreaAndChoosePicUtil.file and
				// passed to the crop step as a file Uri.
				Uri imagePath = Uri.fromFile(CamreaAndChoosePicUtil.file);
				CamreaAndChoosePicUtil.startPhotoZoom(imagePath, this, PHOTO_PICTRUE);
				break;

			case CHOOSE_CODE: // 选取相册
				Logger.d(TAG, "进行相册选取");
				String currentPhotoPath = CamreaAndChoosePicUtil.getPath(mContext,
						data.getData());
				// The gallery item is resolved to a real path and stored in the shared field, so
				// btnUpdatePhoto uploads this file; cropping still uses the content Uri.
				CamreaAndChoosePicUtil.file = new File(currentPhotoPath);
				CamreaAndChoosePicUtil.startPhotoZoom(data.getData(), this,
						PHOTO_PICTRUE);
				break;

			case PHOTO_PICTRUE:
				Logger.d(TAG, "进行裁减");
				// The cropped result only sets the displayed image here.
				sentPicToNext(data);
				break;// 从剪切图片返回的数据

			default:
				break;
			}
		}
	}

	/**
	 * 将进行剪裁后的图片显示到UI界面上
	 * 
	 * @param picdata
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		// With no extras the image view keeps its content; extras without a "data" bitmap reset it
		// to the default head icon.
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo == null) {
				mIvHeadPhoto.setImageResource(R.drawable.ic_head_default_icon);
			} else {
				// The bitmap is compressed by comp first, then given rounded corners with radius
				// 150.
				photo = MyBitmapUtil.getRoundedCornerBitmap(
						MyBitmapUtil.comp(photo), 150);
				mIvHeadPhoto.setImageBitmap(photo);
			}
		}
	}

	/**上传用户头像
     * @param userid
     */
    public void btnUpdatePhoto(long userid){
		// If no photo was picked, nothing is uploaded and the account stays without a photo.
		if(CamreaAndChoosePicUtil.file != null){
		    UploadFileTask.getInstance().updateUserPhoto(userid, CamreaAndChoosePicUtil.file, new UploadFileTask.UploadCallBack() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Logger.i(TAG, "onSuccess responseInfo："+responseInfo);
					if (responseInfo != null) {
						BaseEntity entity = null;
						try {
							// A parse failure is logged and ends the callback, leaving the saved
							// user unchanged.
							entity = JsonUtil.getObject(String.valueOf(responseInfo.result), BaseEntity.class);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG, "BaseEntity Parse Error:"+e.toString());
							return;
						}
						Logger.i(TAG, "entity==="+entity);
						if (entity != null) {
							// On STATUS_OK the data field is itself UserPhoto JSON, whose image
							// URL is written into the saved bean; STATUS_ERROR is only logged and
							// other statuses are ignored.
							if(entity.getStatus().equals(Constants.STATUS_OK)){
								String userPhotoUrl = entity.getData();
								Logger.i(TAG, "userPhotoUrl:"+userPhotoUrl);
								UserPhoto userPhoto = JsonUtil.getObject(userPhotoUrl, UserPhoto.class);
								UserBean userBean = Constants.getUserBean();
								userBean.setUser_photo_url(userPhoto.getImage_url());
								Constants.saveUserBean(userBean);
							}else if(entity.getStatus().equals(Constants.STATUS_ERROR)){
								String error = entity.getData();
								Logger.i(TAG, "userPhotoUrl:"+error);
							}
						}
					}
				}
				
				@Override
				public void onStart() {
					Logger.i(TAG, "onStart");
				}
				
				@Override
				public void onSuccess(String response) {
				}
				
				@Override
				public void onNoData(String response) {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					Logger.i(TAG, "onLoading");
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Upload failures are only logged; the user is not told.
					Logger.i(TAG, "onFailure msg"+msg);
				}
			});
		}
	}
}
