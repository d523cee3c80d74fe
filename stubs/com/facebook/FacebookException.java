// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
