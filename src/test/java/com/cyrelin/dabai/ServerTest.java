package com.cyrelin.dabai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.http.volly.BaseHttpTask;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.login.LoginTask;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.HealthServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
}
