/*
 * Drives the Facebook bridge through login, added permissions, logout, sharing, request and invite
 * dialogs, and Graph API calls. Each screen the SDK opens is answered by answer(), which takes the
 * next activity started for result and feeds it a result code and extras. Native callbacks are
 * read from NativeLog.CALLS. Most assertions skip entry 0, which the start itself leaves.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cocos2dx.nativeside.NativeLog;
import org.junit.Test;

public class FacebookManagerTest extends GameTestBase {

    /** Answers the screen that the SDK started last, as the user would. */
    private Intent answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the intent from the shadow's queue, so each call
        // takes the next screen. When nothing was started it gives null and this line throws.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    private void login(String permissions, int resultCode) {
        FacebookManager.login(permissions);
        // The tests expect user_id and access_token to come back through getUserId and
        // getCurrentAccessToken.
        answer(resultCode, new Intent().putExtra("user_id", "1001").putExtra("access_token", "tok"));
    }

    @Test
    public void loginMorePermissionsAndLogout() {
        startGame();
        FacebookManager.login("public_profile,email");
        // While the login screen is up, the activity is expected in sensor portrait, and back in
        // sensor landscape once the result arrives.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "1001").putExtra("access_token", "tok"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Exactly one login callback is expected after the start's own entry, with an empty error
        // text.
        assertEquals(List.of("onLoginResult(true, )"), NativeLog.CALLS.subList(1, NativeLog.CALLS.size()));
        assertTrue(FacebookManager.isLoggedIn());
        assertEquals("1001", FacebookManager.getUserId());
        assertEquals("tok", FacebookManager.getCurrentAccessToken());
        assertEquals("public_profile,email", FacebookManager.getPermissionList());

        // A login while already logged in is expected to report as a permission result. A granted
        // one adds user_friends to the list; a cancelled one adds nothing.
        login("user_friends", Activity.RESULT_OK);
        login("user_photos", Activity.RESULT_CANCELED);
        assertEquals(List.of("onPermissionResult(true)", "onPermissionResult(false)"), NativeLog.CALLS.subList(2, 4));
        assertEquals("public_profile,email,user_friends", FacebookManager.getPermissionList());

        FacebookManager.logout();
        assertFalse(FacebookManager.isLoggedIn());
        // Joining the three getters checks in one assert that all of them are empty after logout.
        assertEquals("", FacebookManager.getUserId() + FacebookManager.getCurrentAccessToken() + FacebookManager.getPermissionList());
    }

    @Test
    public void loginOverExpiredCachedTokenIsReportedAsLogin() {
        // Date(0) makes the cached token expired before the start, so the later login is expected
        // to report as a login, not as a permission result.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "1001", List.of("public_profile"), new Date(0)));
        startGame();
        login("public_profile", Activity.RESULT_OK);
        assertEquals(List.of("onLoginResult(true, )"), NativeLog.CALLS.subList(1, NativeLog.CALLS.size()));
    }

    @Test
    public void failedLoginIsReported() {
        startGame();
        FacebookManager.login("public_profile");
        // An error extra turns an OK result into a failure; the expected text is the exception's
        // toString, class name then message.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("onLoginResult(false, com.facebook.FacebookAuthorizationException: denied)", NativeLog.CALLS.get(1));
        assertFalse(FacebookManager.isLoggedIn());
    }

    @Test
    public void shareOfLink() {
        startGame();
        // With no link key, no screen opens and no callback is logged, so the two share results
        // take entries 1 and 2.
        FacebookManager.share(Map.of("title", "no link"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        FacebookManager.share(Map.of("link", "https://example.com/bingo"));
        // answer() returns the started intent, so the link the bridge sent can be read from its
        // extras.
        assertEquals("https://example.com/bingo", answer(Activity.RESULT_OK, null).getStringExtra("link"));
        FacebookManager.share(Map.of("link", "https://example.com/bingo"));
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onShareResult(true)", "onShareResult(false)"), NativeLog.CALLS.subList(1, 3));
    }

    @Test
    public void requestAndInviteDialogs() {
        startGame();
        // An empty recipient list opens no dialog and logs nothing.
        FacebookManager.requestDlg(new ArrayList<>(), "Play", "Join me");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        FacebookManager.requestDlg(Arrays.asList("a", "b"), "Play", "Join me");
        // The expected callback joins the request id and the recipients as "77#a,b".
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "77")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("a", "b"))));
        assertEquals(Arrays.asList("a", "b"), request.getStringArrayListExtra("recipients"));

        FacebookManager.inviteDlg("Play", "Join me");
        Intent invite = answer(Activity.RESULT_CANCELED, null);
        // Invites are expected to use the APP_NON_USERS filter. A cancel reports "Cancel" and an
        // error reports its message.
        assertEquals("APP_NON_USERS", invite.getStringExtra("filters"));
        FacebookManager.inviteDlg("Play", "Join me");
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "Too many"));
        assertEquals(List.of("onRequestDialogResult(true, 77#a,b)", "onRequestDialogResult(false, Cancel)",
                "onRequestDialogResult(false, Too many)"), NativeLog.CALLS.subList(1, 4));
    }

    @Test
    public void graphApiCalls() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the Graph base property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each reply echoes method, raw query and body. GET is expected to carry the token and
            // fields in the query; POST carries them in the body, with the query printing as null.
            String sent = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Path /bad gets a 400 with an error object, which the expected callback flattens to
            // error and code, the code as a string.
            boolean bad = exchange.getRequestURI().getPath().equals("/bad");
            byte[] reply = (bad ? "{\"error\":{\"message\":\"Unsupported\",\"code\":100}}"
                    : "{\"sent\":\"" + sent + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(bad ? 400 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(GraphRequest.GRAPH_BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            startGame();
            login("public_profile", Activity.RESULT_OK);
            // Clearing after login leaves the three API results as the whole log.
            NativeLog.CALLS.clear();
            FacebookManager.api("me", "GET", Map.of("fields", "id"), "r1");
            // Waiting for each result before sending the next request keeps the log in call order.
            awaitCalls(1);
            FacebookManager.api("me/scores", "POST", Map.of("score", "9"), "r2");
            awaitCalls(2);
            FacebookManager.api("bad", "DELETE", Map.of(), "r3");
            awaitCalls(3);
            assertEquals(List.of("onApiResult(r1, {\"sent\":\"GET access_token=tok&fields=id \"})",
                    "onApiResult(r2, {\"sent\":\"POST null access_token=tok&score=9\"})",
                    "onApiResult(r3, {\"error\":\"Unsupported\",\"code\":\"100\"})"), NativeLog.CALLS);
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 seconds, and idles the main looper each
     * time so posted callbacks run. On timeout it returns quietly and leaves the failure to the
     * assertions.
     */
    private static void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 250 && NativeLog.CALLS.size() < count; i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
