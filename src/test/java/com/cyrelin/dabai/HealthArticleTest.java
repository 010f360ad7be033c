/*
 * Robolectric tests of the health article list. HealthArticleListActivity loads articles into
 * mlvDoctorArticls and filters them by the text in mEtSearch. A tapped article opens in
 * HealthQuestionnaire with its url, and the page at that url is fetched to check its heading. The
 * last test checks only that MyInfoActivity starts with its action bar showing.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.ui.health_consult.HealthArticleListActivity;
import com.cyrelin.dabai.ui.health_consult.MyInfoActivity;
import com.cyrelin.dabai.ui.healthsurvey.HealthQuestionnaire;

import org.junit.Test;
import org.robolectric.Robolectric;


public class HealthArticleTest extends ServerTest {

	/**
	 * Builds the row with no view to reuse, so the title comes from the adapter's current data.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.mTvArticleTitle)).getText().toString();
	}

	@Test
	public void articlesAreListedSearchedAndTheTappedOneOpens() throws Exception {
		HealthArticleListActivity articles = Robolectric.buildActivity(HealthArticleListActivity.class).setup().get();
		final ListView list = (ListView) articles.findViewById(R.id.mlvDoctorArticls);
		waitForRows(list, 4);
		assertEquals("高血压患者的日常饮食", title(list, 0));

		((TextView) articles.findViewById(R.id.mEtSearch)).setText("运动");
		// The filter applies with no wait, and 运动 leaves one article.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("糖尿病人如何运动", title(list, 0));
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(articles).getNextStartedActivity();
		assertEquals(HealthQuestionnaire.class.getName(), page.getComponent().getClassName());
		// The fetched bytes are decoded as UTF-8 so the Chinese heading can be matched.
		String html = new String(fetch(page.getStringExtra("url")), "UTF-8");
		assertTrue(html, html.contains("<h1>糖尿病人如何运动</h1>"));
	}

	@Test
	public void myInfoStarts() {
		assertTrue(Robolectric.buildActivity(MyInfoActivity.class).setup().get().getSupportActionBar().isShowing());
	}
}
