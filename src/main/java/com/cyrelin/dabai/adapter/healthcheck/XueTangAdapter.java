package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

/**
 * Adapter for blood-glucose rows: the glucose value in mmol/L and whether it was taken fasting (空腹) or after a meal (餐后), and the exam time.
 */
public class XueTangAdapter extends HealthBloodAdapter {

	public XueTangAdapter(Context c) {
		super(c, R.layout.item_xuetang);
	}

	@Override
	protected void bind(View row, HealthBlood record) {
		setText(row, R.id.tv_ssy, "血糖:" + record.getGLU() + "mmol/L");
		setText(row, R.id.tv_szy, record.getStatus());
	}
}
