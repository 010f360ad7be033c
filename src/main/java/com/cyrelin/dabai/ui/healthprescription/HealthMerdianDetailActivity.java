/*
 * Shows the detail of one meridian plan, chosen by the int id in the launching intent. The id is
 * sent to MeridianTask, and the result comes back to a Handler. On success, findInfo fills in the
 * name, the validity period and the text, then loads the picture with ImageLoader and resizes the
 * ImageView to fit it. The views are looked up before the request is sent, so they exist when the
 * reply arrives.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MeridianTask;
import com.cyrelin.dabai.model.MeridianInfo;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class HealthMerdianDetailActivity extends BaseActivity {
	private CommonActionBar mActionBar;
	private Context mContext;

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * 启动
	 */
	public static void startActivity(Context context, int merdianId) {
		Intent intent = new Intent();
		// The id travels as an int extra, and getDataMeridianInfo reads it back with a default of
		// 0.
		intent.putExtra("merdianId", merdianId);
		intent.setClass(context, HealthMerdianDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthmerdian_detail);
		mContext = this;
		// initView has to run before getDataMeridianInfo so that findInfo can write to non-null
		// views.
		initView();
		initActionBar();
		getDataMeridianInfo();
	}

	/**
	 * 初始化导航
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("方案详情");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 固定 修改样式
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * 初始化
	 */
	private TextView mTvName;
	private TextView mTvDate;
	private TextView mTvText;
	private ImageView mIvPicture;

	private void initView() {
		mTvName = (TextView) findViewById(R.id.mTvName);
		mTvDate = (TextView) findViewById(R.id.mTvDate);
		mTvText = (TextView) findViewById(R.id.mTvText);
		mIvPicture = (ImageView) findViewById(R.id.mIvPicture);
	}

	/**
	 * 获取经络调理
	 */
	private void getDataMeridianInfo() {
		// If the extra is missing, id 0 is requested.
		int merdianId = getIntent().getIntExtra("merdianId", 0);
		showProgreessDialog("数据加载中");
		MeridianTask.getInstance().QueryMeridianInfo(merdianId, handler);

	}

	private Handler handler = new Handler() {
		// 重写handlermessage()方法
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 经络详情请求结果
			case Constants.APINAME_MERIDIANINFO:
				dismissProgressDialog();
				doMsgEnvent(msg);
				break;
			default:
				break;
			}
		}

		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			// Only HTTP_OK changes the screen. Every other outcome just shows a toast and leaves
			// the views empty.
			switch (msg.arg1) {
			// 解析失败
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(mContext, "网络错误");
				break;
			// 网络错误
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				break;
			// 没有数据
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(mContext, "没有数据");
				break;
			// 成功
			case Constants.HTTP_OK:
				MeridianInfo datas = (MeridianInfo) msg.obj;
				findInfo(datas);
				break;
			default:
				break;
			}
		}
	};

	private void findInfo(MeridianInfo datas) {
		// The name and the text are copied as they are. The date line wraps the start and end
		// dates in fixed labels.
		mTvName.setText(datas.getName());
		mTvDate.setText("有效日期：" + datas.getStartDate() + "至"
				+ datas.getEndDate());
		mTvText.setText(datas.getText());
		ImageLoader.getInstance().displayImage(datas.getPicture(), mIvPicture,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap leaves the ImageView and its size untouched.
						if (loadedImage != null) {
							int bitmapWith = loadedImage.getWidth();
							int bitmapHeight = loadedImage.getHeight();
							int imgViewWith = mIvPicture.getWidth();
							int imgViewHeight = bitmapHeight;
							// 图片比控件窄时按宽度等比放大
							if (bitmapWith < imgViewWith) {
								// Dividing by 1.0 makes this floating-point division. Example: a
								// view 600 wide and a bitmap 400×300 give a ratio of 1.5 and a
								// height of 450, where integer division would give 1 and a height
								// of 300.
								double ratio = imgViewWith / 1.0 / bitmapWith;
								imgViewHeight = (int) (bitmapHeight * ratio);
							}
							ViewGroup.LayoutParams mLayoutParams = mIvPicture
									.getLayoutParams();
							// A bitmap at least as wide as the view keeps its own height, while
							// the width is always set to the view's width.
							mLayoutParams.height = imgViewHeight;
							mLayoutParams.width = imgViewWith;
							mIvPicture.setLayoutParams(mLayoutParams);
							mIvPicture.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}
}
