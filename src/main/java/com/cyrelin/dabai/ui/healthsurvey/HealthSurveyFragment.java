/*
 * Shows the signed-in user's survey records in a list and lets a search box narrow them. Building
 * the view fills the list with a full query for the user id from Constants. Each text change then
 * sends a keyword query, or the full query again when the trimmed text is blank. Both queries post
 * to one Handler, which hides the progress dialog, shows errors as toasts, and either refills the
 * adapter or, for a survey reply, opens the questionnaire with the returned URL.
 */
package com.cyrelin.dabai.ui.healthsurvey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseFragment;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.HealthSurvet;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.List;

public class HealthSurveyFragment extends BaseFragment{

	private Context mContext;
	private static final String TAG = HealthSurveyFragment.class.getSimpleName();
	private EditText mEtsearch;
	private ListView mlvHealthSurvey;
	private HealthSurveyAdapter mAdapter;
	private List<HealthSurvet> healthSurvets;
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		// The context is taken from the host activity here and later handed to the adapter and the
		// toasts, so it is set before initView runs.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		// Inflated without a parent; the view is kept in a field because initView looks up its
		// children through it.
		view = inflater.inflate(R.layout.activity_health_survey, null);
		initView();
		return view;
	}
	
	private void initView() {
		mEtsearch = (EditText) view.findViewById(R.id.mEtsearch);
		mlvHealthSurvey = (ListView) view.findViewById(R.id.mlvHealthSurvey);
		mAdapter = new HealthSurveyAdapter(mContext);
		mlvHealthSurvey.setAdapter(mAdapter);
		// The dialog opened here is closed in doMsgEvent, which every SURVEY_RECORD or SURVEY
		// reply reaches whatever its outcome.
		showProgreessDialog("获取数据中");
		HealthControllerTask.getInstance().QueryHealthSurvey(Constants.getUserBean().getUser_id(), handler);
		mEtsearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. For example, typing "ab" sends one search for "a" and one
				// for "ab", and clearing the box or leaving only spaces sends the full query
				// again.
				String keyword = s.toString().trim();
				Logger.i(TAG, "----------------:"+keyword);
				if (!TextUtils.isEmpty(keyword)) {
					showProgreessDialog("获取数据中");
					HealthControllerTask.getInstance().QueryHealthSurveySearch(Constants.getUserBean().getUser_id(), keyword, handler);
				}else {
					showProgreessDialog("获取数据中");
					HealthControllerTask.getInstance().QueryHealthSurvey(Constants.getUserBean().getUser_id(), handler);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	//handler消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//判断是否是自己需要消息
			switch (msg.what) {
			case Constants.SURVEY_RECORD:
				doMsgEvent(msg,Constants.SURVEY_RECORD); 
				break;
			case Constants.SURVEY:
				doMsgEvent(msg,Constants.SURVEY); 
				break;
			default:
				break;
			}
			
		}

		// type is the msg.what value; under HTTP_OK it tells a survey link (String obj) apart from
		// a record list (List obj).
		private void doMsgEvent(Message msg,int type) {
			dismissProgressDialog();
			switch (msg.arg1) {
				case Constants.HTTP_ERROR_NET:
					Logger.e(TAG, "HTTP_ERROR_NET");
					ToastUtils.showMessage(mContext, "网络出现错误，请重试");
					break;
				case Constants.DATA_ERROR:
					String error = (String) msg.obj;
					if (!TextUtils.isEmpty(error)) {
						ToastUtils.showMessage(mContext, error);
					}
					break;
				case Constants.HTTP_OK:
					Logger.i(TAG, "success msg:"+msg.obj);
					if (type == Constants.SURVEY) {
						String url = (String) msg.obj;
						HealthQuestionnaire.startActivity(mContext,url);
					}else {
						healthSurvets = (List<HealthSurvet>) msg.obj;
						// A null or empty list leaves the rows already shown in place; among these
						// cases only HTTP_NO_DATA clears them.
						if (healthSurvets != null && healthSurvets.size()>0) {
							mAdapter.clearData();
							mAdapter.setHealthSurvets(healthSurvets);
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case Constants.HTTP_NO_DATA:
					// no survey answered (or none holds the keyword): the last query's rows go
					mAdapter.clearData();
					mAdapter.notifyDataSetChanged();
					break;
				case Constants.HTTP_PARSE_ERROR:
					Logger.e(TAG, "HTTP_PARSE_ERROR");
					ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				default:
					break;
				}
			}
		};
}
