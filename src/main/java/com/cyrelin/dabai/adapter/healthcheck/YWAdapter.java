package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

/**
 * Adapter for waistline rows: the waistline in cm, and the exam time.
 */
public class YWAdapter extends HealthBloodAdapter {

	public YWAdapter(Context c) {
		super(c, R.layout.item_yw);
	}

	@Override
	protected void bind(View row, HealthBlood record) {
		setText(row, R.id.tv_ssy, "腰围:" + record.getWaistline() + "cm");
	}
}
