/*
 * Drives the app's launcher, sign-in, registration, password-reset, update and test screens under
 * Robolectric against the test server, checking which screen each action starts, which toast
 * appears and what gets saved. Each test builds an activity with setup(), fills its fields through
 * type, clicks a button, then waits on the asynchronous result before asserting on the next
 * started activity, the user held in Constants or the saved last login. Several tests change
 * static state shared across tests (App.UpdateUrl, UserInfoManager.phone, the JVM security
 * manager). updateUnreachable and the Back test put back what they change in finally blocks.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.test.TestActivity;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.LoginWelcomeActivity;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.ui.UserInfoManager;
import com.cyrelin.dabai.ui.login.FindPwdActivity;
import com.cyrelin.dabai.ui.login.LoginActivity;
import com.cyrelin.dabai.ui.login.LoginNextActivity;
import com.cyrelin.dabai.ui.personal_data.PersonalDataActivity;
import com.cyrelin.dabai.ui.register.CompleteInfoActivity;
import com.cyrelin.dabai.ui.register.RegisterActivity;
import com.cyrelin.dabai.ui.register.RegisterNewActivity;
import com.cyrelin.dabai.ui.register.RegisterSuccessActivity;
import com.cyrelin.dabai.ui.register.SetPwdActivity;
import com.cyrelin.dabai.ui.register.TestPhoneNumberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/** The start: the launcher, sign-in, registration, the password reset and the older screens. */
public class StartTest extends ServerTest {

	/**
	 * Casts the view with the given id to TextView and replaces its text, so the id must name a
	 * text view on this screen or the cast or a null dereference fails the test.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	// ---------------------------------------------------------------- the launcher

	@Test
	public void theLauncherOpensSignInAndRegistrationAndSignsInByItselfWithTheLastLogin() throws Exception {
		// With no last login saved yet, this launcher stays open, so both buttons can be tried in
		// turn on the same instance; the assertion below checks that neither tap finishes it.
		LoginWelcomeActivity launcher = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		launcher.findViewById(R.id.mTvLogin).performClick();
		started(launcher, LoginNextActivity.class);
		launcher.findViewById(R.id.mTvRegister).performClick();
		started(launcher, RegisterNewActivity.class);
		assertFalse(launcher.isFinishing());

		// Saving a name and password before the second launcher is built makes that launcher sign
		// in by itself: it finishes, and the next activity it starts is the home screen.
		lastLogin().setLastLoginName("13800000002");
		lastLogin().setLastLoginPwd("654321");
		launcher = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		waitForFinish(launcher);
		assertEquals(MainActivity2.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheLauncherExitsTheApp() {
		LoginWelcomeActivity launcher = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		final int[] status = {-1};
		// Robolectric runs in the test JVM, so a real System.exit from the Back handler would end
		// the whole run; this manager turns the exit into a SecurityException and records its
		// status code.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("System.exit(" + code + ")");
			}

			// The empty override allows every other permission check, including the one that sets
			// the manager back to null in the finally block.
			public void checkPermission(Permission permission) {
			}
		});
		try {
			launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if onKeyDown returns without calling System.exit.
			fail("Back did not exit");
		} catch (SecurityException e) {
			// status[0] starts at -1, so reading 0 here shows that exit was called with status 0.
			assertEquals(0, status[0]);
		} finally {
			// Clearing the manager in finally stops it from blocking exits in later tests, even
			// when an assertion above fails.
			System.setSecurityManager(null);
		}
		// The launcher is already finishing after the exit attempt, so finish is requested before
		// the exit call.
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void anAnnouncedNewerVersionIsDownloadedWithItsProgressAndRefusedWhenNotThisAppsPackage() throws Exception {
		// The launcher offers the update only once the server's announced version is known, so the
		// test waits for it before building the screen.
		waitFor(new Condition() {
			public boolean met() {
				return App.serverVersion == 3f;
			}
		});
		assertEquals(3f, App.serverVersion, 0f);
		Robolectric.buildActivity(LoginWelcomeActivity.class).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，立即更新吗", shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click, so the progress dialog is
		// showing and is the latest dialog when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(bar.isShowing());
		waitForToast("安装包校验失败");
		assertFalse(bar.isShowing());
		// Refetching the announced file gives its length; the bar's max and progress both equal
		// that length, which shows the whole file was counted before the check failed.
		byte[] announced = fetch(App.UpdateUrl);
		assertEquals(announced.length, bar.getMax());
		assertEquals(announced.length, bar.getProgress());
		// A refused package leaves no download folder in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "healthBetter").exists());
		updateUnreachable(LoginWelcomeActivity.class);
	}

	/**
	 * Starts the screen, taps 更新 on its update dialog and waits for the download's end (its toast),
	 * by when the progress bar is gone.
	 */
	private static void update(Class<? extends Activity> screen, String toast) throws InterruptedException {
		// Each call builds a new instance of the screen, so each call shows its own update dialog.
		Robolectric.buildActivity(screen).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，立即更新吗", shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the progress dialog exists before getLatestDialog reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitForToast(toast);
		assertFalse(bar.isShowing());
	}

	/** The same with the update's file unreachable (a closed port): the download fails and says so. */
	private static void updateUnreachable(Class<? extends Activity> screen) throws Exception {
		// Keeps the announced address so the finally block can restore it for later tests.
		String announced = App.UpdateUrl;
		// Binding port 0 takes a free port, and closing it at once leaves a local port with
		// nothing listening, so the download's connection fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		App.UpdateUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/files/update.apk";
		try {
			update(screen, "下载失败");
		} finally {
			App.UpdateUrl = announced;
		}
	}

	// ---------------------------------------------------------------- sign-in

	private static LoginNextActivity signInScreen(String phone, String password) {
		// Returns right after the tap without waiting, so each caller waits for the outcome it
		// expects (a toast or the screen finishing).
		LoginNextActivity screen = Robolectric.buildActivity(LoginNextActivity.class).setup().get();
		type(screen, R.id.mEtNumber, phone);
		type(screen, R.id.mEtPwd, password);
		screen.findViewById(R.id.mTvLogin).performClick();
		return screen;
	}

	@Test
	public void signingInSavesTheUserAndOpensTheHomeScreenOrFirstThePersonalData() throws Exception {
		// Account 13800000001 signs in as user id 1, and both the number and the password are
		// saved as the last login.
		LoginNextActivity screen = signInScreen("13800000001", "123456");
		waitForFinish(screen);
		assertEquals(MainActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1L, Constants.getUserBean().getUser_id());
		assertEquals("13800000001", lastLogin().getLastLoginName());
		assertEquals("123456", lastLogin().getLastLoginPwd());

		// A fresh sign-in screen starts with the saved number already in the number field.
		screen = Robolectric.buildActivity(LoginNextActivity.class).setup().get();
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.mEtNumber)).getText().toString());
		screen.findViewById(R.id.mTvForgetPwd).performClick();
		started(screen, FindPwdActivity.class);

		// For this account, the screen that opens is the personal data screen, not the home
		// screen, and Constants.isNoName is set.
		screen = signInScreen("13800000003", "333333");
		waitForFinish(screen);
		assertEquals(PersonalDataActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Constants.isNoName);
	}

	@Test
	public void signingInRefusesAShortNumberAnEmptyPasswordAndAWrongOne() throws Exception {
		// Ten digits fail the eleven-digit check, an empty password fails the next check, and a
		// wrong password comes back from the server; the screen stays open after the last one.
		signInScreen("1380000000", "123456");
		waitForToast("请输入11位手机号");
		signInScreen("13800000001", "");
		waitForToast("请输入密码");
		LoginNextActivity screen = signInScreen("13800000001", "000000");
		waitForToast("用户名或密码错误");
		assertFalse(screen.isFinishing());
	}

	// ---------------------------------------------------------------- registration and reset

	/** Types the number on the registration (or reset) screen and asks for the code. */
	private static TestPhoneNumberActivity codeFor(Activity screen, int number, String phone) throws Exception {
		// The number field's id is passed in because the registration and reset screens use
		// different ids, while the button id is the same on both.
		type(screen, number, phone);
		screen.findViewById(R.id.mTvFindPwd).performClick();
		// The code request is asynchronous; peekNextStartedActivity waits without taking the
		// intent, so started can still read it afterwards.
		waitFor(new Condition() {
			public boolean met() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		return started(screen, TestPhoneNumberActivity.class);
	}

	/**
	 * The code box reuses the password field's id on the check screen.
	 */
	private static void typeCode(TestPhoneNumberActivity check, String code) {
		type(check, R.id.mEtPwd, code);
		check.findViewById(R.id.mTvFindPwd).performClick();
	}

	@Test
	public void registrationChecksTheSmsCodeAndCreatesTheUserWithTheAvatar() throws Exception {
		RegisterNewActivity start = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
		((CheckBox) start.findViewById(R.id.mCbRead)).setChecked(true);
		TestPhoneNumberActivity check = codeFor(start, R.id.mEtNumber, "13700000001");
		// The expected code travels as an intent extra, so the test reads it there rather than
		// from an SMS.
		String code = check.getIntent().getStringExtra("code");
		assertTrue(code, code.matches("\\d{6}"));
		typeCode(check, code);
		CompleteInfoActivity complete = started(check, CompleteInfoActivity.class);

		File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png"));
		complete.findViewById(R.id.mIvHeadPhoto).performClick();
		// Confirms the avatar dialog, then idles the looper so the picker request it starts is in
		// place before answer replies to it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picked file's URI is answered first and a 300×300 bitmap in the data extra second;
		// the intent that answer returns for the second result carries the crop action, and the
		// avatar view ends up holding a BitmapDrawable.
		answer(complete, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = answer(complete, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(((ImageView) complete.findViewById(R.id.mIvHeadPhoto)).getDrawable() instanceof BitmapDrawable);

		type(complete, R.id.mEtRealName, "钱七");
		type(complete, R.id.mEtPwd, "qianqi1");
		type(complete, R.id.mEtCalledPhone, "13800000001");
		complete.findViewById(R.id.mTvNext).performClick();
		waitForFinish(complete);
		RegisterSuccessActivity success = started(complete, RegisterSuccessActivity.class);
		assertEquals("您已绑定手机号13700000001", ((TextView) success.findViewById(R.id.mTitle)).getText().toString());
		// The avatar upload ends after the success screen opens, so the test waits for a photo URL
		// in Constants before signing in and comparing it.
		waitFor(new Condition() {
			public boolean met() {
				return !Constants.getUserBean().getUser_photo_url().isEmpty();
			}
		});
		UserBean user = (UserBean) signIn("13700000001", "qianqi1");
		assertEquals("钱七", user.getUser_name());
		assertEquals(user.getUser_photo_url(), Constants.getUserBean().getUser_photo_url());
		// The bytes served at the stored photo URL equal the picked file's bytes, so the uploaded
		// image was not altered on the way.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(user.getUser_photo_url()));
		success.findViewById(R.id.mTvGoin).performClick();
		assertEquals(MainActivity2.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationRefusesAnUntickedAgreementAWrongCodeUntilResentAndATakenNumber() throws Exception {
		RegisterNewActivity start = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
		type(start, R.id.mEtNumber, "13700000002");
		// With the agreement box unticked, the code request is refused with a toast before any
		// request is sent.
		start.findViewById(R.id.mTvFindPwd).performClick();
		waitForToast("请勾选使用协议");
		((CheckBox) start.findViewById(R.id.mCbRead)).setChecked(true);
		TestPhoneNumberActivity check = codeFor(start, R.id.mEtNumber, "13700000002");
		String code = check.getIntent().getStringExtra("code");
		// Picks a code that always differs from the real one: if the real code is 000000 it sends
		// 111111, otherwise 000000.
		typeCode(check, code.equals("000000") ? "111111" : "000000");
		waitForToast("验证码不正确或已过期");

		TextView resend = (TextView) check.findViewById(R.id.mTvAgainGetCode);
		assertFalse(resend.isEnabled());
		// Runs 61 seconds of simulated main-looper time so the resend countdown ends and the
		// button shows its resend label again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证码", resend.getText().toString());
		resend.performClick();
		// Tapping resend starts a new request, and the button is disabled again once the new
		// countdown begins.
		waitFor(new Condition() {
			public boolean met() {
				return !resend.isEnabled();
			}
		});
		assertFalse(resend.isEnabled());

		// Setting the phone directly lets the completion screen be built without the SMS flow; the
		// number is already registered, so the server refuses it.
		UserInfoManager.phone = "13800000001";
		CompleteInfoActivity complete = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
		type(complete, R.id.mEtRealName, "张三");
		type(complete, R.id.mEtPwd, "123456");
		complete.findViewById(R.id.mTvNext).performClick();
		waitForToast("该手机号已注册");
	}

	@Test
	public void aForgottenPasswordIsResetByTheSmsCodeAndSignsInWithTheNewOne() throws Exception {
		// register creates the account directly; its id is kept to show later that the reset
		// changed this account and did not create a new one.
		long id = ((UserBean) register("13700000003", "孙八", "sunba01", "")).getUser_id();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		TestPhoneNumberActivity check = codeFor(find, R.id.mEtPhone, "13700000003");
		// The reset flow marks the check screen with find=true, which is what sends it to
		// SetPwdActivity instead of the completion screen.
		assertTrue(check.getIntent().getBooleanExtra("find", false));
		typeCode(check, check.getIntent().getStringExtra("code"));
		SetPwdActivity set = started(check, SetPwdActivity.class);

		type(set, R.id.mEtNewPwd, "sunba02");
		type(set, R.id.mEtAginPwd, "sunba03");
		set.findViewById(R.id.mTvOk).performClick();
		waitForToast("两次密码不一致");
		type(set, R.id.mEtAginPwd, "sunba02");
		set.findViewById(R.id.mTvOk).performClick();
		waitForFinish(set);
		assertEquals(MainActivity2.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, Constants.getUserBean().getUser_id());
		// After the reset the old password no longer works: signIn returns the error text rather
		// than a user.
		assertEquals("用户名或密码错误", signIn("13700000003", "sunba01"));
	}

	// ---------------------------------------------------------------- the older screens

	@Test
	public void theOlderLoginOffersTheUpdateAndRemembersTheUser() throws Exception {
		// The older login screen offers the same update as the launcher, once with the file
		// reachable and once with it unreachable.
		update(LoginActivity.class, "安装包校验失败");
		updateUnreachable(LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mEtUserName, "13800000002");
		type(login, R.id.mEtPassWord, "000000");
		tap(login, "登录");
		waitForToast("用户名或密码错误");

		type(login, R.id.mEtPassWord, "654321");
		((CheckBox) login.findViewById(R.id.mCbRemeberPasd)).setChecked(true);
		tap(login, "登录");
		waitForFinish(login);
		assertEquals(MainActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2L, Constants.getUserBean().getUser_id());
		assertEquals("654321", lastLogin().getLastLoginPwd());
	}

	@Test
	public void theOlderRegistrationChecksTheRepeatAndOpensTheHomeScreen() throws Exception {
		// A mismatched confirmation is refused locally first; the same screen is then corrected
		// and tapped again.
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(screen, R.id.mEtTelephone, "13700000004");
		type(screen, R.id.mEtRealName, "周九");
		type(screen, R.id.mEtPassword, "zhoujiu");
		type(screen, R.id.mEtConfirmPassword, "zhoujiu1");
		tap(screen, "注册");
		waitForToast("两次密码不一致");
		type(screen, R.id.mEtConfirmPassword, "zhoujiu");
		tap(screen, "注册");
		waitForFinish(screen);
		assertEquals(MainActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("周九", Constants.getUserBean().getUser_name());
		assertEquals("周九", ((UserBean) signIn("13700000004", "zhoujiu")).getUser_name());
	}

	@Test
	public void theTestScreenLogsTheUsersVideos() throws Exception {
		logIn(1);
		// Clearing the log first means only lines written by this screen can match.
		ShadowLog.clear();
		Robolectric.buildActivity(TestActivity.class).setup();
		waitFor(new Condition() {
			public boolean met() {
				return videosLogged() != null;
			}
		});
		// The regex expects two Video objects printed with Object's default toString, so any count
		// other than two fails.
		assertTrue(videosLogged(), videosLogged().matches("video:\\[com.cyrelin.dabai.model.Video@\\w+, com.cyrelin.dabai.model.Video@\\w+]"));
		startUnreachable(TestActivity.class, "HTTP_ERROR_NET");
	}

	/**
	 * Returns the first message under TestActivity.TAG that starts with video:, or null while none
	 * has been logged yet.
	 */
	private static String videosLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TestActivity.TAG)) {
			if (item.msg.startsWith("video:")) {
				return item.msg;
			}
		}
		return null;
	}
}
