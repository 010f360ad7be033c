/*
 * Registration form that checks phone, real name and passwords, submits them through
 * UserControllerTask, and takes the reply as a Handler message whose what is Constants.REGISTER
 * and whose arg1 gives the outcome. On success it opens MainActivity2, keeps the password in
 * Constants.password, clears remembered login data, finishes and broadcasts a login success.
 * chooseUserType can set a user type from a three-item dialog.
 */
package com.cyrelin.dabai.ui.register;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.util.BroadCastUtils;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

/**新用户注册
 *
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity{

	private static final String TAG = RegisterActivity.class.getSimpleName();
	private Context mContext;
	/**vip用户*/
	private static final String VIP = "PATIENT";
	/**用户亲友*/
	private static final String FAMILY = "FAMILY";
	/**普通用户*/
	private static final String VISITOR = "VISITOR";
	
	
	/**
	 * Holds VIP, FAMILY or VISITOR once chosen in chooseUserType; null until then.
	 */
	private String mStrUserType;
	private CommonActionBar mActionBar;
	private EditText mEtTelephone;
	private EditText mEtRealName;
	private EditText mEtPassword;
	private EditText mEtConfirmPassword;
	private LinearLayout mUserType;
	
	public static void startActivity(Context _context) {
		Intent intent = new Intent();
		intent.setClass(_context, RegisterActivity.class);
		_context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate :"+savedInstanceState);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_register);
		initActionBar();
		initView();
	}

	private void initView() {
		mEtTelephone = (EditText) findViewById(R.id.mEtTelephone);
		mEtRealName = (EditText) findViewById(R.id.mEtRealName);
		mEtPassword = (EditText) findViewById(R.id.mEtPassword);
		mEtConfirmPassword = (EditText) findViewById(R.id.mEtConfirmPassword);
	}

	/**
	 * The dialog preselects index 0, but the type is set only when an item is tapped: 0 gives VIP,
	 * 1 FAMILY, 2 VISITOR; cancelling leaves it unchanged.
	 */
	@SuppressWarnings("unused")
	private void chooseUserType() {
		String[] arrUserType = new String[]{"VIP用户", "用户亲友", "普通用户"};
		new AlertDialog.Builder(mContext)
				.setTitle("用户类型")
				.setSingleChoiceItems(arrUserType, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch (which) {
									case 0:
										mStrUserType = VIP;
										break;
									case 1:
										mStrUserType = FAMILY;
										break;
									case 2:
										mStrUserType = VISITOR;
										break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("新用户注册");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The custom bar replaces the default title, and its left icon closes the screen.
		mSupportActionBar.setCustomView(mActionBar);
	}
	
	/**登陆*/
	public void mBtnLogin(View _view){
		finish();
	}
	
	/**注册*/
	public void mBtnCommit(View _view){
		final String mTelephone = mEtTelephone.getText().toString();
		// An empty phone goes to the else branch with a prompt; later checks run in order and the
		// first failure returns before any request.
		if(!TextUtils.isEmpty(mTelephone) && mTelephone.length() > 0){
			if(!StringUtil.isMobile(mTelephone) ){
				ToastUtils.showMessage(mContext, "请输入正确的手机号");
				return;
			}

			final String mRealName = mEtRealName.getText().toString();
			if (TextUtils.isEmpty(mRealName)) {
				ToastUtils.showMessage(mContext, "请输入真实姓名");
				return;
			}

			final String mPassword = mEtPassword.getText().toString();
			String mConfirmPassword = mEtConfirmPassword.getText().toString();
			// For example "12345" fails because 5 < 6, while "123456" passes.
			if (TextUtils.isEmpty(mPassword) || mPassword.length() < 6) {
				ToastUtils.showMessage(mContext, "请输入6位以上密码");
				return;
			}

			if(!mPassword.equals(mConfirmPassword)){
				ToastUtils.showMessage(mContext, "两次密码不一致");
				return;
			}

			showProgreessDialog("注册中...");
			// The confirmation is sent too, with an empty string as the fifth argument; the result
			// arrives as a message to handler.
			UserControllerTask.getInstance().Register(mTelephone, mRealName, mPassword, mConfirmPassword, "", handler);
		}else{
			ToastUtils.showMessage(mContext, "请输入手机号码");
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on that thread
	 * and may touch views.
	 */
	private Handler handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.REGISTER: // 注册请求的返回
				doMsgEnvent(msg);
				break;
			default:
				break;
			}
		}
		private void doMsgEnvent(Message msg) {
			// The progress dialog is dismissed for every arg1, including unknown ones.
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.DATA_ERROR:
				String result = (String) msg.obj;
				// An empty error text shows no toast.
				if(!TextUtils.isEmpty(result)){
					ToastUtils.showMessage(mContext, result);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				break;
			case Constants.HTTP_PARSE_ERROR:
				Logger.e(TAG, "HTTP_PARSE_ERROR");
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				break;
			case Constants.HTTP_OK:
				UserBean userBean = (UserBean) msg.obj;
				// A null bean on HTTP_OK leaves the screen open with no message.
				if (userBean != null) {
					Logger.i(TAG, "获取序列化userBean:"+userBean);	
					MainActivity2.startActivity(mContext);
					Constants.password = mEtPassword.getText().toString();
					// Saved login name and password are cleared and remember-me is turned off.
					LoginHelper.getInstance(mContext).setLastLoginName("");
					LoginHelper.getInstance(mContext).setLastLoginPwd("");
					LoginHelper.getInstance(mContext).setIsRemeberMe(false);
					finish();
					// finish does not stop this method, so the broadcast is still sent after it.
					BroadCastUtils.sendUserLoginSuccessBroadCast(mContext);
				}
				break;
			default:
				break;
			}
		}
	};

}
