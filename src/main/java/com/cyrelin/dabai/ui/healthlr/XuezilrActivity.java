/*
 * Lets the user enter a blood-lipid record of four values and send it to the server. findView
 * binds the four input fields and the time field, fills in the current time and routes the confirm
 * button to showTJ. showTJ calls isEmpty, which copies the fields into ssy, szy, sgmd and sdmd and
 * rejects the form if any is empty, then sends them through HealthControllerTask with handler. The
 * server reply reaches handler as a Message, and only a success result closes the screen.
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

public class XuezilrActivity extends BaseActivity{
	private CommonActionBar mActionBar;
	/**
	 * The four input fields. Each must be non-empty before anything is sent.
	 */
	private EditText edssy,edszy,edDmd,edGmd;
	private Button btnSure;
	private String TAG = "test";
	private String szy;
	private String ssy;
	private EditText edTime;
	private String sgmd;
	private String sdmd;
	public static void  startActivity(Context context) {
		Intent intent  = new Intent();
		intent.setClass(context, XuezilrActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuezi_lr);
		init();
	}
	private void init() {
		findView();
		setData();
	}
	private void setData() {
		
	}
	private void findView() {
		edDmd = (EditText) findViewById(R.id.ed_dmd);
		edGmd = (EditText) findViewById(R.id.ed_gmd);
		edssy = (EditText) findViewById(R.id.ed_ssy);
		edszy = (EditText) findViewById(R.id.ed_szy);
		btnSure = (Button) findViewById(R.id.btn_sure);
		edTime = (EditText) findViewById(R.id.ed_time);
		// Pre-fills the current local time as yyyy-MM-dd HH:mm:ss. The text is sent as typed, so
		// an edited value is not checked.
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
	 * Copies all four fields first, then checks them in the order ssy, szy, sdmd, sgmd. It stops
	 * at the first empty one with a single toast and returns true, so showTJ sends nothing.
	 */
	private boolean isEmpty() {
		ssy = edssy.getText().toString();
		szy = edszy.getText().toString();
		sgmd = edGmd.getText().toString();
		sdmd = edDmd.getText().toString();
		if(StringUtil.isNullOrEmpty(ssy)) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}else if(StringUtil.isNullOrEmpty(szy)) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}else if(StringUtil.isNullOrEmpty(sdmd)) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}else if(StringUtil.isNullOrEmpty(sgmd)) {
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
			// Positional arguments: slots 4 to 12 are empty, then ssy goes in 13, szy in 14, sgmd
			// in 15 and sdmd in 16. sgmd is sent before sdmd, the reverse of the check order.
			// Slots 17 to 19 are empty and handler is slot 20.
			HealthControllerTask.getInstance().addHealth(userid, "BloodFat", edTime.getText().toString(), "", "", "", "", "", "", "", "", "", ssy, szy, sgmd, sdmd, "", "", "", handler);
		}
	}
	/**
	 * Bound to the looper of the creating thread, so the result callbacks run where they can show
	 * toasts and finish the activity.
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
			// arg1 holds the outcome. Only HTTP_OK closes the screen, and every error case only
			// shows a toast, so the four values stay in place for a retry.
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
		// The back icon finishes the activity and discards anything typed.
		mActionBar = new CommonActionBar(this);
		mActionBar.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setActionBarTitle("血脂录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
