/*
 * Checks that HttpClient.execute posts the request's params as a form to the first URL in its list
 * that answers. The listener gets the URL that answered and the response body. The test gives it
 * an unreachable URL first and then the test server's collect path.
 */
package com.tornelor.fast.network;

import static org.junit.Assert.assertEquals;

import com.tornelor.fast.GameTestBase;
import com.tornelor.fast.listener.ConnectionListener;
import com.tornelor.fast.utils.StaticHelper;

import org.junit.Test;

public class HttpClientTest extends GameTestBase {

    @Test
    public void postsTheFormToTheFirstUrlThatAnswers() throws Exception {
        // REPLACEURL_SERVER is a static shared across tests, so it is set here rather than left at
        // whatever an earlier test put there.
        StaticHelper.REPLACEURL_SERVER = null;
        String[] answer = new String[2];
        RequestData request = new RequestData();
        // Params are name/value pairs in turn. The values hold a space, '&', '=' and a non-ASCII
        // letter, so the hit only matches if each survives form encoding and decoding.
        request.params = new String[] {"ea", "a b&c=d", "el", "é"};
        request.connectionListener = new ConnectionListener() {
            @Override
            public void onConnected(String url, String data) {
                // The data is stored before the URL because the wait below polls answer[0]. Once
                // the URL is seen, the body is already in place.
                answer[1] = data;
                answer[0] = url;
            }

            @Override
            public void onData(byte[] bytes) {
            }
        };
        String fallback = server.url() + "/collect";
        // Nothing should listen on port 1 of the loopback address, so the request has to fail
        // there and move on to the fallback.
        HttpClient.execute(request, new String[] {"http://127.0.0.1:1/collect", fallback});
        awaitHit("ea", "a b&c=d", "el", "é");
        await("answer", () -> answer[0] != null);
        assertEquals(fallback, answer[0]);
        assertEquals("ok", answer[1]);
    }
}
