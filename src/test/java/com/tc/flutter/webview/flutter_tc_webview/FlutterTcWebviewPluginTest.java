/*
 * Covers the web view channel. init stores a creation map under an id, and a platform view created
 * with that controllerId builds the WebView from it and loads the initial page. Later method calls
 * carry the same id to reach that view. Events flow back to Dart as calls whose arguments hold the
 * id and a value, which events flattens to "method:value". The tests check each channel method
 * against the ShadowWebView, the URL loading rules of the WebViewClient, local file and HTML
 * pages, and that progress is sent only when asked and not after dispose.
 */
package com.tc.flutter.webview.flutter_tc_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.MethodCall;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FlutterTcWebviewPluginTest {
    private static final String CH = "flutter_tc_webview";
    private DartSide dart;

    @Before
    public void start() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartSide();
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws on the missing last
     * value.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The creation map the web view reads, for view id 7. */
    private static HashMap<String, Object> creation(String url, boolean progress, boolean externalLinks) {
        return map("id", 7, "initialUrlRequest", url, "hasOnProgressChanged", progress, "debugEnable", false,
                "isLoadHtml", false, "initUserAgent", " TcApp/1.0", "isTransparent", false,
                "localFileHtmlId", "", "localFileHtmlRoute", "", "canLoadExternalLinks", externalLinks,
                "jsBridgeHeaders", new ArrayList<>(Arrays.asList("tcbridge://")));
    }

    /**
     * init must come first, since the platform view looks up the stored creation map by
     * controllerId 7; the view it returns is the WebView itself.
     */
    private WebView open(HashMap<String, Object> creation) {
        assertEquals(true, dart.invokeMethod(CH, "init", creation).result());
        return (WebView) dart.createPlatformView("flutter_tc_webview_platformView_tag", map("controllerId", 7)).getView();
    }

    /**
     * Every call gets id 7 added, so the plugin finds the view that open created.
     */
    private Object call(String method, Object... kv) {
        HashMap<String, Object> args = map(kv);
        args.put("id", 7);
        return dart.invokeMethod(CH, method, args).result();
    }

    /**
     * Reads every call received on the channel so far without clearing; tests clear the list when
     * they need only newer events.
     */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (Object o : dart.received(CH)) {
            MethodCall c = (MethodCall) o;
            out.add(c.method + ":" + ((Map<?, ?>) c.arguments).get("value"));
            // Every event must carry the view's id 7.
            assertEquals(7, ((Map<?, ?>) c.arguments).get("id"));
        }
        return out;
    }

    @Test
    public void everyMethodOfTheWebViewChannel() {
        WebView web = open(creation("http://127.0.0.1/a.html", true, false));
        ShadowWebView shadow = shadowOf(web);
        // Opening loads initialUrlRequest at once.
        assertEquals("http://127.0.0.1/a.html", shadow.getLastLoadedUrl());
        shadow.performSuccessfulPageLoadClientCallbacks();

        // Headers passed to loadUrl reach the WebView as extra HTTP headers.
        assertEquals(true, call("loadUrl", "isLoadHtml", false, "url", "http://127.0.0.1/b.html", "headers", map("X", "1")));
        assertEquals("1", shadow.getLastAdditionalHttpHeaders().get("X"));
        // After idling, the load of b.html has produced this exact order: progress 10 before the
        // start event, then progress up to 100 and the stop event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onProgressChanged:10", "onLoadStart:http://127.0.0.1/b.html",
                "onProgressChanged:40", "onProgressChanged:80", "onProgressChanged:100", "onLoadStop:http://127.0.0.1/b.html"), events());
        assertEquals(false, call("isLoading"));
        shadow.pushEntryToHistory("http://127.0.0.1/a.html"); // the shadow keeps no history of its own
        shadow.pushEntryToHistory("http://127.0.0.1/b.html");
        assertEquals("http://127.0.0.1/b.html", call("getUrl"));
        assertNull(call("getTitle")); // a title that is only the page's address is no title
        // getProgress and, below, getZoomScale answer the WebView's own values.
        assertEquals(web.getProgress(), call("getProgress"));

        assertEquals(true, call("canGoBack"));
        // goBack answers true and moves through the shadow's history, so getUrl then gives a.html.
        assertEquals(true, call("goBack"));
        assertEquals("http://127.0.0.1/a.html", call("getUrl"));
        assertEquals(true, call("canGoForward"));
        assertEquals(true, call("goForward"));
        assertEquals(true, call("reload"));
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(true, call("stopLoading"));

        // evaluateJavascript answers only when the WebView's callback fires, and wraps the
        // script's result in a map under value.
        DartSide.Reply js = dart.invokeMethod(CH, "evaluateJavascript", map("id", 7, "source", "6*7"));
        assertEquals("6*7", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        assertEquals(map("value", "42"), js.result());

        assertEquals(true, call("clearCache"));
        assertTrue(shadow.wasClearCacheCalled());
        assertEquals(true, call("clearFocus"));
        assertEquals(web.getScale(), call("getZoomScale"));
        assertEquals(true, call("zoomBy", "zoomFactor", 1.5));
        // The initUserAgent suffix is appended to the WebView's default agent; setUserAgent then
        // replaces the whole string.
        assertTrue(((String) call("getUserAgent")).endsWith(" TcApp/1.0"));
        assertEquals(true, call("setUserAgent", "userAgent", "agent/2"));
        assertEquals("agent/2", call("getUserAgent"));
        // cleanLocalStorage needs no id, so it is sent without arguments.
        assertEquals(true, dart.invokeMethod(CH, "cleanLocalStorage", null).result());

        // Earlier events are dropped so that only the error remains.
        dart.received(CH).clear();
        // The four-argument error callback is sent as onLoadError with no value key, hence null,
        // and with url, code and message instead.
        web.getWebViewClient().onReceivedError(web, -2, "no host", "http://127.0.0.1/c.html");
        assertEquals(Arrays.asList("onLoadError:null"), events());
        assertEquals(map("id", 7, "url", "http://127.0.0.1/c.html", "code", -2, "message", "no host"),
                ((MethodCall) dart.received(CH).get(0)).arguments);

        assertEquals(true, call("dispose"));
        assertTrue(shadow.wasDestroyCalled());
        // After dispose the id is no longer known, so calls on it answer with an error.
        assertEquals(Envelope.Kind.ERROR, dart.invokeMethod(CH, "getUrl", map("id", 7)).envelope().kind);
    }

    @Test
    public void urlLoadingRules() throws IOException {
        WebView web = open(creation("http://127.0.0.1/a.html", false, false));
        WebViewClient client = web.getWebViewClient();
        // js-bridge headers are kept in the app; a pdf goes to the pdf page in the assets
        assertTrue(client.shouldOverrideUrlLoading(web, "tcbridge://pay?x=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/doc.PDF"));
        // The pdf check ignores case, so .PDF matches, and the address becomes the query string of
        // the asset page.
        assertEquals("file:///android_asset/index.html?https://127.0.0.1/doc.PDF", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getAllowUniversalAccessFromFileURLs()); // the pdf page fetches the pdf
        // the pdf page and PDF.js beside it are in the app's assets
        for (String asset : new String[] {"index.html", "pdf.min.js", "pdf.worker.min.js"}) {
            // Each asset must exist and hold at least one byte.
            try (InputStream in = web.getContext().getAssets().open(asset)) {
                assertTrue(in.read() >= 0);
            }
        }
        // a pdf named inside another http address is an ordinary page
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/v?f=http://127.0.0.1/d.pdf"));
        // Ordinary http pages are left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        // Other schemes such as tel are held back while canLoadExternalLinks is false.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        // Every URL asked about is first sent to Dart as onShouldStartLoad, whatever the outcome.
        assertEquals(Arrays.asList("onShouldStartLoad:tcbridge://pay?x=1", "onShouldStartLoad:https://127.0.0.1/doc.PDF",
                "onShouldStartLoad:https://127.0.0.1/v?f=http://127.0.0.1/d.pdf", "onShouldStartLoad:http://127.0.0.1/next",
                "onShouldStartLoad:tel:10086"), events());
        // loadUrl applies the same pdf rule as link clicks.
        assertEquals(true, call("loadUrl", "isLoadHtml", false, "url", "http://127.0.0.1/x.pdf"));
        assertEquals("file:///android_asset/index.html?http://127.0.0.1/x.pdf", shadowOf(web).getLastLoadedUrl());
        // With isLoadHtml the string is loaded as data with a base URL, not as a page address.
        assertEquals(true, call("loadUrl", "isLoadHtml", true, "htmlString", "<p>hi</p>"));
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(true, call("dispose"));

        HashMap<String, Object> external = creation("https://127.0.0.1/y.pdf", false, true);
        web = open(external);
        // The pdf rule applies to the initial URL as well.
        assertEquals("file:///android_asset/index.html?https://127.0.0.1/y.pdf", shadowOf(web).getLastLoadedUrl());
        // With canLoadExternalLinks true, tel links are not overridden.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
    }

    @Test
    public void localFileRouteAndHtml() {
        HashMap<String, Object> local = creation("http://127.0.0.1/a.html", false, false);
        local.put("localFileHtmlId", "pkg9");
        local.put("localFileHtmlRoute", "file:///index.html#/order?id=1");
        WebView web = open(local);
        String cache = web.getContext().getApplicationContext().getCacheDir().getPath();
        assertEquals("file://" + cache + "/webapp/pkg9/index.html#/order?id=1", shadowOf(web).getLastLoadedUrl());
        // script of a file page reaches no other origin nor file; no script nor frame over http in https pages
        WebSettings settings = web.getSettings();
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertEquals(true, call("dispose"));

        HashMap<String, Object> html = creation("http://127.0.0.1/a.html", false, false);
        html.put("isLoadHtml", true);
        html.put("htmlString", "<b>x</b>");
        // With isLoadHtml in the creation map, the HTML is loaded and initialUrlRequest never is.
        web = open(html);
        assertEquals("<b>x</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void progressOnlyWhenAskedAndUntilDisposed() {
        WebView web = open(creation("http://127.0.0.1/a.html", false, false));
        // Without hasOnProgressChanged, progress changes send nothing to Dart.
        web.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(0, dart.received(CH).size());
        assertEquals(true, call("dispose"));

        web = open(creation("http://127.0.0.1/a.html", true, false));
        web.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(Arrays.asList("onProgressChanged:60"), events());
        assertEquals(true, call("dispose"));
        // After dispose the client is still on the WebView but sends nothing, so the count stays
        // at one.
        web.getWebChromeClient().onProgressChanged(web, 70);
        assertEquals(1, dart.received(CH).size());
    }
}
