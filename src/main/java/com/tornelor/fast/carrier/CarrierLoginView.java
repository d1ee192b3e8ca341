/*
 * Runs a code-based login screen inside a full-screen WebView and reports the outcome through a
 * ResultListener. start reads the saved code, its expiry and a success counter from
 * SharedPreferences, then either reports success at once, re-checks the saved code with the
 * WebView hidden, or loads the hosted login page. Page scripts call back through JsBridge, whose
 * "sendCode" action posts the code to the login endpoint. handleValidation reads the JSON reply,
 * stores the code and expiry on acceptance, and then shows a success page, reports success
 * directly or shows a failure page.
 */
package com.tornelor.fast.carrier;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tornelor.fast.network.HttpClient;
import com.tornelor.fast.network.RequestData;
import com.tornelor.fast.listener.CallbackListener;
import com.tornelor.fast.listener.ConnectionListener;
import com.tornelor.fast.listener.ResultListener;
import com.tornelor.fast.utils.NetworkChecker;
import com.tornelor.fast.utils.StaticHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CarrierLoginView extends BaseModule {

    /**
     * Set only in start; the show methods treat null as "start has not run" and report onClose
     * instead of drawing anything.
     */
    private WebView webView;
    private Context context;
    private ResultListener listener;


    @Override
    public void start(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
        webView = new WebView(this.context);
        webView.setId(0x00100000);
        webView.setScrollContainer(false);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(param);
        ((Activity)this.context).setContentView(webView);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().acceptCookie();
        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        WebSettings webSettings = webView.getSettings();
        // The page script reaches JsBridge.androidMsg under the name "JSInterface"; JavaScript
        // must be enabled (next lines) for the bridge to be callable.
        webView.addJavascriptInterface(new JsBridge(), "JSInterface");


        webSettings.setJavaScriptEnabled(true);
        if (StaticHelper.DEBUG_VALIDATOR) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);


        // Three keys are shared with handleValidation: "LT" counts accepted validations, "d" holds
        // the expiry in epoch milliseconds and "code" the last accepted code.
        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        int loginTries = prefs.getInt("LT", 0);
        long validUntil = prefs.getLong("d", 0);
        String code = prefs.getString("code", null);
        // A previously accepted code whose expiry is still in the future skips the UI entirely. If
        // the listener is null the return is skipped, and since the expiry is not in the past the
        // next check fails too, so the login page loads.
        if (loginTries > 0 && validUntil > System.currentTimeMillis()) {
            if (this.listener != null) {
                this.listener.onSuccess();
                return;
            }
        }

        // A stored code that has expired is re-validated silently
        if (loginTries > 0 && code != null && validUntil < System.currentTimeMillis()) {
            webView.setVisibility(View.INVISIBLE);
            sendCode(code);
        } else {
            showLoginPage();
        }


    }

    /**
     * Intentionally empty; all setup happens in start.
     */
    @Override
    public void prepare(Context context, ResultListener listener, CallbackListener primaryCallback, CallbackListener secondaryCallback) {

    }

    class JsBridge {
        @JavascriptInterface
        public void androidMsg(String json) {
            // Malformed JSON or a missing "action" or "code" field throws and lands in the catch,
            // which shows the generic error page (failId 4); unknown actions do the same.
            try {
                JSONObject message = new JSONObject(json);
                if (message.getString("action").equals("sendCode")) {
                    sendCode(message.getString("code"));
                } else if (message.getString("action").equals("retry")) {
                    showLogin(true);
                } else if (message.getString("action").equals("close")) {
                    if (listener != null) {
                        listener.onClose();
                    }
                } else {
                    showErrorPage();
                }
            } catch (Throwable ex) {
                showErrorPage();
                ex.printStackTrace();
            }

        }
    }

    /**
     * On KitKat and later the already loaded page switches itself via its showSuccess() script.
     * Older devices reload the page with type=success. Either way onSuccess fires about one second
     * later so the success screen is visible first.
     */
    private void showSuccess() {
        if (webView != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only French, Arabic and English pages are requested; any other language,
                    // e.g. "de", falls back to "en". The same mapping is repeated in the other
                    // methods.
                    String lan = Locale.getDefault().getLanguage().toLowerCase();
                    switch (lan) {
                        case "fr":
                            break;
                        case "ar":
                            break;
                        case "en":
                            break;
                        default:
                            lan = "en";
                            break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("showSuccess()", null);
                    } else {
                        webView.loadUrl(getBaseUrl() + "/index.html?lang=" + lan + "&type=success");
                    }
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }, 1000);
                }
            });
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * failId is passed straight to the page as a failure reason: handleValidation maps status
     * codes to 0, 1, 2 or 4, and showErrorPage uses 4. With no network the offline asset page is
     * shown whatever the id.
     */
    private void showFailure(final int failId) {
        if (!NetworkChecker.getInstance().isConnected(context)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        notifyClosed();
                    } else {
                        webView.loadUrl("file:///android_asset/additional_game_assets/offline.html");
                    }

                }
            });

        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        notifyClosed();
                    } else {
                        String lan = Locale.getDefault().getLanguage().toLowerCase();
                        switch (lan) {
                            case "fr":
                                break;
                            case "ar":
                                break;
                            case "en":
                                break;
                            default:
                                lan = "en";
                                break;
                        }
                        // A full load is needed when the WebView is still hidden from the silent
                        // re-check in start (no page loaded yet) or when evaluateJavascript is
                        // unavailable before KitKat.
                        if (webView.getVisibility() == View.INVISIBLE || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl(getBaseUrl() + "/index.html?lang=" + lan + "&type=failed&failId=" + failId);
                        } else {
                            webView.evaluateJavascript("showFailed(" + failId + ")", null);

                        }
                    }

                }
            });

        }
    }

    /**
     * Runs when the HTTP reply arrives. Any parse error, missing field or bad date lands in the
     * outer catch, which shows the error page.
     */
    private void handleValidation(final Context context, final String json, final String code) {
        if (StaticHelper.DEBUG_VALIDATOR) {
            System.out.println("FAST Telecoming ANSWER (9) " + json);
        }
        try {
            final JSONObject answer = new JSONObject(json);

            // "code_valid" may come as a boolean or as the string "1"
            boolean validCode;
            // org.json's getBoolean accepts a JSON boolean or the strings "true"/"false". Anything
            // else throws, so the second attempt checks for the string "1". A missing key gives
            // false through has().
            try {
                validCode = (answer.has("code_valid") && answer.getBoolean("code_valid"));
            } catch (Throwable ignore) {
                try {
                    validCode = (answer.has("code_valid") && answer.getString("code_valid").equals("1"));
                } catch (Throwable ignoreAgain) {
                    validCode = false;
                }
            }

            if (validCode) {
                SharedPreferences prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

                int loginTries = prefs.getInt("LT", 0);
                String validDate = answer.getString("valid_date");
                // Parsed with a US locale so the pattern's digits and separators do not depend on
                // the device locale; an unparsable date throws into the outer catch.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                Date date = parser.parse(validDate);
                // First acceptance on this device: status 5 stores the code, sets LT to 1 and
                // saves the expiry without checking it against the clock, then plays the success
                // page before onSuccess.
                if (loginTries == 0 && answer.getInt("status_code") == 5) {
                        prefs.edit()
                                .putString("code", code)
                                .putInt("LT", loginTries+1)
                                .putLong("d", date.getTime())
                                .commit();

                        showSuccess();
                        return;
                }
                // Re-check of an earlier login, typically the hidden one from start: status 2 or 5
                // with a future expiry reports success directly without drawing a page. A past
                // expiry shows failure 2, which unhides the WebView.
                if (loginTries > 0 && (answer.getInt("status_code") == 2 || answer.getInt("status_code") == 5)) {
                    if (date.getTime() > System.currentTimeMillis()) {
                        prefs.edit()
                                .putString("code", code)
                                .putInt("LT", loginTries+1)
                                .putLong("d", date.getTime())
                                .commit();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    } else {
                        showFailure(2);
                        return;
                    }
                }
                // Reached when the code is valid but the status fits neither case above, e.g. LT 0
                // with status_code 2 gives failId 1. getString coerces a numeric status_code to
                // text, so 1 and "1" match alike.
                int failId = 2;
                String statusCode = answer.getString("status_code");
                if (statusCode.equals("1")) {
                    failId = 0;
                } else if (statusCode.equals("2")) {
                    failId = 1;
                } else if (statusCode.equals("3")) {
                    failId = 2;
                } else {
                    failId = 4;
                }

                showFailure(failId);

            } else {
                // Same status-to-failId mapping for rejected codes: "1"→0, "2"→1, "3"→2, anything
                // else→4.
                int failId = 2;
                String statusCode = answer.getString("status_code");
                if (statusCode.equals("1")) {
                    failId = 0;
                } else if (statusCode.equals("2")) {
                    failId = 1;
                } else if (statusCode.equals("3")) {
                    failId = 2;
                } else {
                    failId = 4;
                }
                showFailure(failId);
                System.out.println("FAST Telecoming User id invalid");
                return;
            }
        }
        catch (Throwable e) {
            showErrorPage();
            e.printStackTrace();
            if (StaticHelper.DEBUG_VALIDATOR) {
                System.out.println("FAST Telecoming CRASH 1 ");
            }
            return;
        }
    }

    /**
     * The code is captured by the listener so handleValidation can store exactly the code that was
     * sent once the reply arrives.
     */
    private void sendCode(final String code) {
        RequestData requestData = new RequestData();


        requestData.connectionListener = new ConnectionListener() {
            @Override
            public void onConnected(String url, String data) {
                if (StaticHelper.DEBUG_VALIDATOR) {
                    System.out.println("FAST Telecoming CONNECTED " + data);
                }
                // The raw response body is passed as the JSON to validate.
                handleValidation(context, data, code);
            }

            @Override
            public void onData(byte[] bytes) {

            }
        };
        if (StaticHelper.DEBUG_VALIDATOR) {
            System.out.println("FAST Telecoming TRY CONNECTION");
        }

        String lan = Locale.getDefault().getLanguage().toLowerCase();
        switch (lan) {
            case "fr":
                break;
            case "ar":
                break;
            case "en":
                break;
            default:
                lan = "en";
                break;
        }

        // Parameters are a flat array of alternating names and values: code, then lang.
        requestData.params = new String[] {
                "code", code,
                "lang", lan
        };
        HttpClient.execute(requestData, new String[] {"https://login.billing-gate.example/login-app/login"});
    }

    /**
     * showFailed is true only for the page's "retry" action. Offline, a retry on KitKat or later
     * calls the page's own showLogin() script; otherwise the offline asset is loaded. Online, the
     * login page is always reloaded, whatever the flag.
     */
    private void showLogin(final boolean showFailed) {
        if (!NetworkChecker.getInstance().isConnected(context)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        notifyClosed();
                    } else {
                        if (showFailed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:showLogin()", null);
                        } else {
                            webView.loadUrl("file:///android_asset/additional_game_assets/offline.html");
                        }

                    }

                }
            });
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        notifyClosed();
                    } else {
                        String lan = Locale.getDefault().getLanguage().toLowerCase();
                        switch (lan) {
                            case "fr":
                                break;
                            case "ar":
                                break;
                            case "en":
                                break;
                            default:
                                lan = "en";
                                break;
                        }
                        webView.loadUrl(getBaseUrl() + "/index.html?lang=" + lan + "&gameName=test");
                    }

                }
            });
        }
    }
    private void showLoginPage() {
        showLogin(false);
    }

    /**
     * Used when the WebView does not exist, so the caller still gets an end-of-flow signal.
     */
    private void notifyClosed() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * failId 4 is the catch-all reason, also used for unknown server status codes.
     */
    private void showErrorPage() {
        showFailure(4);
    }

    // Base URL of the hosted login pages, assembled piece by piece
    private String getBaseUrl() {
        String l = "";
        String u = l + "h";
        u += "t";
        u += "t";
        u += "p";
        u += "s";
        u += ":";
        u += "/";
        u += "/";
        u += "d";
        u += "r";
        u += "m";
        u += ".";
        u += "c";
        u += "o";
        u += "n";
        u += "t";
        u += "e";
        u += "n";
        u += "t";
        u += "-";
        u += "g";
        u += "a";
        u += "t";
        u += "e";
        u += ".";
        u += "e";
        u += "x";
        u += "a";
        u += "m";
        u += "p";
        u += "l";
        u += "e";
        u += "/";
        u += "t";
        u += "e";
        u += "l";
        u += "e";
        u += "c";
        u += "o";
        u += "m";
        u += "i";
        u += "n";
        u += "g";
        u += "/";
        return u;
    }
}
