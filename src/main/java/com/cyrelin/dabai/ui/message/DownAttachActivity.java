/*
 * Downloads the file at the intent's URL on a background thread into a fixed file named attach on
 * external storage, reporting to the UI thread through a Handler. The worker sends message 11 once
 * the content length is known, then message 1 with the running byte count after each chunk, then
 * message 2 when the stream ends. In turn the Handler sets the bar maximum, updates progress and
 * percentage, and finally enables the open button. The length and count fields are shared between
 * the worker thread and the Handler.
 */
package com.cyrelin.dabai.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.util.FileUtils;
import com.cyrelin.dabai.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownAttachActivity extends BaseActivity {

	private static final String TAG = DownAttachActivity.class.getSimpleName();

	private TextView mTvName;
	private TextView mTvPct;
	private TextView mTvOpen;

	private String url;
	private String name;

	/**
	 * Bytes written so far; it is reset to zero before the read loop and sent as arg1 of each
	 * progress message.
	 */
	private int count;
	/**
	 * Content length reported by the response entity, read by the Handler for the bar maximum and
	 * the percentage.
	 */
	private long length;
	private ProgressBar pBar;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 carries the byte count; for example, 512 bytes of a 1024-byte length shows
				// 50%.
				pBar.setProgress(msg.arg1);
				int pro = msg.arg1;
				int pct = (int) (pro * 100 / length);
				mTvPct.setText(pct + "%");

				break;

			case 2:
				Toast.makeText(getApplicationContext(), "下载完成！",
						Toast.LENGTH_LONG).show();
				mTvOpen.setEnabled(true);

				// The open action points at the same attach file the download wrote, so it is
				// enabled only after message 2.
				mTvOpen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						File attachFile = new File(Environment
								.getExternalStorageDirectory(), "attach");
						FileUtils.openFile(attachFile);

					}
				});

				break;

			case 11:

				Log.i(TAG, "接收到消息 设置pBar的总长度 length:" + length);
				// The long length is narrowed to int for the bar's maximum.
				pBar.setMax((int) length);
				break;
			}

		};

	};

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	public static void startActivity(Context context, String name, String url) {
		Intent intent = new Intent();
		intent.setClass(context, DownAttachActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_attach);
		// Both extras come from startActivity; the name is only displayed, and the url is what
		// gets fetched.
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");

		initActionBar("文件预览\t");
		initView();

	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.mTvName);
		mTvPct = (TextView) findViewById(R.id.mTvPct);
		mTvOpen = (TextView) findViewById(R.id.mTvOpen);

		mTvName.setText(name);

		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		// The download starts only after pBar and mTvPct are looked up, so they exist before any
		// Handler message arrives.
		downFile(url);

	}

	void downFile(final String url) {
		new Thread() {
			public void run() {
				Log.i(TAG, "开始下载");
				// The blocking HTTP request runs on its own thread, since Android does not allow
				// network calls on the UI thread.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// Message 11 is sent before any progress message, so the bar's maximum is set
					// first; the Handler processes messages in the order they are sent.
					length = entity.getContentLength();
					Log.i(TAG, "length:" + length);
					// 获取到文件的大小
					handler.sendEmptyMessage(11);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(), "attach");
						Logger.i(TAG, "path:" + file.getAbsolutePath());

						// Each download overwrites the same attach file, whatever the attachment's
						// name.
						fileOutputStream = new FileOutputStream(file);
						// The loop reads 1024-byte chunks; ch is the number of bytes actually
						// read, which can be smaller at the end, and only that many are written
						// and counted.
						byte[] buf = new byte[1024];
						int ch = -1;
						count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							Log.i(TAG, "count:" + count);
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
					// Completion is signalled even when the entity has no stream; an exception
					// skips this step, so the open button stays disabled.
					handler.sendEmptyMessage(2);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};

		}.start();
	}
}
