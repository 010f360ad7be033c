/*
 * Loads the current user's meridian list when the view is created, shows it, and lets the search
 * box filter it in memory. Views and the filter are wired in onCreateView. The adapter, item
 * clicks and the request are set up by getDataMeridianList(). The reply handler stores the list as
 * the filter's source and refills the adapter, and tapping a row opens that meridian's detail
 * screen.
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
import com.cyrelin.dabai.adapter.healthprescription.Fragment3Adapter;
import com.cyrelin.dabai.base.BaseFragment;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MeridianTask;
import com.cyrelin.dabai.model.MeridianList;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthPrescriptionFragment3 extends BaseFragment {

	private ListView mF3Listview; // 显示数据
	private Fragment3Adapter adapter; // fragmentAdapter
	private EditText mEtsearch;
	private View view;
	private long userid;
	/**
	 * Holds the last successful reply. It is null until then, which keeps the filter from touching
	 * the adapter before there is data.
	 */
	private List<MeridianList> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.healthprescription_fragment3,
				container, false);
		showProgreessDialog("数据加载中");
		UserBean userBean=Constants.getUserBean();
		userid = userBean.getUser_id();
		mF3Listview = (ListView) view.findViewById(R.id.mF3Listview);
		mEtsearch = (EditText) view.findViewById(R.id.mEtsearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String searchString = s.toString().trim();
				// nothing to filter until data has been loaded
				if (list == null) {
					return;
				}
				if (!TextUtils.isEmpty(searchString)) {
					List<MeridianList> newList = new ArrayList<MeridianList>();
					for(int i = 0;i<list.size();i++){
						// Matching is a case-sensitive substring check on MeridianList.toString().
						// For example, with the text "lung", an item is kept only if that exact
						// text appears in its toString().
						if(list.get(i).toString().contains(searchString)){
							newList.add(list.get(i));
						}
					}
					adapter.clearDatas();
					adapter.addDatas(newList);
				}else{
					adapter.clearDatas();
					adapter.addDatas(list);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Runs after the views are found, since it sets the adapter on mF3Listview.
		getDataMeridianList();
		return view;
	}
	
	private void getDataMeridianList() {
		showProgreessDialog("数据加载中");
		// The adapter is created here, not with the views, so it exists only once this method has
		// run.
		adapter = new Fragment3Adapter(getActivity());	// fragmentAdapter
		mF3Listview.setAdapter(adapter);
		
		mF3Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MeridianList meridianList = (MeridianList) parent
						.getItemAtPosition(position);
				// Only the meridian's id is passed to the detail screen.
				HealthMerdianDetailActivity.startActivity(getActivity(),
						meridianList.getId());
			}
		});
		MeridianTask.getInstance().QueryMeridianList(userid, handler);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only HEALTH_MERIDIANLIST replies are handled; other messages are ignored.
			switch (msg.what) {
			case Constants.HEALTH_MERIDIANLIST:
				dismissProgressDialog();
				doMsgEnvent(msg);	// 经络列表
				break;
			}
		};
		
		@SuppressWarnings("unchecked")
		private void doMsgEnvent(Message msg) { 	// 经络列表
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				// Clearing before adding makes a new reply replace the rows.
				adapter.clearDatas();
				list = (List<MeridianList>)msg.obj;
				adapter.addDatas(list);
				break;
			// Each failure case only shows a toast; earlier rows and list stay as they were.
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
