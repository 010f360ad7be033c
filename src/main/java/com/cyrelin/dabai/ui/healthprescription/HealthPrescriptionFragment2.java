/*
 * Loads the current user's food list once when the view is created and shows it in a plain list.
 * The reply is kept in mFoodLists. Typing in the search box rebuilds the adapter's rows from that
 * list by substring match, and empty text restores the full list. Tapping a row opens the food's
 * detail screen with its id.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthprescription.FragmentFoodListAdapter;
import com.cyrelin.dabai.base.BaseFragment;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MeridianTask;
import com.cyrelin.dabai.model.FoodList;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 食物列表
 */
public class HealthPrescriptionFragment2 extends BaseFragment {

	/**
	 * Holds the last successful response. The filter starts from it.
	 */
	private List<FoodList> mFoodLists;
	private ListView mF3Listview; // 显示数据
	private FragmentFoodListAdapter mAdapter; // fragmentAdapter
	private EditText mEtsearch;
	private View view;

	private long userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the same layout as HealthPrescriptionFragment3, so both look up mF3Listview and
		// mEtsearch.
		view = inflater.inflate(R.layout.healthprescription_fragment3,
				container, false);
		UserBean userBean=Constants.getUserBean();
		userid = userBean.getUser_id();
		// initView() must run first, because getData() uses the mF3Listview found there.
		initView(view);
		getData();
		return view;
	}

	/**
	 * Only the search box is wired here. The adapter and click handling are set up in getData().
	 */
	private void initView(View view) {
		mF3Listview = (ListView) view.findViewById(R.id.mF3Listview);
		mEtsearch = (EditText) view.findViewById(R.id.mEtsearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String searchString = s.toString().trim();
				// nothing to filter until data has been loaded
				if (mFoodLists == null) {
					return;
				}
				if (!TextUtils.isEmpty(searchString)) {
					List<FoodList> newList = new ArrayList<FoodList>();
					for (int i = 0; i < mFoodLists.size(); i++) {
						// Matching is a case-sensitive contains on FoodList.toString(). For
						// example, typing "rice" keeps only items whose text includes exactly
						// "rice".
						if (mFoodLists.get(i).toString().contains(searchString)) {
							newList.add(mFoodLists.get(i));
						}
					}
					mAdapter.clearDatas();
					mAdapter.addDatas(newList);
				} else {
					mAdapter.clearDatas();
					mAdapter.addDatas(mFoodLists);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void getData() {
		showProgreessDialog("数据加载中");
		// A new adapter is built on every call, so any rows shown before are dropped.
		mAdapter = new FragmentFoodListAdapter(getActivity());	// fragmentAdapter
		mF3Listview.setAdapter(mAdapter);
		mF3Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is fetched through the list view, and its id is passed to the detail
				// screen's startActivity helper.
				String foodid = ((FoodList) parent.getItemAtPosition(position)).getId();
				HealthFoodDetailActivity.startActivity(getActivity(), foodid);
			}
		});
		// The reply comes back on handler with what set to FOODLIST. Until then mFoodLists stays
		// null and the filter does nothing.
		MeridianTask.getInstance().QuerFoodList(userid, handler);
	}

	/**
	 * Only FOODLIST messages are handled; others are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.FOODLIST:
				dismissProgressDialog();
				doMsgEnvent(msg);
				break;
			}
		};
		@SuppressWarnings("unchecked")
		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				// Clearing first makes a repeated reply replace the rows rather than add to them.
				mAdapter.clearDatas();
				mFoodLists = (List<FoodList>)msg.obj;
				mAdapter.addDatas(mFoodLists);
				break;
			// Each failure case only shows a toast, so the rows and mFoodLists keep their earlier
			// state.
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getActivity(), "网络错误");
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(getActivity(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(getActivity(), "没有数据");
				break;
			}
		}
	};
}
