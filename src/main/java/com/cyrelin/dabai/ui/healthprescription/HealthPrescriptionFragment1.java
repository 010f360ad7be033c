/*
 * Shows the current user's health recipes as a paged list that pulls down to reload from page one
 * and pulls up for the next page. Every request, whether a page load or a server search from the
 * Enter key, replies through the one handler. That handler either replaces or appends rows
 * depending on isXL. Typing in the search box filters the recipes of the last reply in memory, and
 * tapping a row opens that recipe's detail screen.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthprescription.Fragment1Adapter;
import com.cyrelin.dabai.base.BaseFragment;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.model.HealthMove;
import com.cyrelin.dabai.model.HealthRecipeInfo;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthPrescriptionFragment1 extends BaseFragment {

	/**
	 * The page last asked for. Pull-down and Enter in the empty box reset it to 1, pull-up adds 1
	 * and a pull-up that fails takes it back.
	 */
	private int currPage = 1;
	private EditText mEtsearch;
	private Fragment1Adapter adapter;
	private PullToRefreshListView mPtLvListview;
	private long userid;
	/**
	 * The last HealthMove reply. The text filter searches only its recipes, not every row added
	 * from earlier pages.
	 */
	private HealthMove datas;
	/**
	 * True when the next successful reply should replace the rows, false when it should be
	 * appended. Pull-down and Enter set it true, and pull-up sets it false.
	 */
	private boolean isXL=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.healthprescription_fragment,
				container, false);
		// The user id must be read before getData(), which sends it with the first request.
		initUserBean();
		initView(view);
		getData();
		return view;
	}

	private void initUserBean() {
		UserBean userBean=Constants.getUserBean();
		// Read once here, so a change of user after the view is built is not seen.
		userid = userBean.getUser_id();
	}

	private void getData() {
		showProgreessDialog("数据加载中");
		HealthPrescriptionControllerTask.getInstance().QueryHealthRecipeList(
				userid, currPage, handler);
	}

	private void initView(View view) {
		mEtsearch = (EditText) view.findViewById(R.id.mEtsearch);

		mEtsearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("keycode:-----------"+keyCode);
				// Enter with empty text reloads the list from its first page. Any other text runs a
				// server search whose results replace the list.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {  
					// The ACTION_DOWN check makes one key press act once instead of on both key
					// down and key up.
					String searchString = mEtsearch.getText().toString().trim();
					if(TextUtils.isEmpty(searchString)){
						currPage = 1;
						isXL = true;
						getData();
					}else{
						showProgreessDialog("数据加载中");
						HealthPrescriptionControllerTask
								.getInstance()
								.QueryHealthRecipeSearchList(
										userid, searchString,handler);
						isXL = true;
					}
				}
				// Returning false leaves the key event unconsumed, so the box still receives it.
				return false;
			}
		});
		
		mEtsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String searchString = s.toString().trim();
				System.out.println("###############################onTextChanged"+searchString);
				// nothing to filter until data has been loaded
				if (datas == null || datas.getRecipe() == null) {
					return;
				}
				if(!TextUtils.isEmpty(searchString)){
					List<HealthRecipeInfo> newList = new ArrayList<HealthRecipeInfo>();
					for(int i =0;i<datas.getRecipe().size();i++){
						// Matching is a case-sensitive contains on each item's toString(), so
						// which fields can match depends on HealthRecipeInfo.toString().
						if(datas.getRecipe().get(i).toString().contains(searchString)){
							newList.add(datas.getRecipe().get(i));
						}
					}
					adapter.clearDatas();
					adapter.addDatas(newList);
				}else{
					// Empty text puts back every recipe of the last reply.
					adapter.clearDatas();
					adapter.addDatas(datas.getRecipe());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("###############################beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("###############################afterTextChanged");
			}
		});

		mPtLvListview = (PullToRefreshListView) view
				.findViewById(R.id.mPtLvListview);
		adapter = new Fragment1Adapter(getActivity());
		mPtLvListview.setAdapter(adapter);
		// Both pull directions start on; the reply handler narrows this once it knows the page
		// size.
		mPtLvListview.setMode(PullToRefreshBase.Mode.BOTH);// 能下拉能上拉

		mPtLvListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time, abbreviated, as
						// the last-update label.
						String mLabel = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(mLabel);
						currPage = 1;
						isXL = true;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A search, or the filter typed, shows its matches: no page of the list
						// goes below them.
						if (!TextUtils.isEmpty(mEtsearch.getText().toString().trim())) {
							// The pull indicator is closed here because no request is made whose
							// reply would close it in the handler.
							mPtLvListview.onRefreshComplete();
							return;
						}
						// For example, with currPage at 2, pulling up asks for page 3. If that
						// reply fails, the handler sets it back to 2.
						currPage = currPage + 1;
						getData();
						isXL = false;
					}
				});

		mPtLvListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HealthRecipeInfo info = (HealthRecipeInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						HealthRecipeInfoActivity.class);
				// The detail screen gets only the recipe id, under the key "recipe_id".
				intent.putExtra("recipe_id", info.getRecipeId());
				startActivity(intent);
				System.out.println("###########################点击我了亲###############################"+position+"####"+info.getRecipeId());
			}
		});
	}

	/**
	 * The no-argument Handler binds to the thread that builds the fragment, normally the main
	 * thread, so all reply handling runs there. Only HEALTH_MOVE messages are acted on; others are
	 * ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case Constants.HEALTH_MOVE:
				doMsgEnvent(msg);
				break;
			}
		};

		private void doMsgEnvent(Message msg) {

			// Runs for every outcome, so the loading dialog closes on success and failure alike.
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				mPtLvListview.onRefreshComplete(); // 下拉刷新onRefreshComplete
				// Stored even when null, which also leaves the text filter with nothing to work
				// on.
				datas = (HealthMove) msg.obj;
				if (datas != null) {
					if(isXL){
						adapter.clearDatas();
					}
					if ((datas.getRecipe() != null)
							&& (datas.getRecipe().size() != 0)) {
						adapter.addDatas(datas.getRecipe());
						// A page with fewer than 20 recipes is taken as the last one. For example,
						// 12 rows turn pull-up off, while 20 rows keep both directions. A reply
						// with no recipes adds nothing and leaves the mode as it was.
						if (datas.getRecipe().size() < 20) {
							mPtLvListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只能下拉不能上拉
						} else {
							mPtLvListview.setMode(PullToRefreshBase.Mode.BOTH);// 能下拉能上拉
						}
					}
				}
				break;
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getActivity(), "网络错误");
				mPtLvListview.onRefreshComplete();
				// a failed pull-up's page is asked for again on the next one
				if (!isXL) {
					currPage--;
				}
				break;
			case Constants.HTTP_ERROR_NET:
				mPtLvListview.onRefreshComplete();
				ToastUtils.showMessage(getActivity(), "HTTP_ERROR_NET");
				if (!isXL) {
					currPage--;
				}
				break;
			case Constants.HTTP_NO_DATA:
				mPtLvListview.onRefreshComplete();
				ToastUtils.showMessage(getActivity(), "没有数据");
				break;
			}
		}
	};
}
