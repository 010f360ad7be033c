/*
 * Shows a list of videos, taken either from an intent extra or from a network query, and refuses
 * playback once a given end time has passed. onCreate shows a progress dialog and builds the
 * action bar and the list. It then either fills the adapter from a serialized Videos extra, or
 * asks UserControllerTask for the user's videos, whose reply reaches the handler field and is
 * added to the same adapter. initView runs compreTime on the "endTime" extra before any tap, and
 * the isOpenVideo flag it sets decides whether a tap opens VideoActivity or shows an expiry toast.
 */
package com.cyrelin.dabai.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.video.VideoAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.model.Videos;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.Calendar;
import java.util.List;

public class VideoListActivity extends BaseActivity {
	private Context mContext;
	private CommonActionBar mActionBar;
	private ListView mLvViewList;
	private VideoAdapter adapter;
	private static final String TAG = VideoListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		// mContext must be set before initActionBar and initView, because both pass it to the
		// widgets they create.
		mContext = this;
		showProgreessDialog("数据获取中");
		initActionBar();
		// initView has to run before the mode branch, because it creates the adapter that both
		// branches fill.
		initView();
		Intent intent = getIntent();
		// A missing extra falls back to 2, so callers that pass nothing, such as the static
		// startActivity below, get the network query.
		int open_mode = intent.getIntExtra("open_mode", 2);
		// 1：使用传入的视频列表，2：请求网络数据
		if (open_mode == 1) {
			// Mode 1 relies on the sender having put a Videos object under "videos"; the dialog is
			// closed at once because no request is made.
			Videos videos = (Videos) intent.getSerializableExtra("videos");
			adapter.addDatas(videos.getVideolist());
			dismissProgressDialog();
		} else if (open_mode == 2) {
			// 请求数据开始
			getData();
		}

	}

	/**
	 * The current user's id comes from the shared user bean, and handler is passed in so the
	 * result comes back as a message on this activity's thread.
	 */
	private void getData() {
		long user_id = Constants.getUserBean().getUser_id();
		UserControllerTask.getInstance().queryMyVideoData(user_id, handler);
	}

	private void initView() {
		mLvViewList = (ListView) findViewById(R.id.mLvViewList);
		adapter = new VideoAdapter(mContext);
		mLvViewList.setAdapter(adapter);
		String endTime = getIntent().getStringExtra("endTime");
		compreTime(endTime);
		mLvViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// isOpenVideo is true when compreTime found the end time already past, so true
				// here means playback is refused.
				if (!isOpenVideo) {
					Intent intent = new Intent(VideoListActivity.this,
							VideoActivity.class);
					// Each extra is read from the tapped row's Video through getItemAtPosition,
					// which returns the adapter's item for that position.
					intent.putExtra("video_url", ((Video) parent
							.getItemAtPosition(position)).getVideo_url());
					intent.putExtra("video_name", ((Video) parent
							.getItemAtPosition(position)).getVideo_name());
					intent.putExtra("video_id", ((Video) parent
							.getItemAtPosition(position)).getVideo_id());
					startActivity(intent);
				} else {
					ToastUtils.showMessage(mContext, "该运动处方已经过期");
				}
			}
		});
	}

	/**
	 * Only compreTime sets it, and only to true, so it reflects the clock at the moment the screen
	 * was created.
	 */
	private boolean isOpenVideo = false;

	// 比较运动处方当前系列是否过期
	private void compreTime(String t) {
		// 未传入结束时间时不做比较
		if (t == null) {
			return;
		}
		Logger.i(TAG, t);
		// Compares field by field, from year down to second: the first field smaller than now
		// marks the end time as past, and a larger one ends the check as not past. Example: an end
		// time of today at 10:30 while the clock reads 10:31 matches on year, month, day and hour,
		// then 30 < 31 sets the flag.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;// 数值小1
		int day = c.get(Calendar.DAY_OF_MONTH);
		int minute = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int sec = c.get(Calendar.SECOND);

		Logger.i(TAG, "当前时间：" + year + "-" + month + "-" + day + " " + hour + ":"
				+ minute + ":" + sec);

		if (!"".equals(t)) {
			// The text is split on a space into date and time, the date on "-" into year, month
			// and day, and the time on ":" into hour, minute and second.
			String[] times = t.split(" ");
			if (times.length > 0) {
				String[] times1 = times[0].split("-");
				// A date with no time part leaves times2 empty, so only the date is compared.
				String[] times2 = times.length > 1 ? times[1].split(":") : new String[0];
				if (times1.length > 1) {
					if (Integer.parseInt(times1[0]) < year) {
						Logger.i(TAG, "处方过期");
						isOpenVideo = true;
					} else if (Integer.parseInt(times1[0]) == year) {
						if (Integer.parseInt(times1[1]) < month) {
							Logger.i(TAG, "处方过期");
							isOpenVideo = true;
						} else if (Integer.parseInt(times1[1]) == month) {
							if (Integer.parseInt(times1[2]) < day) {
								Logger.i(TAG, "处方过期");
								isOpenVideo = true;
							} else if (Integer.parseInt(times1[2]) == day
									&& times2.length > 1) {
								if (Integer.parseInt(times2[0]) < hour) {
									Logger.i(TAG, "处方过期");
									isOpenVideo = true;
								} else if (Integer.parseInt(times2[0]) == hour) {
									if (Integer.parseInt(times2[1]) < minute) {
										Logger.i(TAG, "处方过期");
										isOpenVideo = true;
									} else if (Integer.parseInt(times2[1]) == minute) {
										// Equal seconds count as past, so the end instant itself
										// is already expired.
										if (Integer.parseInt(times2[2]) <= sec) {
											Logger.i(TAG, "处方过期");
											isOpenVideo = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("康复视频");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs on that looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.VIDEO:
				doMsgEnvent(msg);
				break;
			}
		}

		private void doMsgEnvent(Message msg) {
			// The dialog is closed for every reply of this kind, whatever arg1 holds, including
			// codes with no case below.
			dismissProgressDialog();

			switch (msg.arg1) {
			case Constants.HTTP_OK:
				@SuppressWarnings("unchecked")
				List<Video> videos = (List<Video>) msg.obj;
				// A successful reply with a null list leaves the list as it was, with the dialog
				// already closed.
				if (videos != null) {
					Logger.e(TAG, "video:" + videos.toString());
					adapter.addDatas(videos);
				}

				break;

			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				break;
			}
		}
	};

	/**
	 * Starts the screen with no extras, so open_mode becomes 2 and endTime is null: the list is
	 * fetched over the network and no expiry check is made.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, VideoListActivity.class);
		context.startActivity(intent);
	}

}
