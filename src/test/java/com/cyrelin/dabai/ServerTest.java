package com.cyrelin.dabai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.http.volly.task.RegisterTask;
import com.cyrelin.dabai.http.volly.BaseHttpTask;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.UserInfoManager;
import com.cyrelin.dabai.ui.login.LoginTask;
import com.cyrelin.dabai.util.CamreaAndChoosePicUtil;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HealthServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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

	/**
	 * Clears what a test leaves in the app's statics for the next: the saved last login (LoginHelper
	 * keeps one instance for the JVM), the no-name flag, the number being registered, the photo file,
	 * an unreachable server.
	 */
	@Before
	public void clearStatics() {
		online();
		lastLogin().setLastLoginName("");
		lastLogin().setLastLoginPwd("");
		Constants.isNoName = false;
		UserInfoManager.phone = "";
		CamreaAndChoosePicUtil.file = null;
	}

	/** The last login that the launcher and the home screen sign in with. */
	protected static LoginHelper lastLogin() {
		return LoginHelper.getInstance(RuntimeEnvironment.getApplication());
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

	/** Runs a Volley task as a GET and waits for its answer: the parsed data, the refusal's text or the VolleyError. */
	protected static Object fetch(BaseHttpTask<?, ?> task) throws InterruptedException {
		return fetch(task, false);
	}

	/** Runs a Volley task, as a POST where the screens send a password, and waits for its answer. */
	protected static Object fetch(BaseHttpTask<?, ?> task, boolean post) throws InterruptedException {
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
		if (post) {
			task.doStringPost();
		} else {
			task.doStringGet();
		}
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

	/** The screens' sign-in (LoginTask): the user, or the server's text. */
	protected static Object signIn(String phone, String password) throws InterruptedException {
		LoginTask task = new LoginTask(phone, password);
		task.setParserType(task.TYPE_OBJ, UserBean.class);
		return fetch(task, true);
	}

	/** Registers a user as the registration screens do (RegisterTask): the user, or the server's text. */
	protected static Object register(String phone, String name, String password, String inviter)
			throws InterruptedException {
		RegisterTask task = new RegisterTask(phone, name, password, inviter);
		task.setParserType(task.TYPE_OBJ, UserBean.class);
		return fetch(task, true);
	}

	/** Saves the user as the sign-in screen does after a login. */
	protected static UserBean signedIn(String phone, String password) throws InterruptedException {
		UserBean user = (UserBean) signIn(phone, password);
		Constants.saveUserBean(user);
		return user;
	}

	/** Signs the user in as the sign-in screen does, keeping the last login for the home screen's re-login. */
	protected static UserBean signInAs(String phone, String password) throws InterruptedException {
		lastLogin().setLastLoginName(phone);
		lastLogin().setLastLoginPwd(password);
		return signedIn(phone, password);
	}

	/** Writes a small picture into the file, as a camera or a gallery holds it. */
	protected static File photo(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * The device's media provider, which a camera request asks to scan the photo's file (apps
	 * targeting SDK below 30): it keeps the file's own Uri. A gallery pick asks it for the picture's path.
	 */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/** A picture it holds has no file path, as many galleries give none. */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor picture = new MatrixCursor(projection);
			picture.addRow(new Object[projection.length]);
			return picture;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts up the device's media provider, for a screen that asks the camera for a photo. */
	protected static void mediaScanner() {
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
	}

	/** Taps the screen's view that reads the label, as a finger does (the older screens' buttons have no id). */
	protected static void tap(Activity screen, String label) {
		View button = labelled(screen.findViewById(android.R.id.content), label);
		assertNotNull(label, button);
		button.performClick();
	}

	private static View labelled(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = labelled(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Builds the screen that the activity started last, checking that it is of that class. */
	@SuppressWarnings("unchecked")
	protected static <T> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
	}

	/** The bytes the server serves at the URL. */
	protected static byte[] fetch(String url) throws IOException {
		return fetch(url, null);
	}

	/** The bytes the server answers at the URL; with a form body, posts it as a page's form does. */
	protected static byte[] fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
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

	/** Checks that the video view was given the stand-in's URL of its clip, which it serves. */
	protected static void assertPlaysTheClip(VideoView view) throws IOException {
		String url = shadowOf(view).getVideoURIString();
		assertTrue(url.startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/videos/rehab.mp4")), fetch(url));
	}

	/** Puts the proxy on a closed port, so the server can't be reached until online(). */
	protected static void offline() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	/** Puts the proxy back on the server stand-in. */
	protected static void online() {
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/**
	 * Starts the screen while the server can't be reached, waits for its toast and returns the screen,
	 * with the server reachable again.
	 */
	protected static <T extends Activity> T startUnreachable(Class<T> screen, String toast) throws Exception {
		offline();
		try {
			T started = Robolectric.buildActivity(screen).setup().get();
			waitForToast(toast);
			return started;
		} finally {
			online();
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

	/** Runs the main looper until the dialog shown last (a screen's progress dialog) is closed, for at most ten seconds. */
	protected static void waitForDialogToClose() throws InterruptedException {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(new Condition() {
			public boolean met() {
				return !dialog.isShowing();
			}
		});
		assertFalse(dialog.isShowing());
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

	/** The number of rows the list shows (its header and footer rows left out), -1 before it has an adapter. */
	protected static int rows(AbsListView list) {
		ListAdapter rows = list.getAdapter();
		if (rows instanceof HeaderViewListAdapter) {
			rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
		}
		return rows == null ? -1 : rows.getCount();
	}

	/** Runs the main looper until the list shows this many rows, for at most ten seconds. */
	protected static void waitForRows(final AbsListView list, final int count) throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return rows(list) == count;
			}
		});
		assertEquals(count, rows(list));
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

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the view id reads the text, for at most ten seconds. */
	protected static void waitForText(final Activity screen, final int id, final String text) throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return text.equals(text(screen, id));
			}
		});
		assertEquals(text, text(screen, id));
	}

	/** Runs the main looper until the screen finishes, for at most ten seconds. */
	protected static void waitForFinish(final Activity screen) throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return screen.isFinishing();
			}
		});
		assertTrue(screen.isFinishing());
	}

	/** The last message the server holds. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> lastMessage() {
		List<Object> messages = server.messages();
		return (Map<String, Object>) messages.get(messages.size() - 1);
	}

	/** Writes the text into a file of the app's cache, as a file picker hands it. */
	protected static File file(String name, String text) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** Takes a photo with the document or consult form's image button and waits for its upload. */
	protected static void takePhoto(Activity form) throws InterruptedException {
		takePhoto(form, "图片上传成功");
	}

	/** Takes a photo with the form's image button and waits for the upload's toast. */
	protected static void takePhoto(Activity form, String toast) throws InterruptedException {
		ShadowToast.reset();
		form.findViewById(R.id.img_add_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(form, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitForToast(toast);
	}

	/** Saves the document form and waits for it to close. */
	protected static void save(Activity form) throws InterruptedException {
		form.findViewById(R.id.tv_sure).performClick();
		waitForFinish(form);
	}

	/** The notes' texts. */
	protected static List<String> contents(List<HealthNote> notes) {
		List<String> contents = new ArrayList<String>();
		for (HealthNote note : notes) {
			contents.add(note.getContent());
		}
		return contents;
	}
}
