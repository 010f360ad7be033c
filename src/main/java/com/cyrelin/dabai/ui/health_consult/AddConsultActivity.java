/*
 * Lets the user write a health consult to one doctor, attach either up to four images (camera
 * shots, gallery photos or map pictures) or up to two files or two videos, and send it. Each
 * attachment is uploaded as soon as it is picked, in onActivityResult, and the attachment id the
 * server returns is appended to listIds. Sending joins those ids into a comma list for DoctorTask.
 * The fields file_type and isFirst are shared by the click handler, the picker launchers and the
 * upload callbacks so that all attachments are of one type. Send and delete replies arrive on
 * handler and are dispatched to doMsgEnvent, whose delete branch hides the last preview and drops
 * the last id.
 */
package com.cyrelin.dabai.ui.health_consult;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.DeletFileTask;
import com.cyrelin.dabai.http.task.DoctorTask;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.task.UploadFileTask.UploadCallBack;
import com.cyrelin.dabai.model.Attach;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.model.UploadFileFrom;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.healthdocument.HealthMapActivity;
import com.cyrelin.dabai.ui.healthdocument.PhotoActivity;
import com.cyrelin.dabai.ui.message.DownAttachActivity;
import com.cyrelin.dabai.util.FileUtils;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向医生发送健康咨询
 *
 */
public class AddConsultActivity extends BaseActivity  implements OnClickListener {
	private static final String TAG = AddConsultActivity.class.getSimpleName();
	private EditText tvResult;
	protected CommonActionBar mActionBar;
	private Context mContext;
	private LinearLayout mllimg,mllimg1;
	private TextView tvPrePer,tv_prper2;
	private ImageButton tvMap, tvFile, tvVedio, tvImg,imgAdd;
	private AlertDialog dialog;
	private TextView tvSure;
	protected HealthNote note;
	private ImageView imgEidt,imgEidt1,imgEidt2,imgEidt3;
	/**
	 * Attachments of an existing note, read together with note by initEdit.
	 */
	protected List<Attach> attachs;
	/**
	 * Server attachment ids in the order their uploads succeeded. Its size picks the next preview
	 * slot and enforces the per-type limit, and the delete button always targets its last entry.
	 */
	private List<String> listIds;
	private String doctorid;
	/**
	 * True while no attachment is held, which lets isOnlyOne accept any type. It is cleared by
	 * every successful upload and by initEdit, and set again in the delete branch once listIds
	 * becomes empty.
	 */
	private boolean isFirst = true;
	private boolean isAdd = true;
	private String imgPath;
	private String[] urls;
	
	/**
	 * The doctor id travels as the "doctorid" extra, which onCreate reads back and submit sends
	 * with the consult.
	 */
	public static void startActivity(Context context, String doctorid) {
		Intent intent = new Intent();
		intent.setClass(context, AddConsultActivity.class);
		intent.putExtra("doctorid", doctorid);
		context.startActivity(intent);
	}
	
	/**
	 * Static, so it can be read without an instance and outlives this one. onCreate clears it;
	 * onBackPressed sets it before the activity finishes.
	 */
	public static boolean isBack = false;
	@Override
	public void onBackPressed() {
		isBack = true;
		super.onBackPressed();
	}
	private String eidt;
	
	private List<File> files;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.add_document_main);
		isBack = false;
		isFirst=true;
		files = new ArrayList<File>();
		listIds = new ArrayList<String>();
		imgEidt=(ImageView)findViewById(R.id.img_edit);
		imgEidt1=(ImageView)findViewById(R.id.img_edit1);
		imgEidt2=(ImageView)findViewById(R.id.img_edit2);
		imgEidt3=(ImageView)findViewById(R.id.img_edit3);
		mllimg=(LinearLayout)findViewById(R.id.mllimg);
		mllimg1=(LinearLayout)findViewById(R.id.mllimg1);
		
		// Read once here and used only when submit sends the consult.
		doctorid=getIntent().getStringExtra("doctorid");
		Logger.e(TAG, "doctorid:"+doctorid);
		init();
	}

	/**
	 * Fills the screen from note and attachs, and note is dereferenced without a check. All
	 * existing ids are preloaded into listIds, and the first attachment's type becomes file_type,
	 * so later picks must match it and count against the same limits.
	 */
	protected void initEdit() {
		tvResult.setText(note.getContent());
		if (null != attachs && attachs.size() > 0 ) {
			Logger.i(TAG, "attachs:"+attachs.toString()); 
			int image_size=attachs.size();
		   file_type=attachs.get(0).getAttachType();
			isFirst=false;
			for(int i=0;i<image_size;i++){
				listIds.add(attachs.get(i).getAttachId());
			}
			Logger.i(TAG, "listIds:"+listIds.size());
			// Images fill one slot per attachment, and the second row appears from three
			// attachments on. A count above four matches no case and shows no image.
			if(attachs.get(0).getAttachType().equals("img")){
				//图片
				mllimg.setVisibility(View.VISIBLE);
				switch (image_size) {
				case 1:
					ImageLoader.getInstance().displayImage(attachs.get(0).getAttachUrl(), imgEidt, ImageLoaderOptions.optionsImg);
					break;
				case 2:
					ImageLoader.getInstance().displayImage(attachs.get(0).getAttachUrl(), imgEidt, ImageLoaderOptions.optionsImg);
					ImageLoader.getInstance().displayImage(attachs.get(1).getAttachUrl(), imgEidt1, ImageLoaderOptions.optionsImg);
					break;
				case 3:
					mllimg1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(attachs.get(0).getAttachUrl(), imgEidt, ImageLoaderOptions.optionsImg);
					ImageLoader.getInstance().displayImage(attachs.get(1).getAttachUrl(), imgEidt1, ImageLoaderOptions.optionsImg);
					ImageLoader.getInstance().displayImage(attachs.get(2).getAttachUrl(), imgEidt2, ImageLoaderOptions.optionsImg);
					break;
				case 4:
					mllimg1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(attachs.get(0).getAttachUrl(), imgEidt, ImageLoaderOptions.optionsImg);
					ImageLoader.getInstance().displayImage(attachs.get(1).getAttachUrl(), imgEidt1, ImageLoaderOptions.optionsImg);
					ImageLoader.getInstance().displayImage(attachs.get(2).getAttachUrl(), imgEidt2, ImageLoaderOptions.optionsImg);
					ImageLoader.getInstance().displayImage(attachs.get(3).getAttachUrl(), imgEidt3, ImageLoaderOptions.optionsImg);
					break;
				}
				// Each slot opens PhotoActivity with the URL of the attachment at the same index.
				imgEidt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, attachs.get(0).getAttachUrl());
					}
				});
				imgEidt1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, attachs.get(1).getAttachUrl());
					}
				});
				imgEidt2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, attachs.get(2).getAttachUrl());
					}
				});
				imgEidt3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, attachs.get(3).getAttachUrl());
					}
				});
				
			}else{
				//文件
				if(image_size==1){
					tvPrePer.setText(attachs.get(0).getAttachUrl());
				}else if(image_size==2){
					tv_prper2.setVisibility(View.VISIBLE);
					tvPrePer.setText(attachs.get(0).getAttachUrl());
					tv_prper2.setText(attachs.get(1).getAttachUrl());
				}
				tvPrePer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DownAttachActivity.startActivity(mContext, attachs.get(0).getAttachName(), attachs.get(0).getAttachUrl());
					}
				});
				tv_prper2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DownAttachActivity.startActivity(mContext, attachs.get(1).getAttachName(), attachs.get(1).getAttachUrl());
					}
				});
			}
			
		}
		
	}
	
	/**
	 * 删除档案提示弹框
	 */
	protected void showDelete() {
		// On confirm, a progress dialog is shown and the note id is sent to HealthControllerTask
		// with handler for the reply.
		dialog = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
		TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		tvSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.i(TAG, "delete....");
				showProgreessDialog("档案删除中");
				HealthControllerTask.getInstance().DeleteDocument(note.getId(), handler);
				dialog.dismiss();
			}
		});

		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * findView must run first, because initActionBar and setOnClicker use the views it assigns.
	 */
	private void init() { 
		findView();
		initActionBar();
		setOnClicker();

	}
	
	private void setOnClicker() {
		tvMap.setOnClickListener(this);
		tvFile.setOnClickListener(this);
		tvVedio.setOnClickListener(this);
		tvImg.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
	}

	private void findView() {
		tvResult=(EditText)findViewById(R.id.tv_docname);
		tvPrePer=(TextView)findViewById(R.id.tv_prper);
		tv_prper2=(TextView)findViewById(R.id.tv_prper2);
		imgAdd=(ImageButton)findViewById(R.id.img_add);
		tvMap = (ImageButton) findViewById(R.id.img_add_map);
		tvFile = (ImageButton) findViewById(R.id.img_add_file);
		tvVedio = (ImageButton) findViewById(R.id.img_add_vedio);
		tvImg = (ImageButton) findViewById(R.id.img_add_img);
		tvSure = (TextView) findViewById(R.id.tv_sure);
	}

	/**
	 * The left button calls finish() directly, which does not go through onBackPressed, so isBack
	 * stays false on that path.
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(this);
		mActionBar.setLeftImgBtn(R.drawable.head_left_icon, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setActionBarTitle("健康咨询");
		mSupportActionBar.setCustomView(mActionBar);

	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * Accepts a type when nothing is attached yet, or when it equals file_type. Example: after a
	 * photo upload, file_type is "img", so isOnlyOne("img") is true and isOnlyOne("file") is false
	 * until every attachment is deleted.
	 */
	private boolean isOnlyOne(String type) {
		if (file_type.equals(type) || isFirst) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_add://删除最后一个附件
			// Only the last id is sent for deletion, and listIds itself shrinks only when the
			// server reports success in doMsgEnvent.
			if (listIds.isEmpty()) {
				break;
			}
			DeletFileTask.getInstance().deletFileTask(listIds.get(listIds.size()-1), handler);
			break;
		case R.id.img_add_img:
			// Photos share the four-slot limit with maps, because turnToMap also uses the type
			// "img".
			if (isOnlyOne("img")) {
				if (listIds.size() == 4) {
					Toast.makeText(getApplicationContext(), "一次最多添加4张图片",Toast.LENGTH_LONG).show();
					break;
				}
				showSelect();
			} else {
				Toast.makeText(getApplicationContext(), "一次只能添加一种类型的档案",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.img_add_file:
			// Files and videos each allow two attachments, which matches the two text labels
			// tvPrePer and tv_prper2.
			if (isOnlyOne("file")) {
				if (listIds.size() == 2) {
					Toast.makeText(getApplicationContext(), "一次最多添加两个文件",Toast.LENGTH_LONG).show();
					break;
				}
				selectFile();
			} else {
				Toast.makeText(getApplicationContext(), "一次只能添加一种类型的档案",Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.img_add_map:
			if (isOnlyOne("img")) {
				if (listIds.size() == 4) {
					Toast.makeText(getApplicationContext(), "一次最多添加4个地图",Toast.LENGTH_LONG).show();
					break;
				}
				turnToMap();
			} else {
				Toast.makeText(getApplicationContext(), "一次只能添加一种类型的档案",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.img_add_vedio:// 视频
			if (isOnlyOne("video")) {
				if (listIds.size() == 2) {
					Toast.makeText(getApplicationContext(), "一次最多添加两个文件",Toast.LENGTH_LONG).show();
					break;
				}
				selectVeido();
			} else {
				Toast.makeText(getApplicationContext(), "一次只能添加一种类型的档案",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_sure:
			// Sending is allowed with any number of attachments, including none.
			addDoc();
			break;
		}

	}

	private void turnToMap() {
		// file_type is set before the map screen starts, so the upload after the MAP result is
		// tagged "img".
		file_type = "img";
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HealthMapActivity.class);
		startActivityForResult(intent, MAP);
	}

	/**
	 * Joins the uploaded ids into one comma-separated string and sends it with the typed text for
	 * the doctor given at launch.
	 */
	@SuppressLint("SimpleDateFormat") private void addDoc() {
		Logger.e(TAG, "发送消息");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String date=df.format(new Date());
		UserBean userBean=Constants.getUserBean();
		String updata_content = tvResult.getText().toString();
		Logger.d(TAG, "listIds:"+listIds.toString());
		fileIdS=new String[listIds.size()];
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<listIds.size();i++){
			builder.append(listIds.get(i));
			builder.append(",");
		}
		//截取
		String ids="";
		// Drops the trailing comma. Example: ids [12, 15] build "12,15," and become "12,15". With
		// no ids the builder is empty and ids stays "".
		if(builder.length()>0){
			ids=builder.substring(0, builder.length()-1);
		}
		
		if(listIds.size()==0){
			builder.append("");
		}
		// Sending is refused only when the text is empty and no attachment is uploaded.
		if (StringUtil.isNullOrEmpty(updata_content) && listIds.size() == 0) {
			Toast.makeText(getApplicationContext(), "请先选择要添加的内容", Toast.LENGTH_SHORT).show();
		} else {	
			// The dialog is dismissed when the send reply reaches handler.
			showProgreessDialog("上传中……………………");
			Logger.i(TAG, "files:"+files.toString());
			submit(userBean, updata_content, ids);
		}
	}

	/**
	 * Sends the consult; the result comes back on handler with what 42 and goes to doMsgEnvent
	 * type 0.
	 */
	protected void submit(UserBean userBean, String updata_content, String ids) {
		// Concatenating with "" turns the user id into a String, whatever its declared type.
		DoctorTask.getInstance(mContext).SendConsult(doctorid, userBean.getUser_id()+"", updata_content, ids, handler);			
	}

	private void selectFile() {
		file_type = "file";
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, SELECT_FILE);
	}

	private void selectVeido() {
		// Setting file_type before the picker returns means the later upload sends "video" as the
		// type.
		file_type = "video";
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, VIDEO);
	}

	/**
	 * Request codes that tell results apart in onActivityResult; only PHOTO_GRAPH, PHOTO_ZOOM,
	 * SELECT_FILE, MAP and VIDEO are handled there.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 相册选图
	private static final int PHOTO_RESOULT = 3;// 裁剪结果
	private static final int SELECT_FILE = 11;
	private static final int MAP = 12;// 地图
	private static final int VIDEO = 13;// 视频
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private void btnTakeCamre() {
		// The directory is created on demand before a file inside it is named.
		file = new File(photoUrlPathDriectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The name combines the day of the month and the current seconds. Example: the 5th at 37
		// seconds gives "document537.jpg".
		fileName = "document" + new Date().getDate() + new Date().getSeconds() + ".jpg";
		file = new File(photoUrlPathDriectory, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// The camera result is read as a bitmap from the returned extras and written into file by
		// onActivityResult.
		startActivityForResult(intent, PHOTO_GRAPH);
	}

	private void btnChoosePhotoFrom() {
		// The file set here is replaced in onActivityResult by the picked image's own path.
		fileName = "document" + new Date().getDate() + new Date().getSeconds() + ".jpg";
		file = new File(photoUrlPathDriectory, fileName);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * Requests a crop with a 1:1 aspect ratio and a 300 by 500 output, returned as data under
	 * request code PHOTO_RESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Logger.i(TAG, "图片Uri：" + uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	private void showSelect() {
		file_type = "img";
		// The negative button starts the camera and the positive button opens the album.
		new AlertDialog.Builder(this)
				.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnTakeCamre();
						dialog.dismiss();
					}
				}).setPositiveButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnChoosePhotoFrom();
						dialog.dismiss();
					}
				}).show();

	}

	private String fileName;
	/**
	 * The initial value "text" matches no picker type, so before the first attachment only isFirst
	 * lets isOnlyOne succeed.
	 */
	private String file_type = "text";
	/**
	 * Target of the photo upload. It is set by the camera and gallery launchers and by the gallery
	 * result.
	 */
	private File file;
	private List<String> docPath = new ArrayList<String>();

	/**
	 * Directory under external storage where camera shots are written.
	 */
	private String photoUrlPathDriectory=Environment.getExternalStorageDirectory()+"/map/";
	
	/**
	 * Maps each uploaded file name to its attachment id as reported by the server.
	 */
	private Map<String, String> idMaps = new HashMap<String, String>();
	
	/**
	 * Divides with two decimals rounded up and uses MB only above 1. Example: 1,048,576 bytes
	 * gives exactly 1.00, which is not above 1, so it becomes "1024.0KB". 1,572,864 bytes gives
	 * "1.5MB".
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "KB");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled picker adds no preview and
		// starts no upload.
		if (resultCode == RESULT_OK) {
			Bitmap photo = null;
			if (requestCode == PHOTO_GRAPH) {
				String sdStatus = Environment.getExternalStorageState();
				Bundle bundle = data.getExtras();
				// The camera returns its picture as a Bitmap in the "data" extra.
				photo = (Bitmap) bundle.get("data");
				FileOutputStream fos = null;
				try {
					// The bitmap is saved as JPEG at quality 100 into file, which the upload below
					// then sends. The finally block flushes and closes the stream even when
					// opening it failed halfway.
					fos = new FileOutputStream(file.getAbsoluteFile());
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (requestCode == PHOTO_ZOOM) {
				Uri uri = data.getData();
				ContentResolver contentResolver = mContext.getContentResolver();
				// Columns are read by position, so the image path is taken from the second column
				// of the first row.
				Cursor cursor = contentResolver.query(uri, null, null, null, null);
				cursor.moveToFirst();
				String photoid = cursor.getString(0);
				String imgPath = cursor.getString(1);
				String imgName = cursor.getString(2);
				String imgSize = cursor.getString(3);
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// The downsampled bitmap serves only the preview. The upload sends the original
				// file at imgPath.
				options.inSampleSize = 10; // width，hight设为原来的十分一
				file = new File(imgPath);
				photo = BitmapFactory.decodeFile(imgPath, options);
			}
			if (photo != null) {
				tvPrePer.setVisibility(View.GONE);
				mllimg.setVisibility(View.VISIBLE);
				// The slot is chosen from the number of ids already uploaded: 0 uses the first
				// slot, and 2 also reveals the second row for the third slot.
				if(listIds.size()==0){
					imgEidt.setVisibility(View.VISIBLE);
					imgEidt.setImageBitmap(photo);
				}else if(listIds.size()==1){
					imgEidt1.setVisibility(View.VISIBLE);
					imgEidt1.setImageBitmap(photo); 
				}else if(listIds.size()==2){
					mllimg1.setVisibility(View.VISIBLE);
					imgEidt2.setVisibility(View.VISIBLE);
					imgEidt2.setImageBitmap(photo); 
				}else if(listIds.size()==3){
					imgEidt3.setVisibility(View.VISIBLE);
					imgEidt3.setImageBitmap(photo); 
				}
				 
				// The upload starts right away with the current file_type. Its id joins listIds
				// only in the string onSuccess callback.
				UploadFileTask.getInstance().uploadFile(Constants.getUserBean().getUser_id(),file_type, file, new UploadCallBack() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onStart() {
						showProgreessDialog("图片上传中");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "图片上传失败");
					}

					@Override
					public void onSuccess(String response) {
						Logger.i(TAG, response);
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "图片上传成功");
						// The reply is parsed into UploadFileFrom, and its id is recorded in both
						// idMaps and listIds. After that the type lock in isOnlyOne applies.
						UploadFileFrom fileFrom = JsonUtil.getObject(response, UploadFileFrom.class);
						Logger.i(TAG, "fileFrom:" + fileFrom.toString());
						idMaps.put(fileFrom.getFileName(), fileFrom.getAttachId());
						listIds.add(fileFrom.getAttachId());
						isFirst=false;
					}

					@Override
					public void onNoData(String response) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, response);
					}
				});
			}

			if (requestCode == SELECT_FILE) {
				Uri uri = data.getData();
				String path = FileUtils.getPath(this, uri);
				File file = new File(path);
				// The name is the text after the last slash. Example: "/sdcard/docs/report.pdf"
				// gives "report.pdf".
				String name=path.substring(path.lastIndexOf("/")+1);
				// The first file goes in tvPrePer and any later one in tv_prper2.
				if(listIds.size()==0){
					tvPrePer.setText(name);
					tvPrePer.setVisibility(View.VISIBLE);
					tv_prper2.setVisibility(View.GONE);
				}else {
					tv_prper2.setText(name);
					tv_prper2.setVisibility(View.VISIBLE);
					
				}
				UploadFileTask.getInstance().uploadFile(Constants.getUserBean().getUser_id(),file_type, file, new UploadCallBack() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onStart() {
						showProgreessDialog("文件上传中");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "文件上传失败");
					}

					@Override
					public void onSuccess(String response) {
						Logger.i(TAG, response);
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "文件上传成功");
						UploadFileFrom fileFrom = JsonUtil.getObject(response, UploadFileFrom.class);
						Logger.i(TAG, "fileFrom:" + fileFrom.toString());
						idMaps.put(fileFrom.getFileName(), fileFrom.getAttachId());
						listIds.add(fileFrom.getAttachId());
						isFirst=false;
					}

					@Override
					public void onNoData(String response) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, response);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
					}
				});
			}

			if (requestCode == MAP) {
				// HealthMapActivity returns the saved map image's path in the "map" extra.
				String path = data.getStringExtra("map");
				Logger.i(TAG, "path::" + path);
				final File mapFile = new File(path);
				tvPrePer.setVisibility(View.GONE);
				mllimg.setVisibility(View.VISIBLE);
				if(listIds.size()==0){
					imgEidt.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://"+path, imgEidt);
				}else if(listIds.size()==1){
					imgEidt1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://"+path, imgEidt1);
				}else if(listIds.size()==2){
					mllimg1.setVisibility(View.VISIBLE);
					imgEidt2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://"+path, imgEidt2);
				}else if(listIds.size()==3){
					imgEidt3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://"+path, imgEidt3);
				}
				UploadFileTask.getInstance().uploadFile(Constants.getUserBean().getUser_id(),file_type, mapFile, new UploadCallBack() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
					@Override
					public void onStart() {
						showProgreessDialog("图片上传中");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "图片上传失败");
					}

					@Override
					public void onSuccess(String response) {
						Logger.i(TAG, response);
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "图片上传成功");
						UploadFileFrom fileFrom = JsonUtil.getObject(response, UploadFileFrom.class);
						Logger.i(TAG, "fileFrom:" + fileFrom.toString());
						idMaps.put(fileFrom.getFileName(), fileFrom.getAttachId());
						listIds.add(fileFrom.getAttachId());
						isFirst=false;
					}

					@Override
					public void onNoData(String response) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, response);
					}
				});
			}
			if(VIDEO==requestCode){
				Uri uri = data.getData();
				// Video paths come from getImageAbsolutePath, while files use getPath. The label
				// handling and upload otherwise mirror the file branch.
				String path = FileUtils.getImageAbsolutePath(this, uri);
				Logger.d(TAG, "path:"+path);
				File file = new File(path);
				String name=path.substring(path.lastIndexOf("/")+1);
				if(listIds.size()==0){
					tvPrePer.setText(name);
					tvPrePer.setVisibility(View.VISIBLE);
					tv_prper2.setVisibility(View.GONE);
				}else {
					tv_prper2.setText(name);
					tv_prper2.setVisibility(View.VISIBLE);
					
				}
				UploadFileTask.getInstance().uploadFile(Constants.getUserBean().getUser_id(),file_type, file, new UploadCallBack() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
					@Override
					public void onStart() {
						showProgreessDialog("视频上传中");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "视频上传失败");
					}

					@Override
					public void onSuccess(String response) {
						Logger.i(TAG, response);
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "视频上传成功");
						UploadFileFrom fileFrom = JsonUtil.getObject(response, UploadFileFrom.class);
						Logger.i(TAG, "fileFrom:" + fileFrom.toString());
						idMaps.put(fileFrom.getFileName(), fileFrom.getAttachId());
						listIds.add(fileFrom.getAttachId());
						isFirst=false;
					}

					@Override
					public void onNoData(String response) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, response);
					}
				});
			}
		}
	}
	
	
	/**
	 * Built while the activity is constructed, so messages are handled on the thread that created
	 * the activity. The what code selects the send or delete branch of doMsgEnvent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.DEL:// 删除结果
				doMsgEnvent(msg,2);
				dismissProgressDialog();
				break;
			case Constants.SENDMESSAGE:// 发送咨询结果
				doMsgEnvent(msg,0);
				dismissProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	private String[] fileIdS;

	/**
	 * Type 0 handles a send reply and type 2 a delete reply. msg.arg1 carries the request status.
	 */
	protected void doMsgEnvent(Message msg, int type) {
		dismissProgressDialog();
		if (type == 0) {// 发送咨询
			switch (msg.arg1) {
			case Constants.HTTP_ERROR_NET:// 网络错误
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_PARSE_ERROR:// 数据解析失败
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			case Constants.HTTP_NO_DATA:// 没有数据
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
			case Constants.HTTP_OK:// 成功
				// On success the server's reply string is shown to the user as it is.
				String result=(String) msg.obj;
				Logger.e(TAG, "发送消息成功result："+result);
				ToastUtils.showMessage(mContext, result);
				break;
			default:
				break;
			}
		} else if(type==2) {// 删除
			switch (msg.arg1) {
			case Constants.HTTP_ERROR_NET:// 网络错误
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_PARSE_ERROR:// 数据解析失败
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			case Constants.HTTP_NO_DATA:// 没有数据
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
			case Constants.HTTP_OK:// 成功
				ToastUtils.showMessage(mContext, "删除成功");
				// The slot hidden matches the current count before removal. Example: with three
				// image ids, the third slot and the second row are hidden, and the list then drops
				// to two.
				if(file_type.equals("img")){
					if(listIds.size()==4){
						imgEidt3.setVisibility(View.GONE);
					}else if(listIds.size()==3){
						imgEidt2.setVisibility(View.GONE);
						mllimg1.setVisibility(View.GONE);
					}else if(listIds.size()==2){
						imgEidt1.setVisibility(View.GONE);
					}else if(listIds.size()==1){
						imgEidt.setVisibility(View.GONE);
					}
				}else{
					if(listIds.size()==2){
						tv_prper2.setVisibility(View.GONE);
					}else if(listIds.size()==1){
						tvPrePer.setVisibility(View.GONE);
					}
				}
				// The last id is removed to match the one the delete button sent. Once the list is
				// empty, isFirst allows any type to be attached again.
				listIds.remove(listIds.size()-1);
				isFirst=listIds.isEmpty();
				break;
			default:
				break;
			}
		}

	}
	

}
