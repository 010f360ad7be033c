package com.cyrelin.dabai.ui.healthdocument;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.Attach;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.health_consult.AddConsultActivity;
import com.cyrelin.dabai.util.BroadCastUtils;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.List;

/**
 * Writes a note of the health document or the diary on the consult form: its text and attachments
 * of one kind. Extras: "edit"="edit" with "note" (and "attachs") edits that note ("edit_diary" when
 * it is a diary note), which can then also be deleted; "isDiary" with "time" (yyyy-MM-dd) writes
 * that day's diary note; none writes a new health document note.
 */
public class AddDocumentActivity extends AddConsultActivity {

	private boolean isDiary;
	private String time;
	/** Set when the note's deletion is asked for; a deleted attachment answers on the same what. */
	private boolean deleting;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = getIntent().getStringExtra("time");
		isDiary = getIntent().getBooleanExtra("isDiary", false)
				|| getIntent().getBooleanExtra("edit_diary", false);
		mActionBar.setActionBarTitle(isDiary ? "我的日记" : "健康档案");
		((TextView) findViewById(R.id.tv_sure)).setText("保存");
		if ("edit".equals(getIntent().getStringExtra("edit"))) {
			note = (HealthNote) getIntent().getSerializableExtra("note");
			attachs = (List<Attach>) getIntent().getSerializableExtra("attachs");
			initEdit();
			View delete = findViewById(R.id.tv_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleting = true;
					showDelete();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.img_add) {
			deleting = false;
		}
		super.onClick(view);
	}

	@Override
	protected void submit(UserBean userBean, String updata_content, String ids) {
		HealthControllerTask.getInstance().SaveHealthNote(userBean.getUser_id() + "",
				note == null ? "" : note.getId(), time, updata_content, ids, saveHandler);
	}

	@Override
	protected void doMsgEnvent(Message msg, int type) {
		if (type == 2 && deleting && msg.arg1 == Constants.HTTP_OK) {
			dismissProgressDialog();
			ToastUtils.showMessage(this, (String) msg.obj);
			finish();
		} else {
			super.doMsgEnvent(msg, type);
		}
	}

	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != Constants.ADD_NOTE) {
				return;
			}
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				ToastUtils.showMessage(AddDocumentActivity.this, (String) msg.obj);
				if (isDiary) {
					BroadCastUtils.sendAddDiarySuccessBroadCast(AddDocumentActivity.this);
				}
				finish();
				break;
			case Constants.DATA_ERROR:
				ToastUtils.showMessage(AddDocumentActivity.this, (String) msg.obj);
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(AddDocumentActivity.this, "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_PARSE_ERROR:
				ToastUtils.showMessage(AddDocumentActivity.this, "网络错误");
				break;
			}
		}
	};
}
