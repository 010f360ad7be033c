/*
 * Lets the user enter one blood-glucose reading and send it to the server. findView binds the
 * widgets, pre-fills edTime with the current time and routes the confirm button to showTJ. showTJ
 * calls isEmpty, picks a status from the two radio buttons and hands the values to
 * HealthControllerTask together with handler. The reply comes back to handler as a Message, which
 * shows a toast and closes the screen only on success.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class XueTanglrActivity extends BaseActivity{
	private CommonActionBar mActionBar;
	private EditText edGlucose;
	/**
	 * The two radio buttons are kept mutually exclusive by the listeners set in findView.
	 */
	private RadioButton mRbkf,mRbch;
	private Button btnSure;
	private String TAG = "test";
	private String glucose;
	/**
	 * Set by showTJ just before sending: "空腹" when mRbkf is checked, otherwise "餐后".
	 */
	private String status;
	private EditText edTime;
	public static void  startActivity(Context context) {
		Intent intent  = new Intent();
		intent.setClass(context, XueTanglrActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuetang_lr);
		init();
	}
	private void init() {
		findView();
		setData();
	}

	private void setData() {
		
	}

	private void findView() {
		
		mRbkf = (RadioButton) findViewById(R.id.mRbkf);
		mRbch = (RadioButton) findViewById(R.id.mRbch);
		// Checking one button clears the other. The isChecked test ignores the resulting false
		// event, so setChecked(false) on the partner does not trigger another change.
		mRbkf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mRbch.setChecked(false);
				}
			}
		});
		mRbch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mRbkf.setChecked(false);
				}
				
			}
		});
		edGlucose = (EditText) findViewById(R.id.ed_szy);
		btnSure = (Button) findViewById(R.id.btn_sure);
		edTime = (EditText) findViewById(R.id.ed_time);
		// Pre-fills the time field with the current local time in the form yyyy-MM-dd HH:mm:ss.
		// The user may edit it, and showTJ sends whatever text the field then holds, without
		// parsing it.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String time = df.format(new java.util.Date());// new Date()为获取当前系统时间
		edTime.setText(time);
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTJ();
			}
		});
	}
	/**
	 * This also stores the input in glucose, which showTJ reads afterwards, so it must run first. Only
	 * emptiness is checked, not the number format.
	 */
	private boolean isEmpty() {
		boolean isEmpty = false;
		glucose = edGlucose.getText().toString();
		if(StringUtil.isNullOrEmpty(glucose)) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			isEmpty = true;
			return isEmpty;
		}
		return isEmpty;
	}
	/**
	 * Runs on each confirm tap. Nothing is sent while the glucose field is empty, and each tap
	 * with input present sends a separate request.
	 */
	protected void showTJ() {
		if (!isEmpty()) {
			// If neither button is checked the else branch applies, so status becomes "餐后".
			if (mRbkf.isChecked()) {
				status = "空腹";
			} else {
				status = "餐后";
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String time = df.format(new java.util.Date());// new Date()为获取当前系统时间
			// The record is filed under the id of the user returned by Constants.getUserBean.
			UserBean userBean = Constants.getUserBean();
			long userid = userBean.getUser_id();
			// Arguments are positional. There are 20 in all: counting userid as 1, glucose goes in
			// slot 8, status in slot 9, and empty strings fill the rest. The time sent is edTime's
			// text.
			HealthControllerTask.getInstance().addHealth(userid, "BloodGlucose", edTime.getText().toString(), "", "", "", "", glucose, status, "", "", "", "", "", "", "", "", "", "", handler);
		}
	}
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. handleMessage runs there, which lets the callbacks show toasts and
	 * call finish.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Only msg.what equal to Constants.HEALTH_TEST is handled, and any other message is
			// dropped.
			switch (msg.what) {
			// 请求返回
			case Constants.HEALTH_TEST:
				dismissProgressDialog();
				doMsgEnvent(msg);
				break;
			default:
				break;
			}
		}
		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			// arg1 carries the request outcome. Only HTTP_OK closes the screen. The other cases
			// only show a toast and keep the entered values, so the user can tap confirm again.
			switch (msg.arg1) {
			// 网络错误
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			// 数据解析失败
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			// 没有数据
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
			// 添加成功
			case Constants.HTTP_OK:
				ToastUtils.showMessage(getApplicationContext(), "添加数据成功");
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected boolean isHideActionbar() {
		// Builds the custom action bar. Its left icon finishes the activity without sending
		// anything, and the bar is installed on mSupportActionBar, which BaseActivity provides.
		mActionBar = new CommonActionBar(this);
		mActionBar.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setActionBarTitle("血糖录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
