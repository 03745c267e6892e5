/*
 * Drives WebActivity under Robolectric the way the web page would. call builds a MyPlugin bound to
 * the started activity, runs an action and reads the answer it queues. Threaded jobs are awaited
 * for up to five seconds. scanning and picInvoke are finished by feeding a result back to the
 * activity, and downloads are served by a local HttpServer.
 */
package com.ai.crm.watermeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.ai.crm.watermeter.application.CommonApplication;
import com.ai.crm.watermeter.web.plugins.MyPlugin;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * Collects every answer in arrival order; the scan and photo tests read it directly after
	 * feeding a result.
	 */
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private WebActivity activity;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		// Each test downloads into a new temporary folder.
		CommonApplication.getInstance().IMG_ADDRESS = Files.createTempDirectory("img").toString();
	}

	// As Cordova calls it; scanning and picInvoke answer later.
	private String call(String action, Object... args) throws Exception {
		// A new plugin for each call, bound to the same activity.
		MyPlugin plugin = new MyPlugin();
		plugin.cordova = activity;
		plugin.execute(action, new JSONArray(args), new CallbackContext() {
			public void success(String message) {
				answers.add("success " + message);
			}

			public void error(String message) {
				answers.add("error " + message);
			}
		});
		// A wait of 0 returns null at once for the two actions that answer only after a result is
		// fed back.
		return answers.poll(action.equals("scanning") || action.equals("picInvoke") ? 0 : 5, TimeUnit.SECONDS);
	}

	@Test
	public void startLoadsHomePageAndRegistersForReload() {
		// showNotification posts on this channel, so it must exist once the activity has started.
		assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("1"));
		var webView = shadowOf(activity.webView);
		System.out.println("WebActivity loaded " + webView.getLastLoadedUrl());
		assertEquals(activity.getString(R.string.home_url), webView.getLastLoadedUrl());
		// Goes through CommonApplication rather than the activity; runOnUiThread runs at once
		// here, since the test thread is the UI thread.
		CommonApplication.reloadUrl("http://localhost/task");
		assertEquals("http://localhost/task", webView.getLastLoadedUrl());
	}

	@Test
	public void crashIsWrittenToCrashFolder() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("meter lost"));
		File[] reports = new File(activity.getFilesDir(), "crash").listFiles();
		assertTrue(Files.readString(reports[0].toPath()).contains("meter lost"));
	}

	@Test
	public void notificationNeedsTitle() {
		// The call without a title must show nothing, so the only notification, at index 0,
		// carries "3 meters".
		CommonApplication.setshowNotification(null, "dropped", null);
		CommonApplication.setshowNotification("抄表", "3 meters", Collections.emptyMap());
		var shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("3 meters", shown.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void downloadSendsCookieAndAnswersNewestCachedFile() throws Exception {
		var cookies = new LinkedBlockingQueue<String>();
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/m", exchange -> { // other paths answer 404
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("12.5t".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort();
		assertEquals("success sid=42", call("setCookie", "sid=42"));
		// substring(8) drops the "success " prefix to leave the file path.
		File first = new File(call("downloadUrl", url + "/m").substring(8));
		assertEquals("12.5t", Files.readString(first.toPath()));
		first.delete(); // so a newer row comes
		// The second call downloads again because the first file is gone, and the third must
		// answer that same cached path. That is why the server sees the cookie exactly twice.
		assertEquals(call("downloadUrl", url + "/m"), call("downloadUrl", url + "/m"));
		assertTrue(call("downloadUrl", url + "/none").startsWith("error 下载失败: 404"));
		assertEquals("[sid=42, sid=42]", cookies.toString());
		// A call with no URL must be rejected with MyPlugin's message.
		assertEquals("error 未传下载地址!", call("downloadUrl"));
		server.stop(0);
	}

	@Test
	public void printAnswersOnceSent() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		// Robolectric's Bluetooth stands in for the printer, and success must echo the address.
		assertEquals("success 00:11:22:33:44:55", call("printShow", "00:11:22:33:44:55", "水费", "12.5吨"));
	}

	@Test
	public void scanAnswersResult() throws Exception {
		call("scanning");
		// The result goes back under the intent and request code that scanning started.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, WebActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "WM1"));
		assertEquals("success WM1", answers.poll());
	}

	@Test
	public void photoAnswersJpegInBase64() throws Exception {
		call("picInvoke");
		// An 8 by 8 bitmap plays the camera thumbnail; "/9j/" is how Base64 of a JPEG's opening
		// bytes begins.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				WebActivity.RESULT_OK, photo);
		assertTrue(answers.poll().startsWith("success /9j/"));
	}

	@Test
	public void deviceInfoAnswersModelAndRelease() throws Exception {
		assertTrue(call("getDeviceInfo").endsWith("\"model\":\"" + Build.MODEL + "\",\"release\":\"" + Build.VERSION.RELEASE + "\"}"));
		// An unknown action returns false without touching the callback, which may therefore be
		// null.
		assertFalse(new MyPlugin().execute("unknown", new JSONArray(), null));
	}
}
