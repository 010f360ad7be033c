/*
 * Lets the user record a body temperature from one value field plus a time field prefilled with
 * the current time. On confirm, the value must be non-empty, parse as a number and lie between 36
 * and 42. It is then sent as typed, with the time text, through HealthControllerTask.addHealth
 * under the "Temperature" type. The handler shows a toast for each result code and closes the
 * screen on success.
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
 * 体温录入
 */
public class TwlrActivity extends BaseActivity {

	private String TAG = "test";
	private CommonActionBar mActionBar;
	private EditText edssy;
	private EditText edszy;
	private Button btnSure;
	private EditText edTime;
	
	/**
	 * Filled by isEmpty and read by showTJ, so isEmpty must run before the value is parsed or
	 * sent.
	 */
	private String ssy;
	private String szy;
	
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TwlrActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_lr);
		init();
	}

	private void init() {
		findView();
		setData();
	}

	private void setData() {

	}

	/**
	 * Binds the views, prefills the time with the current time and wires confirm to showTJ.
	 */
	private void findView() {
		edssy=(EditText)findViewById(R.id.ed_ssy);
		edszy=(EditText)findViewById(R.id.ed_szy);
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
	 * Besides checking for blank input, this stores the field's text in ssy for showTJ.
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
			Double temperature;
			try {
				temperature=Double.valueOf(ssy);
			} catch (NumberFormatException e) {
				// Text that is no number, such as a lone ".", is refused like a value out of range.
				ToastUtils.showMessage(getApplicationContext(), "请输入36度~42度之间的体温");
				return;
			}
			// Both bounds are inclusive: 36 and 42 pass, while 35.9 and 42.1 get the range toast.
			if(temperature>42||temperature<36){
				ToastUtils.showMessage(getApplicationContext(), "请输入36度~42度之间的体温");
			}else{

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				String date = df.format(new Date());// new Date()为获取当前系统时间
				UserBean userBean = Constants.getUserBean();
				long userid = userBean.getUser_id();
				// The typed text ssy is sent in the temperature slot, not the parsed number, so
				// "36.50" is sent as "36.50".
				HealthControllerTask.getInstance().addHealth(userid, "Temperature",edTime.getText().toString(), "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", ssy, handler);
			}
		}
	}
	
	/**
	 * Bound to the main thread; HEALTH_TEST results go to doMsgEnvent and other messages are
	 * ignored.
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
			// arg1 is the result code: success finishes the screen, and errors only show a toast.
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
		// Builds the title bar with a back icon that finishes this screen.
		mActionBar = new CommonActionBar(this);
		mActionBar
				.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TwlrActivity.this.finish();
					}
				});
		mActionBar.setActionBarTitle("体温录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
