/*
 * Verifies a phone number by comparing the typed SMS code with the code received in the launch
 * intent, entirely on the device. The "find" extra decides where a match leads: true goes to
 * SetPwdActivity to reset the password, and false goes to CompleteInfoActivity to finish
 * registering. A 60-second countdown disables the resend button. getAuthCode requests a fresh
 * code, replaces the stored one and restarts the countdown. Like RegisterNewActivity, it registers
 * a "finish" receiver for its lifetime so other screens can close it.
 */
package com.cyrelin.dabai.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.GetAuthCodeTask;
import com.cyrelin.dabai.ui.UserInfoManager;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class TestPhoneNumberActivity extends BaseActivity {

    private static final String TAG = TestPhoneNumberActivity.class.getSimpleName();
    private CommonActionBar mcActionBar;
    private TextView mEtPwd;
    private TextView mTvFindPwd;
    private TextView mTvTitle;
    private Context mContext;
    private String phone;
    private String code;
    /**
     * True selects the password-reset path and false the registration path; it defaults to false
     * when the extra is absent.
     */
    private boolean find;
    private TextView mTvAgainGetCode;
    private BroadcastReceiver mReceiver;

    /**
     * This launcher never puts a "find" extra, so screens started through it always take the
     * registration path.
     */
    public static void startActivity(Context context, String phone, String code) {
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.setClass(context, TestPhoneNumberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_phone_num);
        mContext = this;
        registerReceiver();
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        find = getIntent().getBooleanExtra("find", false);
        initActionBar("验证手机号");
        initView();
    }

    @Override
    protected void onDestroy() {
        unRegister();
        super.onDestroy();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("finish");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish")) {
                    Logger.i(TAG, "finish:TestPhoneNumberActivity");
                    finish();
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

    private void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    private void initView() {
        mTvAgainGetCode = (TextView) findViewById(R.id.mTvAgainGetCode);
        // Clicks are blocked while the countdown has the button disabled.
        mTvAgainGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });
        mTvFindPwd = (TextView) findViewById(R.id.mTvFindPwd);
        mEtPwd = (TextView) findViewById(R.id.mEtPwd);
        mTvTitle = (TextView) findViewById(R.id.mTvTitle);
        mTvTitle.setText("请输入手机" + phone + "收到的短信验证码");

        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns green only at exactly 6 characters; for example, 5 or 7
                // characters show the grey background.
                if (s.length() == 6) {
                    mTvFindPwd.setBackgroundResource(R.drawable.btn_common_green_selector);
                    mTvFindPwd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChechCode();
                        }
                    });
                } else {
                    mTvFindPwd.setBackgroundResource(R.drawable.btn_white_pressed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The countdown starts as soon as the screen opens, because the previous screen has just
        // requested a code.
        showTimeGet();

    }

    private void ChechCode() {
        String inputCode = mEtPwd.getText().toString();
        // A missing "code" extra leaves code null, so equals returns false and every input is
        // rejected.
        if (inputCode.equals(code)) {

            // The reset path does not finish, so this screen stays beneath SetPwdActivity; the
            // registration path finishes it.
            if (find) {
                SetPwdActivity.startActivity(mContext);
            } else {
                CompleteInfoActivity.startActivity(mContext);
                finish();
            }
            // Starting an activity is asynchronous, so the next screen's onCreate runs after this
            // assignment and can read the number.
            UserInfoManager.phone = phone;
        } else {
            ToastUtils.showMessage(mContext, "验证码不正确或已过期");
        }
    }

    private void getAuthCode() {
        showProgreessDialog("获取验证码中");
        GetAuthCodeTask task = new GetAuthCodeTask(phone);
        task.setParserType(task.TYPE_STRING, null);
        task.doStringGet();
        task.setCallBack(new ICallBack() {
            @Override
            public <T> void onSuccess(T response, String descr) {
                dismissProgressDialog();
                // The new code replaces the old one, so only the most recent code is accepted from
                // now on.
                code = (String) response;
                Logger.d(TAG, "验证码已获取");
                showTimeGet();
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

    private void showTimeGet() {
        mTvAgainGetCode.setBackgroundResource(R.drawable.btn_white_pressed);
        mTvAgainGetCode.setEnabled(false);
        // Runs for 60,000 ms with a tick every 1,000 ms. Each resend creates and starts a fresh
        // timer.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms remaining is shown as 59.
                mTvAgainGetCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label and green background once the full
                // minute has passed.
                mTvAgainGetCode.setEnabled(true);
                mTvAgainGetCode.setText("重新获取验证码");
                mTvAgainGetCode.setBackgroundResource(R.drawable.btn_common_green_selector);
            }
        };
        timer.start();
    }

}
