/*
 * Bridges the Facebook SDK to native game code: the native side calls the static methods to log
 * in, query the token, share links, send game requests and call the Graph API, and every outcome
 * comes back through the native callbacks declared here. init() must run first, because it stores
 * the static instance and builds the single CallbackManager that the login, share and request
 * callbacks all hang off. The activity has to forward its results to onActivityResult so that
 * those callbacks fire. Dialogs and requests are started on the UI thread, and successful logins
 * or permission grants are reported by the token tracker rather than by the login callback.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, share and request results reach native code only after activity results pass through
 * onActivityResult, and the static helpers that show dialogs dereference the instance saved by
 * init().
 */
public class FacebookManager {

    private static String TAG = "FacebookManager";
    /**
     * Shared by the login manager, the share dialog and the request dialog, so one
     * onActivityResult call serves all three.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private GameRequestDialog requestDialog = null;
    private ShareDialog shareDialog = null;
    private static FacebookManager instance = null;

    private static native void onShareResult(boolean success);
    private static native void onRequestDialogResult(boolean success, String data);
    private static native void onLoginResult(boolean isSuccess, String errorString);
    private static native void onPermissionResult(boolean hasPermission);
    private static native void onApiResult(String return_code, String data);

    /**
     * Always returns false, so the caller cannot tell whether a result was handled; when the SDK
     * is not initialized the result is dropped.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FacebookSdk.isInitialized()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void onDestroy() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        // Undoes the registration made in init(); the share and request dialog callbacks are not
        // unregistered here.
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    /**
     * Must be called before share, requestDlg or inviteDlg, which dereference the instance saved
     * on the next line.
     */
    public void init() {
        instance = this;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Success reports nothing to native code; the token tracker below fires
                    // onLoginResult or onPermissionResult when the new token is set.
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Restores landscape after login() switched the activity to portrait for
                        // the login screen; each callback below does the same.
                        AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }

                    @Override
                    public void onCancel() {
                        AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        // With a usable token already present, the cancelled flow was a request
                        // for extra permissions, so it is reported as a refused permission rather
                        // than a failed login.
                        if (isLoggedIn()) {
                            onPermissionResult(false);
                        } else {
                            onLoginResult(false, "userCancel");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        if (isLoggedIn()) {
                            onPermissionResult(false);
                        } else {
                            // After an authorization error any cached token is cleared, so a later
                            // isLoggedIn() or getCurrentAccessToken() does not see it.
                            if (exception instanceof FacebookAuthorizationException) {
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                            }
                            onLoginResult(false, exception.toString());
                        }
                    }
                });
        // Replacing an unexpired token, as after granting more permissions, reports permission
        // granted. A first token, or one replacing an expired token, reports login only if it is
        // not expired. Removing the token (newToken null) reports nothing.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                if (oldToken != null && !oldToken.isExpired() && newToken != null) {
                    onPermissionResult(true);
                }
                else if (newToken != null) {
                    if (!newToken.isExpired()) {
                        onLoginResult(true, "");
                    }
                }
            }
        };

        shareDialog = new ShareDialog(AppActivity.getInstance());
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        onShareResult(true);
                    }

                    @Override
                    public void onCancel() {
                        onShareResult(false);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onShareResult(false);
                    }
                });

        requestDialog = new GameRequestDialog(AppActivity.getInstance());
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    // Packs the request id and recipients into one string: id "r1" with recipients
                    // a and b gives "r1#a,b"; with no recipients only the id is sent.
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        String id = result.getRequestId();
                        List<String> recipients = result.getRequestRecipients();
                        for (int i=0; i<recipients.size(); i++) {
                            if (i == 0) {
                                id += "#" + recipients.get(i);
                                continue;
                            }
                            id += "," + recipients.get(i);
                        }
                        onRequestDialogResult(true, id);
                    }

                    @Override
                    public void onCancel() {
                        onRequestDialogResult(false, "Cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        onRequestDialogResult(false, error.getMessage());
                    }
                });
    }

    /**
     * Permissions are comma-separated, so "email,public_profile" asks for two; an empty string
     * does nothing and no callback ever fires. The same call serves first login and requesting
     * more permissions.
     */
    public static void login(final String permissions) {
        if (permissions.length() > 0) {
            if (!isLoggedIn()) {
                Log.d(TAG, "Login with permissions: '" + permissions + "'");
            } else {
                Log.d(TAG, "Requesting permissions: '" + permissions + "'");
            }
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Portrait is forced for the login screen; the login callbacks set sensor
                    // landscape again once the flow ends.
                    AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    LoginManager.getInstance().logInWithReadPermissions(AppActivity.getInstance(), Arrays.asList(permissions.split(",")));
                }
            };
            AppActivity.getInstance().runOnUiThread(run);
        }
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Requires an active token that also carries at least one granted permission; an active token
     * with an empty permission set counts as logged out.
     */
    public static boolean isLoggedIn() {
        return (AccessToken.isCurrentAccessTokenActive()) && (!AccessToken.getCurrentAccessToken().getPermissions().isEmpty());
    }

    /**
     * Returns an empty string instead of null when there is no token, as do getUserId and
     * getPermissionList.
     */
    public static String getCurrentAccessToken()
    {
        String ret = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            ret = accessToken.getToken();
        }
        return ret;
    }

    public static String getUserId() {
        String ret = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            ret = accessToken.getUserId();
        }
        return ret;
    }

    /**
     * Joins granted permissions with commas, e.g. a set of email and public_profile gives
     * "email,public_profile"; the order is the iteration order of the token's permission set.
     */
    public static String getPermissionList()
    {
        String ret = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            StringBuilder permissions = new StringBuilder();
            int index = 0;
            for (String permission : accessToken.getPermissions()) {
                if (index > 0) {
                    permissions.append(",");
                }
                index++;
                permissions.append(permission);
            }
            ret = permissions.toString();
        }
        return ret;
    }

    /**
     * Only the "link" entry is used; a map without it shows no dialog and no share result is
     * reported.
     */
    public static void share(final Map<String, String> info) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (info.containsKey("link")) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(info.get("link")))
                            .build();
                    instance.shareDialog.show(linkContent);
                }
            }

        };

        AppActivity.getInstance().runOnUiThread(run);
    }

    /**
     * The requestId is passed back as the first argument of onApiResult so native code can match
     * responses to calls; if the SDK is not initialized nothing is reported.
     */
    public static void api(String graphPath, String httpMethod, final Map<String, String> paramData, final String requestId)
    {
        if (!FacebookSdk.isInitialized()) {
            Log.e(TAG, "api: call FacebookSdk.sdkInitialize(); first");
            return;
        }

        Bundle params = new Bundle();
        for (String key : paramData.keySet()) {
            params.putString(key, paramData.get(key));
        }

        // Any method string other than exactly "POST" or "DELETE", including lowercase forms, is
        // sent as GET.
        HttpMethod method = HttpMethod.GET;
        if (httpMethod.equals("POST")) {
            method = HttpMethod.POST;
        } else if (httpMethod.equals("DELETE")) {
            method = HttpMethod.DELETE;
        }
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                int errorCode = (response.getError() == null ? 0 : response.getError().getErrorCode());
                // The socket timeout prefix is stripped from the message, so a timeout reports
                // only the text after that prefix.
                String errorStr = (response.getError() != null && response.getError().getErrorMessage() != null ? response.getError().getErrorMessage().replace("java.net.SocketTimeoutException: ", "") : "");
                String dataStr = (response.getJSONObject() != null ? response.getJSONObject().toString() : "");
                // On success native code gets the raw response JSON (or an empty string); on error
                // it gets an object with "error" and "code" string fields, for example code 100
                // becomes "code":"100".
                if (errorCode == 0) {
                    onApiResult(requestId, dataStr);
                } else {
                    try {
                        JSONObject job = new JSONObject();
                        job.put("error", errorStr);
                        job.put("code", String.valueOf(errorCode));
                        onApiResult(requestId, job.toString());
                    } catch(JSONException e) {
                        // If building the error JSON fails, no result reaches native code for this
                        // requestId.
                        e.printStackTrace();
                    }
                }
            }
        };

        // The request uses whatever token is current at call time, possibly null, and is built on
        // the calling thread but executed from the UI thread.
        final GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                params,
                method,
                callback
        );

        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.executeAsync();
            }
        });
    }

    public static void requestDlg(final List<String> invite_ids, final String title, final String text)
    {
        // An empty recipient list returns at once and no request dialog result is reported.
        if (invite_ids.size() == 0) return;

        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(text)
                        .setTitle(title)
                        .setRecipients(invite_ids)
                        .build();
                instance.requestDialog.show(content);
            }
        });
    }

    public static void inviteDlg(final String title, final String text)
    {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(text)
                        .setTitle(title)
                        .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                        .build();
                instance.requestDialog.show(content);
            }
        });
    }
}
