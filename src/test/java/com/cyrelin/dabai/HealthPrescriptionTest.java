/*
 * Covers the health prescription hub and the screens it leads to: its four tabs, the user's
 * exercise prescriptions and their videos, food therapy recipes, the food catalogue with its paged
 * category lists, meridian plans and doctor notices. Screens are built with Robolectric and fed by
 * the test server. What the screens should have stored is read back through the controller tasks,
 * as recipe() and lastPlay() do. tab() is the way into the later tabs: it clicks a tab, runs the
 * main looper and returns the single visible child of the content area. The waiting helpers poll a
 * condition and then assert it, so a wait that gives up fails the test.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockActivity;
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.http.task.VideoTask;
import com.cyrelin.dabai.model.HealthRecipeInfo;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.ui.comment.AddCommentActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthFoodClassifyActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthFoodDetailActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthFoodInfoActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthFoodListActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthMerdianDetailActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthPrescriptionActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthRecipeInfoActivity;
import com.cyrelin.dabai.ui.video.VideoActivity;
import com.cyrelin.dabai.ui.video.VideoListActivity;
import com.cyrelin.dabai.util.BroadCastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HealthPrescriptionTest extends ServerTest {

	private static HealthPrescriptionActivity hub() {
		// Built with setup(), so the hub has been created, started and resumed and shows its first
		// tab.
		return Robolectric.buildActivity(HealthPrescriptionActivity.class).setup().get();
	}

	/** Taps the hub's tab and answers the view of the fragment it shows. */
	private static View tab(HealthPrescriptionActivity hub, int tab) {
		hub.findViewById(tab).performClick();
		// Idling the main looper runs what the click posted, such as adding the tab's content,
		// before the children are counted.
		shadowOf(hub.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) hub.findViewById(R.id.mLlContent);
		View shown = null;
		// Tabs already made stay as hidden children. The loop asserts that at most one child is
		// visible and returns it, or null if none is.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull("one tab shows", shown);
				shown = content.getChildAt(i);
			}
		}
		return shown;
	}

	private static View rightButton(HealthPrescriptionActivity hub) {
		// The right button lives in the action bar's custom view, not in the activity's own
		// layout.
		return hub.getSupportActionBar().getCustomView().findViewById(R.id.mRightImgBtn);
	}

	private static String title(Activity screen) {
		// Works only on SherlockActivity screens; any other activity throws ClassCastException at
		// the cast.
		return ((TextView) ((SherlockActivity) screen).getSupportActionBar().getCustomView()
				.findViewById(R.id.mTitle)).getText().toString();
	}

	/**
	 * Reads the prescription afresh from the server, so the complete count reflects what the
	 * screens have reported.
	 */
	private static HealthRecipeInfo recipe(final String recipeId) throws InterruptedException {
		return (HealthRecipeInfo) reply(new Call() {
			public void send(Handler handler) {
				HealthPrescriptionControllerTask.getInstance().QueryHealthRecipeInfo(recipeId, handler);
			}
		}).obj;
	}

	@SuppressWarnings("unchecked")
	private static String lastPlay(final long userId, String videoId) throws InterruptedException {
		List<Video> mine = (List<Video>) reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().queryMyVideoData(userId, handler);
			}
		}).obj;
		for (Video video : mine) {
			if (video.getVideo_id().equals(videoId)) {
				return video.getLastPlayTime();
			}
		}
		return null;
	}

	private static boolean broadcast(String action) {
		// Scans every broadcast the application has sent during the test, not only new ones, so an
		// earlier matching broadcast counts as well.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static void waitForBroadcast() throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return broadcast(BroadCastUtils.APP_UPVIDEO_ACTION);
			}
		});
		assertTrue(broadcast(BroadCastUtils.APP_UPVIDEO_ACTION));
	}

	/** Runs the main looper until the progress dialog of the screen's request closes. */
	private static void waitForReply() throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				// The latest dialog is taken to be the one the screen's request showed. The wait
				// ends once it has closed.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theHubMakesEachTabOnFirstUseAndGivesItsRightButton() {
		logIn(1);
		HealthPrescriptionActivity hub = hub();
		ViewGroup content = (ViewGroup) hub.findViewById(R.id.mLlContent);
		// After setup only the first tab exists, and each other tab adds one child the first time
		// it is shown.
		assertEquals(1, content.getChildCount());

		tab(hub, R.id.mTvNum2);
		assertEquals(2, content.getChildCount());
		// On the food tab the right button opens the food categories.
		rightButton(hub).performClick();
		assertEquals(HealthFoodClassifyActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		tab(hub, R.id.mTvNum3);
		// The third and fourth tabs hide the right button.
		assertEquals(View.GONE, rightButton(hub).getVisibility());
		tab(hub, R.id.mTvNum4);
		assertEquals(View.GONE, rightButton(hub).getVisibility());
		assertEquals(4, content.getChildCount());

		// Going back to the first tab shows its first child again, adds none and brings the right
		// button back.
		assertEquals(content.getChildAt(0), tab(hub, R.id.mTvNum1));
		assertEquals(4, content.getChildCount());
		assertEquals(View.VISIBLE, rightButton(hub).getVisibility());
	}

	@Test
	public void aRecreatedHubShowsOneTabAndMakesTheOthersOnUse() {
		logIn(1);
		ActivityController<HealthPrescriptionActivity> screen = Robolectric.buildActivity(HealthPrescriptionActivity.class).setup();
		tab(screen.get(), R.id.mTvNum2);
		// recreate() gives a new hub, which starts again with only the first tab even though the
		// food tab was made before.
		HealthPrescriptionActivity hub = screen.recreate().get();
		ViewGroup content = (ViewGroup) hub.findViewById(R.id.mLlContent);
		assertEquals(1, content.getChildCount());
		tab(hub, R.id.mTvNum2);
		// The first tab is still the first child, and only the food tab has been added again.
		assertEquals(content.getChildAt(0), tab(hub, R.id.mTvNum1));
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void shareHandsTheUsersTitleLinkAndTextToTheChooser() throws Exception {
		// signedIn takes a phone number and a password rather than a user id.
		signedIn("13800000001", "123456");
		HealthPrescriptionActivity hub = hub();
		rightButton(hub).performClick();
		// On the first tab the right button shares: it starts a chooser whose EXTRA_INTENT carries
		// the subject and the text.
		Intent chooser = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("大白健康", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我正在用大白健康管理血压、血糖和运动，一起来吧！ [示例应用www.sample-app.example]\nhttp://www.healthapp.example/share.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void myPrescriptionsAreListedFilteredSearchedReloadedAndOpened() throws Exception {
		logIn(1);
		HealthPrescriptionActivity hub = hub();
		PullToRefreshListView prescriptions = (PullToRefreshListView) hub.findViewById(R.id.mPtLvListview);
		ListView list = prescriptions.getRefreshableView();
		List<String> mine = Arrays.asList("高血压运动处方", "颈肩放松运动处方");
		// User 1 has two prescriptions, awaited because the list loads asynchronously.
		waitForTexts(list, R.id.mTvFgTitle, mine);
		// The first one ends 16 days from today, with the date shown after its label.
		assertEquals("结束时间：" + LocalDate.now().plusDays(16), texts(list, R.id.mItFgUpTimeTv).get(0));
		// Only the pull from the top is offered, so this list refreshes and does not page.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, prescriptions.getMode());
		// Enter in the empty box loads the list again in place of its rows.
		TextView search = (TextView) hub.findViewById(R.id.mEtsearch);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForReply();
		assertEquals(mine, texts(list, R.id.mTvFgTitle));
		// Header count + 1 is the second prescription's position, and it opens with recipe_id 2.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(HealthRecipeInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("recipe_id"));

		search.setText("颈肩");
		// Typing filters the rows already shown, so the result is checked with no wait.
		assertEquals(Arrays.asList("颈肩放松运动处方"), texts(list, R.id.mTvFgTitle));
		// Typing filters all a row holds (both doctors are 主任医师); Enter asks the server, which
		// searches names, doctors and texts.
		search.setText("主任医师");
		assertEquals(mine, texts(list, R.id.mTvFgTitle));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForTexts(list, R.id.mTvFgTitle, Collections.<String>emptyList());
		// 降压操 stands in the first prescription's text, not its name: the empty list shown holds
		// nothing to filter, the server finds it.
		search.setText("降压操");
		assertEquals(Collections.<String>emptyList(), texts(list, R.id.mTvFgTitle));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForTexts(list, R.id.mTvFgTitle, Arrays.asList("高血压运动处方"));
		// A pull from the top after a search brings back the whole list.
		pull(prescriptions, false);
		waitForTexts(list, R.id.mTvFgTitle, mine);
	}

	@Test
	public void aPrescriptionsCommentLinkOpensTheRatingOfItsDoctor() throws Exception {
		logIn(2);
		HealthPrescriptionActivity hub = hub();
		ListView list = ((PullToRefreshListView) hub.findViewById(R.id.mPtLvListview)).getRefreshableView();
		// The wrapped adapter's position 0 is the first prescription, with no header in front of
		// it, and its comment link is clicked.
		waitForTexts(list, R.id.mTvFgTitle, Arrays.asList("糖尿病运动处方"));
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.mTvAddComment).performClick();
		// The rating itself goes to the server as CommentTest's does.
		AddCommentActivity screen = started(hub, AddCommentActivity.class);
		// The rating screen shows the prescription's doctor and passes that doctor's id, 110.
		assertEquals("何伟", text(screen, R.id.mTvName));
		assertEquals("110", screen.getIntent().getStringExtra("doctor_id"));
	}

	@Test
	public void aRunningPrescriptionsDetailsShowItsVideoWhichPlaysAndItsPlayIsKept() throws Exception {
		logIn(1);
		HealthPrescriptionActivity hub = hub();
		ListView prescriptions = ((PullToRefreshListView) hub.findViewById(R.id.mPtLvListview)).getRefreshableView();
		waitForTexts(prescriptions, R.id.mTvFgTitle, Arrays.asList("高血压运动处方", "颈肩放松运动处方"));
		// The list row reads compeleteCount, the page completeCount: both carry the plays done.
		int done = Integer.parseInt(texts(prescriptions, R.id.mItFgCTimesTv).get(0));
		assertTrue(done > 0);
		// The first row, at the header count, is the running prescription with id 1.
		prescriptions.performItemClick(null, prescriptions.getHeaderViewsCount(), 0);
		HealthRecipeInfoActivity info = started(hub, HealthRecipeInfoActivity.class);
		waitForText(info, R.id.mTvRecipeName, "处方名称：高血压运动处方");
		assertEquals("处方频率：每周5天，每天2次，每次3组", text(info, R.id.mTvPerInfo));
		// The details page shows the same count that the list row showed.
		assertEquals("完成次数：" + done, text(info, R.id.mTvCompleteCount));

		info.findViewById(R.id.mBtLookVideos).performClick();
		VideoListActivity list = started(info, VideoListActivity.class);
		// A video list opened from a prescription gets open_mode 1 and the end time: the date with
		// 23:59:59 added. Plays after that moment are refused, as the next test shows.
		assertEquals(1, list.getIntent().getIntExtra("open_mode", 0));
		assertEquals(LocalDate.now().plusDays(16) + " 23:59:59", list.getIntent().getStringExtra("endTime"));
		ListView rows = (ListView) list.findViewById(R.id.mLvViewList);
		assertEquals(Arrays.asList("名称：降压操（第一节）", "名称：八段锦"), texts(rows, R.id.mTvItemName));
		assertEquals("时长：05:00", texts(rows, R.id.mTvItemTime).get(0));
		// Tapping the first video of the running prescription starts the player with video_id v1.
		rows.performItemClick(null, 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v1", play.getStringExtra("video_id"));

		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		assertEquals("降压操（第一节）", title(player));
		VideoView view = (VideoView) player.findViewById(R.id.mVideoView);
		// The player loads the video_url extra it was started with.
		assertEquals(play.getStringExtra("video_url"), shadowOf(view).getVideoURIString());
		assertPlaysTheClip(view);
		// Firing the completion listener by hand plays the clip to its end. The player then
		// reports the play, which the APP_UPVIDEO_ACTION broadcast confirms.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		waitForBroadcast();
		// The report raises the prescription's complete count by one and stamps v1's last play
		// with today's date.
		assertEquals(done + 1, recipe("1").getCompleteCount());
		assertTrue(lastPlay(1, "v1").startsWith(LocalDate.now().toString()));
	}

	@Test
	public void anExpiredPrescriptionsVideosDoNotPlay() throws Exception {
		logIn(1);
		ShadowToast.reset();
		// Prescription 2 has expired, and its details screen is opened directly by recipe_id.
		HealthRecipeInfoActivity info = Robolectric.buildActivity(HealthRecipeInfoActivity.class,
				new Intent().putExtra("recipe_id", "2")).setup().get();
		waitForText(info, R.id.mTvRecipeName, "处方名称：颈肩放松运动处方");
		info.findViewById(R.id.mBtLookVideos).performClick();
		VideoListActivity list = started(info, VideoListActivity.class);
		((ListView) list.findViewById(R.id.mLvViewList)).performItemClick(null, 0, 0);
		assertEquals("该运动处方已经过期", ShadowToast.getTextOfLatestToast());
		// An expired play is refused with a toast, and no player is started.
		assertNull(shadowOf(list).getNextStartedActivity());

		// An end time of a date alone is compared by its date.
		ShadowToast.reset();
		list = Robolectric.buildActivity(VideoListActivity.class,
				new Intent(list.getIntent()).putExtra("endTime", LocalDate.now().minusDays(1).toString())).setup().get();
		((ListView) list.findViewById(R.id.mLvViewList)).performItemClick(null, 0, 0);
		assertEquals("该运动处方已经过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHomeScreensListAndTilePlayTheUsersVideos() throws Exception {
		logIn(1);
		// Built with no extras, the list shows the user's videos.
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		waitForTexts((ListView) list.findViewById(R.id.mLvViewList), R.id.mTvItemName,
				Arrays.asList("名称：降压操（第一节）", "名称：八段锦"));

		int done = recipe("1").getCompleteCount();
		String before = lastPlay(1, "v2");
		// With open_mode 0 and no video_id, the player finds the user's videos itself and starts
		// with the first.
		ActivityController<VideoActivity> tile = Robolectric.buildActivity(VideoActivity.class,
				new Intent().putExtra("open_mode", 0)).setup();
		final VideoActivity player = tile.get();
		// Polled because the player learns its first video only after a request.
		waitFor(new Condition() {
			public boolean met() {
				return "降压操（第一节）".equals(title(player));
			}
		});
		shadowOf((VideoView) player.findViewById(R.id.mVideoView)).getOnCompletionListener().onCompletion(null);
		// One completion moves the player straight on to the next video, with no wait.
		assertEquals("八段锦", title(player));
		// Leaving before the second video ends keeps its play as not complete.
		tile.pause().stop().destroy();
		waitFor(new Condition() {
			public boolean met() {
				try {
					// Waits until closing the player has raised the complete count once and
					// changed v2's last play time.
					return recipe("1").getCompleteCount() == done + 1 && !lastPlay(1, "v2").equals(before);
				} catch (InterruptedException e) {
					// met() may not throw InterruptedException, so the checked exception is
					// wrapped in an unchecked one.
					throw new IllegalStateException(e);
				}
			}
		});
		assertEquals(done + 1, recipe("1").getCompleteCount());
		assertTrue(lastPlay(1, "v2").startsWith(LocalDate.now().toString()));
	}

	@Test
	public void foodTherapyIsListedFilteredAndTheTappedRecipeOpens() throws Exception {
		logIn(1);
		// tab() returns the food tab's view, which holds the list and the search box.
		View foods = tab(hub(), R.id.mTvNum2);
		ListView list = (ListView) foods.findViewById(R.id.mF3Listview);
		waitForTexts(list, R.id.mTvName, Arrays.asList("芹菜炒香干", "山楂决明子茶"));
		((TextView) foods.findViewById(R.id.mEtsearch)).setText("何伟");
		// The filter matches a doctor's name too, leaving only that doctor's recipe.
		assertEquals(Arrays.asList("山楂决明子茶"), texts(list, R.id.mTvName));
		list.performItemClick(null, 0, 0);
		// The details screen's start is read from the application's shadow.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HealthFoodDetailActivity.class.getName(), open.getComponent().getClassName());

		final HealthFoodDetailActivity recipe = Robolectric.buildActivity(HealthFoodDetailActivity.class, open).setup().get();
		// The wait is for the recipe image, which arrives after a request; the texts are then
		// checked once.
		waitFor(new Condition() {
			public boolean met() {
				return ((ImageView) recipe.findViewById(R.id.mIvFoodImg)).getDrawable() != null;
			}
		});
		assertEquals("山楂决明子茶的做法：", text(recipe, R.id.mTvWhatProcecss));
		assertTrue(text(recipe, R.id.mTvPrecess).startsWith("山楂10克、决明子10克"));
		assertNotNull(((ImageView) recipe.findViewById(R.id.mIvFoodImg)).getDrawable());
	}

	@Test
	public void theFoodCatalogueOpensACategorySearchesItAndShowsAFood() throws Exception {
		// No login here: the catalogue and the food lists load without a user.
		HealthFoodClassifyActivity categories = Robolectric.buildActivity(HealthFoodClassifyActivity.class).setup().get();
		GridView grid = (GridView) categories.findViewById(R.id.mGvManager);
		waitForTexts(grid, R.id.mTvItemFoodTv, Arrays.asList("蔬菜", "水果", "谷薯", "肉蛋奶"));
		View cell = grid.getAdapter().getView(1, null, grid);
		// The cell built first is the one passed to the click, and its label background switches
		// to manage_name_btn.
		grid.performItemClick(cell, 1, 1);
		assertEquals(R.drawable.manage_name_btn,
				shadowOf(cell.findViewById(R.id.mTvItemFoodTv).getBackground()).getCreatedFromResId());
		// The click starts the food list for the tapped category, 水果.
		Intent category = shadowOf(categories).getNextStartedActivity();

		HealthFoodListActivity fruit = Robolectric.buildActivity(HealthFoodListActivity.class, category).setup().get();
		assertEquals("水果", title(fruit));
		ListView list = ((PullToRefreshListView) fruit.findViewById(R.id.mPtLvListview)).getRefreshableView();
		waitForTexts(list, R.id.mTvFoodName, Arrays.asList("苹果", "香蕉", "猕猴桃"));
		((TextView) fruit.findViewById(R.id.mEtsearch)).setText("奇异果");
		// Unlike the tab filters, this search is awaited; for the term 奇异果 it finds 猕猴桃.
		waitForTexts(list, R.id.mTvFoodName, Arrays.asList("猕猴桃"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);

		HealthFoodInfoActivity food = Robolectric.buildActivity(HealthFoodInfoActivity.class,
				shadowOf(fruit).getNextStartedActivity()).setup().get();
		waitForText(food, R.id.mTvFoodname, "猕猴桃");
		// The info page shows the name, the category, the energy per 100 g and the nutrition text
		// with its leading indent.
		assertEquals(Arrays.asList("猕猴桃", "水果", "61千卡/100克", "    富含维生素C。"),
				Arrays.asList(text(food, R.id.mTvFoodname), text(food, R.id.mTvFoodcategoryName),
						text(food, R.id.mTvFoodreliang), text(food, R.id.mTvFoodyingyangjiazhi)));
	}

	@Test
	public void aCategorysFoodsComeTwentyAPageAndTheNextCategoryStartsAtItsFirst() throws Exception {
		HealthFoodListActivity vegetables = Robolectric.buildActivity(HealthFoodListActivity.class,
				new Intent().putExtra("name", "蔬菜").putExtra("guid", "c1")).setup().get();
		PullToRefreshListView foods = (PullToRefreshListView) vegetables.findViewById(R.id.mPtLvListview);
		ListView list = foods.getRefreshableView();
		// A full first page of 20 leaves the list open to pulls both ways.
		waitForRows(list, 20);
		assertEquals(PullToRefreshBase.Mode.BOTH, foods.getMode());
		// With true the pull asks for the next page, which here holds one food, the 21st, 山药.
		pull(foods, true);
		waitForRows(list, 21);
		assertEquals("山药", texts(list, R.id.mTvFoodName).get(20));
		// A page shorter than 20 ends paging, and only the pull from the top remains.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, foods.getMode());

		// Another category opened in the meantime starts at its own first page.
		HealthFoodListActivity fruit = Robolectric.buildActivity(HealthFoodListActivity.class,
				new Intent().putExtra("name", "水果").putExtra("guid", "c2")).setup().get();
		waitForTexts(((PullToRefreshListView) fruit.findViewById(R.id.mPtLvListview)).getRefreshableView(),
				R.id.mTvFoodName, Arrays.asList("苹果", "香蕉", "猕猴桃"));

		// Pulling the vegetables from the top goes back to page one: 20 rows and paging both ways
		// again.
		pull(foods, false);
		waitForRows(list, 20);
		assertEquals(PullToRefreshBase.Mode.BOTH, foods.getMode());
	}

	@Test
	public void aCategorysPagesStayInOrderAfterAFailedPageAndASearch() throws Exception {
		HealthFoodListActivity vegetables = Robolectric.buildActivity(HealthFoodListActivity.class,
				new Intent().putExtra("name", "蔬菜").putExtra("guid", "c1")).setup().get();
		final PullToRefreshListView foods = (PullToRefreshListView) vegetables.findViewById(R.id.mPtLvListview);
		ListView list = foods.getRefreshableView();
		TextView search = (TextView) vegetables.findViewById(R.id.mEtsearch);
		waitForRows(list, 20);
		// A search answers all it finds: a pull below it adds no page of the category.
		search.setText("无此菜");
		waitForRows(list, 0);
		pull(foods, true);
		waitFor(new Condition() {
			public boolean met() {
				return !foods.isRefreshing();
			}
		});
		assertEquals(0, rows(list));
		search.setText("");
		// Clearing the search reloads the category's first 20.
		waitForRows(list, 20);

		// The page that did not come is the one the next pull asks for.
		offline();
		pull(foods, true);
		// offline() makes the request fail, which shows the HTTP_ERROR_NET toast.
		waitForToast("HTTP_ERROR_NET");
		online();
		pull(foods, true);
		// The retried pull gets page two, the 21st food, and does not skip ahead.
		waitForRows(list, 21);
		assertEquals("山药", texts(list, R.id.mTvFoodName).get(20));

		// Clearing a search shows the category from its first page.
		search.setText("芹菜");
		waitForTexts(list, R.id.mTvFoodName, Arrays.asList("芹菜"));
		search.setText("");
		waitForRows(list, 20);
	}

	@Test
	public void theStartHelpersOpenACategorysFoodsAndAPrescription() throws Exception {
		logIn(1);
		HealthFoodClassifyActivity from = Robolectric.buildActivity(HealthFoodClassifyActivity.class).setup().get();
		// The static helper starts the list for a category's name and guid from any activity.
		HealthFoodListActivity.startActivity(from, "水果", "c2");
		HealthFoodListActivity fruit = started(from, HealthFoodListActivity.class);
		assertEquals("水果", title(fruit));
		waitForTexts(((PullToRefreshListView) fruit.findViewById(R.id.mPtLvListview)).getRefreshableView(),
				R.id.mTvFoodName, Arrays.asList("苹果", "香蕉", "猕猴桃"));
		// The details helper takes only the recipe id.
		HealthRecipeInfoActivity.startActivity(from, "1");
		waitForText(started(from, HealthRecipeInfoActivity.class), R.id.mTvRecipeName, "处方名称：高血压运动处方");
	}

	@Test
	public void meridianPlansAreListedFilteredAndOpened() throws Exception {
		logIn(1);
		View plans = tab(hub(), R.id.mTvNum3);
		ListView list = (ListView) plans.findViewById(R.id.mF3Listview);
		waitForTexts(list, R.id.mTvName, Arrays.asList("高血压经络调理方案", "颈肩经络疏通方案"));
		((TextView) plans.findViewById(R.id.mEtsearch)).setText("孙强");
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("merdianId", 0));

		HealthMerdianDetailActivity plan = Robolectric.buildActivity(HealthMerdianDetailActivity.class, open).setup().get();
		waitForText(plan, R.id.mTvName, "颈肩经络疏通方案");
		// The plan runs from 40 to 10 days ago, shown as two dates joined by 至.
		assertEquals("有效日期：" + LocalDate.now().minusDays(40) + "至" + LocalDate.now().minusDays(10),
				text(plan, R.id.mTvDate));
	}

	/** For a user the server doesn't know, the lists, a plan and a play are refused: nothing is taken for data or kept. */
	@Test
	public void refusedListsPlanAndPlayCloseTheirDialogsAndAnnounceNoPlay() throws Exception {
		logIn(99);
		HealthPrescriptionActivity hub = hub();
		tab(hub, R.id.mTvNum2);
		// Each refused tab must still close its loading dialog.
		waitForDialogToClose();
		tab(hub, R.id.mTvNum3);
		waitForDialogToClose();
		tab(hub, R.id.mTvNum4);
		waitForDialogToClose();
		HealthMerdianDetailActivity plan = Robolectric.buildActivity(HealthMerdianDetailActivity.class,
				new Intent().putExtra("merdianId", 99)).setup().get();
		waitForDialogToClose();
		// A refused plan leaves the name empty.
		assertEquals("", text(plan, R.id.mTvName));

		// Clearing the log keeps an earlier upload line from ending the wait.
		ShadowLog.clear();
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("video_id", "v1")
				.putExtra("video_name", "八段锦").putExtra("video_url", "http://127.0.0.1/v1.mp4")).setup().get();
		shadowOf((VideoView) player.findViewById(R.id.mVideoView)).getOnCompletionListener().onCompletion(null);
		waitFor(new Condition() {
			public boolean met() {
				// The upload's success callback is seen through VideoTask's log, and the wait ends
				// at the first matching line.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VideoTask.TAG)) {
					if (item.msg.startsWith("VIDEO_UPLOAD onSuccess")) {
						return true;
					}
				}
				return false;
			}
		});
		// Even though the request came back, no play broadcast is sent for a refused user.
		assertFalse(broadcast(BroadCastUtils.APP_UPVIDEO_ACTION));
	}

	@Test
	public void doctorNoticesAreListedLatestFirstAndFiltered() throws Exception {
		logIn(1);
		View notices = tab(hub(), R.id.mTvNum4);
		ListView list = (ListView) notices.findViewById(R.id.mPtLvListview);
		// Notices come newest first, and the first is dated yesterday.
		waitForTexts(list, R.id.mItFgNameIv, Arrays.asList("王建国", "王建国", "孙强"));
		assertEquals(LocalDate.now().minusDays(1).toString(), texts(list, R.id.mItFgDate).get(0));
		((TextView) notices.findViewById(R.id.mEtsearch)).setText("低盐");
		// The filter matches the notice's text, leaving one row.
		assertEquals(Arrays.asList("饮食注意低盐，每天食盐不超过6克。"), texts(list, R.id.mItFgCreateTimeTv));
	}
}
