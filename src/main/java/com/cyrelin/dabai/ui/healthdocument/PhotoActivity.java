/*
 * Builds the whole screen in code from one ImageView with a black background, with no layout and
 * the action bar hidden. The image loader fetches the address passed under the extra "url", and a
 * click on the view finishes the activity.
 */
package com.cyrelin.dabai.ui.healthdocument;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;

/**
 * Shows one image full screen, from its URL (http:// or file://); a tap closes it.
 */
public class PhotoActivity extends BaseActivity {

	public static void startActivity(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, PhotoActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		// The loader fills the view later, so the black background shows until the image arrives.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), image,
				ImageLoaderOptions.optionsImg);
	}
}
