package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.http.volly.BaseHttpTask;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.login.LoginTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.HealthServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the server stand-in once and points the JVM's HTTP proxy at it, so the host names in the
 * app's code reach it unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static HealthServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = HealthServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Saves the user as the app does after a login. */
	protected static void logIn(long userId) {
		UserBean user = new UserBean();
		user.setUser_id(userId);
		Constants.saveUserBean(user);
	}

	public interface Call {
		void send(Handler handler);
	}

	/** Sends a request with a main-thread handler and waits for the message it answers with. */
	protected static Message reply(Call call) throws InterruptedException {
		final Message[] reply = new Message[1];
		call.send(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		waitFor(new Condition() {
			public boolean met() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	/** Runs a Volley task and waits for its answer: the parsed data, the refusal's text or the VolleyError. */
	protected static Object fetch(BaseHttpTask<?, ?> task) throws InterruptedException {
		final Object[] answer = new Object[2];
		task.setCallBack(new ICallBack() {
			public <T> void onSuccess(T obj, String message) {
				answer[0] = obj;
				answer[1] = true;
			}

			public <T> void onDataError(T error) {
				onSuccess(error, null);
			}

			public void onNetError(VolleyError error) {
				onSuccess(error, null);
			}
		});
		task.doStringGet();
		waitFor(new Condition() {
			public boolean met() {
				return answer[1] != null;
			}
		});
		return answer[0];
	}

	/** The user's records of a type from the last selectTime days, as the screens query them. */
	protected static List<HealthBlood> records(final long userId, final String type, final String selectTime)
			throws InterruptedException {
		Message msg = reply(new Call() {
			public void send(Handler handler) {
				HealthControllerTask.getInstance().QueryHealthTest(userId, type, selectTime, handler);
			}
		});
		return msg.arg1 == 12 ? (List<HealthBlood>) msg.obj : Collections.<HealthBlood>emptyList();
	}

	public interface Condition {
		boolean met();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a Volley task as the screens do: {"success", data}, {"error", the server's text} or {"net", error}. */
	protected static Object[] volley(BaseHttpTask task) throws InterruptedException {
		final Object[][] result = new Object[1][];
		task.setCallBack(new ICallBack() {
			public <T> void onSuccess(T obj, String message) {
				result[0] = new Object[] {"success", obj};
			}

			public <T> void onDataError(T error) {
				result[0] = new Object[] {"error", error};
			}

			public void onNetError(VolleyError error) {
				result[0] = new Object[] {"net", error};
			}
		});
		task.doStringGet();
		waitFor(new Condition() {
			public boolean met() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/** The screens' sign-in (LoginTask, TYPE_OBJ UserBean). */
	protected static Object[] signIn(String phone, String password) throws InterruptedException {
		LoginTask task = new LoginTask(phone, password);
		task.setParserType(task.TYPE_OBJ, UserBean.class);
		return volley(task);
	}

	/** The bytes the server serves at the URL. */
	protected static byte[] fetch(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Runs the main looper until the latest toast reads text, for at most ten seconds. */
	protected static void waitForToast(final String text) throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** A finger at the list's top drags it down, or at its last row drags it up, and lets go. */
	protected static void pull(PullToRefreshListView list, boolean up) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(up ? rows.getCount() - rows.getFooterViewsCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		int y = up ? list.getHeight() - 5 : 10, step = up ? -20 : 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y += step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Answers the screen that the activity last started for a result (a picker, the camera). */
	protected static Intent answer(Activity activity, Intent data) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		return request;
	}

	/** The text of the view id in each row the list shows (its header and footer rows left out). */
	protected static List<String> texts(AbsListView list, int id) {
		ListAdapter rows = list.getAdapter();
		if (rows instanceof HeaderViewListAdapter) {
			rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			texts.add(((TextView) rows.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Runs the main looper until the list's rows show these texts in the view id, for at most ten seconds. */
	protected static void waitForTexts(final AbsListView list, final int id, final List<String> texts)
			throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return texts.equals(texts(list, id));
			}
		});
		assertEquals(texts, texts(list, id));
	}
}
