/*
 * Robolectric tests of the friend screens. MyFriendsActivity loads the user's friends into
 * mlvFriends and filters them by mEtMyFriendsSearch. From there it opens a friend's details or a
 * chat, and removes a friend after a confirming dialog. Its action bar's right image button starts
 * AddFriendsActivity, which lists users who can be added, and FriendsDetailActivity shows what one
 * friend shares. Replies arrive after setup, so each test logs in, builds a screen, and then waits
 * on rows, texts or toasts before it asserts.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.ui.friends.AddFriendsActivity;
import com.cyrelin.dabai.ui.friends.FriendsDetailActivity;
import com.cyrelin.dabai.ui.friends.MyFriendsActivity;
import com.cyrelin.dabai.ui.message.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsTest extends ServerTest {

	@Test
	public void myFriendsAreSearchedOpenedMessagedAndRemoved() throws Exception {
		logIn(1);
		ShadowToast.reset();
		MyFriendsActivity mine = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mlvFriends);
		// User 1 has three friends; rows 1 and 2 are checked by name, and the third row's mTvPoint
		// holds 90.
		waitForRows(list, 3);
		assertEquals(Arrays.asList("王五", "赵六"), texts(list, R.id.mTvName).subList(1, 3));
		assertEquals("90", texts(list, R.id.mTvPoint).get(2));

		((TextView) mine.findViewById(R.id.mEtMyFriendsSearch)).setText("赵六");
		// The filter applies at once with no wait: of the three friends only 赵六 matches.
		assertEquals(Arrays.asList("赵六"), texts(list, R.id.mTvName));
		// Positions count in the filtered list, so position 0 is 赵六, and the detail intent carries
		// his id 5 as userid.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(FriendsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("userid"));
		// getView builds the row afresh, and the row's send-message view starts
		// MessageDetailActivity with the friend's name and id.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mTvSendMsg).performClick();
		Intent chat = shadowOf(mine).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(Arrays.asList("赵六", "5"), Arrays.asList(chat.getStringExtra("senderName"), chat.getStringExtra("sendId")));

		// A long press asks for confirmation, and the positive button removes the friend.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// After the removal the list holds the two friends left, with 王五 second, even though the
		// search box still holds 赵六.
		waitForRows(list, 2);
		assertEquals("王五", texts(list, R.id.mTvName).get(1));
	}

	@Test
	public void aListTheServerRefusesClosesItsDialogAndShowsNoFriends() throws Exception {
		// A user the server refuses: the loading dialog closes and the list has no rows.
		logIn(99);
		MyFriendsActivity mine = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		waitForDialogToClose();
		assertEquals(0, rows((ListView) mine.findViewById(R.id.mlvFriends)));
	}

	@Test
	public void aSearchTypedAndClearedBeforeTheListLoadsShowsNoFriends() throws Exception {
		logIn(1);
		// Created, its reply not yet handled.
		MyFriendsActivity mine = Robolectric.buildActivity(MyFriendsActivity.class).create().get();
		((TextView) mine.findViewById(R.id.mEtMyFriendsSearch)).setText("赵");
		((TextView) mine.findViewById(R.id.mEtMyFriendsSearch)).setText("");
		assertEquals(0, rows((ListView) mine.findViewById(R.id.mlvFriends)));
	}

	@Test
	public void aUserFoundBySearchIsInMyFriendsOnceAdded() throws Exception {
		logIn(4);
		ShadowToast.reset();
		ActivityController<MyFriendsActivity> controller = Robolectric.buildActivity(MyFriendsActivity.class).setup();
		MyFriendsActivity mine = controller.get();
		ListView friends = (ListView) mine.findViewById(R.id.mlvFriends);
		waitForTexts(friends, R.id.mTvName, Arrays.asList("张三"));
		// The right image button starts AddFriendsActivity for a result, and that intent is
		// replayed into a new activity.
		mine.getSupportActionBar().getCustomView().findViewById(R.id.mRightImgBtn).performClick();
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class,
				shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
		ListView users = (ListView) add.findViewById(R.id.mlvFriends);
		// The wait ends on either a toast or more than three users, so a failed load shows up as a
		// toast.
		waitFor(new Condition() {
			public boolean met() {
				return ShadowToast.shownToastCount() > 0 || users.getAdapter() != null && users.getAdapter().getCount() > 3;
			}
		});
		((TextView) add.findViewById(R.id.mEtMyFriendsSearch)).setText("赵");
		waitForTexts(users, R.id.mTvName, Arrays.asList("赵六"));
		// Tapping a user asks for confirmation; the positive button adds the user and finishes the
		// add screen.
		users.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("添加成功");
		assertTrue(add.isFinishing());

		// Sending the friends screen back through pause and stop and then to the foreground makes
		// it show the new friend after 张三.
		controller.pause().stop().restart().start().resume();
		waitForTexts(friends, R.id.mTvName, Arrays.asList("张三", "赵六"));
	}

	@Test
	public void aFriendsDetailsShowWhatTheFriendShares() throws Exception {
		// userid 4 picks the friend, and url is passed empty.
		FriendsDetailActivity detail = Robolectric.buildActivity(FriendsDetailActivity.class,
				new Intent().putExtra("userid", "4").putExtra("url", "")).setup().get();
		final TextView score = (TextView) detail.findViewById(R.id.mTvScore);
		// The six fields are read once mTvScore has text.
		waitFor(new Condition() {
			public boolean met() {
				return score.getText().length() > 0;
			}
		});
		List<String> shown = new ArrayList<String>();
		// The ids come in the order of the expected list below.
		for (int id : new int[] { R.id.mTvScore, R.id.mTvhealthGoal, R.id.mTvrecipeName, R.id.mTvMainNowComNum,
				R.id.mTvMainNowSumNum, R.id.mTvfoodName }) {
			shown.add(((TextView) detail.findViewById(id)).getText().toString());
		}
		// User 4 has no running prescription: no name and none completed.
		assertEquals(Arrays.asList("82%", "缓解颈椎疼痛，每天做两次颈椎操", "", "0", "20", "小米南瓜粥"), shown);
	}
}
