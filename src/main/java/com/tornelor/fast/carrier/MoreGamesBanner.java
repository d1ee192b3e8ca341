/*
 * Builds a slide-out banner over an activity's content frame, made of a gradient strip, a handle,
 * a close button and a WebView that shows a game list page. attachToActivity creates the views,
 * picks the gradient colors and starts an endless color animation. After one second it schedules
 * two automatic toggles and loads the list URL. onResize places every view from
 * StaticHelper.MORE_GAME_ANCHOR (0 top, 1 left, 2 right, 3 bottom, going by the alignment rules)
 * and the MORE_GAME_X/Y percentages. togglePanel slides the WebView in or out and moves the other
 * three views by the same distance. All methods share the instance fields, so onResize and
 * togglePanel do nothing until attachToActivity has built the views.
 */
package com.tornelor.fast.carrier;

import android.animation.ArgbEvaluator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tornelor.fast.analytics.Analytics;
import com.tornelor.fast.utils.LocaleUtils;
import com.tornelor.fast.utils.NetworkChecker;
import com.tornelor.fast.utils.StaticHelper;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Each rebuild in attachToActivity overwrites the view, bitmap, gradient and animator fields, so
 * the other methods act on the banner built last.
 */
public class MoreGamesBanner {

    /**
     * Set by attachToActivity and null before the first call; togglePanel and openUrl return early
     * while it is null.
     */
    private Activity     activity;
    /**
     * Full-screen RelativeLayout holding the four child views. Its parent decides what
     * attachToActivity does: it reuses the container when the parent is this activity's content
     * frame and rebuilds it otherwise.
     */
    private RelativeLayout bannerContainer;
    /**
     * Starts INVISIBLE and shifted 82 dp past its edge. togglePanel makes it visible on the first
     * open and slides it between 0 and its own size.
     */
    private WebView      webView;
    /**
     * Shows panelGradient; onResize sizes it to the handle content dimensions and centers it on
     * the handle along the edge.
     */
    private ImageView panelView;
    /**
     * Clicking it toggles the panel; onResize picks which of the four bitmaps it shows from the
     * anchor.
     */
    private ImageView handleView;
    /**
     * The four handle bitmaps are loaded from assets on each rebuild, and onResize requires all of
     * them to be non-null even though it shows only one.
     */
    private Bitmap handleLeftBitmap;
    private Bitmap handleTopBitmap;
    private Bitmap handleRightBitmap;
    private Bitmap handleBottomBitmap;
    private ImageView closeView;
    private Bitmap closeBitmap;
    /**
     * Flat list of pairs: an even index holds a channel name and the next index holds its color
     * string. loadGradientColors reads entry i + 1 when entry i matches
     * StaticHelper.MORE_GAME_CHANNEL ignoring case.
     */
    private String[]     gameChannels = new String[] {
            "du-games-club", "#ff009fce", "jawwal-ps-portal", "#ff97cb5a", "mondia_orange_fr", "#ffff7900", "Telefonica_de", "#ff04256c",
            "Omantel-my-world-games","#ffff9e1b","ooredoo-dz-games","#ffed1d24","xtreme-games-tunisia","#ffcb453b",
            "orangebox-jo-games","#ffff7900","orange-box-games","#ffff7900","pl.orange.games","#ffff7900",
            "orange-games-ro","#ffff7900","orange-es-games","#ffff7900","Playinc","#ffe60000",
            "ch.swisscom.mobile.games","#ff1781e3","tmobile-pl-games","#ffe2017b","vodacom-games-cd","#ffe60000",
            "vodacom-live-ls","#ffe60000","vodacom-games-mz","#ffe60000","vodacom-games","#ffe60000",
            "vodacom-games-tz","#ffe60000","vf-eg-games","#ffe60000","vf-de-games","#ff871c88","vf-es-games","#ff871c88",
            "xtremebox-ooredoo-om", "#ffea202d", "z-fun-games", "#ff8aca88", "zain-sa-portal", "#ff8dbc00"
    };

    // dp for handle
    private int handleWidthDp     = 54;
    private int handleHeightDp    = 40;
    /**
     * The Alt sizes are used for side anchors 1 and 2. They are not swapped, so the strip is 44 x
     * 30 dp inside a 48 x 94 dp handle there, against 54 x 40 dp inside 94 x 48 dp for top and
     * bottom.
     */
    private int handleWidthAltDp  = 44;
    private int handleHeightAltDp = 30;

    // dp for button
    private int closeWidthDp      = 24;
    /**
     * onResize subtracts this size when it offsets the close button from the handle edge.
     */
    private int closeHeightDp     = 24;

    /**
     * Runs for 1500 ms each way, reversing forever; only a rebuild of a detached banner cancels
     * it.
     */
    private ValueAnimator gradientAnimator;
    /**
     * ARGB defaults, kept when no color source in loadGradientColors parses; each successful
     * source overwrites them.
     */
    private int gradientStart     = 0xFF222222;
    private int gradientMiddle    = 0xFF111111;
    private int gradientEnd       = 0xFF000000;
    private ArgbEvaluator colorEvaluator;
    /**
     * Both drawables receive the same color array on every animation frame, so the strip and the
     * close button stay in step.
     */
    private GradientDrawable panelGradient;
    private GradientDrawable closeGradient;

    /**
     * Flipped at the start of every togglePanel call that gets past the null checks.
     */
    private boolean isOpen        = false;
    /**
     * Set after the first delayed startup run, so later rebuilds do not schedule the automatic
     * open and close again.
     */
    private boolean animationStarted = false;
    /**
     * nextViewId increments before returning, so the first id is 1001; ids keep growing across
     * rebuilds.
     */
    private int viewIdCounter     = 1000;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object. It
     * runs toggleRunnable, and the close branch of togglePanel clears pending posts from it.
     */
    private Handler handler       = new Handler();

    private int nextViewId()
    {
        viewIdCounter++;
        return viewIdCounter;
    }

    /**
     * Returns p percent of the screen width (type 0) or height (any other type) after ordering the
     * real display size for the requested orientation. Example: a 1080 x 2340 display, landscape,
     * type 0, p 50 gives width 2340 and returns 1170.
     */
    private int getScreenPercent(int p, int type, int orientation)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0, height = 0;
        // getRealSize reports the full display size; where the method is missing, the
        // NoSuchMethodError branch falls back to the deprecated getters.
        try {
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        }
        catch (NoSuchMethodError e) {
            height = display.getHeight();  // deprecated
            width = display.getWidth();  // deprecated
        }

        // swap height and width to match the requested orientation
        if (orientation == Configuration.ORIENTATION_UNDEFINED) { }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape always makes width the larger side and portrait the smaller, whatever
            // rotation the display currently reports; ORIENTATION_UNDEFINED keeps the raw values.
            int temp = Math.max(width, height);
            height = Math.min(width, height);
            width = temp;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int temp = Math.min(width, height);
            height = Math.max(width, height);
            width = temp;
        }

        // percentage of the width or height
        int length = type == 0 ? width : height;
        // Multiplies before dividing so integer truncation happens once: 1080 * 33 / 100 = 35640 /
        // 100 = 356.
        return (length * p) / 100;
    }

    /**
     * Shifts a percent position so the item is aligned by its start, its middle or its end.
     * position 0 (start) subtracts nothing, 1 (center) half of sizeDp, and 2 (end) all of it. With
     * the screen at 1000 px, p = 50, position 1 and sizeDp resolving to 200 px, the result is 500 -
     * 100 = 400.
     */
    private int getMarginOffset(int sizeDp, int position, int p, int type, int orientation) {
        int offsetPx = NetworkChecker.getInstance().toPixels(sizeDp);
        if (position == 0) offsetPx = 0; else if (position == 1) offsetPx = NetworkChecker.getInstance().toPixels(sizeDp) / 2;
        return getScreenPercent(p, type, orientation) - offsetPx;
    }
    /**
     * Reads a manifest meta-data value. A string value is tried first, then a non-zero int.
     * Returns null when there is no meta-data, the key is absent, the value is an int 0, or the
     * package lookup fails.
     */
    private String getMetaString(String name)
    {
        try {
            // GET_META_DATA is needed for ai.metaData to be filled; without the flag it is null
            // and the method returns null.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null) return null;
            // Bundle.getString yields null for a value stored as an int, which is how an int entry
            // reaches the second branch.
            if (bundle.containsKey(name) && bundle.getString(name) != null) {
                return NetworkChecker.getInstance().decodeString(bundle.getString(name));
            } else if (bundle.containsKey(name) && bundle.getInt(name) != 0) {
                return NetworkChecker.getInstance().decodeInt(bundle.getInt(name));
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // Only a package lookup failure is caught; it is printed and the method falls through
            // to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries color sources in order and returns at the first that parses: all three gmg.gradient
     * metadata keys; then, when StaticHelper.MON is set, one button color metadata value and then
     * the color paired with MON_CHANNEL; last, StaticHelper.MORE_GAME_GRADIENT_COLORS. A parse
     * failure is caught and moves on to the next source, but any field already assigned before the
     * failure keeps its new value.
     */
    private void loadGradientColors() {
        String start = getMetaString("gmg.gradient.start");
        if (start != null) {
            try {
                String middle = getMetaString("gmg.gradient.middle");
                String end = getMetaString("gmg.gradient.end");
                if (middle != null && end != null) {
                    // Parsing with Long and casting lets 8-digit ARGB values above 0x7FFFFFFF fit:
                    // "FF222222" parses to 4280427042 and casts to the int 0xFF222222, while
                    // Integer.parseInt would throw.
                    gradientStart = (int) Long.parseLong(start, 16);
                    gradientMiddle = (int) Long.parseLong(middle, 16);
                    gradientEnd = (int) Long.parseLong(end, 16);
                    return;
                } else if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG getGradientColor missing gmg.gradient.middle || gmg.gradient.end");
            } catch (Throwable exc) {
                if (StaticHelper.DEBUG_GMG) {
                    System.out.println("FAST GMG exceptions 1");
                    exc.printStackTrace();
                }
            }
        } else if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG getGradientColor missing gmg.gradient.start");

        if (StaticHelper.MON) {
            String base = getMetaString("com.mondiamedia.wrapper.text.color.button");
            if (base != null) {
                try {
                    gradientStart = (int) Long.parseLong(base, 16);
                    // With one color in all three slots the animation interpolates between equal
                    // colors, so the strip shows a steady color.
                    gradientMiddle = gradientStart;
                    gradientEnd = gradientStart;
                    return;
                } catch (Throwable exc) {
                    if (StaticHelper.DEBUG_GMG) {
                        System.out.println("FAST GMG exceptions 2");
                        exc.printStackTrace();
                    }
                }
            } else if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG getGradientColor missing com.mondiamedia.wrapper.text.color.button");

            if (StaticHelper.MON_CHANNEL != null) {
                try {
                    // Every entry is compared, the color entries included; a match reads the
                    // following entry, and any exception there is caught below.
                    for (int i = 0; i < gameChannels.length; i++) {
                        if (gameChannels[i].equalsIgnoreCase(StaticHelper.MON_CHANNEL)) {
                            if (StaticHelper.DEBUG_GMG)
                                System.out.println("FAST GMG found MON_CHANNEL " + gameChannels[i]);
                            gradientStart = (int) Long.parseLong(NetworkChecker.getInstance().decodeString(gameChannels[i + 1]), 16);
                            gradientMiddle = gradientStart;
                            gradientEnd = gradientStart;
                            return;
                        }
                    }
                } catch (Throwable exc) {
                    if (StaticHelper.DEBUG_GMG) {
                        System.out.println("FAST GMG exceptions 3");
                        exc.printStackTrace();
                    }
                }
            } else if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG mon channel not found");
        }

        // Last source and without a return; if its parsing fails partway, the fields parsed before
        // the failure keep their new values.
        if (StaticHelper.MORE_GAME_GRADIENT_COLORS != null) {
            try {
                gradientStart = (int) Long.parseLong(NetworkChecker.getInstance().decodeString(StaticHelper.MORE_GAME_GRADIENT_COLORS[0]), 16);
                gradientMiddle = (int) Long.parseLong(NetworkChecker.getInstance().decodeString(StaticHelper.MORE_GAME_GRADIENT_COLORS[1]), 16);
                gradientEnd = (int) Long.parseLong(NetworkChecker.getInstance().decodeString(StaticHelper.MORE_GAME_GRADIENT_COLORS[2]), 16);
            } catch (Throwable exc) {
                if (StaticHelper.DEBUG_GMG) exc.printStackTrace();
            }
        } else if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG MORE_GAME_GRADIENT_COLORS not found");
    }

    /**
     * isEvent is true for user clicks and false for the timed runnable, so only user toggles reach
     * Analytics. Slide distances use the WebView's current measured size, which is 0 before its
     * first layout.
     */
    private void togglePanel(boolean isEvent) {

        if (webView == null || panelView == null) {
            return;
        }
        if (activity == null) {
            return;
        }

        Analytics analytic = Analytics.getInstance();

        // The flip comes first, so the branch below runs the state just entered.
        this.isOpen = !this.isOpen;

        if (this.isOpen) {
            if (isEvent) analytic.trackEvent(activity, "open", "Banner");
            if (bannerContainer != null) {
                // Black at alpha 0x88 (136 of 255) dims the game behind the panel, and the
                // clickable container closes the panel on a tap outside the child views.
                bannerContainer.setBackgroundColor(0x88000000);
                bannerContainer.setClickable(true);
                bannerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        togglePanel(true);
                    }
                });
            }
            webView.setVisibility(View.VISIBLE);
            if (StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3) {
                // Anchor 0 uses multiplier -1, so the views move by +height (down) to sit below
                // the shown WebView; anchor 3 moves them by -height (up). With a 246 px WebView:
                // +246 for top, -246 for bottom.
                panelView.animate().translationY(-webView.getHeight() * (StaticHelper.MORE_GAME_ANCHOR == 3 ? 1 : -1));
                closeView.animate().translationY(-webView.getHeight() * (StaticHelper.MORE_GAME_ANCHOR == 3 ? 1 : -1));
                handleView.animate().translationY(-webView.getHeight() * (StaticHelper.MORE_GAME_ANCHOR == 3 ? 1 : -1));
                webView.animate().translationY(0);
            }
            else if (StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2) {
                // Same rule on the X axis: the left anchor moves the views right by the WebView
                // width and the right anchor moves them left.
                panelView.animate().translationX(-webView.getWidth() * (StaticHelper.MORE_GAME_ANCHOR == 2 ? 1 : -1));
                closeView.animate().translationX(-webView.getWidth() * (StaticHelper.MORE_GAME_ANCHOR == 2 ? 1 : -1));
                handleView.animate().translationX(-webView.getWidth() * (StaticHelper.MORE_GAME_ANCHOR == 2 ? 1 : -1));
                webView.animate().translationX(0);
            }
        }
        else {
            if (isEvent) analytic.trackEvent(activity, "close", "Banner");
            // Removes every pending post of toggleRunnable, so no scheduled toggle can reopen the
            // panel after any close.
            if (handler != null) handler.removeCallbacks(toggleRunnable);
            if (bannerContainer != null) {
                bannerContainer.setBackgroundColor(0x00000000);
                bannerContainer.setOnClickListener(null);
                bannerContainer.setClickable(false);
            }
            if (StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3) {
                panelView.animate().translationY(0);
                closeView.animate().translationY(0);
                handleView.animate().translationY(0);
                // Sends the WebView back past its edge, up for anchor 0 and down for anchor 3.
                // Once onResize has laid it out, its height is the same 82 dp used for the initial
                // hiding offset.
                webView.animate().translationY(webView.getHeight() * (StaticHelper.MORE_GAME_ANCHOR != 3 ? -1 : 1));
            }
            else if (StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2) {
                panelView.animate().translationX(0);
                closeView.animate().translationX(0);
                handleView.animate().translationX(0);
                webView.animate().translationX(webView.getWidth() * (StaticHelper.MORE_GAME_ANCHOR != 2 ? -1 : 1));
            }
        }
    }

    /**
     * One shared instance, so the single removeCallbacks call above cancels both scheduled posts.
     */
    private final Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            MoreGamesBanner.this.togglePanel(false);
        }
    };

    /**
     * Maps a percent to an alignment for getMarginOffset: up to 32 gives 0 (start), 33 to 66 gives
     * 1 (center), and 67 or more gives 2 (end). For example, 50 gives center and 80 gives end;
     * negative values give start.
     */
    private int getPositionCategory(int position)
    {
        int positionCategory = 0; // start
        if (position > 66) positionCategory = 2; // end
        else if (position >= 33 && position <= 66) positionCategory = 1; // center
        return positionCategory;
    }

    /**
     * Opens the URL through an ACTION_VIEW intent with request code TYPE_GMGNOT, so the activity's
     * onActivityResult receives that code; if no activity handles the intent, the failure is only
     * printed.
     */
    private void openUrl(String url) {
        if (activity == null) return;

        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivityForResult(openIntent, StaticHelper.TYPE_GMGNOT);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the handle, close button, strip and WebView for the current anchor and orientation.
     * It returns silently until every view and bitmap exists, so one missing bitmap leaves the
     * whole banner unpositioned. The handle box is 94 x 48 dp for top and bottom anchors and 48 x
     * 94 dp for side anchors.
     */
    public void onResize(int orientation) {
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG onResize pos 1");
        if (panelView == null || closeBitmap == null || closeView == null || webView == null
                || handleView == null
                || handleBottomBitmap == null
                || handleTopBitmap == null
                || handleLeftBitmap == null
                || handleRightBitmap == null) return;
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG onResize pos 2");

        // width and height of the handle
        int handleWidth = NetworkChecker.getInstance().toPixels(94);
        int handleHeight = NetworkChecker.getInstance().toPixels(48);

        // size of the gradient strip inside the handle
        int  handleContentWidth = NetworkChecker.getInstance().toPixels(handleWidthDp);
        int handleContentHeight = NetworkChecker.getInstance().toPixels(handleHeightDp);
        if (StaticHelper.MORE_GAME_ANCHOR == 2 || StaticHelper.MORE_GAME_ANCHOR == 1) {
            handleWidth = NetworkChecker.getInstance().toPixels(48);
            handleHeight = NetworkChecker.getInstance().toPixels(94);
            handleContentWidth = NetworkChecker.getInstance().toPixels(handleWidthAltDp);
            handleContentHeight = NetworkChecker.getInstance().toPixels(handleHeightAltDp);
        }

        // configure the "handle"
        RelativeLayout.LayoutParams rlpHandler = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
        rlpHandler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The handle width goes in as dp because getMarginOffset converts it back to pixels.
        // Example at density 2: width 1080 px, X 50 gives center, so 540 - 188 / 2 = 446 px.
        int marginXHandler =
                getMarginOffset
                        (
                                NetworkChecker.getInstance().toDp(handleWidth),
                                getPositionCategory(StaticHelper.MORE_GAME_X),
                                StaticHelper.MORE_GAME_X,
                                0,
                                orientation
                        );
        // Type 1 takes the percentage of the screen height, used to place side-anchored handles.
        int marginYHandler = getMarginOffset
                (
                        NetworkChecker.getInstance().toDp(handleHeight),
                        getPositionCategory(StaticHelper.MORE_GAME_Y),
                        StaticHelper.MORE_GAME_Y,
                        1,
                        orientation
                );
        // Side anchors 1 and 2 get no vertical rule, so their top margin counts from the parent's
        // top.
        if (StaticHelper.MORE_GAME_ANCHOR == 0) {
            rlpHandler.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlpHandler.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            handleView.setImageBitmap(handleTopBitmap);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            rlpHandler.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            handleView.setImageBitmap(handleRightBitmap);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            rlpHandler.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            handleView.setImageBitmap(handleLeftBitmap);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            rlpHandler.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlpHandler.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            handleView.setImageBitmap(handleBottomBitmap);
        }
        // Only the axis along the edge gets a margin, X for top and bottom and Y for the sides, so
        // the handle sits flush against its edge.
        rlpHandler.setMargins(
                (StaticHelper.MORE_GAME_ANCHOR != 2 && StaticHelper.MORE_GAME_ANCHOR != 1) ? marginXHandler : 0,
                (StaticHelper.MORE_GAME_ANCHOR != 0 && StaticHelper.MORE_GAME_ANCHOR != 3) ? marginYHandler : 0,
                0, 0);
        handleView.setLayoutParams(rlpHandler);

        // configure the "close" button
        RelativeLayout.LayoutParams rlpClose = new RelativeLayout.LayoutParams(NetworkChecker.getInstance().toPixels(closeWidthDp), NetworkChecker.getInstance().toPixels(closeHeightDp));
        rlpClose.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        int closeBottom = 0;
        int closeTop = 0;
        int closeRight = 0;
        int closeLeft = 0;
        if (StaticHelper.MORE_GAME_ANCHOR == 0) {
            // At density 2: 96 - 48 + 10 = 58 px from the top, so the 48 px button ends 5 dp past
            // the 96 px handle; it sits 70 dp along from the handle start.
            closeTop = handleHeight - NetworkChecker.getInstance().toPixels(closeHeightDp) + NetworkChecker.getInstance().toPixels(5);
            closeLeft = marginXHandler+NetworkChecker.getInstance().toPixels(70);
            rlpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            // Mirrors the top case for the right edge: the right margin pushes the button 5 dp
            // past the handle edge, and the top margin puts it 70 dp down the handle.
            closeRight = handleWidth - NetworkChecker.getInstance().toPixels(closeWidthDp) + NetworkChecker.getInstance().toPixels(5);
            closeTop = marginYHandler+NetworkChecker.getInstance().toPixels(70);
            rlpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            closeLeft = handleWidth - NetworkChecker.getInstance().toPixels(closeWidthDp) + NetworkChecker.getInstance().toPixels(5);
            closeTop = marginYHandler+NetworkChecker.getInstance().toPixels(70);
            rlpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            // Uses a bottom margin because this anchor aligns to the parent bottom.
            closeBottom = handleHeight - NetworkChecker.getInstance().toPixels(closeHeightDp) + NetworkChecker.getInstance().toPixels(5);
            closeLeft = marginXHandler+NetworkChecker.getInstance().toPixels(70);
            rlpClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        // closeBottom is used only for anchor 3 and closeRight only for anchor 2.
        rlpClose.setMargins(closeLeft, closeTop, closeRight, closeBottom);
        closeView.setLayoutParams(rlpClose);

        // configure the panel
        RelativeLayout.LayoutParams rlpPanel = new RelativeLayout.LayoutParams(handleContentWidth, handleContentHeight);
        rlpPanel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        int panelTop = 0;
        int panelBottom = 0;
        int panelLeft = 0;
        if (StaticHelper.MORE_GAME_ANCHOR == 0) {
            panelLeft = marginXHandler + handleWidth / 2 - handleContentWidth / 2;
            panelTop = 0;
            rlpPanel.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlpPanel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            panelBottom = 0;
            // Side anchors center the strip vertically on the handle and keep it flush with the
            // edge horizontally.
            panelTop = marginYHandler + handleHeight / 2 - handleContentHeight / 2;
            rlpPanel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            panelBottom = 0;
            panelTop = marginYHandler + handleHeight / 2 - handleContentHeight / 2;
            rlpPanel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            panelLeft = marginXHandler + handleWidth / 2 - handleContentWidth / 2;
            panelTop = 0;
            rlpPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlpPanel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        // Argument order is left, top, right, bottom.
        rlpPanel.setMargins(panelLeft, panelTop, 0, panelBottom);
        panelView.setLayoutParams(rlpPanel);

        // configure the webview: full screen length along the anchored edge, fixed depth across it
        float screenLength = getScreenPercent(100, StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3 ? 0 : 1, orientation);
        // 82 dp is computed from the system density here and again in attachToActivity for the
        // initial hiding offset; the two values must stay equal.
        float depthPx = Resources.getSystem().getDisplayMetrics().density * 82;
        float widthPx = StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3 ? screenLength : depthPx;
        float heightPx = StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2 ? screenLength : depthPx;
        // Float sizes are truncated to whole pixels.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int)widthPx, (int)heightPx);
        rl.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (StaticHelper.MORE_GAME_ANCHOR == 0) {
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        webView.setLayoutParams(rl);
    }

    /**
     * Adds or refreshes the banner; it does nothing when MORE_GAME_X or the anchor is -1 or either
     * block flag is set. A container already in this activity's content frame is re-added when
     * forceReattach is set, brought forward and laid out again. Any other case waits for the
     * stored MORE_GAMES_TIME count to reach MORE_GAME_SHOW_AFTER, then rebuilds every view.
     */
    public void attachToActivity(Activity activity, boolean forceReattach) {
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView pos 1");
        // not allowed here
        if (StaticHelper.MORE_GAME_X == -1 || StaticHelper.MORE_GAME_ANCHOR == -1 || StaticHelper.BLOCK_GMG || StaticHelper.ENGINE_BLOCK_GMG) { return; }
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView pos 2");
        this.activity = activity;
        // android.R.id.content is the activity's content root frame; the banner goes on top of
        // whatever the game placed there.
        final FrameLayout content = activity.getWindow().findViewById(android.R.id.content);
        if (content == null) { return; }
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView pos 3");
        // if the container already exist, just bring it to front but no need to recreate
        if (bannerContainer != null && bannerContainer.getParent() == content) {
            if (forceReattach) {
                if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView bring to front reset");
                // Removing and re-adding puts the container last among the frame's children, so it
                // draws over the others.
                if (bannerContainer.getParent() != null) {
                    ((ViewGroup)bannerContainer.getParent()).removeView(bannerContainer);
                }
                content.addView(bannerContainer);
            }
            content.bringToFront();
            bannerContainer.bringToFront();
            if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView bring to front");
            onResize(activity.getResources().getConfiguration().orientation);
            return;
        }
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView pos 4");
        // do not show until MORE_GAMES_TIME reaches MORE_GAME_SHOW_AFTER
        if (StaticHelper.MORE_GAME_SHOW_AFTER > 0) {
            // Preferences file named after the package; a missing key reads 0. With SHOW_AFTER 3
            // the banner appears only once the stored value is at least 3, and this method never
            // changes it.
            SharedPreferences prefs = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            int launches = prefs.getInt("MORE_GAMES_TIME", 0);
            if (launches < StaticHelper.MORE_GAME_SHOW_AFTER) return;
        }
        // a banner that was closed, or never added while offline, is rebuilt: release the old one
        if (bannerContainer != null && bannerContainer.getParent() == null) {
            // Stops the old animator from updating the old drawables and releases the old WebView,
            // both created by the earlier build.
            gradientAnimator.cancel();
            webView.destroy();
        }
        // configure slider panel for the webview
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG addGmgView pos 5");
        // create container of both stripe and the handle
        bannerContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-1,-1);
        rl.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        bannerContainer.setLayoutParams(rl);
        // only attached to the activity while connected

        if (NetworkChecker.getInstance().isConnected(activity)) {
            // Offline, the container is built but left detached, and the next call finds its
            // parent null and rebuilds it.
            content.addView(bannerContainer);
        }

        // colors of the animated panel gradient
        loadGradientColors();
        if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG gradient " + gradientStart + " "+ gradientMiddle + " " + gradientEnd);
        // The gradient runs along the edge: left to right for top and bottom anchors and top to
        // bottom for the sides.
        panelGradient = new GradientDrawable(
                (StaticHelper.MORE_GAME_ANCHOR != 2 && StaticHelper.MORE_GAME_ANCHOR != 1) ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { gradientStart, gradientEnd });
        closeGradient = new GradientDrawable(
                (StaticHelper.MORE_GAME_ANCHOR != 2 && StaticHelper.MORE_GAME_ANCHOR != 1) ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { gradientStart, gradientEnd });
        closeGradient.setShape(GradientDrawable.OVAL);

        colorEvaluator = new ArgbEvaluator();
        // The static ofFloat returns a ValueAnimator. The listener below reads
        // getAnimatedFraction, the timing fraction, not the animated value.
        gradientAnimator = (StaticHelper.MORE_GAME_ANCHOR != 2 && StaticHelper.MORE_GAME_ANCHOR != 1)
                ? TimeAnimator.ofFloat(0, 1)
                : TimeAnimator.ofFloat(1, 0);
        // REVERSE with INFINITE makes the fraction go 0 to 1 and back every 1500 ms without end.
        gradientAnimator.setDuration(1500);
        gradientAnimator.setRepeatCount(ValueAnimator.INFINITE);
        gradientAnimator.setRepeatMode(ValueAnimator.REVERSE);
        gradientAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                // Rotates the three stops: at fraction 0 the array is [start, middle, end], at 1
                // it is [end, start, middle], and at 0.5 each stop lies halfway between its pair.
                float factor = valueAnimator.getAnimatedFraction();
                int[] gr = new int[] { (int)colorEvaluator.evaluate(factor, gradientStart, gradientEnd),
                        (int)colorEvaluator.evaluate(factor, gradientMiddle, gradientStart),
                        (int)colorEvaluator.evaluate(factor, gradientEnd, gradientMiddle) };
                // A fresh array goes to both drawables on each frame.
                panelGradient.setColors(gr);
                closeGradient.setColors(gr);
            }
        });
        gradientAnimator.start();

        // create the strip
        panelView = new ImageView(activity);
        panelView.setImageDrawable(panelGradient);
        panelView.setId(nextViewId());
        // Children draw in the order they are added, so the strip is at the bottom and the
        // WebView, added last, covers the rest.
        bannerContainer.addView(panelView);

        // the handle images, one per anchor side
        handleLeftBitmap = NetworkChecker.getInstance().loadBitmap(activity, "additional_game_assets/gmg_panel_handler_left");
        handleTopBitmap = NetworkChecker.getInstance().loadBitmap(activity, "additional_game_assets/gmg_panel_handler_top");
        handleRightBitmap = NetworkChecker.getInstance().loadBitmap(activity, "additional_game_assets/gmg_panel_handler_right");
        handleBottomBitmap = NetworkChecker.getInstance().loadBitmap(activity, "additional_game_assets/gmg_panel_handler_bottom");
        handleView = new ImageView(activity);
        handleView.setId(nextViewId());
        bannerContainer.addView(handleView);
        // A handle click is a user toggle, so it reports open or close to Analytics.
        handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MoreGamesBanner.this.togglePanel(true);
            }
        });

        // close button (image over a gradient)
        closeBitmap = NetworkChecker.getInstance().loadBitmap(activity, "additional_game_assets/gmg_close");
        closeView = new ImageView(activity);
        closeView.setImageBitmap(closeBitmap);
        closeView.setBackground(closeGradient);
        closeView.setId(nextViewId());
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving after the activity or container was cleared.
                if (MoreGamesBanner.this.activity == null || bannerContainer == null) return;
                Analytics.getInstance().trackEvent(MoreGamesBanner.this.activity, "remove", "Banner");
                FrameLayout content = MoreGamesBanner.this.activity.findViewById(android.R.id.content);
                // Close removes the whole banner from the frame for this attach. The views and the
                // animator stay referenced by this object until the next attach rebuilds them.
                content.removeView(bannerContainer);
            }
        });
        bannerContainer.addView(closeView);

        // web view showing the game list
        if (StaticHelper.DEBUG_GMG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView = new WebView(activity);
        webView.setScrollContainer(false);
        // Hiding offset of 82 dp, the same depth onResize gives the WebView.
        float px = Resources.getSystem().getDisplayMetrics().density * 82;
        // onResize returns early while webView is null, so it can only lay out the banner now that
        // every view exists.
        onResize(activity.getResources().getConfiguration().orientation);
        if (StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3) {
            // Anchor 0 shifts the WebView up by -px, off the top, and anchor 3 shifts it down by
            // +px; at density 3 that is 246 px.
            webView.animate().translationY(px * (StaticHelper.MORE_GAME_ANCHOR != 3 ? -1 : 1));
        }
        else if (StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2 )
        {
            webView.animate().translationX(px * (StaticHelper.MORE_GAME_ANCHOR != 2 ? -1 : 1));
        }
        // Stays invisible until the first open in togglePanel sets it VISIBLE.
        webView.setVisibility(View.INVISIBLE);
        WebSettings settings = webView.getSettings();
        // The list page runs JavaScript and may read file and content URIs; the app cache is off.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // Every navigation is handled outside the WebView, and load errors switch to a bundled
        // page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if (StaticHelper.DEBUG_GMG)
                    System.out.println("FAST GMG error web view " + errorCode + " " + description + " " + failingUrl);
                // Loads the bundled offline page from the assets folder, passing the current
                // language as a query.
                view.loadUrl("file:///android_asset/additional_game_assets/noconnection.html?lang=" + LocaleUtils.getLanguage());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // Stops the current page load before handing the link to another app.
                            view.stopLoading();
                            PackageManager packageManager = context.getPackageManager();
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (fallbackUrl != null) {
                                    MoreGamesBanner.this.openUrl(fallbackUrl);
                                }
                            }
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        // malformed intent uri, open it as a plain link
                    }
                }

                // Any other URL goes to openUrl, and returning true on every path keeps the
                // WebView itself from navigating.
                try {
                    MoreGamesBanner.this.openUrl(url);
                    return true;

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        bannerContainer.addView(webView);

        // Runs one second after the build: brings the container forward, schedules the automatic
        // toggles once, then loads the list.
        bannerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MoreGamesBanner.this.bannerContainer != null) {
                    MoreGamesBanner.this.bannerContainer.bringToFront();
                }
                if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG timed bring to front");

                if (!MoreGamesBanner.this.animationStarted && MoreGamesBanner.this.handler != null) {
                    // isOpen starts false, so the first post opens and the second closes. With
                    // START 2000 and END 3000 the panel opens at 2 s and closes at 5 s after this
                    // runs.
                    MoreGamesBanner.this.handler.postDelayed(MoreGamesBanner.this.toggleRunnable, StaticHelper.MORE_GAME_ANIM_DELAY_START);
                    MoreGamesBanner.this.handler.postDelayed(MoreGamesBanner.this.toggleRunnable, StaticHelper.MORE_GAME_ANIM_DELAY_START + StaticHelper.MORE_GAME_ANIM_DELAY_END);
                }

                // Set even when no handler exists, so the automatic toggles are never scheduled
                // later.
                animationStarted = true;

                // initialize the URL for opening
                if (MoreGamesBanner.this.webView == null) return;

                String channel = NetworkChecker.getInstance().getChannel();
                String baseUrl = "https://gmg" + ".portal" + ".example/getmore/indexlist";
                // REPLACEURL_BROWSER, when set, replaces the default base URL.
                if (StaticHelper.REPLACEURL_BROWSER != null) baseUrl = StaticHelper.REPLACEURL_BROWSER;

                String ref = null;
                try {
                    // A failed referrer lookup is printed and leaves ref null, which drops it from
                    // the query.
                    ref = Analytics.getInstance().getReferrer(MoreGamesBanner.this.activity);
                } catch (Throwable exc) {
                    exc.printStackTrace();
                }

                // Sends channel, package and device language; the values are inserted as they are.
                String queries = "channel=" + channel + "&package=" + MoreGamesBanner.this.activity.getApplicationContext().getPackageName() + "&lang=" + Locale.getDefault().getLanguage();
                // In MON mode, MON_LANG replaces the device language when set, and baseLink
                // carries MON_SHOPURL.
                if (StaticHelper.MON) {
                    if (StaticHelper.MON_LANG != null) {
                        queries = "channel=" + channel + "&package=" + MoreGamesBanner.this.activity.getApplicationContext().getPackageName() + "&lang=" + StaticHelper.MON_LANG;
                    }
                    queries += "&baseLink=" + StaticHelper.MON_SHOPURL;
                }
                if (ref != null) {
                    // The referrer is appended as-is after '&', so it is taken to be already in
                    // key=value query form.
                    queries = queries +  "&"  + ref;
                }
                if (StaticHelper.DEBUG_GMG) System.out.println("FAST GMG launched: " + baseUrl + "?" + queries);
                // Final request is the base URL, '?', then the query string.
                MoreGamesBanner.this.webView.loadUrl(baseUrl + "?" + queries);
            }
        }, 1000);
    }
}
