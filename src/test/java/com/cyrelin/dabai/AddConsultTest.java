package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrelin.dabai.ui.health_consult.AddConsultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class AddConsultTest extends ServerTest {

	/** The form as a doctor's page opens it (AddConsultActivity.startActivity). */
	private static AddConsultActivity consult(String doctorid) {
		Intent intent = new Intent().putExtra("doctorid", doctorid);
		return Robolectric.buildActivity(AddConsultActivity.class, intent).setup().get();
	}

	@Test
	public void photosWithoutTextAreSentToTheDoctor() throws Exception {
		logIn(1);
		AddConsultActivity form = consult("7");
		// A photo that can't be uploaded is told, and the next one takes its place.
		offline();
		takePhoto(form, "图片上传失败");
		online();
		// Nor one the server refuses (a user it doesn't know): its reason is told.
		logIn(99);
		takePhoto(form, "用户不存在");
		logIn(1);
		takePhoto(form);
		takePhoto(form);
		// A photo whose removal can't reach the server stays, and the form says so.
		offline();
		form.findViewById(R.id.img_add).performClick();
		waitForToast("HTTP_ERROR_NET");
		online();
		ShadowToast.reset();
		form.findViewById(R.id.tv_sure).performClick();
		waitForToast("发送成功");

		Map<String, Object> message = lastMessage();
		assertEquals(1L, message.get("sender"));
		assertEquals("7", message.get("reciever"));
		assertEquals("", message.get("text"));
		assertEquals(2, ((List<?>) message.get("attachment")).size());
	}

	@Test
	public void aConsultTakesFourImagesOfOneKind() throws Exception {
		logIn(2);
		AddConsultActivity form = consult("8");
		for (int i = 0; i < 4; i++) {
			takePhoto(form);
		}
		form.findViewById(R.id.img_add_img).performClick();
		assertEquals("一次最多添加4张图片", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.img_add_vedio).performClick();
		assertEquals("一次只能添加一种类型的档案", ShadowToast.getTextOfLatestToast());
	}
}
