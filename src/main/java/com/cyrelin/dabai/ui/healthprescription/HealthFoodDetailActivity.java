/*
 * Shows one recipe: its name, a heading built from the name followed by "的做法：", its process text
 * and its picture. onCreate reads the "id" extra, and initView binds the views, shows a progress
 * dialog and requests the details with that id. The handler reacts to FOODDERAIL messages by
 * dismissing the dialog. On HTTP_OK it stores the FoodDetails in mDetails and fills the views. The
 * picture is loaded through ImageLoader, and when it arrives the image view is resized so that a
 * bitmap narrower than the view is stretched to the view's width with its height scaled up by the
 * same factor.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.model.FoodDetails;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class HealthFoodDetailActivity extends BaseActivity {

	private static final String TAG = HealthFoodDetailActivity.class
			.getSimpleName();
	private Context mContext;
	private CommonActionBar mActionBar;
	private String id;
	private TextView mTvFoodName;
	private TextView mTvWhatProcecss;
	private TextView mTvPrecess;
	private ImageView mIvFoodImg;

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * The id travels as the "id" extra that onCreate reads back.
	 */
	public static void startActivity(Context context, String id) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.setClass(context, HealthFoodDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);
		mContext = this;
		// Must be read before initView, which sends the request. If the extra is missing, id is
		// null and the id + "" below sends the text "null".
		id = this.getIntent().getStringExtra("id");
		initView();
		initActionBar();
	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("食谱详情");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HealthFoodDetailActivity.this.finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	private void initView() {
		mTvFoodName = (TextView) findViewById(R.id.mTvFoodName);
		mTvWhatProcecss = (TextView) findViewById(R.id.mTvWhatProcecss);
		mTvPrecess = (TextView) findViewById(R.id.mTvPrecess);
		mIvFoodImg = (ImageView) findViewById(R.id.mIvFoodImg);
		showProgreessDialog("数据加载中");
		HealthPrescriptionControllerTask.getInstance()
				.QueryHealthFoodDetailInfo(id + "", handler);
	}

	/**
	 * Written only by the handler on HTTP_OK, and then read by setData.
	 */
	private FoodDetails mDetails;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.FOODDERAIL:
				doMessage(msg);
				break;
			}
		}

		private void doMessage(Message msg) {
			dismissProgressDialog();
			// Statuses other than HTTP_OK and HTTP_ERROR_NET only close the dialog, and no message
			// is shown.
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				// 正常返回
				mDetails = (FoodDetails) msg.obj;
				// A null payload under HTTP_OK leaves the views empty.
				if (mDetails != null) {
					setData();
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, "网络错误");
				break;

			}
		}

		private void setData() {
			mTvFoodName.setText(mDetails.getName());
			mTvWhatProcecss.setText(mDetails.getName() + "的做法：");
			mTvPrecess.setText(mDetails.getProcess());
			ImageLoader.getInstance().displayImage(mDetails.getPic(),
					mIvFoodImg,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
							// Runs on the main thread once the download ends. A null bitmap leaves
							// the view untouched.
							if (loadedImage != null) {
								int bitmapWith = loadedImage.getWidth();
								int bitmapHeight = loadedImage.getHeight();
								int imgViewWith = mIvFoodImg.getWidth();
								Logger.i(TAG, "imgViewWith:" + imgViewWith
										+ ",bitmapWith:" + bitmapWith
										+ ",bitmapHeight:" + bitmapHeight);
								// scale the height up when the image is narrower than the view
								if (bitmapWith < imgViewWith) {
									// The compound *= casts the double product back to int, so
									// fractional pixels are dropped. If the view has not been laid
									// out yet, its width is 0 and no scaling happens.
									bitmapHeight *= (imgViewWith / 1.0 / bitmapWith);
								}
								ViewGroup.LayoutParams mLayoutParams = mIvFoodImg
										.getLayoutParams();
								mLayoutParams.height = bitmapHeight;
								// The width is always forced to the view's current width, whatever
								// the bitmap's width is.
								mLayoutParams.width = imgViewWith;
								mIvFoodImg.setLayoutParams(mLayoutParams);
								mIvFoodImg.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
                                                       View view) {

						}
					});
		}
	};
}
