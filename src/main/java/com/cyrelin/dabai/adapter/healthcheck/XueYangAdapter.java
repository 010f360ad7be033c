package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

/**
 * Adapter for blood-oxygen rows: the pulse rate and the oxygen saturation, and the exam time.
 */
public class XueYangAdapter extends HealthBloodAdapter {

	public XueYangAdapter(Context c) {
		super(c, R.layout.item_xueyang);
	}

	@Override
	protected void bind(View row, HealthBlood record) {
		setText(row, R.id.tv_ssy, "脉率:" + record.getPulse() + "次/分");
		setText(row, R.id.tv_szy, "血氧饱和度:" + record.getSAO2() + "%");
	}
}
