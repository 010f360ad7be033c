package com.cyrelin.dabai.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cyrelin.dabai.R;

/**
 * Drop-down list of time ranges (layout pop_select_time). The items are the TextViews tv_yz,
 * tv_lz, tv_yy, tv_bn and tv_yn; a tap closes the popup and hands the tapped view to itemsOnClick,
 * which tells the range apart by v.getId().
 */
public class SelecTimePopupWindow extends PopupWindow {

	public SelecTimePopupWindow(Activity context,
			final View.OnClickListener itemsOnClick, int width, int height) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_select_time, null);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		int[] ids = { R.id.tv_yz, R.id.tv_lz, R.id.tv_yy, R.id.tv_bn,
				R.id.tv_yn };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
		setContentView(view);
		setWidth(width);
		setHeight(height);
		// A background and focus let a tap outside the popup or the back key close it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
