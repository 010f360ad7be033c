package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

/**
 * Adapter for uric-acid rows: the uric-acid value in umol/L, and the exam time.
 */
public class XueNiaoSAdapter extends HealthBloodAdapter {

	public XueNiaoSAdapter(Context c) {
		super(c, R.layout.item_xueniaos);
	}

	@Override
	protected void bind(View row, HealthBlood record) {
		setText(row, R.id.tv_ssy, "血尿酸:" + record.getBUA() + "umol/L");
	}
}
