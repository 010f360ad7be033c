package com.cyrelin.dabai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.http.volly.task.GetAuthCodeTask;
import com.cyrelin.dabai.http.volly.task.RegisterTask;
import com.cyrelin.dabai.http.volly.task.UpdatePwdTask;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.model.UserPhoto;
import com.cyrelin.dabai.util.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The accounts on the server stand-in, through the app's own request tasks. */
public class AccountTest extends ServerTest {

	private static Object[] register(String phone, String name, String password, String inviter)
			throws InterruptedException {
		RegisterTask task = new RegisterTask(phone, name, password, inviter);
		task.setParserType(task.TYPE_OBJ, UserBean.class);
		return volley(task);
	}

	private static long newUser(String phone, String password) throws InterruptedException {
		return ((UserBean) register(phone, "新用户", password, "")[1]).getUser_id();
	}

	private static Object[] authCode(String phone) throws InterruptedException {
		GetAuthCodeTask task = new GetAuthCodeTask(phone);
		task.setParserType(task.TYPE_STRING, null);
		return volley(task);
	}

	@Test
	public void registrationGetsACodeCreatesTheUserWhoThenSignsIn() throws Exception {
		Object[] code = authCode("13900000001");
		assertEquals("success", code[0]);
		assertTrue((String) code[1], ((String) code[1]).matches("\\d{6}"));

		Object[] made = register("13900000001", "王五", "wangwu1", "13800000001");
		assertEquals("success", made[0]);
		UserBean user = (UserBean) made[1];
		assertEquals("王五", user.getUser_name());
		assertEquals(user.getUser_id(), ((UserBean) signIn("13900000001", "wangwu1")[1]).getUser_id());
	}

	@Test
	public void registrationRefusesATakenNumberAnUnknownInviterAndAShortPassword() throws Exception {
		assertArrayEquals(new Object[] {"error", "该手机号已注册"}, register("13800000001", "张三", "123456", ""));
		assertArrayEquals(new Object[] {"error", "邀请人不存在"}, register("13900000002", "赵六", "123456", "13911111111"));
		assertArrayEquals(new Object[] {"error", "密码不能少于6位"}, register("13900000002", "赵六", "12345", ""));
		assertArrayEquals(new Object[] {"error", "手机号格式错误"}, authCode("1234567"));
	}

	private static Message olderRegister(final String password, final String confirm) throws Exception {
		return reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().Register("13900000003", "孙七", password, confirm, "", handler);
			}
		});
	}

	@Test
	public void olderRegistrationChecksTheConfirmationAndSavesTheUser() throws Exception {
		Message refused = olderRegister("sunqi1", "sunqi2");
		assertEquals(21, refused.what);
		assertEquals(9, refused.arg1);
		assertEquals("两次密码不一致", refused.obj);

		Message made = olderRegister("sunqi1", "sunqi1");
		assertEquals(12, made.arg1);
		assertEquals("孙七", ((UserBean) made.obj).getUser_name());
		assertEquals(((UserBean) made.obj).getUser_id(), Constants.getUserBean().getUser_id());
	}

	private static Object[] reset(String phone, String password) throws InterruptedException {
		UpdatePwdTask task = new UpdatePwdTask(phone, password);
		task.setParserType(task.TYPE_STRING, null);
		return volley(task);
	}

	@Test
	public void resetByPhoneSetsTheNewPassword() throws Exception {
		newUser("13900000004", "zhouba1");
		assertArrayEquals(new Object[] {"error", "新密码不能少于6位"}, reset("13900000004", "12345"));
		assertArrayEquals(new Object[] {"error", "用户不存在"}, reset("13900000099", "zhouba2"));
		assertEquals("success", reset("13900000004", "zhouba2")[0]);

		assertArrayEquals(new Object[] {"error", "用户名或密码错误"}, signIn("13900000004", "zhouba1"));
		assertEquals("success", signIn("13900000004", "zhouba2")[0]);
	}

	private static Message changePassword(final long userId, final String old, final String password)
			throws Exception {
		return reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().updatePassword(userId, "新用户", old, password, handler);
			}
		});
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() throws Exception {
		long id = newUser("13900000005", "wujiu1");
		Message refused = changePassword(id, "wujiu0", "wujiu2");
		assertEquals(17, refused.what);
		assertEquals(9, refused.arg1);
		assertEquals("原密码错误", refused.obj);

		assertEquals(12, changePassword(id, "wujiu1", "wujiu2").arg1);
		assertEquals("success", signIn("13900000005", "wujiu2")[0]);
	}

	private static Message profile(final long userId) throws Exception {
		return reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().getMyPersonalData(userId, handler);
			}
		});
	}

	private static Message saveProfile(final long userId, final String sex, final String weight) throws Exception {
		return reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().UpdateMyPersonalData(userId, "", "小郑", "", "郑十", sex,
						"1980-3-5", weight, "175", "70", "9000", "多走路", "", handler);
			}
		});
	}

	@Test
	public void profileShowsAndSavesTheUsersData() throws Exception {
		Message shown = profile(1);
		assertEquals(15, shown.what);
		PersonalData data = (PersonalData) shown.obj;
		assertEquals("张三", data.getUserName());
		assertEquals("13800000001", data.getMobile());
		assertEquals("1960-5-12", data.getBirth());

		long id = newUser("13900000006", "zheng10");
		Message saved = saveProfile(id, "男", "70.5");
		assertEquals(24, saved.what);
		assertEquals(12, saved.arg1);
		assertEquals("保存成功", saved.obj);
		data = (PersonalData) profile(id).obj;
		assertEquals("郑十", data.getTrueName());
		assertEquals("70.5", data.getWeight());
		// The home screen's header re-reads the user through the sign-in.
		UserBean user = (UserBean) signIn("13900000006", "zheng10")[1];
		assertEquals("小郑", user.getUser_name());
		assertEquals("9000", user.getStepGoal());
	}

	@Test
	public void profileRefusesAMissingSexAndANonNumericWeight() throws Exception {
		long id = newUser("13900000008", "chen12");
		assertEquals("请选择性别", saveProfile(id, "", "70").obj);
		assertEquals("数据格式错误", saveProfile(id, "女", "七十").obj);
		assertEquals("新用户", ((PersonalData) profile(id).obj).getUserName());
	}

	/** Uploads the file as the avatar; the reply's parsed BaseEntity. */
	private static BaseEntity avatar(long userId, File file) throws Exception {
		final String[] reply = new String[1];
		UploadFileTask.getInstance().updateUserPhoto(userId, file, new UploadFileTask.UploadCallBack() {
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
		return JsonUtil.getObject(reply[0], BaseEntity.class);
	}

	@Test
	public void avatarIsKeptServedAndGivenToTheUser() throws Exception {
		long id = newUser("13900000007", "feng11");
		File picture = new File("src/main/res/drawable/ic_launcher.png");
		BaseEntity entity = avatar(id, picture);
		assertEquals("1", entity.getStatus());
		UserPhoto photo = JsonUtil.getObject(entity.getData(), UserPhoto.class);
		assertEquals("头像修改成功", photo.getMessage());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(photo.getImage_url()));
		assertEquals(photo.getImage_url(), ((UserBean) signIn("13900000007", "feng11")[1]).getUser_photo_url());

		entity = avatar(id, Paths.get("stubs/server/data.txt").toFile());
		assertEquals("0", entity.getStatus());
		assertEquals("头像必须是图片", entity.getData());
	}
}
