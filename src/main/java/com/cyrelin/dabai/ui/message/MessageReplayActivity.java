/*
 * Lets the user write a reply to one receiver, optionally marked private, and posts it through
 * MyMessageTask. startActivity puts the title and receiver id into the intent, and onCreate reads
 * them back. Results arrive on a Handler: what picks the event and arg1 the outcome. On success
 * with non-empty text, it shows the server's text, sends a send-success broadcast and closes.
 */
package com.cyrelin.dabai.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MyMessageTask;
import com.cyrelin.dabai.util.BroadCastUtils;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

/**
 * 消息回复
 * 
 */
public class MessageReplayActivity extends BaseActivity {

	private EditText mEtReplayContent;
	private CheckBox mCbIsPrivate;
	private Context mContext;
	/**
	 * Intent extra keys shared by startActivity and onCreate; REPLAY_ID carries the receiver id
	 * passed as replayId.
	 */
	private static final String REPLAY_NAME = "replay";
	private static final String REPLAY_ID = "replay_id";
	private static final String TAG = MessageReplayActivity.class
			.getSimpleName();
	private CommonActionBar mActionBar;
	private String replayName;
	private String replayId;

	public static void startActivity(Context context, String replayName,
			String receiver) {
		Intent intent = new Intent();
		intent.putExtra(REPLAY_NAME, replayName);
		intent.putExtra(REPLAY_ID, receiver);
		intent.setClass(context, MessageReplayActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_message_replay);
		replayName = getIntent().getStringExtra(REPLAY_NAME);
		replayId = getIntent().getStringExtra(REPLAY_ID);
		initActionBar();
		initView();
	}

	private void initView() {
		mEtReplayContent = (EditText) findViewById(R.id.mEtReplayContent);
		mCbIsPrivate = (CheckBox) findViewById(R.id.mCbIsPrivate);
	}

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle(replayName);
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * Takes a View so it can act as a click handler; empty or whitespace-only text is rejected
	 * before any request.
	 */
	public void btnSendMessage(View v) {
		String mReplay = mEtReplayContent.getText().toString().trim();
		if (TextUtils.isEmpty(mReplay)) {
			ToastUtils.showMessage(mContext, "回复内容不能为空");
		} else {
			boolean isPrivate = false;
			if (mCbIsPrivate.isChecked()) {
				isPrivate = true;
			}
			showProgreessDialog("消息发送中");
			// The request reports back through handler, and doMsgEvent closes the progress dialog
			// shown just above.
			MyMessageTask.getInstance().sendMessage(replayId,
					Constants.getUserBean().getUser_id() + "", mReplay,
					isPrivate, handler);
		}
	}

	/**
	 * Built as a field initializer, so it binds to the thread that creates the activity; it only
	 * acts on SEND_MESSAGE.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.SEND_MESSAGE:
				doMsgEvent(msg);
				break;
			default:
				break;
			}
		};

		private void doMsgEvent(Message msg) {

			dismissProgressDialog();
			// arg1 is the status. HTTP_OK with empty text leaves the screen open with no toast,
			// and statuses other than the two listed only close the dialog.
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				String data = (String) msg.obj;
				if (!TextUtils.isEmpty(data)) {
					ToastUtils.showMessage(mContext, data);
					BroadCastUtils.sendMsgSuccessBroadCast(mContext);
					finish();
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, "网络错误");
				break;
			}
		}
	};
}
