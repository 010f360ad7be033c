/*
 * Tests the health-survey hub with its two tabs, its self-prescription web page, the survey list
 * with server-side search, and the report screen, all against the test server. The WebView shadow
 * only records the URL it is given, so the tests read the URLs the app hands to web views or puts
 * in intents and fetch those pages themselves through page. follow and answer then move through
 * the HTML by regex, following links and posting forms as a user would. hub signs in and waits for
 * tab 1's page before returning, so no request is left running into the next test.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.ui.healthsurvey.HealthQuestionnaire;
import com.cyrelin.dabai.ui.healthsurvey.HealthSurveyActivity;
import com.cyrelin.dabai.ui.healthsurvey.HealthSurveyWebFragment;
import com.cyrelin.dabai.ui.healthsurvey.SelfPrescriptionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyTest extends ServerTest {

	/** Fetches a page as the WebView would; with a form body, posts it as the page's form does. */
	private static String page(String url, String form) throws Exception {
		// Links read from HTML keep the entity, so it is unescaped first; a query like c=x&amp;a=y
		// becomes c=x&a=y.
		return new String(fetch(url.replace("&amp;", "&"), form), "UTF-8");
	}

	/** Follows the page's link with the given text. */
	private static String follow(String page, String text) throws Exception {
		// The text is placed into the regex unquoted, so it must not contain regex metacharacters.
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(page);
		assertTrue(text, link.find());
		return page(link.group(1), null);
	}

	/** Submits a survey page's form with the given option (from 1) chosen for every question. */
	private static String answer(String surveyPage, int option) throws Exception {
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(surveyPage);
		assertTrue(action.find());
		// Each option of a question repeats the question's name, so the set keeps one entry per
		// question, in page order.
		Set<String> questions = new LinkedHashSet<String>();
		Matcher radio = Pattern.compile("type=\"radio\" name=\"([^\"]+)\"").matcher(surveyPage);
		while (radio.find()) {
			questions.add(radio.group(1));
		}
		StringBuilder form = new StringBuilder();
		for (String question : questions) {
			// For questions named a and b and option 3 the body is a=3&b=3& (the trailing
			// ampersand is left in place).
			form.append(question).append('=').append(option).append('&');
		}
		return page(action.group(1), form.toString());
	}

	private static Fragment tab(HealthSurveyActivity hub) {
		// Idling commits pending fragment transactions, so the lookup sees the fragment for the
		// tab just tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return hub.getSupportFragmentManager().findFragmentById(R.id.mFramelayout);
	}

	/**
	 * Opens the hub as the user and waits for tab 1's page: a Volley request still under way when a
	 * test ends would hold back the same request in the next test.
	 */
	private static HealthSurveyActivity hub(long userId) throws Exception {
		logIn(userId);
		HealthSurveyActivity hub = Robolectric.buildActivity(HealthSurveyActivity.class).setup().get();
		selfPrescriptionPage(hub);
		return hub;
	}

	/** The page tab 1's web view is given. */
	private static String selfPrescriptionPage(HealthSurveyActivity hub) throws Exception {
		// The fragment manager wraps the fragment's own view.
		final WebView web = (WebView) ((ViewGroup) tab(hub).getView()).getChildAt(0);
		// The fragment loads its URL after a request to the server, so the test waits until the
		// web view has been given one.
		waitFor(new Condition() {
			public boolean met() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		assertNotNull(shadowOf(web).getLastLoadedUrl());
		return page(shadowOf(web).getLastLoadedUrl(), null);
	}

	/** Taps tab 2's report button and returns the page address the report screen is started with. */
	private static String reportUrl(final HealthSurveyActivity hub) throws Exception {
		// Clears older toasts so an earlier toast cannot end the wait below.
		ShadowToast.reset();
		hub.getSupportActionBar().getCustomView().findViewById(R.id.mRightImgBtn).performClick();
		final Intent[] started = new Intent[1];
		waitFor(new Condition() {
			public boolean met() {
				// The assignment inside the condition keeps the intent, since
				// getNextStartedActivity removes it from the queue; a toast instead means no
				// report was opened.
				return (started[0] = shadowOf(hub).getNextStartedActivity()) != null
						|| ShadowToast.getTextOfLatestToast() != null;
			}
		});
		if (started[0] == null) {
			return null;
		}
		assertEquals(HealthQuestionnaire.class.getName(), started[0].getComponent().getClassName());
		return started[0].getStringExtra("url");
	}

	private static ListView surveyList(HealthSurveyActivity hub, int rows) throws Exception {
		hub.findViewById(R.id.mTvNum2).performClick();
		ListView list = (ListView) tab(hub).getView().findViewById(R.id.mlvHealthSurvey);
		// The list fills from a server response, so the test waits for the expected number of
		// rows.
		waitForRows(list, rows);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void hubShowsSelfPrescriptionThenTheSurveyListWithTheReportButton() throws Exception {
		HealthSurveyActivity hub = hub(1);
		View reportButton = hub.getSupportActionBar().getCustomView().findViewById(R.id.mRightImgBtn);
		assertTrue(tab(hub) instanceof SelfPrescriptionFragment);
		assertTrue(selfPrescriptionPage(hub).contains("饮食习惯评估</a>"));

		hub.findViewById(R.id.mTvNum2).performClick();
		assertTrue(tab(hub) instanceof HealthSurveyWebFragment);
		assertEquals(View.VISIBLE, reportButton.getVisibility());
		hub.findViewById(R.id.mTvNum1).performClick();
		assertTrue(tab(hub) instanceof SelfPrescriptionFragment);
		assertEquals(View.GONE, reportButton.getVisibility());
		assertTrue(selfPrescriptionPage(hub).contains("睡眠质量评估</a>"));
	}

	@Test
	public void reportButtonOpensTheReportOfTheUsersResults() throws Exception {
		HealthSurveyActivity hub = hub(1);
		hub.findViewById(R.id.mTvNum2).performClick();
		String url = reportUrl(hub);
		assertTrue(url, url.contains("/report/index.php?c=survey&a=showreport"));
		HealthQuestionnaire screen = Robolectric.buildActivity(HealthQuestionnaire.class,
				new Intent().putExtra("url", url)).setup().get();
		WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String report = page(url, null);
		assertTrue(report, report.contains("<h4>睡眠质量评估</h4><p>得分：9 / 12"));
		assertTrue(report.contains("睡眠质量一般。"));
	}

	@Test
	public void answeringASurveyOnTheSelfPrescriptionPageStoresItForTheListAndTheReport() throws Exception {
		HealthSurveyActivity hub = hub(2);
		hub.findViewById(R.id.mTvNum2).performClick();
		// User 2 has no results yet, so the report button shows a toast instead of opening a
		// screen.
		assertNull(reportUrl(hub));
		assertEquals("您还没有完成健康评估", ShadowToast.getTextOfLatestToast());

		hub.findViewById(R.id.mTvNum1).performClick();
		// Choosing option 1 for every question of this survey gives a full score of 9 out of 9.
		String result = answer(follow(selfPrescriptionPage(hub), "饮食习惯评估"), 1);
		assertTrue(result, result.contains("得分：9 / 9"));
		assertTrue(result.contains("饮食习惯良好"));

		// The row is built straight from the adapter with no parent, which is enough to read its
		// text views.
		View row = surveyList(hub, 1).getAdapter().getView(0, null, null);
		assertEquals("饮食习惯评估", text(row, R.id.mTvSurveyName));
		assertEquals("3", text(row, R.id.mTvAnswerNumber));
		assertEquals("9", text(row, R.id.mTvCore));
		assertTrue(page(reportUrl(hub), null).contains("<h4>饮食习惯评估</h4><p>得分：9 / 9"));
	}

	@Test
	public void surveyListSearchesOnTheServerAndOpensRecordAndSurveyPages() throws Exception {
		HealthSurveyActivity hub = hub(1);
		// Option 3 for every answer scores 0, and the list then shows this new answer as its first
		// row.
		answer(follow(selfPrescriptionPage(hub), "饮食习惯评估"), 3);
		ListView list = surveyList(hub, 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("饮食习惯评估", text(newest, R.id.mTvSurveyName));
		assertEquals("0", text(newest, R.id.mTvCore));

		((TextView) tab(hub).getView().findViewById(R.id.mEtsearch)).setText("睡眠");
		waitForRows(list, 1);
		View sleep = list.getAdapter().getView(0, null, list);
		assertEquals("睡眠质量评估", text(sleep, R.id.mTvSurveyName));
		assertEquals("4", text(sleep, R.id.mTvAnswerNumber));
		assertEquals("9", text(sleep, R.id.mTvCore));
		// Only the date varies between runs; the time of day is fixed.
		assertTrue(text(sleep, R.id.mTvTime).matches("\\d{4}-\\d\\d-\\d\\d 21:00:00"));

		sleep.findViewById(R.id.mTvLook).performClick();
		String record = page(shadowOf(hub).getNextStartedActivity().getStringExtra("url"), null);
		assertTrue(record, record.contains("夜间醒来或早醒的次数？：几乎没有（3分）"));
		sleep.findViewById(R.id.mTvAnswerAgain).performClick();
		Intent again = shadowOf(hub).getNextStartedActivity();
		assertEquals(HealthQuestionnaire.class.getName(), again.getComponent().getClassName());
		assertTrue(page(again.getStringExtra("url"), null).contains("<h3>睡眠质量评估</h3><form"));

		((TextView) tab(hub).getView().findViewById(R.id.mEtsearch)).setText("无此评估");
		waitForRows(list, 0);
	}

	@Test
	public void aRecreatedHubShowsOneTab() throws Exception {
		logIn(1);
		ActivityController<HealthSurveyActivity> screen = Robolectric.buildActivity(HealthSurveyActivity.class).setup();
		selfPrescriptionPage(screen.get());
		screen.get().findViewById(R.id.mTvNum2).performClick();
		assertTrue(tab(screen.get()) instanceof HealthSurveyWebFragment);
		// After recreation, the frame holds a single child, so the restored fragment and any newly
		// added one do not sit on top of each other.
		HealthSurveyActivity hub = screen.recreate().get();
		assertEquals(1, ((ViewGroup) hub.findViewById(R.id.mFramelayout)).getChildCount());
		// Waits for the recreated tab's page so its request ends before the test does.
		selfPrescriptionPage(hub);
	}

	@Test
	public void selfPrescriptionTellsAnUnreachableServer() throws Exception {
		logIn(1);
		// With the server unreachable, the hub shows a network error toast.
		startUnreachable(HealthSurveyActivity.class, "网络出现错误，请重试");
	}
}
