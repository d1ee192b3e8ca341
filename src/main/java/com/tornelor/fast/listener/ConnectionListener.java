package com.tornelor.fast.listener;

/**
 * Receives what HttpClient fetched.
 */
public interface ConnectionListener {

    /**
     * Runs on HttpClient's worker thread; url is the one given, before any server replacement.
     */
    void onConnected(String url, String data);

    void onData(byte[] bytes);
}
