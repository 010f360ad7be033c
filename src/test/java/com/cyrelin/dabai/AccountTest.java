package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.volly.task.GetAuthCodeTask;
import com.cyrelin.dabai.http.volly.task.UpdatePwdTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;

import java.io.File;

/** The rules of the accounts on the server stand-in that the screens leave to it. */
public class AccountTest extends ServerTest {

	private static Object authCode(String phone) throws InterruptedException {
		GetAuthCodeTask task = new GetAuthCodeTask(phone);
		task.setParserType(task.TYPE_STRING, null);
		return fetch(task);
	}

	private static Object reset(String phone, String password) throws InterruptedException {
		UpdatePwdTask task = new UpdatePwdTask(phone, password);
		task.setParserType(task.TYPE_STRING, null);
		return fetch(task);
	}

	@Test
	public void registrationAndResetRefuseABadNumberAnUnknownInviterOrUserAndAShortPassword() throws Exception {
		assertEquals("手机号格式错误", authCode("1234567"));
		assertEquals("邀请人不存在", register("13900000002", "赵六", "123456", "13911111111"));
		assertEquals("密码不能少于6位", register("13900000002", "赵六", "12345", ""));
		register("13900000004", "周八", "zhouba1", "");
		assertEquals("新密码不能少于6位", reset("13900000004", "12345"));
		assertEquals("用户不存在", reset("13900000099", "zhouba2"));
		assertTrue(signIn("13900000004", "zhouba1") instanceof UserBean);
	}

	@Test
	public void anAvatarThatIsNoPictureIsRefused() throws Exception {
		long id = ((UserBean) register("13900000007", "冯十一", "feng11", "")).getUser_id();
		final String[] reply = new String[1];
		UploadFileTask.getInstance().updateUserPhoto(id, new File("stubs/server/data.txt"), new UploadFileTask.UploadCallBack() {
			public void onStart() {
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				reply[0] = responseInfo.result;
			}

			public void onSuccess(String data) {
			}

			public void onFailure(HttpException error, String msg) {
				reply[0] = "failure " + msg;
			}

			public void onNoData(String msg) {
			}
		});
		waitFor(new Condition() {
			public boolean met() {
				return reply[0] != null;
			}
		});
		BaseEntity entity = JsonUtil.getObject(reply[0], BaseEntity.class);
		assertEquals("0", entity.getStatus());
		assertEquals("头像必须是图片", entity.getData());
		assertEquals("", ((UserBean) signIn("13900000007", "feng11")).getUser_photo_url());
	}
}
