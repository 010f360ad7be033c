package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyrelin.dabai.http.task.MyFriendsTask;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.Friends;
import com.cyrelin.dabai.ui.friends.FriendsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsTest extends ServerTest {

	/** The names of the users matching the keyword, as the add-a-friend screen asks for them. */
	private static List<String> users(final String keyword) throws InterruptedException {
		List<String> names = new ArrayList<String>();
		for (Friends user : (List<Friends>) reply(new Call() {
			public void send(Handler handler) {
				MyFriendsTask.getInstance().QueryAllFriendsList(handler, keyword);
			}
		}).obj) {
			names.add(user.getTruename());
		}
		return names;
	}

	@Test
	public void aFriendsDetailsShowWhatTheFriendShares() throws Exception {
		FriendsDetailActivity detail = Robolectric.buildActivity(FriendsDetailActivity.class,
				new Intent().putExtra("userid", "4").putExtra("url", "")).setup().get();
		final TextView score = (TextView) detail.findViewById(R.id.mTvScore);
		waitFor(new Condition() {
			public boolean met() {
				return score.getText().length() > 0;
			}
		});
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] { R.id.mTvScore, R.id.mTvhealthGoal, R.id.mTvrecipeName, R.id.mTvMainNowComNum,
				R.id.mTvMainNowSumNum, R.id.mTvfoodName }) {
			shown.add(((TextView) detail.findViewById(id)).getText().toString());
		}
		assertEquals(Arrays.asList("82%", "缓解颈椎疼痛，每天做两次颈椎操", "颈椎康复运动处方", "5", "20", "小米南瓜粥"), shown);
	}

	@Test
	public void usersAreFoundByNameOrPhoneAndUnknownOnesShareNothing() throws Exception {
		assertEquals(Arrays.asList("赵六"), users("13800000005"));
		assertEquals(Arrays.asList("王五"), users("王"));
		Message share = reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().getFriendDetail("999", handler);
			}
		});
		assertEquals(Arrays.asList(9, "用户不存在"), Arrays.asList(share.arg1, share.obj));
	}

	@Test
	public void friendsAreAddedOnceRemovedOnceAndNeverOneself() throws Exception {
		String[][] steps = { { "AddFriend", "999", "4", "用户不存在" }, { "AddFriend", "5", "999", "用户不存在" },
				{ "AddFriend", "5", "5", "不能添加自己为亲友" }, { "AddFriend", "5", "4", "添加成功" },
				{ "AddFriend", "5", "4", "已经是您的亲友" }, { "DelRelation", "5", "4", "删除成功" },
				{ "DelRelation", "5", "4", "亲友不存在" } };
		for (final String[] step : steps) {
			assertEquals(step[3], reply(new Call() {
				public void send(Handler handler) {
					if ("AddFriend".equals(step[0])) {
						MyFriendsTask.getInstance().AddFriendsList(step[1], step[2], handler);
					} else {
						MyFriendsTask.getInstance().DeletePeople(step[1], step[2], handler);
					}
				}
			}).obj);
		}
	}
}
