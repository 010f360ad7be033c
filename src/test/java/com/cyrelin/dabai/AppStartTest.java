package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrelin.dabai.base.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends ServerTest {

	@Test
	public void startAsksTheServerForTheVersion() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertTrue(ImageLoader.getInstance().isInited());
		waitFor(new Condition() {
			public boolean met() {
				return App.UpdateUrl.length() > 0;
			}
		});
		// The data file announces version 3; the package is served by the stand-in itself.
		assertEquals(3f, App.serverVersion, 0f);
		assertTrue(App.UpdateUrl, App.UpdateUrl.startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
	}
}
