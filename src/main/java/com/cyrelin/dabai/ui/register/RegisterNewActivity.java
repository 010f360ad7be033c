/*
 * Collects a phone number for registration and asks the server to text a verification code before
 * moving to the code-entry screen. initView wires up the agreement link and a watcher on the
 * number field. Once the field holds a valid 11-character mobile number, the watcher turns the
 * button green and attaches a click handler. That handler calls getAuthCode only while the
 * agreement box is ticked. On success, getAuthCode hands the number and the returned code to
 * TestPhoneNumberActivity and closes this screen. A receiver for the "finish" action is registered
 * in onCreate and removed in onDestroy, so a "finish" broadcast from another screen also closes
 * it.
 */
package com.cyrelin.dabai.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.GetAuthCodeTask;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class RegisterNewActivity extends BaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private CommonActionBar mcActionBar;
    private EditText mEtNumber;
    private TextView mTvFindPwd;
    private Context mContext;
    private CheckBox mCbRead;
    private TextView mTvProtocol;
    private BroadcastReceiver mReceiver;

    /**
     * Sends no extras, because the number is typed on this screen.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterNewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new);
        mContext = this;
        // Registered before the views are built and paired with unRegister in onDestroy, so the
        // receiver lives exactly as long as the activity.
        registerReceiver();
        initActionBar("注册");
        initView();
    }

    @Override
    protected void onDestroy() {
        unRegister();
        super.onDestroy();
    }

    private void registerReceiver() {
        // Any broadcast with the action "finish" reaching this context closes the activity, which
        // lets later screens in the flow clear it from the back stack.
        IntentFilter filter = new IntentFilter("finish");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish")) {
                    Logger.i(TAG, "finish:RegisterNewActivity");
                    finish();
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

    private void unRegister() {
        // Clearing the field makes a second call do nothing, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initView() {
        mCbRead = (CheckBox) findViewById(R.id.mCbRead);
        mTvFindPwd = (TextView) findViewById(R.id.mTvFindPwd);
        mTvProtocol = (TextView) findViewById(R.id.mTvProtocol);
        // Sets the paint flags to the underline flag so the agreement text is drawn as a link.
        mTvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in whichever installed app handles ACTION_VIEW for this
                // URI.
                Uri uri = Uri.parse("http://www.protocol-site.example/index.php?c=news&a=shownews&id=76");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mEtNumber = (EditText) findViewById(R.id.mEtNumber);
        mEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = s.toString();
                // The length is checked first, so StringUtil.isMobile runs only at exactly 11
                // characters. A 10-character entry goes straight to the grey background. An
                // 11-character entry that passes isMobile turns green and gets the click handler.
                if (s.length() == 11) {
                    if (StringUtil.isMobile(number)) {
                        mTvFindPwd.setBackgroundResource(R.drawable.btn_common_green_selector);
                        mTvFindPwd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Even with a valid number, the request is sent only when the
                                // agreement box is ticked; otherwise a toast asks the user to tick
                                // it.
                                if (mCbRead.isChecked()) {
                                    getAuthCode();
                                } else {
                                    ToastUtils.showMessage(mContext, "请勾选使用协议");
                                }
                            }
                        });
                    }
                } else {
                    mTvFindPwd.setBackgroundResource(R.drawable.btn_white_pressed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getAuthCode() {
        showProgreessDialog("获取验证码中");
        // The number is read again when the button is clicked and kept final so the callback can
        // forward the exact value that was requested.
        final String num = mEtNumber.getText().toString();
        GetAuthCodeTask task = new GetAuthCodeTask(num);
        // TYPE_STRING with no class means the response arrives as a String, which is why onSuccess
        // casts it.
        task.setParserType(task.TYPE_STRING, null);
        task.doStringGet();
        task.setCallBack(new ICallBack() {
            @Override
            public <T> void onSuccess(T response, String descr) {
                dismissProgressDialog();
                String code = (String) response;
                Logger.i(TAG, "code received");
                // The code is passed on so the next screen can compare the typed code against it.
                // Finishing here removes this screen from the back stack.
                TestPhoneNumberActivity.startActivity(mContext, num, code);
                finish();
            }

            @Override
            public void onNetError(VolleyError error) {
                dismissProgressDialog();
                ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
            }

            @Override
            public <T> void onDataError(T response) {
                dismissProgressDialog();
                // On a data error, the response object's toString text is shown to the user as the
                // message.
                ToastUtils.showMessage(mContext, response.toString());
            }
        });
    }
}
