/*
 * Tests the push bridge. The device token arrives after start and the notification channel exists.
 * A message with a notification part is posted with the expected look and with a tap intent
 * carrying its pushdata. Topic subscriptions follow requests and token refresh. Push data and
 * links from the launch intent and from new intents each reach native code once. Messages are
 * built from key/value bundles, and services come from Robolectric.buildService.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bingo.games.online.offline.free.slots.lotto.keno.casino.adventure.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.nativeside.NativeLog;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFirebaseMessagingServiceTest extends GameTestBase {

    /**
     * Takes alternating keys and values; an odd count throws on the last key. The tests expect
     * gcm.notification.* keys to make a message that shows a notification.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void deviceTokenArrivesAndChannelIsCreated() throws Exception {
        // deviceToken is static and would keep an earlier test's value, so blanking it by
        // reflection makes the later check show a fresh arrival.
        Field deviceToken = MyFirebaseMessagingService.class.getDeclaredField("deviceToken");
        deviceToken.setAccessible(true);
        deviceToken.set(null, "");
        // With only create(), the token is still "" until idle() runs what was queued.
        controller = Robolectric.buildActivity(AppActivity.class).create();
        activity = controller.get();
        assertEquals("", MyFirebaseMessagingService.getDeviceToken());
        idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), MyFirebaseMessagingService.getDeviceToken());
        assertNotNull(notifications().getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
    }

    @Test
    public void pushWithNotificationIsPosted() {
        startGame();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("gcm.notification.title", "Bonus", "gcm.notification.body", "Free cards", "pushdata", "{\"gift\":5}"));
        // A data-only message is expected to post nothing, which is why one notification is
        // counted.
        service.onMessageReceived(message("pushdata", "data only"));

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Bonus", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free cards", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("defaultGroup", n.getGroup());
        assertEquals(activity.getColor(R.color.notificationColorAccent), n.color);
        assertEquals(R.mipmap.ic_notification, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // Tapping is expected to open AppActivity with the first message's pushdata as an extra.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("{\"gift\":5}", opens.getStringExtra("pushdata"));

        // Once the activity is destroyed, a new message is expected to post nothing, so the count
        // stays at one.
        controller.pause().stop().destroy();
        service.onMessageReceived(message("gcm.notification.title", "Late"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void topicsFollowTokenRefreshAndRequests() {
        startGame();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Unsubscribing first shows that it is the new token that subscribes All again.
        MyFirebaseMessagingService.unsubscribeFromTopic("All");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("new-token");
        assertTrue(messaging.getTopics().contains("All"));
        MyFirebaseMessagingService.subscribeToTopic("jackpot");
        assertTrue(messaging.getTopics().contains("jackpot"));
        MyFirebaseMessagingService.unsubscribeFromTopic("jackpot");
        assertFalse(messaging.getTopics().contains("jackpot"));
    }

    @Test
    public void pushDataAndLinksReachNativeCodeOnce() {
        // The launch intent carries both a VIEW URI and pushdata. After start, the pushdata extra
        // is expected to be gone, so it is not reported twice.
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("bingo://room/7")).putExtra("pushdata", "first"));
        assertFalse(activity.getIntent().hasExtra("pushdata"));
        controller.newIntent(new Intent().putExtra("pushdata", "second"));
        idle();
        // The new intent has no data URI, so its link is reported as "", as getLinkData does for
        // null.
        assertEquals(List.of("nativeOnPushData(first)", "nativeOnLinkData(bingo://room/7)",
                "nativeOnPushData(second)", "nativeOnLinkData()"), NativeLog.CALLS);
        assertFalse(activity.getIntent().hasExtra("pushdata"));
    }
}
