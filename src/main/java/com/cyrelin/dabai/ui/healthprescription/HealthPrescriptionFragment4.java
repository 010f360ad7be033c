/*
 * Loads the current user's notices once when the view is created and lists them. The reply is
 * saved in datas and added to the adapter. Typing in the search box refills the adapter from datas
 * with the notices whose text contains the trimmed input, and empty input restores them all. Rows
 * have no click handling.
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
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthprescription.Fragment4Adapter;
import com.cyrelin.dabai.base.BaseFragment;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.NoticeTask;
import com.cyrelin.dabai.model.Notice;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**通知列表*/
public class HealthPrescriptionFragment4 extends BaseFragment {

private Fragment4Adapter adapter;
private EditText mEtsearch;
private ListView mPtLvListview;
/**
 * The last successful reply and the filter's source; it stays null until a reply arrives.
 */
private List<Notice> datas;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.healthprescription_fragment4,
			container, false);
	initView(view);
	getData();
	return view;
}

/**
 * The adapter is set before getData() runs, so a reply cannot reach a null adapter.
 */
private void initView(View view) {

	mPtLvListview = (ListView) view
			.findViewById(R.id.mPtLvListview);
	adapter = new Fragment4Adapter(getActivity());
	mPtLvListview.setAdapter(adapter);

	mEtsearch = (EditText) view.findViewById(R.id.mEtsearch);
	mEtsearch.addTextChangedListener(new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String searchString = s.toString().trim();
			// nothing to filter until data has been loaded
			if (datas == null) {
				return;
			}
			if (!TextUtils.isEmpty(searchString)) {
				List<Notice> newList = new ArrayList<Notice>();
				for (int i = 0; i < datas.size(); i++) {
					// Matching is a case-sensitive contains on Notice.toString(), so what can
					// match depends on that method.
					if (datas.get(i).toString().contains(searchString)) {
						newList.add(datas.get(i));
					}
				}
				adapter.clearDatas();
				adapter.addDatas(newList);
			} else {
				adapter.clearDatas();
				adapter.addDatas(datas);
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
	// The user id is read at request time, not kept in a field.
	UserBean userBean=Constants.getUserBean();
	long userid = userBean.getUser_id();
	// The reply comes back on handler with what set to HEALTH_NOTICE.
	NoticeTask.getInstance().QueryNoticeList(userid, handler);
}

/**
 * The no-argument Handler binds to the thread that creates the fragment, normally the main thread,
 * so adapter updates happen there.
 */
private Handler handler = new Handler() {

	public void handleMessage(android.os.Message msg) {

		switch (msg.what) {
		case Constants.HEALTH_NOTICE:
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
			// From here on, the filter works from this list.
			datas = (List<Notice>) msg.obj;
			adapter.addDatas(datas);
			break;
		// Each failure case only shows a toast and leaves datas as it was.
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
