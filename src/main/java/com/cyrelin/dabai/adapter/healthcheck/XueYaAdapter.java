package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

/**
 * Adapter for blood-pressure rows: systolic and diastolic pressure in mmHg, and the exam time.
 */
public class XueYaAdapter extends HealthBloodAdapter {

	public XueYaAdapter(Context c) {
		super(c, R.layout.item_xueya);
	}

	@Override
	protected void bind(View row, HealthBlood record) {
		setText(row, R.id.tv_ssy, "收缩压:" + record.getSystolic() + "mmHg");
		setText(row, R.id.tv_szy, "舒张压:" + record.getDiastolic() + "mmHg");
	}
}
