/*
 * Backs a list of HealthSurvet records. Each row shows the survey name, answer count, score and
 * time, plus two links that open HealthQuestionnaire with the record's answer page or survey page.
 * Rows are recycled through a ViewHolder kept in the view tag. Neither setHealthSurvets nor
 * clearData calls notifyDataSetChanged, so the caller must refresh the list after changing data.
 */
package com.cyrelin.dabai.ui.healthsurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthSurvet;

import java.util.ArrayList;
import java.util.List;

public class HealthSurveyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<HealthSurvet> healthSurvets;
	
	public HealthSurveyAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		// Starts empty so getCount returns 0 before any data is set.
		healthSurvets=new ArrayList<HealthSurvet>();
	}

	public List<HealthSurvet> getHealthSurvets() {
		return healthSurvets;
	}

	public void setHealthSurvets(List<HealthSurvet> healthSurvets) {
		// Keeps the caller's list itself, so later changes to it, including clearData, act on that
		// same object.
		this.healthSurvets = healthSurvets;
	}
	
	public void clearData(){
		healthSurvets.clear();
	}
	
	@Override
	public int getCount() {
		return healthSurvets.size();
	}

	@Override
	public Object getItem(int position) {
		return healthSurvets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id; the adapter has no stable ids of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HealthSurvet healthSurvet=healthSurvets.get(position);
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row is not attached here; the ListView attaches
			// the returned view.
			convertView=mInflater.inflate(R.layout.adapter_health_survey, null);
			holder.mTvSurveyName=(TextView) convertView.findViewById(R.id.mTvSurveyName);
			holder.mTvAnswerNumber=(TextView) convertView.findViewById(R.id.mTvAnswerNumber);
			holder.mTvCore=(TextView) convertView.findViewById(R.id.mTvCore);
			holder.mTvTime=(TextView) convertView.findViewById(R.id.mTvTime);
			holder.mTvLook=(TextView) convertView.findViewById(R.id.mTvLook);
			holder.mTvAnswerAgain=(TextView) convertView.findViewById(R.id.mTvAnswerAgain);
			convertView.setTag(holder);										   
		} else {
			// A recycled row reuses the views found when it was first inflated, skipping
			// findViewById.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvSurveyName.setText(healthSurvet.getSurveyName());
		holder.mTvAnswerNumber.setText(healthSurvet.getItemCount()+"");
		holder.mTvCore.setText(healthSurvet.getScore()+"");
		holder.mTvTime.setText(healthSurvet.getSurveyTime());
		
		/**
		 * 查看作答记录
		 */
		holder.mTvLook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开webview并且加载作答记录页面
				HealthQuestionnaire.startActivity(mContext,healthSurvet.getRecordUrl());
			}
		});
		
		/**
		 * 再次作答
		 */
		holder.mTvAnswerAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开webview并且加载评估内容页面
				HealthQuestionnaire.startActivity(mContext,healthSurvet.getSurveyUrl());
				
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's six text views; it is stored in the row's tag and read back when the row is
	 * recycled.
	 */
	class ViewHolder{
		TextView mTvSurveyName,mTvAnswerNumber,mTvCore,mTvTime,mTvLook,mTvAnswerAgain;	
	}
	
	
}
