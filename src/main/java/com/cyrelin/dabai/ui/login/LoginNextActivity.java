/*
 * Login screen that checks an 11-digit phone number and a non-empty password, posts them through
 * LoginTask, and on a parsed UserBean stores the user and both credentials before moving on.
 * onCreate must set mContext before initActionBar and initView, because the listeners and the
 * LoginHelper reads all use it. A successful login opens PersonalDataActivity when the user name
 * is empty and MainActivity2 otherwise, then finishes this screen. Network and data errors only
 * dismiss the progress dialog and show a toast.
 */
package com.cyrelin.dabai.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.ui.personal_data.PersonalDataActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class LoginNextActivity extends BaseActivity {

	private static final String TAG = LoginNextActivity.class.getSimpleName();

	private CommonActionBar mcActionBar;
	private EditText mEtNumber;
	private EditText mEtPwd;
	private TextView mTvLogin;
	private TextView mTvForgetPwd;

	private Context mContext;

	/**
	 * Credentials saved by the previous successful login, read once in initView to prefill the two
	 * fields.
	 */
	private String lastLoginName;
	private String lastLoginPwd;

	/**
	 * Starts this screen with an explicit intent that carries no extras.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginNextActivity.class);
		context.startActivity(intent);
	}

	protected void initView() {
		mEtNumber = (EditText) findViewById(R.id.mEtNumber);
		mEtPwd = (EditText) findViewById(R.id.mEtPwd);
		mTvLogin = (TextView) findViewById(R.id.mTvLogin);
		mTvForgetPwd = (TextView) findViewById(R.id.mTvForgetPwd);
		// 忘记密码
		mTvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPwdActivity.startActivity(mContext);
			}
		});
		// 登录
		mTvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, so any 11-character entry passes while a
				// 10-character one shows the phone prompt.
				if (mEtNumber.getText().toString().length() != 11) {
					ToastUtils.showMessage(mContext, "请输入11位手机号");
				} else if (mEtPwd.getText().toString().length() == 0) {
					ToastUtils.showMessage(mContext, "请输入密码");
				} else {
					doLogin();
				}

			}
		});

		// 取到上次登录的name和pwd，自动填充
		lastLoginName = LoginHelper.getInstance(mContext).getLastLoginName();
		lastLoginPwd = LoginHelper.getInstance(mContext).getLastLoginPwd();
		// The password is filled only together with a saved name; with no saved name both fields
		// stay as laid out.
		if (!TextUtils.isEmpty(lastLoginName)) {
			mEtNumber.setText(lastLoginName);
			mEtPwd.setText(lastLoginPwd);

		}

	}

	private void doLogin() {
		showProgreessDialog("登陆中");
		// The task takes the field text as it is at tap time, and the parser target is set to
		// UserBean so onSuccess receives that type.
		LoginTask task = new LoginTask(mEtNumber.getText().toString(), mEtPwd
				.getText().toString());
		task.setParserType(task.TYPE_OBJ, UserBean.class);
		task.doStringPost();
		task.setCallBack(new ICallBack() {
			@Override
			public <T> void onSuccess(T response, String descr) {
				dismissProgressDialog();
				// The response is cast to UserBean per the parser type set above; a null result
				// dismisses the dialog but leaves the screen open.
				UserBean userInfo = (UserBean) response;
				if (userInfo != null) {
					Logger.d(TAG, "userInfo:" + userInfo.toString());
					Constants.saveUserBean(userInfo);
					// 保存上次登录的name和pwd
					LoginHelper.getInstance(mContext).setLastLoginName(
							mEtNumber.getText().toString());
					LoginHelper.getInstance(mContext).setLastLoginPwd(
							mEtPwd.getText().toString());
					// 根据user_name是否为null判断 用户是否更新个人资料
					String name = userInfo.getUser_name();
					// Both a null and an empty user name count as a missing profile, and only that
					// branch sets Constants.isNoName.
					if (name == null || "".equals(name)) {
						PersonalDataActivity.startActivity(mContext);
						Constants.isNoName = true;
					} else {
						MainActivity2.startActivity(mContext);
					}
					// 登陆成功 关闭当前页面
					LoginNextActivity.this.finish();
				}

			}

			@Override
			public void onNetError(VolleyError error) {
				dismissProgressDialog();
				// Every Volley transport failure is shown as a lost-connection message, whatever
				// its cause.
				ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");

			}

			@Override
			public <T> void onDataError(T response) {
				dismissProgressDialog();
				// The data-error payload is shown through its toString().
				ToastUtils.showMessage(mContext, response.toString());
			}

		});

	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_next);
		mContext = this;
		// Registration here is paired with UnRegisterReceiver in onDestroy.
		RegisterReceiver(this);
		App.addActivity(this);
		initActionBar();
		initView();

	}

	/**
	 * 反注册广播
	 */
	@Override
	protected void onDestroy() {
		UnRegisterReceiver();
		super.onDestroy();
	}

	private void initActionBar() {
		mcActionBar = new CommonActionBar(mContext);
		mcActionBar.setActionBarTitle("登录");
		mcActionBar.setLeftImgBtn(R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The custom bar carries the title and a back button that only finishes this screen.
		mSupportActionBar.setCustomView(mcActionBar);

	}

}
