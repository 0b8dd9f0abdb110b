/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves.
 * Only the members that the app calls; the HTTP work is OkHttp's (see ANRequest).
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, false);
    }

    /** A form POST to url. */
    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url);
    }

    /** A multipart POST to url. */
    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(url, true);
    }
}
