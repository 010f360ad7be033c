package com.cyrelin.dabai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.model.UserBean;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.HealthServer;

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
}
