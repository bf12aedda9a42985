/*
 * Runs the HTTP helpers against a real local server and against localhost itself, waiting through
 * AppHarness until their callbacks fire from another thread.
 */
package com.rentania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalralin.trimmer.AppHarness;
import com.rentania.android.net.http.PaHttpParams;
import com.rentania.android.net.http.PaHttpResponse;
import com.rentania.android.net.httpUse.PaCheckHostReachable;
import com.rentania.android.net.httpUse.PaHttpThread;
import com.rentania.android.net.httpUse.PaHttpZipHandler;
import com.sun.net.httpserver.HttpServer;

import adsettings.AdSettingsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaNetTest {

	@Test
	public void httpThreadDeliversGzipBodyDecodedByZipHandler() throws Exception {
		HttpServer server = AdSettingsServer.start(0, 7, "p", "b");
		try {
			final PaHttpResponse[] received = new PaHttpResponse[1];
			// The subclass captures the response that onMessageReceive delivers.
			PaHttpThread thread = new PaHttpThread() {
				@Override
				public void onMessageReceive(PaHttpResponse response) {
					received[0] = response;
				}
			};
			PaHttpZipHandler handler = new PaHttpZipHandler();
			// The request runs on a new thread. The zip handler decodes the gzip body, so its JSON
			// shows the platform id 7 given to the server.
			thread.sendMessageByNewThread(new PaHttpParams("http://localhost:" + server.getAddress().getPort()
					+ "/ads/settings", null), new PaHttpResponse(handler));
			AppHarness.idleUntil(() -> received[0] != null);
			assertEquals(200, received[0].statusCode);
			assertEquals(7, new JSONObject(handler.getMessageString()).getInt("adsPlatformID"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void checkHostReachableFindsLocalhost() throws Exception {
		final boolean[] finished = new boolean[1];
		// The finish callback sets a flag so the test can wait until the check is done.
		PaCheckHostReachable check = new PaCheckHostReachable() {
			@Override
			public void checkHostReachableFinish() {
				finished[0] = true;
			}
		};
		check.checkHostReachable("localhost");
		AppHarness.idleUntil(() -> finished[0]);
		// localhost must be found reachable.
		assertTrue(check.getIsReachable());
	}
}
