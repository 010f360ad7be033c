/*
 * Edits a single diary entry. The date parts, the existing text and the entry id arrive as intent
 * extras. The title shows the date, and the save button sends the edited text through
 * HealthControllerTask.SaveHealthNote. The handler's ADD_NOTE reply closes the screen on success,
 * or keeps it open with a retry message on a network or parse error.
 */
package com.cyrelin.dabai.ui.healthDiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class EditMyDiaryActivity extends BaseActivity {
	
	private static final String TAG = EditMyDiaryActivity.class.getSimpleName();
	private Context mContext;
	private String year,month,day,content;
	private EditText mEtDiaryContent;
	private CommonActionBar mCommonActionBar;
	private String id;
	
	/**
	 * Every value travels as a String extra. id tells the save call which entry to write.
	 */
	public static void startActivity(Context context, String year, String month, 
			String day, String content, String id) {
		Intent intent = new Intent();
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		intent.putExtra("content", content);
		intent.putExtra("id", id);
		intent.setClass(context, EditMyDiaryActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected boolean isHideActionbar() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_edit_diary);
		year = getIntent().getStringExtra("year");
		month = getIntent().getStringExtra("month");
		day = getIntent().getStringExtra("day");
		content = getIntent().getStringExtra("content");
		id = getIntent().getStringExtra("id");
		initActionBar();
		initView();
	}
	private void initView() {
		mEtDiaryContent = (EditText) findViewById(R.id.mEtDiaryContent);
		// With no content extra the field keeps whatever the layout gives it.
		if (content != null) {
			mEtDiaryContent.setText(content);
		}
	}
	private void initActionBar() {
		mCommonActionBar = new CommonActionBar(mContext);
		// Month and day are inserted as given, with no padding. Month "3" and day "7" give
		// "…3月7日". A missing extra appears as "null".
		mCommonActionBar.setActionBarTitle(year + "年" + month + "月" + day + "日");
		mCommonActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditMyDiaryActivity.this.finish();
					}
				});
		mSupportActionBar.setCustomView(mCommonActionBar);
	}
	
	public void mBtnSavrDiary(View view){
		//获取日记
		String textContent = mEtDiaryContent.getText().toString();
		String userid = Constants.getUserBean().getUser_id() + "";
		//格式化日期
		String groupTime = year + "-" + month + "-" + day;
		
		// The dialog is dismissed in doMsgEvent for every ADD_NOTE reply, whatever its status.
		showProgreessDialog("");
		// The date is sent without padding, so year y, month "3" and day "7" are sent as "y-3-7",
		// matching the title's parts.
		HealthControllerTask.getInstance().SaveHealthNote(userid, id, groupTime, textContent, null, handler);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.ADD_NOTE:
				doMsgEvent(msg);
				break;
			default:
				break;
			}
		}

		private void doMsgEvent(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			// The server's text is shown as the toast, then the screen closes and returns to the
			// caller.
			case Constants.HTTP_OK:
				Logger.d(TAG, "success obj:"+msg.obj);
				String result = (String) msg.obj;
				ToastUtils.showMessage(mContext, result);
				EditMyDiaryActivity.this.finish();
				break;
			// On a network or parse error the screen stays open with the typed text intact, so the
			// user can press save again.
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				break;
			case Constants.HTTP_PARSE_ERROR:
				Logger.e(TAG, "HTTP_PARSE_ERROR");
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				break;
			// Other statuses only dismiss the dialog and leave the screen open without a message.
			default:
				break;
			}
		}
		
	};
	
}
