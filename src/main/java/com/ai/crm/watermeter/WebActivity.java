/*
 * Hosts the CRM page in a JavaScript-enabled WebView and carries out the jobs MyPlugin hands it.
 * Each job answers through plugin.callbackContext, read at the moment the answer is ready, so
 * plugin must be set before any job runs. printShow and downloadUrl work on their own threads.
 * scanning and picInvoke start another app and answer in onActivityResult, which tells them apart
 * by request code. setCookie stores the cookie that download later sends, and download records
 * each fetched file through DBManager.
 */
package com.ai.crm.watermeter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.crm.watermeter.application.CommonApplication;
import com.ai.crm.watermeter.db.DBManager;
import com.ai.crm.watermeter.web.plugins.MyPlugin;

import org.apache.cordova.api.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/** Shows the CRM web app, whose page calls the jobs below through MyPlugin. */
public class WebActivity extends Activity implements CordovaInterface {
	/**
	 * onActivityResult handles any request code other than REQUEST_SCAN as a photo.
	 */
	private static final int REQUEST_SCAN = 1;
	private static final int REQUEST_PHOTO = 2;
	/**
	 * Static and raised before each use, so ids run 1, 2, 3. Each id is both the notification id
	 * and the PendingIntent request code, so a new notification never reuses an earlier
	 * PendingIntent along with its old extras.
	 */
	private static int notificationId;

	public MyPlugin plugin;
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonApplication.setMainActivity(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getString(R.string.home_url));
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void showNotification(String title, String content, Map<String, String> extras) {
		Intent intent = new Intent(this, WebActivity.class);
		// Each entry becomes a String extra on the intent that reopens this activity; extras must
		// not be null, and an empty map adds nothing.
		extras.forEach(intent::putExtra);
		int id = ++notificationId;
		// Posts on channel "1", which must already exist for the notification to show on Android 8
		// and later.
		Notification notification = new Notification.Builder(this, "1")
				.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(content)
				.setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}

	public void reloadUrl(String url) {
		runOnUiThread(() -> webView.loadUrl(url));
	}

	public void printShow(String address, String title, String content) {
		// Connecting blocks, so it runs off the calling thread. A missing adapter or a malformed
		// address throws a RuntimeException, which also becomes an error answer.
		new Thread(() -> {
			try (var socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))) {
				socket.connect();
				// Title and content each end with a newline, so 水费 and 12.5吨 go out as two
				// GBK-encoded lines.
				socket.getOutputStream().write((title + "\n" + content + "\n").getBytes("GBK"));
				plugin.callbackContext.success(address);
			} catch (IOException | RuntimeException e) {
				plugin.callbackContext.error("打印失败: " + e);
			}
		}).start();
	}

	public void setCookie(String cookie) {
		// Kept for the Cookie header that download sends, and given to CookieManager under the
		// home URL so the page's own requests carry it too.
		CommonApplication.getInstance().strCookie = cookie;
		CookieManager.getInstance().setCookie(getString(R.string.home_url), cookie);
		plugin.callbackContext.success(cookie);
	}

	public void scanning() {
		startForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
	}

	public void picInvoke() {
		startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			plugin.callbackContext.error("没有可用的程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked first because data may be null when the result is not OK; a cancelled scan and a
		// cancelled photo both answer 已取消.
		if (resultCode != RESULT_OK) {
			plugin.callbackContext.error("已取消");
		} else if (requestCode == REQUEST_SCAN) {
			plugin.callbackContext.success(data.getStringExtra("SCAN_RESULT"));
		} else {
			// The camera returns a thumbnail Bitmap under "data". Quality is phoneZip times 100
			// cut to an int, so 0.8 gives 80.
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG,
					(int) (CommonApplication.getInstance().phoneZip * 100), jpeg);
			plugin.callbackContext.success(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
		}
	}

	public void getDeviceInfo() throws JSONException {
		plugin.callbackContext.success(new JSONObject().put("deviceId", CommonApplication.getInstance().deviceId)
				.put("model", Build.MODEL).put("release", Build.VERSION.RELEASE));
	}

	// Answers the newest cached file while it exists, else downloads it.
	public void downloadUrl(String url) {
		// Only IOException becomes an error answer; this includes a malformed URL and a non-200
		// reply.
		new Thread(() -> {
			try {
				plugin.callbackContext.success(download(url));
			} catch (IOException e) {
				plugin.callbackContext.error("下载失败: " + e.getMessage());
			}
		}).start();
	}

	private String download(String url) throws IOException {
		try (var cached = DBManager.getInstance().selectByUrl(url)) {
			// Column 2 of the first row is taken as the file path; a row whose file is gone falls
			// through to a fresh download.
			if (cached.moveToFirst() && new File(cached.getString(2)).exists()) {
				return cached.getString(2);
			}
		}
		CommonApplication application = CommonApplication.getInstance();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (application.strCookie != null) {
			connection.setRequestProperty("Cookie", application.strCookie);
		}
		// getResponseCode sends the request. Any code but 200 fails, so a 404 answers 下载失败: 404
		// followed by the reason phrase.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
		}
		// Files.copy refuses a name that already exists, so each file gets a nanoTime suffix.
		File file = new File(application.IMG_ADDRESS, "download-" + System.nanoTime());
		file.getParentFile().mkdirs();
		try (var in = connection.getInputStream()) {
			Files.copy(in, file.toPath());
		}
		// Missing headers are stored as null, and getExpiration gives 0 when there is no Expires
		// header.
		DBManager.getInstance().insert(url, file.getPath(), connection.getHeaderField("Last-Modified"),
				connection.getHeaderField("ETag"), String.valueOf(connection.getExpiration()),
				connection.getHeaderField("Content-Length"), connection.getHeaderField("Expires"),
				connection.getContentType());
		return file.getPath();
	}
}
