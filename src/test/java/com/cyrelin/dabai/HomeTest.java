/*
 * Robolectric tests for the two home screens, the sliding menu, the personal centre and the
 * personal data screen, run against the server from ServerTest. Each test signs in, or registers a
 * fresh user when it changes data, then builds the activity and checks texts, the activities that
 * clicks start and what the server holds afterwards. opens clicks views or list items in order and
 * pops each started intent, so every click must be matched by exactly one started activity.
 * waitForPicture, personalData and the waitFor conditions hold assertions back until asynchronous
 * loads finish, and profile reads the stored profile directly.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.http.volly.task.SendMsgTask;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.LoginWelcomeActivity;
import com.cyrelin.dabai.ui.MainActivity;
import com.cyrelin.dabai.ui.MainActivity2;
import com.cyrelin.dabai.ui.comment.MyComentActivity;
import com.cyrelin.dabai.ui.friends.FriendsDetailActivity;
import com.cyrelin.dabai.ui.friends.MyFriendsActivity;
import com.cyrelin.dabai.ui.healthDiary.HealthDiaryActivity;
import com.cyrelin.dabai.ui.health_consult.HealthArticleListActivity;
import com.cyrelin.dabai.ui.health_consult.HealthConsult;
import com.cyrelin.dabai.ui.healthcheck2.HealthCheckMainActivity;
import com.cyrelin.dabai.ui.healthdocument.HealthDocumentActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthPrescriptionActivity;
import com.cyrelin.dabai.ui.healthsurvey.HealthSurveyActivity;
import com.cyrelin.dabai.ui.login.LoginNextActivity;
import com.cyrelin.dabai.ui.message.MessageDetailActivity;
import com.cyrelin.dabai.ui.message.MyMessageActivity;
import com.cyrelin.dabai.ui.message.ZxMessageActivity;
import com.cyrelin.dabai.ui.pay.HasPayedActivity;
import com.cyrelin.dabai.ui.personal_data.Main_Personal;
import com.cyrelin.dabai.ui.personal_data.PersonalDataActivity;
import com.cyrelin.dabai.ui.video.VideoActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The home screen with its menu, the personal centre and the personal data. */
public class HomeTest extends ServerTest {

	/** Waits until the image view shows a picture that the image loader fetched (rounded). */
	private static void waitForPicture(final ImageView view) throws InterruptedException {
		// Polls until the image loader has set a rounded drawable; the assert after it fails the
		// test if the wait ended without one.
		waitFor(new Condition() {
			public boolean met() {
				return view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
			}
		});
		assertTrue(view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	/** Clicks each view (or each item of the list) and checks the screens they open, in order. */
	private static void opens(Activity from, List<Class<?>> screens, View... views) {
		// views holds either one AdapterView, whose items 0..n-1 are clicked by position, or one
		// view per screen; separate views must number at least as many as the screens.
		for (int i = 0; i < screens.size(); i++) {
			if (views.length == 1 && views[0] instanceof AdapterView) {
				((AdapterView<?>) views[0]).performItemClick(((AdapterView<?>) views[0]).getChildAt(i), i, i);
			} else {
				views[i].performClick();
			}
			// getNextStartedActivity removes the intent it returns, so each pass sees the activity
			// its own click started; if a click started none, next is null and the test fails.
			Intent next = shadowOf(from).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
		}
	}

	/** The action bar's menu button slides the left menu in. */
	private static void opensTheMenu(SlidingFragmentActivity home) {
		// The menu must start hidden, so the check after the click shows that the button opened
		// it.
		assertFalse(home.findViewById(R.id.mEpLvMenu).isShown());
		home.getSupportActionBar().getCustomView().findViewById(R.id.mLeftImgBtn).performClick();
		// Advances the main looper by a second so the slide-in can complete before the menu is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(home.findViewById(R.id.mEpLvMenu).isShown());
	}

	// ---------------------------------------------------------------- the home screen

	@Test
	public void theHomeScreenShowsBannersUserAndVideoAndOpensItsAreas() throws Exception {
		signInAs("13800000001", "123456");
		final MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// The banner pager receives its adapter only after an asynchronous load, so its page count
		// is read after this wait.
		waitFor(new Condition() {
			public boolean met() {
				return ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter() != null;
			}
		});
		assertNotNull(((ViewPager) home.findViewById(R.id.view_pager)).getAdapter());
		assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals("张三", text(home, R.id.mTvMainName));
		assertEquals("健康指数：86分！", text(home, R.id.mTvMainHealthText));
		assertEquals("高血压运动处方", text(home, R.id.mTvMainTextChunfang));
		waitForPicture((ImageView) home.findViewById(R.id.mIvMainVideo));

		home.findViewById(R.id.mTvUnReadCount).performClick();
		started(home, ZxMessageActivity.class);
		home.findViewById(R.id.mRlVidoe).performClick();
		// Reading the intent here also consumes it, so the check after the next click sees that
		// click's intent and not this one.
		assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("open_mode", -1));
		home.findViewById(R.id.mTvMainName).performClick();
		started(home, Main_Personal.class);
		// The grid's six items, in position order.
		opens(home, Arrays.<Class<?>>asList(ZxMessageActivity.class, HealthConsult.class, HealthPrescriptionActivity.class,
				HealthSurveyActivity.class, HealthCheckMainActivity.class, HealthArticleListActivity.class),
				home.findViewById(R.id.mGvMainMenu));

		opensTheMenu(home);
	}

	@Test
	public void theUnreadCountGrowsWithAMessageAndDropsOnceItsConversationIsOpen() throws Exception {
		// A freshly registered user sends the message, so the count can rise by exactly one.
		long sender = ((UserBean) register("13700000014", "冯十四", "feng14", "")).getUser_id();
		signInAs("13800000001", "123456");
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
		final MainActivity2 home = controller.get();
		waitFor(new Condition() {
			public boolean met() {
				return text(home, R.id.mTvUnReadCount).matches("未读消息：\\d+");
			}
		});
		String shown = text(home, R.id.mTvUnReadCount);
		// Reads the number after the prefix; e.g. "未读消息：3" gives 3.
		int unread = Integer.parseInt(shown.substring("未读消息：".length()));

		// The send must be acknowledged before the count is checked.
		assertEquals("发送成功", fetch(new SendMsgTask("1", sender + "", "今天步行了吗？", "")));
		// Stops and restarts the home activity; the test expects the new count only after this
		// cycle.
		controller.pause().stop().restart().start().resume();
		waitForText(home, R.id.mTvUnReadCount, "未读消息：" + (unread + 1));

		// Opening the conversation with the sender and waiting for its message to show is what
		// must bring the count down again.
		final MessageDetailActivity chat = Robolectric.buildActivity(MessageDetailActivity.class, new Intent()
				.putExtra(MessageDetailActivity.SENDER_ID, sender + "").putExtra(MessageDetailActivity.SENDER_NAME, "冯十四"))
				.setup().get();
		final ListView messages = (ListView) chat.findViewById(R.id.mLvMsg);
		waitForRows(messages, 1);
		controller.pause().stop().restart().start().resume();
		// Back to the text seen before the message arrived, because opening it marked it read.
		waitForText(home, R.id.mTvUnReadCount, shown);
	}

	@Test
	public void aVideoPlayedToItsEndFromTheTileRaisesTheHomeScreensCountsAndWhatAFriendSees() throws Exception {
		UserBean user = signInAs("13800000001", "123456");
		// Starting values come from the signed-in user's record, so the test works whatever counts
		// the server starts with.
		int played = user.getTotal_video_action(), done = user.getCurent_prescription_time();
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		waitForText(home, R.id.mTvMainNowSumNum, String.valueOf(played));
		assertEquals(String.valueOf(done), text(home, R.id.mTvMainNowComNum));
		home.findViewById(R.id.mRlVidoe).performClick();
		final VideoActivity player = started(home, VideoActivity.class);
		final VideoView view = (VideoView) player.findViewById(R.id.mVideoView);
		// The player sets its video URI only after loading; the wait keeps the clip check from
		// running too early.
		waitFor(new Condition() {
			public boolean met() {
				return shadowOf(view).getVideoURIString() != null;
			}
		});
		assertPlaysTheClip(view);
		// Invokes the completion listener as the clip's end would; no media player is passed.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		waitForText(home, R.id.mTvMainNowComNum, String.valueOf(done + 1));
		assertEquals(String.valueOf(played + 1), text(home, R.id.mTvMainNowSumNum));

		// Opened for user id "1", the friend screen must show the raised count and the same
		// prescription name.
		FriendsDetailActivity friend = Robolectric.buildActivity(FriendsDetailActivity.class,
				new Intent().putExtra("userid", "1").putExtra("url", "")).setup().get();
		waitForText(friend, R.id.mTvMainNowComNum, String.valueOf(done + 1));
		assertEquals("高血压运动处方", text(friend, R.id.mTvrecipeName));
	}

	@Test
	public void theHomeScreenOpensBeforeAnyoneHasSignedIn() throws Exception {
		// Nobody signs in before the activity is built; the screen must not close itself.
		assertFalse(Robolectric.buildActivity(MainActivity2.class).setup().get().isFinishing());
	}

	@Test
	public void theOlderHomeScreenShowsTheUserAndOpensItsGridAndMenu() throws Exception {
		signInAs("13800000001", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Asserted right after setup with no wait, so these values must be set while the activity
		// is created.
		assertEquals("您的健康指数是86分！", text(home, R.id.mTvMainHealthText));
		assertEquals("8000步", text(home, R.id.mTvMainSubStep));
		waitForPicture((ImageView) home.findViewById(R.id.mIvMainVideo));
		opens(home, Arrays.<Class<?>>asList(Main_Personal.class, HealthDocumentActivity.class, HealthPrescriptionActivity.class,
				HealthCheckMainActivity.class, HealthSurveyActivity.class, MyMessageActivity.class), home.findViewById(R.id.mGvMainMenu));
		home.findViewById(R.id.mRlMainVideo).performClick();
		started(home, VideoActivity.class);
		opensTheMenu(home);
	}

	// ---------------------------------------------------------------- the menu and the personal centre

	@Test
	public void theMenuShowsTheUserOpensItsGroupsAndFeedbackAndSignsOut() throws Exception {
		signInAs("13800000002", "654321");
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertEquals("乐活助手", text(home, R.id.mTvUserName));
		assertEquals("Ver:1.0", text(home, R.id.mTvVersion));
		opens(home, Arrays.<Class<?>>asList(Main_Personal.class, HealthPrescriptionActivity.class, HealthCheckMainActivity.class,
				HealthSurveyActivity.class, HealthArticleListActivity.class, HealthConsult.class), home.findViewById(R.id.mEpLvMenu));

		// Feedback opens a chat addressed to id "2" under the name shown in the menu.
		home.findViewById(R.id.mFeedBack).performClick();
		Intent feedback = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("2", feedback.getStringExtra(MessageDetailActivity.SENDER_ID));
		assertEquals("乐活助手", feedback.getStringExtra(MessageDetailActivity.SENDER_NAME));

		// Signing out must start the login screen, close home and blank the saved name and
		// password.
		home.findViewById(R.id.mBtnLogout).performClick();
		started(home, LoginNextActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("", lastLogin().getLastLoginName());
		assertEquals("", lastLogin().getLastLoginPwd());
	}

	@Test
	public void thePersonalCentreOpensItsEightScreens() throws Exception {
		logIn(1);
		Main_Personal centre = Robolectric.buildActivity(Main_Personal.class).setup().get();
		// The eight rows in the order of the screens below; views[3] is the doctor row.
		int[] rows = { R.id.mllmyzx, R.id.mllmyDocument, R.id.mLlDiary, R.id.mllMyDoctor, R.id.mLlMyFriends,
				R.id.mLlMyComment, R.id.mLlMyData, R.id.mllPay };
		View[] views = new View[rows.length];
		for (int i = 0; i < rows.length; i++) {
			views[i] = centre.findViewById(rows[i]);
		}
		opens(centre, Arrays.<Class<?>>asList(ZxMessageActivity.class, HealthDocumentActivity.class, HealthDiaryActivity.class,
				HealthConsult.class, MyFriendsActivity.class, MyComentActivity.class, PersonalDataActivity.class,
				HasPayedActivity.class), views);
		// Clicked again because opens already consumed its intent; the doctor row must also pass
		// isMyDoctor as true.
		views[3].performClick();
		assertTrue(shadowOf(centre).getNextStartedActivity().getBooleanExtra("isMyDoctor", false));
	}

	// ---------------------------------------------------------------- personal data

	private static PersonalDataActivity personalData(String name) throws InterruptedException {
		// Waits until the name field holds the expected name from the server, so callers work on a
		// loaded profile.
		PersonalDataActivity screen = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean met() {
				return screen.findViewById(R.id.mEtUserName) != null && name.equals(text(screen, R.id.mEtUserName));
			}
		});
		assertEquals(name, text(screen, R.id.mEtUserName));
		return screen;
	}

	/** The user's profile on the server, as the personal data screen reads it (Profile). */
	private static PersonalData profile(final long id) throws InterruptedException {
		// The reply message's obj is cast to PersonalData, which throws if it holds another type.
		return (PersonalData) reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().getMyPersonalData(id, handler);
			}
		}).obj;
	}

	/** A user without a name (Constants.isNoName, as the sign-in leaves it) goes on to the home screen. */
	@Test
	public void personalDataShowsTheProfileAndSavesItForTheHomeScreen() throws Exception {
		// A new user without a prescription, so the home screen must show the defaults checked
		// below.
		long id = ((UserBean) register("13700000011", "吴十", "wushi01", "")).getUser_id();
		signInAs("13700000011", "wushi01");
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertEquals(Arrays.asList("暂无", "0"), Arrays.asList(text(home, R.id.mTvMainTextChunfang), text(home, R.id.mTvMainNowComNum)));
		PersonalDataActivity screen = personalData("吴十");
		assertEquals("13700000011", profile(id).getMobile());
		// Saving without a real name and sex must be refused.
		screen.findViewById(R.id.mTvSaveData).performClick();
		waitForToast("真实姓名和性别为必填项，请输入。");

		((TextView) screen.findViewById(R.id.mEtUserName)).setText("小吴");
		((TextView) screen.findViewById(R.id.mEtRealName)).setText("吴十一");
		((TextView) screen.findViewById(R.id.mEtUserWeight)).setText("六十八");
		// Item 1 of the sex dialog must show as 女.
		screen.findViewById(R.id.mRlSex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(screen, R.id.mEtUserSex));
		// A weight written in words must be rejected as badly formatted.
		screen.findViewById(R.id.mTvSaveData).performClick();
		waitForToast("数据格式错误");
		((TextView) screen.findViewById(R.id.mEtUserWeight)).setText("68.5");
		// With the flag set, a successful save must go on to the home screen, and the test then
		// expects the flag cleared.
		Constants.isNoName = true;
		screen.findViewById(R.id.mTvSaveData).performClick();
		waitForToast("保存成功");
		assertTrue(screen.isFinishing());
		started(screen, MainActivity2.class);
		assertFalse(Constants.isNoName);
		PersonalData saved = profile(id);
		assertEquals(Arrays.asList("小吴", "吴十一", "女", "68.5"),
				Arrays.asList(saved.getUserName(), saved.getTrueName(), saved.getSex(), saved.getWeight()));
		// The home screen built earlier must pick up the real name, not the user name.
		waitForText(home, R.id.mTvMainName, "吴十一");
	}

	@Test
	public void theAvatarIsTakenCroppedUploadedAndShownInTheMenu() throws Exception {
		register("13700000012", "郑十二", "zheng12", "");
		signInAs("13700000012", "zheng12");
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		PersonalDataActivity screen = personalData("郑十二");
		mediaScanner();
		screen.findViewById(R.id.mTvTakeCamere).performClick();
		answer(screen, new Intent());
		// A 300×300 bitmap in the data extra answers the camera; the screen must then ask for a
		// crop.
		Intent crop = answer(screen, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Uploads through the button labelled with this text.
		tap(screen, "上传头像");
		waitForToast("头像修改成功");
		// The URL kept on the signed-in user must match what a fresh sign-in returns, and the file
		// behind it must be fetchable.
		String url = Constants.getUserBean().getUser_photo_url();
		assertEquals(url, ((UserBean) signIn("13700000012", "zheng12")).getUser_photo_url());
		assertEquals((byte) 0xff, fetch(url)[0]);
		// The menu avatar on the home screen built earlier must show the new picture.
		waitForPicture((ImageView) home.findViewById(R.id.mIvHeadImage));
	}

	@Test
	public void thePasswordChangeChecksTheNewOneAndTheOldOneAndReturnsToTheLauncher() throws Exception {
		register("13700000013", "王十三", "wang13", "");
		signInAs("13700000013", "wang13");
		PersonalDataActivity screen = personalData("王十三");
		// Each try gives the old password, the new one, the repeat and the expected refusal: an
		// empty old password, a five-character new one, a mismatch and a wrong old one.
		String[][] tries = { { "", "wang14x", "wang14x", "请输入旧密码！" }, { "wang13", "wang1", "wang1", "输入新密码，6位字符以上" },
				{ "wang13", "wang14x", "wang15x", "两次密码不一致" }, { "wang12", "wang14x", "wang14x", "原密码错误" } };
		for (String[] t : tries) {
			((TextView) screen.findViewById(R.id.mEtPwd)).setText(t[0]);
			((TextView) screen.findViewById(R.id.mEtNewPwd)).setText(t[1]);
			((TextView) screen.findViewById(R.id.mEtNewPwdAgain)).setText(t[2]);
			tap(screen, "修改密码");
			waitForToast(t[3]);
		}
		((TextView) screen.findViewById(R.id.mEtPwd)).setText("wang13");
		// Only the old password was set again; the new fields still hold wang14x from the last
		// try, so this change succeeds.
		tap(screen, "修改密码");
		waitForToast("密码修改成功");
		started(screen, LoginWelcomeActivity.class);
		// The saved password must be cleared, and the new one must sign in.
		assertEquals("", lastLogin().getLastLoginPwd());
		assertTrue(signIn("13700000013", "wang14x") instanceof UserBean);
	}

	@Test
	public void aProfileTheServerRefusesIsToldNotShown() throws Exception {
		// User 99 is expected not to exist, so the server refuses the profile and its message must
		// be shown.
		logIn(99);
		Robolectric.buildActivity(PersonalDataActivity.class).setup();
		waitForToast("用户不存在");
	}

	/** The profile didn't load: saving does nothing, and the avatar (from the gallery) and the password still change. */
	@Test
	public void withoutItsProfileThePersonalDataScreenStillChangesTheAvatarAndThePassword() throws Exception {
		register("13700000015", "褚十五", "chu015", "");
		signInAs("13700000015", "chu015");
		// Starts the screen with the profile request failing, so no name or sex is loaded.
		PersonalDataActivity screen = startUnreachable(PersonalDataActivity.class, "HTTP_ERROR_NET:null");
		screen.findViewById(R.id.mTvSaveData).performClick();
		// Uploading before any picture is chosen must be refused.
		tap(screen, "上传头像");
		waitForToast("请选择头像");
		mediaScanner();
		screen.findViewById(R.id.mTvChoosePhoto).performClick();
		// Answers the gallery with a media URI, then the crop with a bitmap, after which the
		// upload must succeed.
		answer(screen, new Intent().setData(Uri.parse("content://media/external/images/media/14")));
		answer(screen, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		tap(screen, "上传头像");
		waitForToast("头像修改成功");

		((TextView) screen.findViewById(R.id.mEtPwd)).setText("chu015");
		((TextView) screen.findViewById(R.id.mEtNewPwd)).setText("chu016x");
		((TextView) screen.findViewById(R.id.mEtNewPwdAgain)).setText("chu016x");
		// The password change must work without the profile, and the new password must sign in
		// afterwards.
		tap(screen, "修改密码");
		waitForToast("密码修改成功");
		assertTrue(signIn("13700000015", "chu016x") instanceof UserBean);
	}
}
