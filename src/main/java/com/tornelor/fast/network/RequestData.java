package com.tornelor.fast.network;

import com.tornelor.fast.listener.ConnectionListener;

/**
 * One request for HttpClient: where the answer goes, and the form fields as flat name/value pairs.
 */
public class RequestData {

    public ConnectionListener connectionListener;
    /**
     * Even indexes are names and odd ones their values; connectionListener may stay null.
     */
    public String[] params;
}
