/*
 * Supplies a fixed menu of six titled groups, each with an icon, to an expandable list. The
 * constructor fills group titles and child titles in loadListDate, and group icons and child icons
 * in loadDrawDate, all indexed by group position. getGroupView draws a group row with its title
 * and an icon to the left of the text. getChildrenCount reports zero for every group, so no child
 * rows are requested from this adapter.
 */
package com.cyrelin.dabai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;

import java.util.ArrayList;
import java.util.List;

public class LeftSMExpandAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	// 设置一级列表视图
	private List<String> GroupData;// 存放一级视图的数据
	/**
	 * Index i holds the child titles for group i; groups 1, 3, 4 and 5 have empty lists.
	 */
	private List<List<String>> ChildrenData;// 存放二级视图的数据

	// 设置一级图片视图
	private List<Integer> DrawList;// 存放一级标签的图片
	/**
	 * Index i holds the child icons for group i; groups 3, 4 and 5 have empty lists.
	 */
	private List<List<Integer>> ChildrenDrawList;// 存放二级标签的图片

	public LeftSMExpandAdapter(Context context) {
		super();
		this.mContext = context;
		// Both loaders run here, so GroupData and DrawList are filled before getGroupCount or
		// getGroupView can be called.
		loadListDate();
		loadDrawDate();
	}

	/**
	 * DrawList must give one icon per GroupData title, in the same order, because getGroupView
	 * reads both lists with the same groupPosition; there are six of each here.
	 */
	private void loadDrawDate() {
		// 设置一级数据的图片
		DrawList = new ArrayList<Integer>();
		DrawList.add(R.drawable.side_user);
		DrawList.add(R.drawable.side_healthyda);
		DrawList.add(R.drawable.side_research);
		DrawList.add(R.drawable.side_score);
		DrawList.add(R.drawable.side_knowage);
		DrawList.add(R.drawable.side_zx);
		// 设置二级数据的图片
		ChildrenDrawList = new ArrayList<List<Integer>>();
		// 添加二级数据个人中心的图片
		List<Integer> Child1 = new ArrayList<Integer>();
		Child1.add(R.drawable.side_maydate);
		Child1.add(R.drawable.side_diary);
		Child1.add(R.drawable.side_new);
		ChildrenDrawList.add(Child1);
		// 添加二级数据健康处方的图片
		List<Integer> Child2 = new ArrayList<Integer>();
		Child2.add(R.drawable.side_report);
		Child2.add(R.drawable.side_electronic);
		ChildrenDrawList.add(Child2);
		// 添加二级数据健康监测的图片
		List<Integer> Child3 = new ArrayList<Integer>();
		Child3.add(R.drawable.side_sport);
		Child3.add(R.drawable.side_food);
		Child3.add(R.drawable.side_medicine);
		Child3.add(R.drawable.side_talk);
		ChildrenDrawList.add(Child3);
		// 添加二级数据健康评估
		List<Integer> Child4 = new ArrayList<Integer>();
		ChildrenDrawList.add(Child4);

		// 添加二级数据健康知识
		List<Integer> Child5 = new ArrayList<Integer>();
		ChildrenDrawList.add(Child5);
		// 添加二级数据专家
		List<Integer> Child6 = new ArrayList<Integer>();
		ChildrenDrawList.add(Child6);
	}

	/**
	 * The order of the adds fixes group positions 0 to 5, which must match the icon order in
	 * DrawList.
	 */
	private void loadListDate() {
		GroupData = new ArrayList<String>();
		GroupData.add("个人中心");
		GroupData.add("健康处方");
		GroupData.add("健康监测");
		GroupData.add("健康评估");
		GroupData.add("健康知识");
		GroupData.add("咨询专家");
		ChildrenData = new ArrayList<List<String>>();
		// 添加二级数据个人中心
		List<String> Child1 = new ArrayList<String>();

		Child1.add("个人资料");
		Child1.add("我的日记");
		Child1.add("我的评论");
		ChildrenData.add(Child1);
		// 添加二级数据健康处方
		List<String> Child2 = new ArrayList<String>();
		ChildrenData.add(Child2);
		// 添加二级数据健康监测
		List<String> Child3 = new ArrayList<String>();
		Child3.add("运动处方");
		Child3.add("膳食管理");
		Child3.add("中医经络");
		Child3.add("医生赠言");
		ChildrenData.add(Child3);
		// 添加二级数据健康评估
		List<String> Child4 = new ArrayList<String>();
		ChildrenData.add(Child4);
		// 添加二级数据健康知识
		List<String> Child5 = new ArrayList<String>();
		ChildrenData.add(Child5);
		// 添加二级数据专家
		List<String> Child6 = new ArrayList<String>();
		ChildrenData.add(Child6);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position is used as the id, so children in different groups share ids;
		// hasStableIds accordingly returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returning zero for every group leaves nothing to expand, so the list has no children to
		// fetch through getChild or getChildView.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return GroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return GroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row reuses its tag-held holder; otherwise the menu layout is inflated once
		// and its title view cached in a new holder.
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext,
					R.layout.main_left_fragment_menu, null);

			holder = new ViewHolder();
			holder.mTvMenuLager = (TextView) convertView
					.findViewById(R.id.mTvMenuLager);
			convertView.setTag(holder);
		}
		// 获取一级标签的标题
		holder.mTvMenuLager.setText(GroupData.get(groupPosition));
		// 设置一级标签的图片
		changeTextDraw(DrawList.get(groupPosition), holder.mTvMenuLager);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;

	}

	/**
	 * Holds a group row's title view between recycles.
	 */
	class ViewHolder {
		TextView mTvMenuLager;
		TextView mTvMenuSmall;
	}

	/**
	 * setCompoundDrawables uses the drawable's bounds as given rather than setting them, so the
	 * bounds are set to the minimum size first. The drawable is then placed on the left of the
	 * text.
	 */
	private void changeTextDraw(int drawId, TextView view) {
		Drawable drawable = mContext.getResources().getDrawable(drawId);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

}
