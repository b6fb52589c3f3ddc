/*
 * Robolectric tests of WebViewPlugin as Unity drives it. Before each test, the plug-in's static
 * layout field is cleared, a fresh UnityAndroidActivityClass is set up, and Init is called; the
 * test then finds the plug-in's WebView as the first child of the last view in the activity's
 * content. The DeviceWebView shadow records the key events and focus requests that the stock
 * ShadowWebView drops. Each test calls plug-in methods and checks the result on the WebView or its
 * client, in CookieManager, in UnityPlayer's logged messages, in an HttpClient's cookie store, or
 * at a local HTTP server.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * Config puts DeviceWebView in place of ShadowWebView for every WebView created in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewPluginTest.DeviceWebView.class)
public class WebViewPluginTest {

    /** The part of a device's WebView that Robolectric's leaves out: it takes keys and focus. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * Events are kept in dispatch order, and the key test reads them by index.
         */
        final List<KeyEvent> keys = new ArrayList<>();
        boolean focused;

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            // ArrayList.add always returns true, so every key counts as consumed.
            return keys.add(event);
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            // Sets the flag and returns true in one step.
            return focused = true;
        }
    }

    /**
     * The host that the link test treats as the app's own; cookies are set and read against this
     * URL.
     */
    private static final String PAGE = "https://app.service.example/home";

    private ActivityController<UnityAndroidActivityClass> game;
    private final WebViewPlugin plugin = new WebViewPlugin();
    private WebView webView;
    private DeviceWebView device;

    @Before
    public void launch() throws Exception {
        // A new process: the plug-in's shared layout does not exist yet.
        Field layout = WebViewPlugin.class.getDeclaredField("layout");
        // Passing null as the target only works because the field is static, so its value outlives
        // a test; it is cleared before each one.
        layout.setAccessible(true);
        layout.set(null, null);
        // setup() runs the activity through create, start and resume, so the content view exists
        // before Init.
        game = Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        // The device's part: its WebView makes CookieSyncManager usable.
        CookieSyncManager.createInstance(game.get());

        plugin.Init("WebViewObject");
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // Taking the last child relies on Init adding its overlay after anything the activity
        // itself placed in content.
        FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        webView = (WebView) overlay.getChildAt(0);
        device = Shadow.extract(webView);
    }

    @After
    public void close() {
        game.pause().stop().destroy();
    }

    private List<String> unityMessages() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void unityDrivesTheOverlay() {
        assertEquals(View.GONE, webView.getVisibility());
        plugin.LoadHtmlStr("<p>news</p>");
        // Checks the markup given to LoadHtmlStr as the data of the last loadDataWithBaseURL call.
        assertEquals("<p>news</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(device.focused);

        // The arguments are left, top, right, bottom, in the order of the expected list below.
        plugin.SetMargins(10, 20, 30, 40);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(List.of(10, 20, 30, 40),
                List.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        plugin.EvaluateJS("show()");
        assertEquals("javascript:show()", shadowOf(webView).getLastLoadedUrl());

        plugin.SetVisibility(false);
        assertEquals(View.GONE, webView.getVisibility());
        plugin.Destroy();
        assertNull(webView.getParent());
    }

    @Test
    public void ownPagesStayAndOtherLinksOpenOutside() {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.service.example/news"));
        // The host is compared without regard to case, so the upper-case form is still the app's
        // own page.
        assertFalse(client.shouldOverrideUrlLoading(webView, "HTTP://APP.SERVICE.EXAMPLE/"));
        assertNull(shadowOf(game.get()).getNextStartedActivity());

        // A subdomain counts as another site: true means the WebView does not load it, and an
        // ACTION_VIEW intent starts instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.app.service.example/"));
        Intent opened = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.app.service.example/"), opened.getData());

        // A link that no installed app handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Still true: the link is treated as handled and no exception escapes to the test.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=jp.co.example"));
    }

    @Test
    public void keysReachTheWebViewWithShiftWhereTheCharacterNeedsIt() {
        plugin.setKeyState("a", 'a', "A");
        plugin.setKeyState("A", 'A', "A");
        plugin.setKeyState("!", '!', "Alpha1");
        plugin.setKeyState("-", '-', "Minus");
        // An empty string with char 0 stands for Backspace and is expected as KEYCODE_DEL.
        plugin.setKeyState("", 0, "Backspace");
        plugin.setKeyState(" ", ' ', "Space");

        // Each row is the key code, then 1 if Shift is expected; 'A' and '!' (on Alpha1) need
        // Shift, while 'a', '-', Backspace and Space do not.
        int[][] expected = {
            {KeyEvent.KEYCODE_A, 0}, {KeyEvent.KEYCODE_A, 1}, {KeyEvent.KEYCODE_1, 1},
            {KeyEvent.KEYCODE_MINUS, 0}, {KeyEvent.KEYCODE_DEL, 0}, {KeyEvent.KEYCODE_SPACE, 0},
        };
        // Six calls give six events, so only a down event is expected for each key.
        assertEquals(expected.length, device.keys.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(KeyEvent.ACTION_DOWN, device.keys.get(i).getAction());
            assertEquals(expected[i][0], device.keys.get(i).getKeyCode());
            assertEquals(expected[i][1] == 1, device.keys.get(i).isShiftPressed());
        }
    }

    @Test
    public void theSessionCookieIsWrittenAndANewOneGoesToUnityOnce() {
        plugin.LoadURL(PAGE, "bkon_sid=abc; path=/");
        // CookieManager returns only name=value; the path attribute is not part of the stored
        // value.
        assertEquals("bkon_sid=abc", CookieManager.getInstance().getCookie(PAGE));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, PAGE);
        // Nothing is sent while the cookie still equals the one that LoadURL wrote.
        assertTrue(unityMessages().isEmpty());

        // The page's server sets a new session.
        CookieManager.getInstance().setCookie(PAGE, "bkon_sid=xyz");
        client.onPageFinished(webView, PAGE);
        // The second finish with an unchanged cookie sends nothing, so exactly one message is
        // logged.
        client.onPageFinished(webView, PAGE);
        assertEquals(List.of("(singleton) ApiRequest.setApiRequestSessionId(bkon_sid=xyz)"), unityMessages());
    }

    @Test
    public void checkRequestSessionIdWantsNoCookiesOrTheSessionCookie() {
        // LoadURL with an empty cookie string still sets the page whose cookies
        // checkRequestSessionId reads.
        plugin.LoadURL(PAGE, "");
        CookieManager.getInstance().removeAllCookies(null);
        // No cookies at all counts as acceptable, while a cookie other than bkon_sid does not.
        assertTrue(plugin.checkRequestSessionId());

        CookieManager.getInstance().setCookie(PAGE, "theme=dark");
        assertFalse(plugin.checkRequestSessionId());

        CookieManager.getInstance().setCookie(PAGE, "bkon_sid=abc");
        assertTrue(plugin.checkRequestSessionId());
    }

    @Test
    public void theWebViewsSessionCookieGoesToAnHttpClient() {
        plugin.LoadURL(PAGE, "bkon_sid=abc; path=/");
        // Only bkon_sid is expected to be copied, with the page's host as its domain.
        CookieManager.getInstance().setCookie(PAGE, "theme=");
        DefaultHttpClient client = new DefaultHttpClient();

        plugin.webView2HttpClient(client);

        List<Cookie> cookies = client.getCookieStore().getCookies();
        assertEquals(1, cookies.size());
        assertEquals("bkon_sid", cookies.get(0).getName());
        assertEquals("abc", cookies.get(0).getValue());
        assertEquals("app.service.example", cookies.get(0).getDomain());
    }

    @Test
    public void thePostCarriesTheSessionCookieToTheServer() throws Exception {
        CompletableFuture<String> seen = new CompletableFuture<>();
        // Port 0 lets the system pick a free port, and the server listens only on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Completing the future with the method and Cookie header lets the test wait for the
            // request without polling.
            seen.complete(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            // The task runs on this thread, so a failure in it fails the test.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            plugin.LoadURL(url, "");
            CookieManager.getInstance().setCookie(url, "bkon_sid=xyz");
            plugin.setRequestCookieAddSessionId(webView);
            // No request is made when LoadURL was given no cookie, even though CookieManager now
            // holds one.
            assertFalse(seen.isDone());

            plugin.LoadURL(url, "bkon_sid=abc; path=/");

            plugin.setRequestCookieAddSessionId(webView);

            // The header is expected to carry the exact string given to LoadURL, path attribute
            // included, and the wait fails after ten seconds.
            assertEquals("POST bkon_sid=abc; path=/", seen.get(10, TimeUnit.SECONDS));
        } finally {
            // stop(0) frees the port at once, even when an assertion above failed.
            server.stop(0);
        }
    }
}
