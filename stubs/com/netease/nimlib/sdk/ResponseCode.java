// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_FORBIDDEN = 403;
    public static final int RES_NOT_FOUND = 404;
    public static final int RES_UNAVAILABLE = 503;
    public static final int RES_EXCEPTION = 1000;
}
