/*
 * Sets a new password for the number stored in UserInfoManager.phone and then signs in with it.
 * The OK handler requires both fields to be non-empty and equal before calling doUpdatePwdTask,
 * which posts the change. Only when that change succeeds does doLogin post a login with the same
 * number and new password. The progress dialog opened before the update stays up through the login
 * and is dismissed when the login returns or either request fails. A successful login saves the
 * UserBean through Constants.saveUserBean, opens MainActivity2 and closes this screen.
 */
package com.cyrelin.dabai.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.UpdatePwdTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.ui.UserInfoManager;
import com.cyrelin.dabai.ui.login.LoginTask;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;

public class SetPwdActivity extends BaseActivity {

    private static final String TAG = SetPwdActivity.class.getSimpleName();
    private TextView mEtNewPwd;
    private TextView mEtAginPwd;
    private TextView mTvOk;
    private Context mContext;

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SetPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_pwd);

        mContext = this;
        initActionBar("修改密码");
        initView();

    }

    protected void initView() {

        mEtNewPwd = (TextView) findViewById(R.id.mEtNewPwd);
        mEtAginPwd = (TextView) findViewById(R.id.mEtAginPwd);
        mTvOk = (TextView) findViewById(R.id.mTvOk);

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = mEtNewPwd.getText().toString();
                String aginPwd = mEtAginPwd.getText().toString();
                // The empty check comes first, so two blank fields show the enter-password toast
                // rather than the mismatch toast. The comparison is exact, so "abc" and "ABC"
                // count as different.
                if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(aginPwd)) {
                    if (newPwd.equals(aginPwd)) {
                        doUpdatePwdTask();
                    } else {
                        ToastUtils.showMessage(mContext, "两次密码不一致");
                    }
                } else {
                    ToastUtils.showMessage(mContext, "请输入密码");
                }
            }
        });
    }


    private void doUpdatePwdTask() {
        showProgreessDialog("密码修改中");
        // UserInfoManager.phone must already hold the verified number; TestPhoneNumberActivity
        // sets it when a code matches.
        UpdatePwdTask pwdTask = new UpdatePwdTask(UserInfoManager.phone,
                mEtNewPwd.getText().toString());
        pwdTask.setParserType(pwdTask.TYPE_STRING, null);
        pwdTask.doStringPost();
        pwdTask.setCallBack(new ICallBack() {
            @Override
            public <T> void onSuccess(T response, String descr) {
                // The dialog is left open here on purpose, because doLogin dismisses it when the
                // login finishes.
                doLogin();
            }

            @Override
            public void onNetError(VolleyError error) {
                dismissProgressDialog();
                ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
            }

            @Override
            public <T> void onDataError(T response) {
                dismissProgressDialog();
                ToastUtils.showMessage(mContext,response.toString());
            }
        });
    }

    private void doLogin() {
        LoginTask task = new LoginTask(UserInfoManager.phone,
                mEtNewPwd.getText().toString());
        // TYPE_OBJ with UserBean.class makes the response arrive as a UserBean, which onSuccess
        // casts.
        task.setParserType(task.TYPE_OBJ, UserBean.class);
        task.doStringPost();
        task.setCallBack(new ICallBack() {
            @Override
            public <T> void onSuccess(T response, String descr) {
                dismissProgressDialog();
                UserBean userInfo = (UserBean) response;
                // A null result dismisses the dialog but leaves the user on this screen with no
                // message.
                if (userInfo != null) {
                    Logger.d(TAG, "userInfo:" + userInfo.toString());
                    Constants.saveUserBean(userInfo);
                    MainActivity2.startActivity(mContext);
                    finish();
                }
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
