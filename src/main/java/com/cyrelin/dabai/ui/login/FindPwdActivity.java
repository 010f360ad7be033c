/*
 * Starts password recovery by phone number. The button turns green and clickable once the field
 * holds an 11-character number that StringUtil.isMobile accepts, and a click then requests an auth
 * code for that number. On success the code, the number and a "find" flag go to
 * TestPhoneNumberActivity; network or data errors close the progress dialog and show a toast.
 */
package com.cyrelin.dabai.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.GetAuthCodeTask;
import com.cyrelin.dabai.ui.register.TestPhoneNumberActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class FindPwdActivity extends BaseActivity {

	private static final String TAG = FindPwdActivity.class.getSimpleName();
	private EditText mEtPhone;
	private TextView mTvFindPwd;
	private CommonActionBar mcActionBar;
	private Context mContext;

	/**
	 * Starts this screen from any context with an explicit intent and no extras.
	 */
	public static void startActivity(Context context){
		Intent intent = new Intent();
		intent.setClass(context, FindPwdActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected boolean isHideActionbar() {
		// Keeps the action bar, which onCreate titles through initActionBar.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		mContext = this;
		initActionBar("找回密码");
		initView();
	}

	protected void initView() {
		mTvFindPwd = (TextView) findViewById(R.id.mTvFindPwd);
		mEtPhone = (EditText) findViewById(R.id.mEtPhone);
		mEtPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed, so a number padded with spaces still counts only its 11
				// characters; any other length just switches the background back to white.
				String num = s.toString().trim();
				if (num.length() == 11) {
					if (StringUtil.isMobile(num)) {
						Logger.d(TAG, "输入的手机号码："+num);
						mTvFindPwd.setBackgroundResource(R.drawable.btn_common_green_selector);
						mTvFindPwd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getAuthCode();
							}
						});
					}
				}else {
					mTvFindPwd.setBackgroundResource(R.drawable.btn_white_pressed);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
	}
	
	/**
	 * 获取验证码
	 */
	private void getAuthCode(){
		showProgreessDialog("获取验证码中");
		// Read untrimmed from the field, and captured as final so the callback can pass the same
		// number on.
		final String num = mEtPhone.getText().toString();
		GetAuthCodeTask task = new GetAuthCodeTask(num);
		// The string parser makes the success response a String, which onSuccess casts and
		// forwards as the code extra.
		task.setParserType(task.TYPE_STRING, null);
		task.doStringGet();
		task.setCallBack(new ICallBack() {
			
			@Override
			public <T> void onSuccess(T response,String descr) {
				dismissProgressDialog();
				String code = (String) response;
				Intent intent = new Intent(mContext, TestPhoneNumberActivity.class);
				// These extras go to TestPhoneNumberActivity: a true "find" flag, the number as
				// typed, and the code returned by the request.
				intent.putExtra("find", true);
				intent.putExtra("phone",num);
				intent.putExtra("code", code);
				startActivity(intent);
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
