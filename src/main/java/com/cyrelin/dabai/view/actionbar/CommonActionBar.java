package com.cyrelin.dabai.view.actionbar;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelin.dabai.R;

/**
 * The title bar the screens put in the action bar: a left image button, the title in the middle
 * and, on the right, an image button, an image view and a text button that stay hidden until a
 * screen sets them.
 */
public class CommonActionBar extends LinearLayout {

	private ImageButton mLeftImgBtn;
	private TextView mTitle;
	private ImageButton mRightImgBtn;
	private ImageView mRightImgview;
	private TextView mRightTxtView;

	public CommonActionBar(Context context) {
		super(context);
		setBackgroundResource(R.color.action_bar_bg);
		// Fills the whole action bar when a screen sets it as the custom view.
		setLayoutParams(new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.common_action_bar, this, true);
		mLeftImgBtn = (ImageButton) findViewById(R.id.mLeftImgBtn);
		mTitle = (TextView) findViewById(R.id.mTitle);
		mRightImgBtn = (ImageButton) findViewById(R.id.mRightImgBtn);
		mRightImgview = (ImageView) findViewById(R.id.mRightImgview);
		mRightTxtView = (TextView) findViewById(R.id.mRightTxtView);
	}

	public void setActionBarTitle(String title) {
		mTitle.setText(title);
	}

	public void setLeftImgBtn(int resId, View.OnClickListener listener) {
		mLeftImgBtn.setImageResource(resId);
		mLeftImgBtn.setOnClickListener(listener);
	}

	public void setRightImageBtn(int resId, View.OnClickListener listener) {
		mRightImgBtn.setImageResource(resId);
		mRightImgBtn.setOnClickListener(listener);
		mRightImgBtn.setVisibility(View.VISIBLE);
	}

	public void setRightImgview(int resId, View.OnClickListener listener) {
		mRightImgview.setImageResource(resId);
		mRightImgview.setOnClickListener(listener);
		mRightImgview.setVisibility(View.VISIBLE);
	}

	public void setRightTxtView(int resId, View.OnClickListener listener) {
		mRightTxtView.setText(resId);
		mRightTxtView.setOnClickListener(listener);
		mRightTxtView.setVisibility(View.VISIBLE);
	}

	public void hideRightTxtView() {
		mRightTxtView.setVisibility(View.GONE);
	}

	public void showRightTxtView() {
		mRightTxtView.setVisibility(View.VISIBLE);
	}

	public void hideRightImageBtn() {
		mRightImgBtn.setVisibility(View.GONE);
	}
}
