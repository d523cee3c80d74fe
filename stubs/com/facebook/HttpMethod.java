// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
