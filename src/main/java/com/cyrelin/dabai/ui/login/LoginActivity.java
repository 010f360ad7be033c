/*
 * Signs a user in, optionally remembering the credentials, and installs a newer app package when
 * the server reports one. onCreate restores the last name and password from LoginHelper, then
 * either offers the update when App.localVersion is below App.serverVersion, or logs in at once if
 * remember-me is saved. One Handler takes both kinds of message: LOGIN replies open MainActivity2
 * and update the saved credentials, while messages 11, 1, 2 and 3 from the download thread size,
 * advance and close the progress dialog. A downloaded package is installed only if its package
 * name and signatures match this app's.
 */
package com.cyrelin.dabai.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.ui.register.RegisterNewActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.SharedPreferencesUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity {
	
	public static final String TAG = LoginActivity.class.getSimpleName();
	//输入框
	private EditText mEtUserName, mEtPassWord;
	
	//记住密码    选中：‘1’   未选中 ‘0’
	private CheckBox mCbRemeberPasd;
	/**
	 * Values passed to UserControllerTask.login as its remember argument.
	 */
	private static final String REMEBER_ME = "1", UNREMEBER_ME = "0";
	/**
	 * Set by LoginClick from the checkbox just before each manual login.
	 */
	private String remeber = "";
	
	private Context mContext;
	
	private BroadcastReceiver mLoginSuccessReceiver;
	
	
	public static void startActivity(Context context){
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected boolean isHideActionbar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate :"+savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		initView();
		registerReceiver();
		// Both values are read even when remember-me is off; a successful login without it sets
		// them to empty strings.
		String lastLoginName = LoginHelper.getInstance(mContext).getLastLoginName();
		String lastLoginPwd = LoginHelper.getInstance(mContext).getLastLoginPwd();
		boolean readIsRemeberMe = SharedPreferencesUtil.readIsRemeberMe(mContext);
		mEtUserName.setText(lastLoginName);
		mEtPassWord.setText(lastLoginPwd);
		// An available update takes precedence: with one, no automatic login is attempted and the
		// checkbox state is not restored.
		if(isUpdate()) {
			 showNoticeDialog();
		 }else {
			if (readIsRemeberMe) {
				mCbRemeberPasd.setChecked(true);
				//直接进行登陆
				showProgreessDialog("登录中");
				// Auto-login sends the stored name and password with REMEBER_ME, and the reply
				// comes back to the handler as a LOGIN message.
				UserControllerTask.getInstance().login(lastLoginName, lastLoginPwd, REMEBER_ME, handler);
			}else {
				mCbRemeberPasd.setChecked(false);
			}
		}
		
	}
	
	
	
	
	/**
	 * Plain float comparison. For example, local 1.2 against server 1.3 returns true, while an
	 * equal or higher local version returns false.
	 */
	private boolean isUpdate(){
		 float localVersion = App.localVersion;
		 float serviceVersion = App.serverVersion;
		 if(localVersion < serviceVersion) {
		  return true;
		 }
		 return false;
		}
	
	
	/**
	 * A local broadcast with the login-success action finishes this screen, so a login completed
	 * elsewhere also closes it. The receiver is built only while the field is null, and
	 * unRegisterReceiver sets it back to null.
	 */
	private void registerReceiver(){
		Logger.i(TAG, "registerReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrelin.dabai.action.user_login_success");
		if (mLoginSuccessReceiver == null) {
			mLoginSuccessReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.i(TAG, "LoginActivity onReceive");
					finish();
				}
			};
		}
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mLoginSuccessReceiver,intentFilter);
	}
	
	private void unRegisterReceiver(){
		if (mLoginSuccessReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoginSuccessReceiver);
			mLoginSuccessReceiver = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	//初始化控件
	private void initView(){
		mEtUserName = (EditText) findViewById(R.id.mEtUserName);
		mEtPassWord = (EditText) findViewById(R.id.mEtPassWord);
		mCbRemeberPasd = (CheckBox) findViewById(R.id.mCbRemeberPasd);
	}
	
	
	public void LoginClick(View view){
		Logger.i(TAG, "LoginClick "+view);
		    // Both fields must be non-empty. The checkbox choice is saved as the remember-me
		    // preference before the request, and onCreate reads that preference later to decide on
		    // auto-login.
		    if (TextUtils.isEmpty(mEtUserName.getText())) {
		    	ToastUtils.showMessage(mContext, "请输入用户名");
			}else if (TextUtils.isEmpty(mEtPassWord.getText())) {
				ToastUtils.showMessage(mContext, "请输入密码");
			}else {
				if (mCbRemeberPasd.isChecked()) {
					remeber = REMEBER_ME;
					SharedPreferencesUtil.writeRemeberMe(mContext, true);
				}else {
					remeber = UNREMEBER_ME;
					SharedPreferencesUtil.writeRemeberMe(mContext, false);
				}
				showProgreessDialog("登录中");
				UserControllerTask.getInstance().login(mEtUserName.getText().toString(), mEtPassWord.getText().toString(), remeber, handler);
			}
	}
	
	/**
	 * 立即注册
	 * @param view
	 */
	public void RegisterClick(View view){
		Logger.i(TAG, "RegisterClick "+view);
		RegisterNewActivity.startActivity(mContext);
	}
	 
	 
	//handler消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//判断是否是自己需要消息
			switch (msg.what) {
			case Constants.LOGIN:
				doMsgEvent(msg); 
				break;
			// Sent by downFile once the response length is known; the long length is cast to int
			// for the dialog's maximum.
			case 11:
				Log.i(TAG, "接收到消息 设置pBar的总长度 length:"+length);
				pBar.setMax((int)length);
				break;
			// arg1 carries the running byte count from downFile; for example, after two full
			// 1024-byte reads it is 2048.
			case 1://更新进度条的值
	            pBar.setProgress(msg.arg1);
				break;
			// Sent after the stream has been read to the end and the file flushed and closed, so
			// installApk sees the complete file.
			case 2:
				// 下载完成，调用安装程序
				Toast.makeText(getApplicationContext(), "下载完成！", Toast.LENGTH_LONG).show(); 
				pBar.dismiss();
				// 安装下载好的Apk
	            installApk();
				break;
			// Sent for protocol or I/O exceptions raised in the download thread.
			case 3:// 下载失败
				pBar.dismiss();
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
		}

		private void updateProgressBar(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				 switch (msg.arg1) {
				 case 0:
					 pBar.setMax(FileLength);
					 Log.i("文件长度----------->", pBar.getMax() + "");
					break;
				 case 1:
					 pBar.setProgress(DownedFileLength);
					 int x = DownedFileLength*100/FileLength;
					 break;
				 case 2:
					 Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
					 pBar.dismiss();
					 installApk();
					 break;
				 }
			}
		}
		
		private void doMsgEvent(Message msg) {
			// Dismissed first, so the login progress dialog closes whatever the reply, including
			// codes with no case below.
			dismissProgressDialog();
			switch (msg.arg1) {
				case Constants.HTTP_ERROR_NET://本地出现错误
					Logger.e(TAG, "HTTP_ERROR_NET");
					ToastUtils.showMessage(mContext, "网络出现错误，请重试");
					break;
				case Constants.DATA_ERROR://接口返回失败  里面obj是返回失败的消息
					String error = (String) msg.obj;
					if (!TextUtils.isEmpty(error)) {
						ToastUtils.showMessage(mContext, error);
					}
					break;
				case Constants.HTTP_OK://成功
					//解析成功 返回userBean
					UserBean userBean = (UserBean) msg.obj;
					if (userBean != null) {
						Logger.i(TAG, "获取序列化userBean:" + userBean);
						MainActivity2.startActivity(mContext);
						// Reads the saved preference rather than the checkbox; LoginClick and the
						// auto-login path both leave it matching the choice that produced this
						// login.
						boolean isRemeber = SharedPreferencesUtil.readIsRemeberMe(mContext);
						// Constants.password receives the typed password in both branches below.
						Constants.password = mEtPassWord.getText().toString();
						if (isRemeber) {
							LoginHelper.getInstance(mContext).setLastLoginName(
									mEtUserName.getText().toString());
							LoginHelper.getInstance(mContext).setLastLoginPwd(
									mEtPassWord.getText().toString());
						} else {
							LoginHelper.getInstance(mContext).setLastLoginName("");
							LoginHelper.getInstance(mContext).setLastLoginPwd("");
						}
						// Finishing only for a non-null user keeps the screen open when HTTP_OK
						// carries no UserBean.
						finish();
					}
					break;
				case Constants.HTTP_PARSE_ERROR://数据解析出现错误
					Logger.e(TAG, "HTTP_PARSE_ERROR");
					ToastUtils.showMessage(mContext, "网络出现错误，请重试");
					break;
			}
		}
	};
	
 //进度条显示
 private int DownedFileLength = 0,FileLength = 0;  
 private URLConnection connection;
 private InputStream inputStream;
 private FileOutputStream outputStream;
 private ProgressDialog pBar;
 private String savePathString;
 /**
  * Content length from the HTTP entity, written by the download thread and read when message 11 is
  * handled.
  */
 private long length;
 /**
  * Bytes written so far; reset at the start of each download and sent as arg1 of message 1.
  */
 private int count;
 
 /**
  * Update prompt: "更新" opens a horizontal progress dialog and starts the download on a background
  * thread, while "下次再说" only closes the prompt.
  */
 private void showNoticeDialog() { // 构造对话框
	 AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
	 builder.setTitle("软件更新");
	 builder.setMessage("检测到新版本，立即更新吗");
	 // 更新
	 builder.setPositiveButton("更新",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}

					private void showDownloadDialog() { // 构建软件下载对话框
						pBar = new ProgressDialog(LoginActivity.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						// Not cancelable, so the dialog stays up until message 2 or 3 dismisses
						// it.
						pBar.setCancelable(false);
						DownedFileLength = 0;
				        pBar.show();  
						Thread thread = new Thread() {
			                 @Override
                             public void run() {
                                  try {
                                	  Logger.i(TAG, "UpdateUrl:"+App.UpdateUrl);
                                       downFile(App.UpdateUrl);
                                     } catch (Exception e) {
                                         }
                                   }
                           };
						thread.start();
					}

				});
		// 稍后更新
              builder.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
              Dialog noticeDialog = builder.create();
              noticeDialog.show();
         }



/**
 * Streams the file at url to healthBetter in external storage on a new thread and reports to the
 * handler: 11 when the length is known, 1 after each chunk, 2 when done and 3 on failure.
 */
void downFile(final String url) {
    pBar.show();
    
		new Thread() {
		public void run() {
			Log.i(TAG, "开始下载");
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response;
			try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					length = entity.getContentLength();
					Log.i(TAG, "length:"+length);
					handler.sendEmptyMessage(11);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					// With no content stream nothing is written, but message 2 is still sent.
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"healthBetter");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							Log.i(TAG, "count:"+count);
							count += ch;
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = count;
							handler.sendMessage(msg);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					handler.sendEmptyMessage(2);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
		              }

		}.start();

}
/**
 * Uses the same path downFile writes to. A file that fails the signature check is deleted and a
 * toast is shown, and nothing is launched.
 */
private void installApk() {
	// 获取当前sdcard存储路径
File file = new File(Environment.getExternalStorageDirectory(),
			"healthBetter");
	if (file.exists()) {
		if (!isSignedLikeThisApp(file)) {
			file.delete();
			Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The NEW_TASK flag and the package-archive MIME type hand the file to the system
		// installer.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		i.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
}

/**
 * Returns true only when the archive parses, has at least one signature, names this app's package,
 * and has a signature array equal, element by element and in order, to the installed app's. If the
 * installed package cannot be found, it returns false.
 */
private boolean isSignedLikeThisApp(File file) {
	PackageManager pm = getPackageManager();
	PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
	if (archive == null || archive.signatures == null || archive.signatures.length == 0
			|| !getPackageName().equals(archive.packageName)) {
		return false;
	}
	try {
		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
	} catch (PackageManager.NameNotFoundException e) {
		return false;
	}
}

}
