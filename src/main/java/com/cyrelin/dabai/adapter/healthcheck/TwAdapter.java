package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

/**
 * Adapter for body-temperature rows: the temperature in ℃, and the exam time.
 */
public class TwAdapter extends HealthBloodAdapter {

	public TwAdapter(Context c) {
		super(c, R.layout.item_tw);
	}

	@Override
	protected void bind(View row, HealthBlood record) {
		setText(row, R.id.tv_ssy, "体温:" + record.getTemperature() + "℃");
	}
}
