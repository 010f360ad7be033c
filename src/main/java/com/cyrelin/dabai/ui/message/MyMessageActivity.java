/*
 * Lists the current user's messages and keeps the list up to date. onCreate builds the list,
 * registers a local receiver for "send_msg_success" and loads the messages through MyMessageTask.
 * Each broadcast triggers the same load again. Results come back through handler, with what set to
 * MY_MESSAGE and arg1 holding the status, and the receiver is unregistered in onDestroy.
 */
package com.cyrelin.dabai.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MyMessageTask;
import com.cyrelin.dabai.model.MyMessage;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.List;

/**
 * 我的消息
 * 
 */
public class MyMessageActivity extends BaseActivity {

	private ListView mllMyMessage;
	private CommonActionBar mActionBar;

	private Context mContext;

	private MyMessageAdapter mAdapter;

	private BroadcastReceiver mReceiver;

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MyMessageActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action string trigger a reload.
		filter.addAction("send_msg_success");

		// The receiver is created once and reused if registration runs again.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Runs the same load as onCreate, so the whole list is fetched again rather
					// than patched.
					showProgreessDialog("数据加载中");
					MyMessageTask.getInstance().getMyMessage(
							Constants.getUserBean().getUser_id(), handler);
				}
			};
		}
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
				filter);
	}

	/**
	 * 取消广播接收
	 */
	private void unRegisterReceiver() {
		// The null check covers the case where registration never ran.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					mReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops reloads from arriving on a destroyed
		// activity.
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_message);
		initActionBar();
		initView();
		registerReceiver();
		showProgreessDialog("数据加载中");
		MyMessageTask.getInstance().getMyMessage(
				Constants.getUserBean().getUser_id(), handler);
	}

	private void initView() {
		mllMyMessage = (ListView) findViewById(R.id.mllMyMessage);
		mAdapter = new MyMessageAdapter(mContext);
		mllMyMessage.setAdapter(mAdapter);

	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("我的咨询");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	private static final String TAG = MyMessageActivity.class.getSimpleName();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MY_MESSAGE:
				doMessageEvent(msg);
				break;
			default:
				break;
			}
		};

		@SuppressWarnings("unchecked")
		private void doMessageEvent(Message msg) {

			dismissProgressDialog();
			// arg1 is the status; any status not listed only closes the dialog.
			switch (msg.arg1) {
			case Constants.HTTP_PARSE_ERROR:
				ToastUtils.showMessage(mContext, "解析错误");
				break;
			case Constants.HTTP_OK:

				// Unchecked cast of msg.obj; a null list keeps the entries already shown.
				List<MyMessage> messages = (List<MyMessage>) msg.obj;
				if (messages != null) {
					Logger.i(TAG, "messages:" + messages.toString());
					mAdapter.setMessages(messages);
					mAdapter.notifyDataSetChanged();
				}

				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, "网络错误");
				break;
			}
		}
	};
}
