// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
// Login starts the sign-in screen for a result. Its answer: RESULT_CANCELED, cancel; an "error"
// extra, an authorization error; else a new current token with the "user_id" and "access_token"
// that it carries and the asked permissions added to those already granted.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static LoginManager instance;

    private ArrayList<String> requestedPermissions = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra("error")) {
                callback.onError(new FacebookAuthorizationException(data == null ? "No login result" : data.getStringExtra("error")));
            } else {
                AccessToken oldToken = AccessToken.getCurrentAccessToken();
                Set<String> granted = new LinkedHashSet<>();
                if (oldToken != null) {
                    granted.addAll(oldToken.getPermissions());
                }
                // Every asked permission counts as granted, and the token always lasts sixty days;
                // in the SDK both come from the server's answer, which may decline some.
                granted.addAll(requestedPermissions);
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                        granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterHandler(REQUEST_CODE);
    }

    /**
     * Permission names are not checked here; the SDK throws a FacebookException when a publish
     * permission is passed to read login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", requestedPermissions), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
