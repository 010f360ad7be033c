/*
 * Entry screen that offers register and login, logs in automatically with saved credentials, and
 * offers an app update when the server version is newer. On each resume it reads the last name and
 * password from LoginHelper; if both are non-empty it posts a LoginTask and opens MainActivity2
 * when a user comes back. The update path shows a confirm dialog, then downloads App.UpdateUrl on
 * a background thread into a file on external storage. Progress goes to a main-thread handler as
 * message codes: 11 for the total length, 1 for bytes so far, 2 for done and 3 for failure. After
 * the download the file's package name and signatures are checked against the installed app before
 * the system installer is opened.
 */
package com.cyrelin.dabai.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.login.LoginNextActivity;
import com.cyrelin.dabai.ui.login.LoginTask;
import com.cyrelin.dabai.ui.register.RegisterNewActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/***
 *
 * <p/>
 * 注册、登录
 */
public class LoginWelcomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginWelcomeActivity.class.getSimpleName();

    private Context mContext;
    private TextView mTvRegister;
    private TextView mTvLogin;
    /**
     * Refilled from LoginHelper on every onResume and read by doLogin to build the LoginTask.
     */
    private String lastLoginName, lastLoginPwd;

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginWelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHideActionbar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so credentials cleared on another screen are seen
        // on return; while they stay stored, auto-login runs again on every resume.
        lastLoginName = LoginHelper.getInstance(mContext).getLastLoginName();
        lastLoginPwd = LoginHelper.getInstance(mContext).getLastLoginPwd();
        // Auto-login needs both values non-null and non-empty.
        if (!TextUtils.isEmpty(lastLoginName)&&!"".equals(lastLoginName)&&!TextUtils.isEmpty(lastLoginPwd)&&!"".equals(lastLoginPwd)) {
            //自动登录
            doLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_welcome);
        mContext = LoginWelcomeActivity.this;
        App.addActivity(this);
        initView();
        // The update prompt is only checked in onCreate, not on later resumes.
        if (isUpdate()) {
            showNoticeDialog();
        }

    }

    /**
     * 版本更新功能
     */
    private ProgressDialog pBar;
    /**
     * DownedFileLength is reset per download; length holds the body's Content-Length, and count
     * holds the bytes written so far, shared with the handler.
     */
    private int DownedFileLength = 0;
    private long length;
    private int count;

    /**
     * 是否需要更新
     *
     * @return
     */
    private boolean isUpdate() {
        // Plain integer comparison: local 3 and server 4 gives true, and equal versions give
        // false.
        return App.localVersion < App.serverVersion;
    }

    /**
     * 显示更新对话框
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件更新");
        builder.setMessage("检测到新版本，立即更新吗");
        // 更新
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭dialog
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }

            // Builds a horizontal progress dialog, then hands the download to a new thread so the
            // UI thread is not blocked.
            private void showDownloadDialog() {
                pBar = new ProgressDialog(LoginWelcomeActivity.this);// 构造方法的参数是
                // activity，不是activity的名字
                pBar.setTitle("正在下载");
                pBar.setMessage("请稍候...");
                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the back key cannot dismiss the dialog while the download
                // runs.
                pBar.setCancelable(false);
                DownedFileLength = 0;
                pBar.show();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Logger.i(TAG, "UpdateUrl:" + App.UpdateUrl);
                            // downFile starts its own thread, so this thread returns soon after
                            // the call.
                            downFile(App.UpdateUrl);
                        } catch (Exception e) {

                        }

                    }
                };
                thread.start();
            }
        });
        // 稍后更新
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initView() {
        mTvRegister = (TextView) findViewById(R.id.mTvRegister);//注册
        mTvLogin = (TextView) findViewById(R.id.mTvLogin);//登录
        mTvLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls App.exit; the method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退出
            App.exit();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTvLogin:
                LoginNextActivity.startActivity(mContext);
                break;
            case R.id.mTvRegister:
                RegisterNewActivity.startActivity(mContext);
                break;
        }
    }

    /**
     * 登录部分 从服务器获取数据
     */
    private void doLogin() {
        // Shown with an empty message; each of the three callbacks dismisses it.
        showProgreessDialog("");
        LoginTask task = new LoginTask(lastLoginName, lastLoginPwd);
        // TYPE_OBJ with UserBean.class makes the success response a UserBean, which the cast in
        // onSuccess relies on.
        task.setParserType(task.TYPE_OBJ, UserBean.class);
        task.doStringPost();
        task.setCallBack(new ICallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void onSuccess(T response, String descr) {
                dismissProgressDialog();
                UserBean userInfo = (UserBean) response;
                if (userInfo != null) {
                    Logger.d(TAG, "userInfo:" + userInfo.toString());
                    // On a non-null user, MainActivity2 opens and this screen finishes; a null
                    // user only dismisses the progress dialog.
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
                // The error payload is shown through its toString.
                ToastUtils.showMessage(mContext, response.toString());
            }
        });

    }


    void downFile(final String url) {
        pBar.show();
        new Thread() {
            public void run() {
                HttpResponse response;
                Log.i(TAG, "开始下载");
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);

                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // HttpEntity reports -1 when the server sends no Content-Length.
                    length = entity.getContentLength();
                    Log.i(TAG, "length:" + length);
                    // Sent before any progress message from the same thread, so the handler sets
                    // the bar's maximum before the first progress update.
                    handler.sendEmptyMessage(11);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // A fixed file name in the external storage root, overwritten on each
                        // download; installApk reads the same path.
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "healthBetter");

                        fileOutputStream = new FileOutputStream(file);
                        // Reads up to 1024 bytes at a time; for example, after three full reads
                        // count is 3072, and that value goes out in arg1.
                        byte[] buf = new byte[1024];
                        count = 0;

                        while (true) {
                            int ch = is.read(buf);

                            // read returns -1 at end of stream, which ends the loop.
                            if (ch == -1) {
                                break;
                            }
                            fileOutputStream.write(buf, 0, ch);
                            Log.i(TAG, "count:" + count);
                            count += ch;

                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = count;
                            handler.sendMessage(msg);// 通知handler
                            // 当前的状态,在这里可以把length(apk总大小) 和
                            // count（当前下载大小）
                            // 写入Message的arg1或者arg2里面，然后作为参数发送给handler

                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Sent after the stream is closed, so the handler's install step sees the
                    // complete file.
                    handler.sendEmptyMessage(2);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Both exception types map to code 3, which dismisses the dialog and shows a
                    // failure toast.
                    handler.sendEmptyMessage(3);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }

            }
        }.start();

    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread, where pBar can be updated safely.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int increase = msg.arg1;
                    pBar.setProgress(increase);// 设置进度条的状态
                    break;

                case 2:
                    pBar.dismiss();
                    // 安装apk
                    installApk();
                    break;
                case 3:// 下载失败
                    pBar.dismiss();
                    ToastUtils.showMessage(mContext, "下载失败");
                    break;
                case 11:
                    Log.i(TAG, "接收到消息 设置pBar的总长度 length:" + length);
                    // The maximum is in bytes, the same unit as the byte counts arriving in arg1.
                    pBar.setMax((int) length);
                    break;
            }

        }
    };


    /**
     * 安装下载的apk文件
     */
    private void installApk() {
        File file = new File(Environment.getExternalStorageDirectory(), "healthBetter");
        if (file.exists()) {
            // A file that fails the check is deleted, so it is not offered to the installer.
            if (!isSignedAsThisApp(file)) {
                file.delete();
                ToastUtils.showMessage(mContext, "安装包校验失败");
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK runs the installer as its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file URI with the APK MIME type makes the system open the package installer.
            i.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(i);

        }
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean isSignedAsThisApp(File file) {
        // Returns false if the archive cannot be parsed, has no signatures or declares another
        // package name. Otherwise it compares the archive's signature array with the installed
        // app's; Arrays.equals needs the same length and order. NameNotFoundException also yields
        // false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
