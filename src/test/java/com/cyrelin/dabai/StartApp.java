package com.cyrelin.dabai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelin.dabai.base.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (README: mvn -q test -Dtest=StartApp): with the server stand-in up, starts the
 * activity that the manifest names the launcher, as a device's home screen does, and prints what
 * its screen shows. It never presses Back, which ends the process (App.exit).
 */
public class StartApp extends ServerTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		waitFor(new Condition() {
			public boolean met() {
				return App.UpdateUrl.length() > 0;
			}
		});
		StringBuilder shown = new StringBuilder("\n== " + launcher.getName() + "\n");
		texts(screen.getWindow().getDecorView(), shown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			shown.append("== dialog\n");
			texts(dialog.getWindow().getDecorView(), shown);
		}
		System.out.println(shown);
	}

	/** The texts of the shown views, a button's in brackets. */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			out.append(view.isClickable() ? "[" + text + "]" : text).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
