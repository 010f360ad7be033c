/*
 * Shows the conversation with one sender and lets the user reply with text or with a photo, file
 * or video. onCreate reads the sender name and id from the intent, sets up the list and loads the
 * thread through MessageDetailTask. Text replies go straight to doSendMsg. Picked media comes back
 * in onActivityResult and is uploaded by UploadeFile, and the returned attach id is then sent
 * through doSendMsg. The pick path shares state: the static CamreaAndChoosePicUtil.file and the
 * filrUrl, file_type and fileName fields must be set before the upload starts. After each
 * successful send, sendImg adds a locally built Message to the messages list.
 */
package com.cyrelin.dabai.ui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.MessageDetailTask;
import com.cyrelin.dabai.http.volly.task.SendMsgTask;
import com.cyrelin.dabai.model.Message;
import com.cyrelin.dabai.model.UploadFileFrom;
import com.cyrelin.dabai.model.attachment;
import com.cyrelin.dabai.util.CamreaAndChoosePicUtil;
import com.cyrelin.dabai.util.FileUtils;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息详情
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class MessageDetailActivity extends BaseActivity {

	/**
	 * Intent extra keys: startActivity writes them and onCreate reads them back; SENDER_ID becomes
	 * sendid, the other party of every load and send.
	 */
	public static final String SENDER_NAME = "senderName";
	public static final String SENDER_ID = "sendId";

	private TextView mEtContent;
	private TextView mTvSend;
	private ListView mLvMsg;
	private Context mContext;
	private RelativeLayout mRootLayout;
	private LinearLayout mLlButtomChoose;
	private ImageButton mIBchooseMore;

	private static final String TAG = MessageDetailActivity.class
			.getSimpleName();

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CAMREA_CODE = 1, CHOOSE_CODE = 2,
			SELECT_FILE = 3, VIDEO = 4;
	private com.cyrelin.dabai.adapter.MyMessageAdapter mAdapter;
	private String sendid;
	private String filrUrl = "", file_type = "";

	/**
	 * Last path segment of a picked file or video, used as the attachment name in sendImg; only
	 * the file and video branches set it.
	 */
	private String fileName;

	/**
	 * Thread list shared by getData and sendImg; it stays null until a load returns a list or
	 * sendImg creates it.
	 */
	private List<Message> messages;

	public static void startActivity(Context context, String senderName,
			String sendId) {
		Intent intent = new Intent();
		intent.putExtra(SENDER_NAME, senderName);
		intent.putExtra(SENDER_ID, sendId);
		intent.setClass(context, MessageDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		mContext = this;
		String name = getIntent().getStringExtra(SENDER_NAME);
		sendid = getIntent().getStringExtra(SENDER_ID);
		initActionBar(name);
		initView();

		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showProgreessDialog("数据获取中");
		// The current user id becomes a String by concatenation; the result is parsed as a list of
		// Message objects.
		MessageDetailTask task = new MessageDetailTask(Constants
				.getUserBean().getUser_id() + "", sendid);
		task.setParserType(task.TYPE_OBJ_LIST, Message.class);
		task.doStringGet();
		task.setCallBack(new ICallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T response, String descr) {
				dismissProgressDialog();
				// A null response leaves the adapter unchanged.
				messages = (List<Message>) response;
				if (messages != null) {
					Logger.d(TAG, "messages:" + messages.toString());
					mAdapter.setMessages(messages);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNetError(VolleyError error) {
				dismissProgressDialog();
				ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
			}

			@Override
			public <T> void onDataError(T response) {
				dismissProgressDialog();
				ToastUtils.showMessage(mContext, response.toString());
			}
		});

	}

	protected void initView() {
		mEtContent = (TextView) findViewById(R.id.mEtContent);
		mTvSend = (TextView) findViewById(R.id.mTvSend);
		mTvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty attach id marks a text-only send, so doSendMsg then rejects an empty
				// input box.
				doSendMsg("");
			}
		});
		mLvMsg = (ListView) findViewById(R.id.mLvMsg);
		mAdapter = new com.cyrelin.dabai.adapter.MyMessageAdapter(mContext);
		mLvMsg.setAdapter(mAdapter);
		mLvMsg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the attachment panel; returning false leaves the touch
				// to the ListView, so scrolling and item clicks still work.
				mLlButtomChoose.setVisibility(View.GONE);
				return false;
			}
		});
		mLlButtomChoose = (LinearLayout) findViewById(R.id.mLlButtomChoose);
		mIBchooseMore = (ImageButton) findViewById(R.id.mIBchooseMore);
		mIBchooseMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLlButtomChoose.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 回复
	 */
	private void doSendMsg(final String attachid) {
		String mContent = mEtContent.getText().toString().trim();
		// A send goes out when either the attach id or the trimmed text is non-empty; an
		// attachment send also carries whatever text is in the box.
		if (TextUtils.isEmpty(attachid) && TextUtils.isEmpty(mContent)) {
			ToastUtils.showMessage(mContext, "请输入内容");
		} else {
			showProgreessDialog("消息发送中");
			SendMsgTask task = new SendMsgTask(sendid, Constants
					.getUserBean().getUser_id() + "", mContent, attachid);
			task.setParserType(task.TYPE_STRING, null);
			task.doStringGet();
			task.setCallBack(new ICallBack() {

				@Override
				public <T> void onSuccess(T response, String descr) {
					dismissProgressDialog();
					// only show the local file when this message carried an attachment
					sendImg(TextUtils.isEmpty(attachid) ? "" : filrUrl);
					Logger.d(TAG, "descr:" + descr);
					// The box is cleared only after sendImg has copied its text into the local
					// message; attachment sends keep the typed text.
					if (TextUtils.isEmpty(attachid)) {
						mEtContent.setText("");
					}
				}

				@Override
				public void onNetError(VolleyError error) {
					dismissProgressDialog();
					ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
				}

				@Override
				public <T> void onDataError(T response) {
					dismissProgressDialog();
					ToastUtils.showMessage(mContext, response.toString());
				}
			});
		}
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	public void takeCamrea(View view) {
		Logger.d(TAG, "拍照");
		CamreaAndChoosePicUtil.btnTakeCamre(this, CAMREA_CODE);
	}

	public void choosePhoto(View view) {
		Logger.d(TAG, "相册");
		CamreaAndChoosePicUtil.btnChoosePhotoFrom(this, CHOOSE_CODE);
	}

	public void takeDoucment(View view) {
		Logger.d(TAG, "文件");
		selectFile();
	}

	public void takeVideo(View view) {
		Logger.d(TAG, "视频");
		selectVeido();
	}

	/**
	 * 加载文件
	 */
	private void selectFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, SELECT_FILE);
	}

	/**
	 * 选择视频
	 */
	private void selectVeido() {
		file_type = "video";
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, VIDEO);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks return another result code and are ignored, so nothing is uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMREA_CODE:// 拍照
			{
				// The camera path is read from the static CamreaAndChoosePicUtil.file, which is
				// also the file UploadeFile sends; every branch sets that field before calling
				// UploadeFile.
				filrUrl = "file://"
						+ CamreaAndChoosePicUtil.file.getAbsolutePath();
				Logger.d(TAG, "进行拍照 file path:" + filrUrl);

				file_type = "img";
				UploadeFile();
			}

				break;
			case CHOOSE_CODE:// 相册
			{
				// The gallery Uri is resolved to a path and stored in the shared field so the
				// upload picks it up.
				String path = CamreaAndChoosePicUtil.getPath(mContext,
						data.getData());
				Logger.i(TAG, "path:" + path);
				CamreaAndChoosePicUtil.file = new File(path);
				if (CamreaAndChoosePicUtil.file != null) {
					filrUrl = "file://"
							+ CamreaAndChoosePicUtil.file.getAbsolutePath();
					Logger.d(TAG, "进行相册选取 file path:" + filrUrl);

					file_type = "img";
					UploadeFile();

				}
			}
				break;
			case SELECT_FILE:
			// Both file and video picks upload with file_type "file", replacing the "video" set by
			// selectVeido.
			case VIDEO:// 文件选择
			{
				mAdapter.setFileFromLocal(true);
				Uri uri = data.getData();
				filrUrl = FileUtils.getPath(this, uri);
				Logger.d(TAG, "文件path：" + filrUrl);
				File file = new File(filrUrl);
				CamreaAndChoosePicUtil.file = file;
				// Example: for "/storage/docs/report.pdf", lastIndexOf finds the last slash and +1
				// skips it, giving "report.pdf"; a path with no slash gives -1 + 1 = 0, so the
				// whole string is kept.
				fileName = filrUrl.substring(filrUrl.lastIndexOf("/") + 1);
				file_type = "file";
				UploadeFile();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the user's own sent message locally and appends it, so it appears without reloading
	 * the thread. An attachment is added only for a non-empty path, and the text is read from the
	 * input box at call time.
	 */
	private void sendImg(String path) {
		attachment attach = new attachment();
		List<attachment> mAttachs = new ArrayList<attachment>();
		Message message = new Message();
		if (!TextUtils.isEmpty(path)) {

			attach.setAttachType(file_type);
			attach.setAttachUrl(path);
			attach.setAttachName(fileName);
			Logger.i(TAG, "fileName:"+fileName);
			mAttachs.add(attach);
			message.setAttachments(mAttachs);
		}
		message.setUserid(Constants.getUserBean().getUser_id() + "");
		message.setAvatar(Constants.getUserBean().getUser_photo_url());
		message.setCreatetime(getCurrentTime());
		message.setText(mEtContent.getText().toString());

		if (messages == null) {
			messages = new ArrayList<Message>();
		}
		messages.add(message);
		// The adapter is handed the list only when this is its first entry, meaning the list was
		// just created or was empty; later additions rely on notifyDataSetChanged alone.
		if (messages.size() == 1) {
			mAdapter.setMessages(messages);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pattern: year-month-day, a dash, then 24-hour time to seconds; a new formatter is built on
	 * each call.
	 */
	protected String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		return formatter.format(new Date());
	}

	/**
	 * Two steps: upload the file, then send a message that carries the returned attach id. The
	 * dialog shown in onStart is closed by doSendMsg's callbacks, or here when the upload fails.
	 */
	private void UploadeFile() {

		// Uploads the shared CamreaAndChoosePicUtil.file under the current user id with file_type.
		// Only onSuccess(String) carries the flow on: it parses the JSON into UploadFileFrom and
		// sends its attach id. The ResponseInfo overload and onLoading do nothing.
		UploadFileTask.getInstance().uploadFile(
				Constants.getUserBean().getUser_id(), file_type,
				CamreaAndChoosePicUtil.file, new UploadFileTask.UploadCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onStart() {
						showProgreessDialog("消息发送中");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
					}

					@Override
					public void onNoData(String response) {
						dismissProgressDialog();
						ToastUtils.showMessage(mContext, response);
					}

					@Override
					public void onSuccess(String response) {
						Logger.i(TAG,response);
						UploadFileFrom fileFrom = JsonUtil.getObject(response,
								UploadFileFrom.class);
						Logger.i(TAG, "fileFrom:" + fileFrom.toString());
						doSendMsg(fileFrom.getAttachId());
					}
				});

	}

	/**
	 * Looks up the MediaStore DATA column for the Uri and returns a File at that path; it returns
	 * null when the query yields no cursor or no rows.
	 */
	private File getFile(Uri uri){
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
		Logger.i(TAG, "uri:" + uri + ",actualimagecursor:" + actualimagecursor);
		File file = null;
		if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			Logger.i(TAG, "img_path:" + img_path);
			actualimagecursor.close();
			file = new File(img_path);
		}
		return file;
	}
}
