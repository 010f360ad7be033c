/*
 * Lists doctors in two modes, the user's own experts and all experts, and opens
 * DoctorDetailActivity for a tapped doctor. Each query goes through DoctorTask with the shared
 * handler: its Doctor_List branch replaces mDoctorLists and the adapter's data, and a successful
 * DELETE result reloads the user's own list. The tab clicks switch isMyDoctor and the query, the
 * department box swaps the doctor list for a department list whose pick runs a filtered query, and
 * the search box filters mDoctorLists into mSearchDoctors on each edit. The screen starts on the
 * user's own list whatever the isMyDoctor extra says; that extra only sets the title and hides the
 * tab bar.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthdoctor.DoctorListAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.DoctorTask;
import com.cyrelin.dabai.model.DoctorLists;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类描述： 健康咨询(医生列表页)
 * 
 */
public class HealthConsult extends BaseActivity implements View.OnClickListener {

	public static final String TAG = HealthConsult.class.getSimpleName();
	private Context mContext;
	private CommonActionBar mActionBar;
	/**
	 * Read from the intent in onCreate and then flipped by the tab clicks; when it starts true the
	 * tab bar is hidden, so the tabs cannot be used on that screen.
	 */
	private boolean isMyDoctor;
	private TextView mTvKS;
	private TextView mTvNum1, mTvNum2;
	private ListView mLvDoctors, mLvDepartment;
	private EditText mEtsearch;
	private DoctorListAdapter mAdapter;
	/**
	 * mDoctorLists holds the last successful result and is never null once initView has run;
	 * mSearchDoctors exists only between beforeTextChanged and afterTextChanged of one edit.
	 */
	private List<DoctorLists> mDoctorLists ,mSearchDoctors;
	private LinearLayout mLlTitle;

	/*
	 * 命令消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.Doctor_List:
				doMessage(msg);
				break;
			case Constants.DELETE:
				doDeleteMessage(msg);
				break;
			}
		}

		private void doDeleteMessage(Message msg) {
			// Dismissed on every result, including network errors and result codes not handled
			// below.
			dismissProgressDialog();
			switch (msg.arg1) {// 请求结果吗
			case Constants.HTTP_OK:
				String res = (String) msg.obj;
				if(res!=null){
					ToastUtils.showMessage(mContext, res);
					// After a successful delete the user's own expert list is fetched again,
					// whichever tab is showing.
					getAndSetData();
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, (String) msg.obj);
				break;
			}
		}

		private void doMessage(Message msg) {

			dismissProgressDialog();
			switch (msg.arg1) {// 请求结果吗
			case Constants.HTTP_OK:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<DoctorLists> doctorLists = (List<DoctorLists>) msg.obj;
					mDoctorLists = doctorLists;
					Logger.i(TAG, "HTTP_OK mDoctorLists:"+mDoctorLists.toString());
					mAdapter.setmDoctorLists(mDoctorLists);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.HTTP_ERROR_NET:
				// Only the adapter is cleared; mDoctorLists keeps its last result, so a later
				// search still filters that earlier list.
				mAdapter.clearData();//清除数据
				break;
			case Constants.HTTP_NO_DATA:// 0个私人专家
				ToastUtils.showMessageLong(mContext, "亲，您还没有私人专家为您服务。请到“全部专家”页面找到您信赖的专家，然后点击“申请服务”按钮，进行后续操作，添加该专家进入您的“我的专家”列表里。");
				mAdapter.clearData();//清除数据
				break;
			}

		}
	};
	
	//点击科室选项后，显示的科室列表
	private String[] departments ={"全部科室","正骨科",
	"推拿科",
	"康复科",
	"理疗科",
	"骨科",
	"关节科",
	"针灸科",
	"体验中心",
	"预防保健科",
	"肝胆外科",
	"泌尿外科",
	"耳鼻喉科",
	"神经内科",
	"神经外科"};
	
	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, HealthConsult.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_doctor_list);
		isMyDoctor = getIntent().getBooleanExtra("isMyDoctor", false);// 默认为false

		// initActionBar must run after isMyDoctor is read, because it picks the title from it.
		initActionBar();
		initView();
		getAndSetData();
	}

	/**
	 * 获取并显示数据
	 */
	private void getAndSetData() {

		DoctorTask.getInstance(
				mContext).getMyDoctorList(
						Constants.getUserBean().getUser_id() + "", handler);

	}

	/**
	 * 
	 * 初始化布局
	 */
	private void initView() {
		mLlTitle = (LinearLayout) findViewById(R.id.mLlTitle);
		mTvNum1 = (TextView) findViewById(R.id.mTvNum1);// 我的专家
		mTvNum1.setOnClickListener(this);
		mTvNum2 = (TextView) findViewById(R.id.mTvNum2);// 全部专家
		mTvNum2.setOnClickListener(this);
		// The "my experts" tab starts highlighted, matching the getAndSetData call in onCreate.
		mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget);

		mAdapter = new DoctorListAdapter(mContext);
		mDoctorLists = new ArrayList<DoctorLists>();
		mLvDepartment = (ListView) findViewById(R.id.mLvDepartment);
		mTvKS = (TextView) findViewById(R.id.mTvKS);// 全部科室筛选框
		mTvKS.setVisibility(View.GONE);
		// “我的专家”模式下隐藏标签栏和科室筛选框
		if (isMyDoctor) {
			mLlTitle.setVisibility(View.GONE);
			mTvKS.setVisibility(View.GONE);

		} else {// 否则显示标签栏
			mLlTitle.setVisibility(View.VISIBLE);
		}
		//点击科室筛选框后，展示科室列表
		mTvKS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.i(TAG, "科室选择");
				mLvDoctors.setVisibility(View.GONE);
				mLvDepartment.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter  = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_list_item_1, departments
						);
				mLvDepartment.setAdapter(adapter);
			}
		});
		
		//科室筛选(选项)的点击事件
		mLvDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds because android.R.layout.simple_list_item_1 rows are a single
				// TextView, so the row text is the department name, the first entry included, sent
				// unchanged as the query.
				TextView textView = (TextView)view;
				String department =(String) textView.getText();
				Logger.e(TAG, "选中的科室为："+ department);
				// 将选择的科室的名字作为参数传进去
				showProgreessDialog("数据加载中");
				mLvDoctors.setVisibility(View.VISIBLE);
				mLvDepartment.setVisibility(View.GONE);
				DoctorTask.getInstance(mContext).getDoctorList(
						department, handler);
				
			}
		});
		
		// The click listeners set above read mLvDoctors only when they fire, by which time this
		// assignment has run.
		mLvDoctors = (ListView) findViewById(R.id.mLvDoctors);
		mLvDoctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes the adapter's current list, so while a search is active the position
				// refers to the filtered doctors.
				String doctor_id = mAdapter.getmDoctorLists().get(position)
						.getDoctor_id();
				DoctorDetailActivity.startActivity(mContext, doctor_id);
			}
		});

		mLvDoctors.setAdapter(mAdapter);
		
		mEtsearch = (EditText) findViewById(R.id.mEtsearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.e(TAG, "onTextChanged s:"+s.toString());
				// Whitespace-only text restores the full list; other text keeps doctors whose
				// toString() contains it untrimmed and case-sensitively, e.g. "Li" keeps a doctor
				// whose string form contains "Li" but not one containing only "li".
				if(!TextUtils.isEmpty(s.toString().trim())){
					
					for(int i = 0 ;i< mDoctorLists.size();i++){
						DoctorLists mDoctor = mDoctorLists.get(i);
						if(mDoctor.toString().contains(s)){
							mSearchDoctors.add(mDoctor);
						}
					}
					mAdapter.setmDoctorLists(mSearchDoctors);
					mAdapter.notifyDataSetChanged();
					
				}else{
					Logger.i(TAG, "");
					mAdapter.setmDoctorLists(mDoctorLists);
					mAdapter.notifyDataSetChanged();
				}
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.i(TAG, "beforeTextChanged mSearchDoctors:"+String.valueOf(mSearchDoctors));
				// This fresh list is the one the following onTextChanged of the same edit fills.
				mSearchDoctors = new ArrayList<DoctorLists>();
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSearchDoctors = null;
				Logger.i(TAG, "afterTextChanged mSearchDoctors:"+String.valueOf(mSearchDoctors));
			}
		});

	}

	/*
	 * 
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 标题
		if (isMyDoctor) {
			mActionBar.setActionBarTitle("我的专家");

		} else {
			mActionBar.setActionBarTitle("健康咨询");
		}

		mSupportActionBar.setCustomView(mActionBar);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTvNum1:// 我的专家
			mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget);
			mTvNum2.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			isMyDoctor = true;
			mTvKS.setVisibility(View.GONE);
			DoctorTask.getInstance(mContext).getMyDoctorList(
					Constants.getUserBean().getUser_id() + "", handler);
			break;
		case R.id.mTvNum2:// 全部专家
			mTvNum2.setBackgroundResource(R.drawable.ic_personal_tabwidget);
			mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			isMyDoctor = false;
			mTvKS.setVisibility(View.VISIBLE);
			// An empty department string is sent for all experts, unlike a department-list pick,
			// which sends the entry's text.
			DoctorTask.getInstance(mContext).getDoctorList(
					"", handler);

			break;

		}
	}


}
