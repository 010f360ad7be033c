/*
 * Builds a play queue in videos and walks through it with current. The queue is either one video
 * from the extras or the list from queryMyVideoData, whose reply starts the first play. play()
 * sets the title and URI and stamps startTime. onCompletion reports the video complete and moves
 * on, and onDestroy reports an unfinished one. startTime doubles as the "playing" flag: report
 * clears it, so each play is reported once.
 */
package com.cyrelin.dabai.ui.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.VideoView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.http.task.VideoTask;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.util.BroadCastUtils;
import com.cyrelin.dabai.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plays rehab videos in Android's VideoView: the one the list hands over (video_url, video_name,
 * video_id) or, with open_mode 0 (the home screen's video tile), the user's videos one after
 * another. Each play is reported when its video ends (complete 1) or the screen is left before
 * (complete 0); then the uploadvideo broadcast tells the home screen to refresh its counts.
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

	/**
	 * One pattern serves both the start and the end stamps sent with each report, so the two
	 * compare field by field.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private VideoView mVideoView;
	private List<Video> videos = new ArrayList<Video>();
	/**
	 * Index into videos of the one playing or last played; after the last one completes it equals
	 * videos.size(), so nothing further plays.
	 */
	private int current;
	/** When the video now playing began; null while none plays. */
	private String startTime;

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initActionBar("康复视频");
		mVideoView = (VideoView) findViewById(R.id.mVideoView);
		mVideoView.setOnCompletionListener(this);
		Intent intent = getIntent();
		// Any other value, including a missing extra (the default 1), plays the single video from
		// the extras.
		if (intent.getIntExtra("open_mode", 1) == 0) {
			showProgreessDialog("数据获取中");
			UserControllerTask.getInstance().queryMyVideoData(Constants.getUserBean().getUser_id(), handler);
		} else {
			Video video = new Video();
			video.setVideo_url(intent.getStringExtra("video_url"));
			video.setVideo_name(intent.getStringExtra("video_name"));
			video.setVideo_id(intent.getStringExtra("video_id"));
			videos.add(video);
			play();
		}
	}

	private void play() {
		Video video = videos.get(current);
		mcActionBar.setActionBarTitle(video.getVideo_name());
		mVideoView.setVideoURI(Uri.parse(video.getVideo_url()));
		mVideoView.start();
		startTime = format.format(new Date());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		report(1);
		// Reporting comes before advancing, so the id sent is the finished video's. Because report
		// clears startTime, a later onDestroy does not report that video again.
		if (++current < videos.size()) {
			play();
		}
	}

	@Override
	protected void onDestroy() {
		// Only a video still playing is reported as incomplete; playback is stopped first so it
		// ends before the screen goes.
		if (startTime != null) {
			mVideoView.stopPlayback();
			report(0);
		}
		super.onDestroy();
	}

	private void report(int complete) {
		VideoTask.getInstance().UploadPlayVideo(Constants.getUserBean().getUser_id(),
				videos.get(current).getVideo_id(), startTime, format.format(new Date()), complete, handler);
		startTime = null;
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.VIDEO:
				dismissProgressDialog();
				// An empty or missing list only shows a toast, since play() needs at least one
				// video at index current.
				if (msg.arg1 == Constants.HTTP_OK && msg.obj != null && !((List<Video>) msg.obj).isEmpty()) {
					videos.addAll((List<Video>) msg.obj);
					play();
				} else {
					ToastUtils.showMessage(getApplicationContext(), msg.arg1 == Constants.HTTP_ERROR_NET ? "HTTP_ERROR_NET" : "没有数据");
				}
				break;
			case Constants.VIDEO_UPLOAD:
				// Only a successful upload sends the refresh broadcast; failed reports are dropped
				// without a message.
				if (msg.arg1 == Constants.HTTP_OK) {
					getApplicationContext().sendBroadcast(new Intent(BroadCastUtils.APP_UPVIDEO_ACTION));
				}
				break;
			}
		}
	};
}
