/*
 * Lets the user enter a blood-pressure record of two values, ssy and szy, and send it to the
 * server. findView binds the fields, pre-fills the time field with the current time and hooks the
 * confirm button to showTJ. showTJ calls isEmpty, which reads both fields and rejects an empty
 * one, then passes the values to HealthControllerTask along with handler. The reply comes back to
 * handler as a Message, and the screen closes only when the request succeeds.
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

public class XylrActivity extends BaseActivity{
	private CommonActionBar mActionBar;
	private EditText edssy;
	private EditText edszy;
	private String TAG = "test";
	private Button btnSure;
	private EditText edTime;
	private String ssy;
	private String szy;
	
	public static void  startActivity(Context context) {
		Intent intent  = new Intent();
		intent.setClass(context, XylrActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_lr);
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
		// The prefilled time uses the pattern yyyy-MM-dd HH:mm:ss. Whatever the field holds at
		// submit time is sent without parsing.
		edTime = (EditText) findViewById(R.id.ed_time);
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
	 * Fills ssy and szy from the fields, so it must run before showTJ reads them. The first empty
	 * field, checked in the order ssy then szy, produces one toast and a true result.
	 */
	private boolean isEmpty() {
		ssy = edssy.getText().toString();
		szy = edszy.getText().toString();
		if(StringUtil.isNullOrEmpty(ssy)) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}else if(StringUtil.isNullOrEmpty(szy)) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	protected void showTJ() {
		if (!isEmpty()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String time = df.format(new java.util.Date());// new Date()为获取当前系统时间
			UserBean userBean = Constants.getUserBean();
			long userid = userBean.getUser_id();
			// Positional arguments: ssy is slot 4 and szy slot 5, right after userid, type and
			// time. Slots 6 to 19 are empty strings and handler is slot 20.
			HealthControllerTask.getInstance().addHealth(userid, "BloodPressure", edTime.getText().toString(), ssy, szy, "", "", "", "", "", "", "", "", "", "", "", "", "", "", handler);
		}
	}
	/**
	 * Bound to the looper of the thread that creates the activity, which lets the callbacks update
	 * the UI and call finish.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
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
			// arg1 gives the outcome. HTTP_OK shows a toast and closes the screen, while each
			// error case shows only a toast and keeps the entered values so confirm can be tapped
			// again.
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
		// The left icon finishes the activity without sending the entered values.
		mActionBar = new CommonActionBar(this);
		mActionBar.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setActionBarTitle("血压录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
