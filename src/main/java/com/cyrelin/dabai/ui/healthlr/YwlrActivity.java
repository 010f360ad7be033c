/*
 * Lets the user enter one measurement value with a time stamp and submit it as a "Waistline"
 * health record. When the screen is set up, the time field is pre-filled with the current time in
 * yyyy-MM-dd HH:mm:ss form. The confirm button checks that the ed_ssy field is not empty, then
 * calls HealthControllerTask.addHealth and passes the handler. The result comes back to the
 * handler as a HEALTH_TEST message whose arg1 carries the status. On success a toast is shown and
 * the screen closes; on any other handled status a toast is shown and the screen stays open.
 */
package com.cyrelin.dabai.ui.healthlr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 腰围录入
 **/
public class YwlrActivity extends BaseActivity {
	private CommonActionBar mActionBar;
	private EditText edssy;
	private EditText edszy;
	private Button btnSure;
	private String TAG = "test";
	private String ssy;
	private String szy;
	private EditText edTime;

	/**
	 * Launches the screen without extras, because nothing is read from the intent.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, YwlrActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yw_lr);
		init();
	}

	private void init() {
		findView();
		setData();

	}

	private void setData() {

	}

	private void findView() {
		edssy = (EditText) findViewById(R.id.ed_ssy);
		edszy = (EditText) findViewById(R.id.ed_szy);
		btnSure = (Button) findViewById(R.id.btn_sure);
		edTime = (EditText) findViewById(R.id.ed_time);
		// The user can edit this pre-filled time, and the submission sends the field's text as it
		// stands at tap time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String time = df.format(new Date());// new Date()为获取当前系统时间
		edTime.setText(time);

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTJ();
			}
		});
	}

	/**
	 * Has a side effect: it copies the ed_ssy text into the ssy field, and showTJ then sends that
	 * field. It returns true and shows a toast when StringUtil.isNullOrEmpty accepts the text.
	 */
	private boolean isEmpty() {
		boolean isEmpty = false;
		ssy = edssy.getText().toString();
		if (StringUtil.isNullOrEmpty(ssy)) {
			isEmpty = true;
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT)
					.show();
		}
		return isEmpty;
	}

	protected void showTJ() {
		// isEmpty must run first because it is what loads ssy before the request is built.
		if (!isEmpty()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String time = df.format(new Date());// new Date()为获取当前系统时间
			UserBean userBean = Constants.getUserBean();
			long userid = userBean.getUser_id();
			// Only the user id, the type, the time text and ssy carry data. Fourteen empty strings
			// come before ssy and one after it, so moving ssy to another slot changes which field
			// receives the value.
			HealthControllerTask.getInstance().addHealth(userid,
					"Waistline", edTime.getText().toString(), "", "", "",
					"", "", "", "", "", "", "", "", "", "", "", ssy, "", handler);
		}

	}

	/**
	 * Created while the activity is being constructed on the main thread, so the default
	 * constructor ties it to that looper and the callbacks can touch views and call finish.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_TEST:
				dismissProgressDialog();
				doMsgEnvent(msg);
				break;
			}
		}

		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_PARSE_ERROR:
				Log.i(TAG, "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
			case Constants.HTTP_OK:
				ToastUtils.showMessage(getApplicationContext(), "添加数据成功");
				// Only success closes the screen, so after a failure the entered value stays in
				// place for another try.
				YwlrActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Returning false keeps the action bar. It is also where the custom bar with the back button
	 * and title is built and placed into the base class's mSupportActionBar.
	 */
	@Override
	protected boolean isHideActionbar() {
		mActionBar = new CommonActionBar(this);
		mActionBar.setLeftImgBtn(R.drawable.head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YwlrActivity.this.finish();
					}
				});
		mActionBar.setActionBarTitle("腰围录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
