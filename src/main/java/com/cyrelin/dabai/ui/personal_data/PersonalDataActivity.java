/*
 * Shows and edits the logged-in user's profile in three tabs: basic data, avatar and password. On
 * create it asks UserControllerTask for the profile, and the shared handler fills the basic-data
 * fields through setData once the reply arrives. The save and password requests reply through the
 * same handler, which tells them apart by msg.what and reads the status from msg.arg1. The avatar
 * flow chains activity results: camera or gallery, then a square crop whose bitmap is written to a
 * JPEG kept in bitmapFile, which btnUpdatePhoto uploads before storing the returned image URL in
 * the saved user record.
 */
package com.cyrelin.dabai.ui.personal_data;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.model.UserPhoto;
import com.cyrelin.dabai.ui.LoginWelcomeActivity;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.util.BitmapUtil;
import com.cyrelin.dabai.util.BroadCastUtils;
import com.cyrelin.dabai.util.FileUtil;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonalDataActivity extends BaseActivity {

	private static final String TAG = PersonalDataActivity.class
			.getSimpleName();

	private CommonActionBar mActionBar;
	private TabHost mTabHost;
	private TextView mTvSaveData;
	/**
	 * These fields and the EditTexts below stay null until setData runs after the profile loads,
	 * so any code that reads them must wait for personalData.
	 */
	private TextView mEtUserName,mEtUserSex,mEtUserBirthday;
	private EditText mEtUserIdentity,mEtRealName,mEtUserWeight,mEtUserHeight,
			mEtUserStep,mEtUserStepGoal,mEtUserHealthGoal,mEtRemarks;
	private EditText mEtNewPwd, mEtPwd, mEtNewPwdAgain;

	private PersonalData personalData;
	private RelativeLayout mRlSex;

	// 增加选择性别的弹出框
	private AlertDialog alertDialog;

	private ImageView mHeaderPhoto;
	private TextView mTvTakeCamere,mTvChoosePhoto;

	private Context mContext;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell the camera,
	 * gallery and crop results apart.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final int PHOTO_PICTRUE=4;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Folder under the external storage root that holds both the camera capture and the cropped
	 * JPEG.
	 */
	private String photoUrlPathDriectory;
	/**
	 * Holds the camera target between btnTakeCamre and its result. The gallery branch also sets it
	 * to the picked image's path.
	 */
	private File file;
	/**
	 * Cropped avatar written to disk. btnUpdatePhoto refuses to upload while this is null, that
	 * is, until a crop has completed.
	 */
	private File bitmapFile;
	/**
	 * Computed once per activity instance in the yyyyMMddHHmmss pattern plus ".jpg" (14 digits
	 * then the extension). Every capture and every cropped file in this screen therefore reuses
	 * the same path.
	 */
	private String fileName;
	private boolean isTakeCamere;

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, PersonalDataActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate:"+savedInstanceState);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_personal_center);
		mContext=this;
		
		photoUrlPathDriectory = Environment.getExternalStorageDirectory()
				.toString()
				+ "/uploadUserPhoto/";
		fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		
		initActionBar();
		initView();
	}

	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab, because this TabHost is found by id rather than hosted
		// by a TabActivity.
		mTabHost.setup();
		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator(getMenuItem(R.string.txt_base_data))
				.setContent(R.id.tab_base_date));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab2")
				.setIndicator(getMenuItem(R.string.txt_user_photo_update))
				.setContent(R.id.tab_photo_data));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab3")
				.setIndicator(getMenuItem(R.string.txt_pwd_update))
				.setContent(R.id.tab_pwd_update));

		// 保存用户个人基本信息
		mTvSaveData = (TextView) findViewById(R.id.tab_base_date)
				.findViewById(R.id.mTvSaveData);
		mTvSaveData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a loaded profile the fields are not looked up yet, and there is nothing to save.
				if (personalData == null) {
					return;
				}
				String userName=mEtUserName.getText().toString();
				String sex=mEtUserSex.getText().toString();
				// Only the user-name and sex fields are checked as required. The remaining fields
				// are sent as typed, and the result returns to handler as UPDATE_PERSONAL_DATA.
				if(!"".equals(userName)&&!"".equals(sex)){
					showProgreessDialog("保存中");
					UserControllerTask.getInstance().UpdateMyPersonalData(Constants.getUserBean().getUser_id(),
							mEtUserIdentity.getText().toString(), mEtUserName.getText().toString(),
							"", mEtRealName.getText().toString(),
							mEtUserSex.getText().toString(), mEtUserBirthday.getText().toString(),
							mEtUserWeight.getText().toString(), mEtUserHeight.getText().toString(),
							mEtUserStep.getText().toString(), mEtUserStepGoal.getText().toString(), mEtUserHealthGoal.getText().toString(),
							mEtRemarks.getText().toString(), handler);
				}else{
					ToastUtils.showMessage(mContext, "真实姓名和性别为必填项，请输入。");
				}

			}
			
		});
		
		// 初始化修改密码页面;
		View updatePwdView = findViewById(R.id.tab_pwd_update);
		// The password and avatar views are resolved now, because their buttons work without the
		// profile having loaded.
		View updatePhoto = findViewById(R.id.tab_photo_data);
		mEtPwd = (EditText) updatePwdView.findViewById(R.id.mEtPwd);
		mEtNewPwd = (EditText) updatePwdView.findViewById(R.id.mEtNewPwd);
		mEtNewPwdAgain = (EditText) updatePwdView.findViewById(R.id.mEtNewPwdAgain);
		//初始化头像修改页面
		mHeaderPhoto=(ImageView) updatePhoto.findViewById(R.id.mHeaderPhoto);
		mTvTakeCamere=(TextView) updatePhoto.findViewById(R.id.mTvTakeCamere);
		mTvChoosePhoto=(TextView) updatePhoto.findViewById(R.id.mTvChoosePhoto);
		mTvTakeCamere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnTakeCamre(v);
				
			}
		});
		mTvChoosePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnChoosePhotoFrom(v);
			}
		});
		
		//显示用户Icon
		String user_photo_url = Constants.getUserBean().getUser_photo_url();
		// Shows the avatar cached in the stored UserBean right away, before the profile request
		// below returns.
		if (!TextUtils.isEmpty(user_photo_url)) {
			Logger.i(TAG, "user_photo_url:"+user_photo_url);
			ImageLoader.getInstance().displayImage(user_photo_url, mHeaderPhoto, ImageLoaderOptions.optionsSomeRound);
		}
		//请求基本资料，并显示
		showProgreessDialog("数据获取中");
		// The reply comes back to handler with msg.what PERSONAL_DATA. That is the only path that
		// calls setData.
		UserControllerTask.getInstance().getMyPersonalData(Constants.getUserBean().getUser_id(),handler);

	}

	/**
	 * Called each time a profile arrives. It binds the basic-data views, copies the numeric fields
	 * with +"" so a number is never passed to setText as a resource id, and attaches the birthday
	 * and sex pickers.
	 */
	private void setData(PersonalData personalData) {
		// 获取控件
		mEtUserIdentity=((EditText)findViewById(R.id.mEtUserIdentity));
		mRlSex=(RelativeLayout) findViewById(R.id.mRlSex);
		mEtUserName=((TextView)findViewById(R.id.mEtUserName));
		mEtRealName=((EditText)findViewById(R.id.mEtRealName));
		mEtUserSex=((TextView)findViewById(R.id.mEtUserSex));
		mEtUserBirthday=((TextView)findViewById(R.id.mEtUserBirthday));
		mEtUserWeight=((EditText)findViewById(R.id.mEtUserWeight));
		mEtUserHeight=((EditText)findViewById(R.id.mEtUserHeight));
		mEtUserStep=((EditText)findViewById(R.id.mEtUserStep));
		mEtUserStepGoal=((EditText)findViewById(R.id.mEtUserStepGoal));
		mEtUserHealthGoal=((EditText)findViewById(R.id.mEtUserHealthGoal));
		mEtRemarks=((EditText)findViewById(R.id.mEtRemarks));

		// 设置数据
		mEtUserIdentity.setText(personalData.getIdNumber());
		mEtUserName.setText(personalData.getUserName());
		mEtRealName.setText(personalData.getTrueName());
		mEtUserSex.setText(personalData.getSex());
		mEtUserBirthday.setText(personalData.getBirth());
		mEtUserWeight.setText(personalData.getWeight()+"");
		mEtUserHeight.setText(personalData.getHeight()+"");
		mEtUserStep.setText(personalData.getStepLength()+"");
		mEtUserStepGoal.setText(personalData.getStepGoal()+"");
		mEtUserHealthGoal.setText(personalData.getHealthGoal());
		mEtRemarks.setText(personalData.getRemarks());
		
		// 生日控件点击事件
		final Calendar c = Calendar.getInstance();
		mEtUserBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(mContext,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, hence the +1. Picking the
								// fifth day of March stores year-3-5, without zero padding.
								mEtUserBirthday.setText(year +"-"+ (monthOfYear + 1)
										+"-"+dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DATE)).show();
			}
		});

		/**
		 * 性别选择
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The listener above reads alertDialog only when an item is clicked, which is after
		// create() below has assigned it.
		alertDialog = null;
		final String[] sexs = { "男", "女" };
		// The preselected item is always index 0 ("男"), whatever the field currently holds.
		// Choosing which=1 writes "女" and closes the dialog.
		builder.setSingleChoiceItems(sexs, 0,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mEtUserSex.setText(sexs[which]);
				alertDialog.dismiss();
			}
		});

		builder.setTitle("性别");
		alertDialog = builder.create();
		mRlSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.show();
			}
		});

	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("个人资料");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isNoName marks arrival here straight after registration. Going back then
						// opens the main screen and clears the flag, so this happens only once.
						if (Constants.isNoName) {
							MainActivity2.startActivity(mContext);
							Constants.isNoName=false;
						}
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * One handler receives the replies of all three UserControllerTask calls. msg.what names the
	 * request and doMsgEnvent handles its result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.PERSONAL_DATA:// 获取个人资料
				doMsgEnvent(msg, Constants.PERSONAL_DATA);
				break;
			case Constants.UPDATE_PASSWORD:// 更新密码：
				doMsgEnvent(msg, Constants.UPDATE_PASSWORD);
				break;
			case Constants.UPDATE_PERSONAL_DATA:// 更新基本资料
				doMsgEnvent(msg, Constants.UPDATE_PERSONAL_DATA);
				break;
			default:
				break;
			}

		}

		private void doMsgEnvent(Message msg, int msgType) {
			// Dismissed first so that the progress dialog closes whatever status the reply
			// carries.
			dismissProgressDialog();
			// arg1 carries the outcome. obj carries an error string for DATA_ERROR, or the payload
			// for HTTP_OK.
			switch (msg.arg1) {
			case Constants.DATA_ERROR: {
				String error = (String) msg.obj;
				if (!TextUtils.isEmpty(error)) {
					ToastUtils.showMessage(mContext, error);
				}
				break;
			}
			case Constants.HTTP_OK:
				Logger.i(TAG, "HTTP_OK");
				if (msgType == Constants.PERSONAL_DATA) {
					// Kept in the field as well, so the save click guard and btnUpdatePwd can see
					// that a profile has loaded.
					personalData = (PersonalData) msg.obj;
					if (personalData != null) {
						Logger.d(TAG, "personalData:" + personalData.toString());
						setData(personalData);
					}
				} else if (msgType == Constants.UPDATE_PASSWORD) {
					// The new password is read back from the field, so the fields must not be
					// cleared before this success reply arrives.
					Constants.password = mEtNewPwd.getText().toString();
					// 修改成功，清空界面数据，退出到登录界面，进行重新登录；
					ToastUtils.showMessage(mContext, "密码修改成功");
					mEtPwd.setText("");
					mEtNewPwd.setText("");
					mEtNewPwdAgain.setText("");

					// 设置登录时的密码为空
					LoginHelper.getInstance(mContext).setLastLoginPwd("");

					// 跳转引导页
					LoginWelcomeActivity.startActivity(mContext);
					finish();
				} 
				else if(msgType==Constants.UPDATE_PERSONAL_DATA){
					//基本资料更新成功之后；
					Logger.i(TAG, "基本资料修改成功");
					// On success, msg.obj is shown as the toast text. The broadcast then tells
					// other screens to reload the basic data.
					ToastUtils.showMessage(mContext, msg.obj.toString());
					BroadCastUtils.sendUpdateBaseDataBroadCast(mContext);
					if(Constants.isNoName){
						//是第一次注册之后跳转到个人信息页面返回后，进入主页面
						MainActivity2.startActivity(mContext);
						Constants.isNoName=false;
					}
					finish();
				}
				break;
			case Constants.HTTP_PARSE_ERROR:
				Logger.i(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.i(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET:" + msg.obj);
				break;
			}
		}
	};

	/**
	 * Builds a tab indicator by inflating the tab item layout with no parent and setting its label
	 * from the given string resource.
	 */
	public View getMenuItem(int textID) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.item_personal_data_tab, null);
		TextView textView = (TextView) ll.findViewById(R.id.mTvName);
		textView.setText(getResources().getString(textID));
		return ll;
	}

	/**
	 * Checks run in a fixed order: old password present, new password at least 6 characters,
	 * repeat present, repeat equal to new. Only the first failing check shows a toast.
	 */
	public void btnUpdatePwd(View v) {

		String newPwd = mEtNewPwd.getText().toString();
		String mPwd = mEtPwd.getText().toString();
		//检测老密码是否为空；
		if (TextUtils.isEmpty(mPwd)) {
			ToastUtils.showMessage(mContext, "请输入旧密码！");
		} else {

			// Length 5 or less is rejected. For example, "12345" fails and "123456" passes.
			if (newPwd.length() <= 5) {
				ToastUtils.showMessage(mContext, "输入新密码，6位字符以上");
			} else {
				//检测第二次密码是否一致；
				String newPwdAgain = mEtNewPwdAgain.getText().toString();
				if (newPwdAgain.length() <= 0) {
					ToastUtils.showMessage(mContext, "请输入重复密码");
				} else if (!newPwd.equals(newPwdAgain)) {
					ToastUtils.showMessage(mContext, "两次密码不一致");
				} else {
					showProgreessDialog("密码修改中");
					UserControllerTask.getInstance().updatePassword(
							Constants.getUserBean().getUser_id(),
							personalData == null ? Constants.getUserBean().getUser_name() : personalData.getUserName(),
							mPwd, newPwd, handler);
				}
			}
		}
	}
	
	private void btnTakeCamre(View v) {
		Logger.i(TAG, "btnTakeCamre::"+v);
		// 动作：图像捕获
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the upload folder if needed before the camera is told to write into it.
		file = new File(photoUrlPathDriectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(photoUrlPathDriectory, fileName);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file. The result branch
		// therefore crops from file rather than from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, PHOTO_GRAPH);// 用户点击了从照相机获取
		Logger.i(TAG, "url....:" + photoUrlPathDriectory + fileName);
	}
	
	private void btnChoosePhotoFrom(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(IMAGE_UNSPECIFIED);
		// The gallery pick returns a content Uri in data, which onActivityResult hands to the
		// crop.
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera (PHOTO_GRAPH) and gallery (PHOTO_ZOOM) results both lead to the crop, whose own
		// result arrives as PHOTO_PICTRUE.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_GRAPH) {
				// Relies on file still holding the path set in btnTakeCamre.
				startPhotoZoom(Uri.fromFile(file));
			}
			if (requestCode == PHOTO_ZOOM) {
				// getFile resolves the content Uri to a path through MediaStore's DATA column, but
				// the crop is still started from the Uri itself.
				file = getFile(data.getData());
				// 请求截取照片
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTO_PICTRUE) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop was asked for return-data, so the cropped bitmap comes back in the
					// "data" extra rather than in a file.
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Re-encoded as JPEG at quality 75 and written over
					// photoUrlPathDriectory+fileName. The resulting file is what btnUpdatePhoto
					// will upload.
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					byte[] btyes = stream.toByteArray();// 图片的字节流
					bitmapFile = FileUtil.getFileFromBytes(btyes, photoUrlPathDriectory+fileName);
					// Rounding with radius 20 affects only the preview. The uploaded file keeps
					// square corners.
					Bitmap roundCorner = BitmapUtil.toRoundCorner(photo, 20);
					mHeaderPhoto.setImageBitmap(roundCorner);
				}
			}
			
		}
	}

	/**
	 * Sends the image to the system crop activity, asking for a 1:1 selection scaled to 300x300
	 * and returned as a bitmap. The result arrives as PHOTO_PICTRUE.
	 */
	public void startPhotoZoom(Uri uri) {
		Logger.i(TAG, "图片Uri："+uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICTRUE);
	}
	
	public void btnUpdatePhoto(View view) {
		//上传图片
		long user_id=Constants.getUserBean().getUser_id();
		if (bitmapFile == null) {
			ToastUtils.showMessage(mContext, "请选择头像");
			return;
		}
		Logger.i(TAG,"bitmapFile :"+bitmapFile.toString());
		// The callback methods run as the upload progresses: onStart shows the progress dialog,
		// and onSuccess or onFailure dismisses it.
		UploadFileTask.getInstance().updateUserPhoto(user_id, bitmapFile, new UploadFileTask.UploadCallBack() {

			@Override
			public void onStart() {
				Logger.i(TAG, "onStart");
				showProgreessDialog("头像修改中");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Logger.i(TAG, "onLoading");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Logger.i(TAG, "onSuccess "+"responseInfo："+responseInfo);
				BaseEntity entity =null;
				if (responseInfo != null) {
					try {
						// The response body is a BaseEntity whose status decides the branch and
						// whose data is a string.
						entity = JsonUtil.getObject(String.valueOf(responseInfo.result), BaseEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.i(TAG, "BaseEntity Parse Error:"+e.toString());
						return;
					}
					Logger.i(TAG, "entity===" + entity);
					if (entity != null) {
						if (entity.getStatus().equals(Constants.STATUS_OK)) {
							//上传成功
							String userPhotoUrl = entity.getData();
							Logger.i(TAG, "userPhotoUrl:"+userPhotoUrl);
							// On success, data is itself JSON for a UserPhoto. Its image URL
							// replaces the one in the stored UserBean, so other screens read the
							// new avatar after the broadcast below.
							UserPhoto userPhoto= JsonUtil.getObject(userPhotoUrl, UserPhoto.class);
							//更新本地的用户Icon地址；
							UserBean userBean = Constants.getUserBean();
							userBean.setUser_photo_url(userPhoto.getImage_url());
							Constants.saveUserBean(userBean);
							
							//发送更新广播；
							BroadCastUtils.sendUserPhotoUpdateSuccess(mContext);
							ToastUtils.showMessage(mContext, userPhoto.getMessage());
						} else if (entity.getStatus().equals(Constants.STATUS_ERROR)) {
							// On error, data holds the message text to show.
							String error = entity.getData();
							Logger.i(TAG, "userPhotoUrl:"+error);
							ToastUtils.showMessage(mContext, error);
						} 
					} else {
						ToastUtils.showMessage(mContext, "修改头像失败");
					}
				}
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(String response) {

			}
			//未使用，请查看 onSuccess(ResponseInfo<String> responseInfo)
			@Override
			public void onNoData(String response) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.i(TAG, "onFailure msg"+msg);
				dismissProgressDialog();
				ToastUtils.showMessage(mContext, msg);
			}
			
		});
		
	}

	private File getFile(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifecycle to the activity. The first row's DATA column
		// gives the file path, and a null path yields a null File.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path == null ? null : new File(img_path);
	}

}
