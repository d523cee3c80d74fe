/*
 * Receives push messages and turns those that carry a notification payload into system
 * notifications that reopen the game activity. The message data travels as extras of that launch
 * intent, and checkIntent later hands the "pushdata" extra and any link URI to the activity.
 * init() starts the token fetch and checks the intent the activity was started with, while
 * onNewIntent covers intents that arrive while it is running. The registration token lives in a
 * static field that is updated both by the fetch and by onNewToken.
 */
package org.cocos2dx.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bingo.games.online.offline.free.slots.lotto.keno.casino.adventure.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String PUSHDATA = "pushdata";
    private static final String NOTIFICATION_GROUP = "defaultGroup";
    /**
     * Seeded from the clock (truncated to int) and incremented per notification, so each
     * notification and its PendingIntent request code differ within one process.
     */
    private static int notificationId = (int)System.currentTimeMillis();
    private static String deviceToken = "";

    /**
     * The token is fetched asynchronously; getDeviceToken() returns "" until the fetch succeeds
     * or a refreshed token arrives.
     */
    public static void init()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                } else {
                    // Get new FCM registration token
                    deviceToken = task.getResult();

                    // Log token
                    Log.d(TAG, deviceToken);
                }

                // The channel is only created on API 26 and above, whether or not the token
                // fetch succeeded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    				AppActivity activity = AppActivity.getInstance();
                    NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    String channelId = activity.getString(R.string.default_notification_channel_id);
                    CharSequence channelName = "GameNotification";
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        });

        // Handles a push or link intent that launched the activity, independently of whether the
        // token fetch has finished.
        checkIntent(AppActivity.getInstance().getIntent());
    }

    public static void subscribeToTopic(String topic)
    {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic)
    {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public static String getDeviceToken()
    {
        return deviceToken;
    }
    
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }
    }
    
    /**
     * Called when the FCM registration token is refreshed.
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        deviceToken = token;

        // Every refreshed token is subscribed again to the "All" topic.
        subscribeToTopic("All");
    }
    
    public static void onNewIntent(Intent intent)
    {        
        // Stored on the activity first so later getIntent() calls see the new intent.
        AppActivity.getInstance().setIntent(intent);
        checkIntent(intent);
    }
    
    private static void checkIntent(Intent intent)
    {
        if (intent != null) {
            if (intent.hasExtra(PUSHDATA)) {
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(PUSHDATA);
                Log.d(TAG, "onNewIntent: " + data);

                // Removing the extra and storing the intent again keeps the same payload from
                // being parsed a second time when the intent is checked again.
                intent.removeExtra(PUSHDATA);
                AppActivity.getInstance().parseNotificationData(data);
                AppActivity.getInstance().setIntent(intent);
            }

            // The link handler is called for every non-null intent, even when it has no data URI.
            Uri data = intent.getData();
            AppActivity.getInstance().getLinkData(data);
        }
    }

    private void sendNotification(String title, String body, Map<String, String> data) {
        // With no activity instance the message is dropped and no notification is shown.
        if (AppActivity.getInstance() == null) return;

        Intent intent = new Intent(AppActivity.getInstance(), AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every data entry becomes an extra, so a data key named "pushdata" is what checkIntent
        // later passes to the activity.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // The unique request code together with FLAG_UPDATE_CURRENT keeps each notification's
        // extras from being replaced by a later notification's.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppActivity.getInstance(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources r = AppActivity.getInstance().getResources();
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(AppActivity.getInstance(), channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(r, r.getIdentifier("icon", "drawable", AppActivity.getInstance().getPackageName())))
                        .setColor(r.getColor(R.color.notificationColorAccent))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setGroup(NOTIFICATION_GROUP);
        if (title != null)
            notificationBuilder.setContentTitle(title);

        if (body != null)
            notificationBuilder.setContentText(body);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag plus the changing id means each message adds a new notification instead of
        // replacing the previous one.
        notificationManager.notify("Bingo Win", notificationId, notificationBuilder.build());

        notificationId++;
    }
}
