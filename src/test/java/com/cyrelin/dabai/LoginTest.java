package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Message;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.UserBean;

import org.junit.Test;

public class LoginTest extends ServerTest {

	private Message login(final String name, final String pwd) throws Exception {
		return reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().login(name, pwd, "0", handler);
			}
		});
	}

	@Test
	public void accountTaskLogsInAndSavesTheUser() throws Exception {
		Message msg = login("13800000001", "123456");
		assertEquals(10, msg.what);
		assertEquals(12, msg.arg1);
		assertEquals(1L, ((UserBean) msg.obj).getUser_id());
		assertEquals(1L, Constants.getUserBean().getUser_id());
	}

	@Test
	public void accountTaskRefusesAWrongPassword() throws Exception {
		Message msg = login("13800000001", "000000");
		assertEquals(9, msg.arg1);
		assertEquals("用户名或密码错误", msg.obj);
		assertNull(Constants.getUserBean());
	}

	@Test
	public void volleyLoginTaskAnswersTheUserOrTheServersText() throws Exception {
		Object[] ok = signIn("13800000002", "654321");
		assertEquals("success", ok[0]);
		assertEquals(2L, ((UserBean) ok[1]).getUser_id());

		Object[] refused = signIn("13800000002", "123456");
		assertEquals("error", refused[0]);
		assertEquals("用户名或密码错误", refused[1]);
	}
}
