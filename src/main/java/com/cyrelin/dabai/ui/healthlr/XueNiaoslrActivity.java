/*
 * Lets the user record a blood uric acid value from one field plus a time field prefilled with the
 * current time. On confirm, the only check is that the field is non-empty; there is no numeric or
 * range check. The text is then sent as typed, with the time text, through
 * HealthControllerTask.addHealth under the "BloodUricAcid" type. The handler shows a toast for
 * each result code and finishes on success.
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
 * 
 * 血尿酸录入
 */
public class XueNiaoslrActivity extends BaseActivity {

	private String TAG = "test";
	private CommonActionBar mActionBar;
	private EditText edssy;
	private Button btnSure;
	private EditText edTime;
	
	/**
	 * Set by isEmpty from the field and then sent by showTJ.
	 */
	private String ssy;
	
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, XueNiaoslrActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xns_lr);
		init();
	}

	private void init() {
		findView();
		setData();
	}

	private void setData() {

	}

	/**
	 * Binds the views, writes the current time into the time field and wires confirm to showTJ.
	 */
	private void findView() {
		edssy=(EditText)findViewById(R.id.ed_ssy);
		btnSure=(Button)findViewById(R.id.btn_sure);
		edTime=(EditText)findViewById(R.id.ed_time);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String time = df.format(new Date());// new Date()为获取当前系统时间
		edTime.setText(time);
		
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTJ();
			}
		});

	}
	
	/**
	 * Stores the field text in ssy and returns true with a toast when it is blank.
	 */
	private boolean isEmpty(){
		ssy=edssy.getText().toString();
		if(StringUtil.isNullOrEmpty(ssy)){  
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;  
	}
	
	
	protected void showTJ() {
		if(!isEmpty()){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String date = df.format(new Date());// new Date()为获取当前系统时间
			UserBean userBean = Constants.getUserBean();
			long userid = userBean.getUser_id();
			// The raw text ssy goes in the uric acid slot by position, and all other measurement
			// slots are empty strings.
			HealthControllerTask.getInstance().addHealth(userid, "BloodUricAcid",edTime.getText().toString(), "", "", "", "", "", "", "", "", "",
					"", "", "", "", ssy, "", "", handler);
		}
	}
	
	/**
	 * Bound to the main thread; it reacts only to HEALTH_TEST messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
			// arg1 holds the result code: success closes the screen, and any failure keeps it open
			// with a toast.
			switch (msg.arg1) {
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils
						.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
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
		// Builds the title bar whose back icon closes this screen.
		mActionBar = new CommonActionBar(this);
		mActionBar
				.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XueNiaoslrActivity.this.finish();
					}
				});
		mActionBar.setActionBarTitle("血尿酸录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
