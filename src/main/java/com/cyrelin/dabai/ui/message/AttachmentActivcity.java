/*
 * Shows a message's attachments, passed in the intent as a serialized list. Entries typed "img"
 * are loaded into up to four image views, and every other entry is shown as text in up to two text
 * views. onCreate reads the list before initView, which splits it into two arrays, fills the views
 * by count, and wires taps on filled image slots to PhotoActivity with that image's URL. A missing
 * extra leaves every view as laid out.
 */
package com.cyrelin.dabai.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.model.MyMessage;
import com.cyrelin.dabai.ui.healthdocument.PhotoActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.io.Serializable;
import java.util.List;

public class AttachmentActivcity extends BaseActivity {

	private static final String TAG = AttachmentActivcity.class.getSimpleName();

	private Context mContext;
	/**
	 * 带有附件的文件路径的集合
	 */
	private List<MyMessage.attachment> attachs;

	private CommonActionBar mActionBar;

	private TextView mTvWeb;
	private TextView mTvWeb1;

	private TextView mTvContent;

	private ImageView mIv1;
	private ImageView mIv2;
	private ImageView mIv3;
	private ImageView mIv4;

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * The list is cast to Serializable for the extra, so the caller's List must be a serializable
	 * implementation such as ArrayList.
	 */
	public static void startActivity(Context context,
			List<MyMessage.attachment> attachs) {
		Intent intent = new Intent();
		intent.putExtra("attach", (Serializable) attachs);
		intent.setClass(context, AttachmentActivcity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment);
		mContext = this;
		// Unchecked cast back to the list stored by startActivity; it is null when the activity is
		// started without the extra.
		attachs = (List<MyMessage.attachment>) getIntent().getSerializableExtra(
				"attach");
		initActionBar();
		initView();
	}

	private void initView() {
		mTvWeb = (TextView) findViewById(R.id.mTvWeb);
		mTvWeb1 = (TextView) findViewById(R.id.mTvWeb1);
		mIv1 = (ImageView) findViewById(R.id.mIv1);
		mIv2 = (ImageView) findViewById(R.id.mIv2);
		mIv3 = (ImageView) findViewById(R.id.mIv3);
		mIv4 = (ImageView) findViewById(R.id.mIv4);
		if (attachs != null) {
			int nums = attachs.size();
			// Both arrays are sized to the full list so either one could hold every entry; only
			// the first imgCount or fileCount slots are filled.
			final String[] imgs = new String[nums];
			final String[] files = new String[nums];
			// 图片和文件分别从下标0开始存放，并记录各自的个数
			int imgCount = 0;
			int fileCount = 0;
			// For types [img, file, img] this gives imgs = {url0, url2} with imgCount 2, and files
			// = {url1} with fileCount 1.
			for (int i = 0; i < nums; i++) {
				// The match is exact and case-sensitive; any type other than "img" is treated as a
				// file.
				if (attachs.get(i).getAttachType().equals("img")) {
					imgs[imgCount++] = attachs.get(i).getAttachUrl();
				} else {
					files[fileCount++] = attachs.get(i).getAttachUrl();
				}
			}

			/**
			 * 文件附件赋值
			 */
			if (fileCount == 1) {
				// Only file counts of one and two fill the text views, and mTvWeb1 is made visible
				// just for a second file.
				mTvWeb.setText(files[0]);
			} else if (fileCount == 2) {
				mTvWeb.setText(files[0]);

				mTvWeb1.setVisibility(View.VISIBLE);
				mTvWeb1.setText(files[1]);
			}

			/**
			 * 图片附件赋值
			 */
			// 图片附件的个数为1张时
			if (imgCount == 1) {
				// Each branch loads exactly imgCount images into mIv1 onward, all with the shared
				// optionsImg settings.
				ImageLoader.getInstance().displayImage(imgs[0], mIv1,
						ImageLoaderOptions.optionsImg);
			}
			// 图片附件的个数为2张时
			else if (imgCount == 2) {
				ImageLoader.getInstance().displayImage(imgs[0], mIv1,
						ImageLoaderOptions.optionsImg);
				ImageLoader.getInstance().displayImage(imgs[1], mIv2,
						ImageLoaderOptions.optionsImg);
			}
			// 图片附件的个数为3张时
			else if (imgCount == 3) {
				ImageLoader.getInstance().displayImage(imgs[0], mIv1,
						ImageLoaderOptions.optionsImg);
				ImageLoader.getInstance().displayImage(imgs[1], mIv2,
						ImageLoaderOptions.optionsImg);
				ImageLoader.getInstance().displayImage(imgs[2], mIv3,
						ImageLoaderOptions.optionsImg);
			}
			// 图片附件的个数为4张时
			else if (imgCount == 4) {
				ImageLoader.getInstance().displayImage(imgs[0], mIv1,
						ImageLoaderOptions.optionsImg);
				ImageLoader.getInstance().displayImage(imgs[1], mIv2,
						ImageLoaderOptions.optionsImg);
				ImageLoader.getInstance().displayImage(imgs[2], mIv3,
						ImageLoaderOptions.optionsImg);
				ImageLoader.getInstance().displayImage(imgs[3], mIv4,
						ImageLoaderOptions.optionsImg);
			}

			// 点击图片查看大图（只有放了图片的位置）
			if (imgCount > 0) {
				// Listeners are set only on slots that received an image, so an empty slot stays
				// without one; each listener captures its fixed index into the final imgs array.
				mIv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, imgs[0]);
					}
				});
			}
			if (imgCount > 1) {
				mIv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, imgs[1]);
					}
				});
			}
			if (imgCount > 2) {
				mIv3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, imgs[2]);
					}
				});
			}
			if (imgCount > 3) {
				mIv4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoActivity.startActivity(mContext, imgs[3]);
					}
				});
			}

		}
	}

	/**
	 * The back button finishes the screen and returns to the caller.
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("附件");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

}
