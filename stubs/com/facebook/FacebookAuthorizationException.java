// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
