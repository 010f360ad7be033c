/*
 * Backs a list of health recipes: each row shows the recipe name, its doctor's avatar and name,
 * start time, end date and completed count, plus an add-comment button. Rows live in recipeList,
 * which grows only through addDatas and empties through clearDatas, and each change asks the list
 * to redraw. Tapping the button copies that recipe's doctor fields into a DoctorLists and starts
 * AddCommentActivity with it.
 */
package com.cyrelin.dabai.adapter.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.DoctorLists;
import com.cyrelin.dabai.model.HealthRecipeInfo;
import com.cyrelin.dabai.ui.comment.AddCommentActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class Fragment1Adapter extends BaseAdapter {
	/**
	 * Rows in display order; getCount, getItem and getView all index into it.
	 */
	private List<HealthRecipeInfo> recipeList = new ArrayList<HealthRecipeInfo>();
	private LayoutInflater mInflater;
	private Context mContext;

	public Fragment1Adapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return recipeList.size();
	}

	@Override
	public Object getItem(int position) {
		return recipeList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, so ids shift when the data is cleared and refilled.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no view to recycle, the row is inflated, its views are found once and they are kept
		// as a ViewHolder tag; a recycled row reads that tag and skips the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fragment1_move, null, false);
			holder = new ViewHolder();
			holder.mTvFgTitle = (TextView) convertView.findViewById(R.id.mTvFgTitle);
			holder.mItFgHeaderIv = (ImageView) convertView.findViewById(R.id.mItFgHeaderIv);
			holder.mItFgNameIv = (TextView) convertView.findViewById(R.id.mItFgNameIv);
			holder.mItFgCreateTimeTv = (TextView) convertView.findViewById(R.id.mItFgCreateTimeTv);
			holder.mItFgUpTimeTv = (TextView) convertView.findViewById(R.id.mItFgUpTimeTv);
			holder.mItFgCTimesTv = (TextView) convertView.findViewById(R.id.mItFgCTimesTv);
			holder.mTvAddComment = (TextView) convertView.findViewById(R.id.mTvAddComment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvFgTitle.setText(recipeList.get(position).getRecipeName());
		ImageLoader.getInstance().displayImage(recipeList.get(position).getDoctorAvatar(), holder.mItFgHeaderIv, ImageLoaderOptions.optionsSomeRound);
		holder.mItFgNameIv.setText(recipeList.get(position).getDoctorName() + "");
		holder.mItFgCreateTimeTv.setText("创建时间：" + recipeList.get(position).getStartTime());
		// Only the text before the first space of the end time is shown: a value "A B" shows "A",
		// and a value without a space shows whole.
		holder.mItFgUpTimeTv.setText("结束时间：" + recipeList.get(position).getEndTime().split(" ")[0]);
		holder.mItFgCTimesTv.setText(recipeList.get(position).getCompeleteCount() + "");
		// A new listener replaces the row's old one on every bind, so a recycled row opens the
		// comment screen for its current recipe; it reads recipeList at click time by the captured
		// position.
		holder.mTvAddComment.setOnClickListener(new View.OnClickListener() {
			/**
			 * 打开医生点评页面
			 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddCommentActivity.class);
				DoctorLists doctor = new DoctorLists();
				doctor.setDoctor_id(recipeList.get(position).getDoctorid() + "");
				doctor.setAvatar(recipeList.get(position).getDoctorAvatar());
				doctor.setTrueName(recipeList.get(position).getDoctorName());
				doctor.setTitle(recipeList.get(position).getTitle());
				doctor.setDepartment(recipeList.get(position).getDepartment());
				doctor.setHospital(recipeList.get(position).getHospital());
				doctor.setSkilled(recipeList.get(position).getSkilled());
				intent.putExtra("tag", true);
				intent.putExtra("doctor", doctor);
				// The rating screen shows and rates the doctor of these three extras.
				intent.putExtra("doctorAvatar", doctor.getAvatar());
				intent.putExtra("doctorName", doctor.getTrueName());
				intent.putExtra("doctor_id", doctor.getDoctor_id());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Appends to the current rows; call clearDatas first to replace them.
	 */
	public void addDatas(List<HealthRecipeInfo> datas) {
		this.recipeList.addAll(datas);
		System.out.println("userList  size::::" + recipeList.size());
		notifyDataSetChanged();
	}

	public void clearDatas() {
		this.recipeList.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView mTvFgTitle;
		ImageView mItFgHeaderIv;
		TextView mItFgNameIv;
		TextView mItFgCreateTimeTv;
		TextView mItFgUpTimeTv;
		TextView mItFgCTimesTv;
		TextView mTvAddComment;
	}
}
