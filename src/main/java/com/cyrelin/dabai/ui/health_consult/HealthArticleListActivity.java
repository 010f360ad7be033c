/*
 * Shows a searchable list of health articles fetched through DoctorTask, and opens
 * HealthQuestionnaire with the URL of a tapped article. initView starts the fetch with the handler
 * as callback, and the handler's success branch stores the list in mArticles and attaches the
 * adapter. A text watcher on the search box filters mArticles into mSearchArticles on each edit
 * and swaps the adapter's data between the two lists. mArticles stays null until the first
 * successful response.
 */
package com.cyrelin.dabai.ui.health_consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthdoctor.HealthArticlAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.DoctorTask;
import com.cyrelin.dabai.model.Article;
import com.cyrelin.dabai.ui.healthsurvey.HealthQuestionnaire;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class HealthArticleListActivity extends BaseActivity {
	private static final String TAG = HealthArticleListActivity.class.getSimpleName();
	private HealthArticlAdapter mAdapter;
	private Context mContext;
	private CommonActionBar mActionBar;
	private ListView mlvDoctorArticls;
	private List<Article> mArticles,mSearchArticles;
	private EditText mEtSearch;
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HealthArticleListActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected boolean isHideActionbar() {
		return false;
	}
	/*
	 * 命令消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.Doctor_Article:
				doMessageEvent(msg);
				break;
			default:
				break;
			}
		};

		private void doMessageEvent(Message msg) {

			switch (msg.arg1) {
			case Constants.HTTP_OK:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<Article> articles = (List<Article>) msg.obj;
					mArticles = articles;
					Logger.d(TAG, "mArticles:"+mArticles.toString());
					mAdapter.setArticles(mArticles);					
					// The adapter is attached only here, so the list view stays empty until the
					// first successful response.
					mlvDoctorArticls.setAdapter(mAdapter);
				}
				break;
			default:
				break;
			}

		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_doctor_articl);
		mSearchArticles = new ArrayList<Article>();
		initActionBar();
		initView();
	}

	/*
	 * 
	 * 初始化界面
	 */
	private void initView() {
		Logger.i(TAG, "initview");
		mEtSearch = (EditText) findViewById(R.id.mEtSearch);
		
		mlvDoctorArticls = (ListView) findViewById(R.id.mlvDoctorArticls);
		mAdapter = new HealthArticlAdapter(mContext);
		DoctorTask.getInstance(mContext).getHealthArticles(handler);
		mlvDoctorArticls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// The item is looked up through the adapter by position rather than from
				// mArticles, so during a search it comes from the filtered list on screen.
				HealthQuestionnaire.startActivity(mContext, ((Article) parent.getItemAtPosition(position)).getUrl());
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Empty or whitespace-only text restores the full list; other text is matched
					// untrimmed and case-sensitively against each article's toString(), e.g. "ab"
					// keeps an article whose string form contains "ab" but not one containing only
					// "AB".
					if(!TextUtils.isEmpty(s.toString().trim())){
						
						// 文章列表尚未加载时不做筛选
						for(int i = 0 ; mArticles != null && i< mArticles.size();i++){
							Article article = mArticles.get(i);
							if(article.toString().contains(s)){
								mSearchArticles.add(article);
							}
						}
						mAdapter.setArticles(mSearchArticles);
						mAdapter.notifyDataSetChanged();
						
					}else{
						mAdapter.setArticles(mArticles);
						mAdapter.notifyDataSetChanged();
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				// Android calls beforeTextChanged, then onTextChanged, then afterTextChanged for
				// each edit, so this fresh list is the one onTextChanged fills and
				// afterTextChanged later drops.
				mSearchArticles = new ArrayList<Article>();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mSearchArticles = null;
			}
		});
		
	}
	
	
	/*
	 * 
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("健康知识");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSupportActionBar.setCustomView(mActionBar);
	}

}
