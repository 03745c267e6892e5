/*
 * Startup object for the app. It installs a crash handler as the default uncaught exception
 * handler, then stores itself in a static field that getInstance returns. It computes database and
 * image directory paths, reads the device id, and registers with the cloud push service after
 * creating a notification channel. Static hooks pass notifications and URL reloads to a
 * WebActivity and do nothing until setMainActivity has been called. Public fields hold shared
 * settings and cookie state for other classes.
 */
package com.ai.crm.watermeter.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ai.crm.watermeter.WebActivity;
import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.Map;

import org.apache.http.client.CookieStore;

public class CommonApplication extends Application {

    private static final String TAG = "Init";
    private static CommonApplication application;
    public CookieStore cookieStore;
    public String strCookie;
    public String DB_ADDRESS;
    public String IMG_ADDRESS;

    public String deviceId;

    public boolean isFaceVERIFY = false;
    public boolean isShowLog = false;
    public boolean isChangeUrl = true;
    public boolean isPhotoProcessCheck = false;
    public boolean isUseWebHome = true;

    public final boolean isUseNewLoginUI = true;
    public boolean isUseNewUI = true;
    public final boolean isUseGestureLock = true;
    public boolean isGestureLock = false;

    public String noticeFileName = "";
    public float phoneZip = 0.5f;

    @Override
    public void onCreate(){
        // The handler is installed before super.onCreate, so exceptions thrown during the rest of
        // startup reach it.
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(this);
        //注册异常捕捉CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        super.onCreate();
        // This is set before init and initCloudChannel. Until then getInstance returns null, and
        // DBManager's constructor reads the application context through it.
        application = this;
        init();
        initCloudChannel(this);


    }



    /**
     * 初始化云推送通道
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // The channel is created before push registration so that, on Android 8.0 and later,
        // notifications have a channel to post to.
        createNotificationChannel();
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration finishes asynchronously, and its outcome is only logged in this callback.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");

                Log.i(TAG, "init CloudPushService success, device id: "
                        + pushService.getDeviceId()
                        + ", Appkey: "
                        + AmsGlobalHolder
                        .getAppMetaData("com.alibaba.app.appkey")
                );
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init CloudPushService failed. errorcode: " +
                        errorCode + ", errorMessage: " + errorMessage + ", deviceId:" + pushService.getDeviceId());
            }
        });
    }

    public void init(){
        // Both paths end with a slash so callers can append file names; for package com.x this
        // gives "/data/data/com.x/databases/".
        DB_ADDRESS = "/data/data/" + this.getPackageName() + "/databases/";
        IMG_ADDRESS = "/data/data/" + this.getPackageName() + "/img_rosource/";

        // getDeviceId can throw, for example a SecurityException without phone-state permission;
        // the catch leaves deviceId null and lets startup continue.
        try{
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CommonApplication getInstance(){
        return application;
    }

    /**
     * While this is null, setshowNotification and reloadUrl do nothing.
     */
    private static WebActivity mainActivity;
    public static void setMainActivity(WebActivity obj){
        mainActivity = obj;
    }
    public static void setshowNotification(String title, String content, Map<String, String> extras) {
        // A null title drops the notification; content and extras are passed on as given.
        if(mainActivity!=null && title!=null) {
            mainActivity.showNotification(title, content, extras);
        }
    }

    public static void reloadUrl(String url) {
        if(mainActivity!=null) {
            mainActivity.reloadUrl(url);
        }
    }
    /**
     * android 8.0以上需通过manager设置channel
     */
    private void createNotificationChannel() {
        // Android 8.0以上要设置NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications must use the channel id "1" to post here, at high importance.
            NotificationChannel channel = new NotificationChannel("1", "notification channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("notification description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            // As Android defines it, the values alternate wait and vibrate durations in
            // milliseconds, starting with a wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
    }
}
