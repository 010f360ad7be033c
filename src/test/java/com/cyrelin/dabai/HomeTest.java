package com.cyrelin.dabai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.http.volly.task.BannerTask;
import com.cyrelin.dabai.model.Banner;
import com.cyrelin.dabai.model.Video;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The home screen's data on the server stand-in, through the app's own request tasks. */
public class HomeTest extends ServerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void bannersAreThePicturesTheServerServes() throws Exception {
		BannerTask task = new BannerTask();
		task.setParserType(task.TYPE_OBJ_LIST, Banner.class);
		Object[] reply = volley(task);
		assertEquals("success", reply[0]);
		List<Banner> banners = (List<Banner>) reply[1];
		assertEquals(3, banners.size());
		for (int i = 0; i < banners.size(); i++) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/pictures/banner" + (i + 1) + ".png")),
					fetch(banners.get(i).getImage_url()));
		}
	}

	private static Message videos(final long userId) throws Exception {
		return reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().queryMyVideoData(userId, handler);
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void videosAreTheUsersOwn() throws Exception {
		Message msg = videos(1);
		assertEquals(20, msg.what);
		assertEquals(12, msg.arg1);
		List<Video> mine = (List<Video>) msg.obj;
		assertEquals(2, mine.size());
		assertEquals("降压操（第一节）", mine.get(0).getVideo_name());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/pictures/video1.png")),
				fetch(mine.get(0).getVideo_image_url()));

		assertTrue(((List<Video>) videos(3).obj).isEmpty());
		Message unknown = videos(99);
		assertEquals(9, unknown.arg1);
		assertEquals("用户不存在", unknown.obj);
	}
}
