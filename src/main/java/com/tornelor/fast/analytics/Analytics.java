/*
 * A single shared instance turns each event into a flat "name|value|..." string, splits it into
 * the params of a RequestData and hands it to HttpClient. HttpClient posts it to the collector on
 * a background thread. No listener is set, so the answer is dropped. The two convenience methods
 * only assemble that string.
 */
package com.tornelor.fast.analytics;

import android.app.Activity;
import android.content.Context;

import com.tornelor.fast.network.HttpClient;
import com.tornelor.fast.network.RequestData;
import com.tornelor.fast.utils.StaticHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends each tracked event as one hit, its "key|value|key|value" pairs posted to the collector.
 */
public class Analytics {

    private static final String COLLECT_URL = "https://collect.analytics.example/collect";
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Precondition: no name or value may contain '|', or the split shifts every later pair. For
     * example, "t|event|ec|Banner|ea|open" becomes six params and is posted as
     * t=event&ec=Banner&ea=open.
     */
    public void trackEvent(Context context, String pairs) {
        if (StaticHelper.DEBUG_ANALYTICS) System.out.println("FAST ANALYTICS " + pairs);
        RequestData requestData = new RequestData();
        requestData.params = pairs.split("\\|");
        // With StaticHelper.REPLACEURL_SERVER set, HttpClient keeps only the /collect path of this
        // url.
        HttpClient.execute(requestData, new String[] {COLLECT_URL});
    }

    public void trackEvent(Activity activity, String action, String category) {
        trackEvent(activity, "t|event|ec|" + category + "|ea|" + action);
    }

    public void trackNotification(Context context, int dataTime, boolean isGmg, boolean isClick) {
        // For example, dataTime 3, isGmg true and isClick false give
        // "t|event|ec|notification|ea|show|el|gmg|ev|3".
        trackEvent(context, "t|event|ec|notification|ea|" + (isClick ? "click" : "show")
                + "|el|" + (isGmg ? "gmg" : "get_back") + "|ev|" + dataTime);
    }

    /** The stored install referrer as a query fragment, or null when none is stored. */
    public String getReferrer(Context context) throws UnsupportedEncodingException {
        String referrer = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE)
                .getString("referrer", null);
        // A stored "utm_source=tv&utm_medium=ad" becomes
        // "referrer=utm_source%3Dtv%26utm_medium%3Dad".
        return referrer == null ? null : "referrer=" + URLEncoder.encode(referrer, "UTF-8");
    }
}
