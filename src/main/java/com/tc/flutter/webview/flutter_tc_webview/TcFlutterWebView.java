/*
 * Wraps an Android WebView as a Flutter platform view. The constructor fixes the settings and
 * installs a WebViewClient that reports page start, finish, error and every navigation attempt to
 * Dart over the MethodChannel, with each event tagged with this view's id. initLoad must run once
 * after construction, because it sets the bridge prefixes, the external-link flag and the progress
 * flag that overrideUrlLoad and the chrome client read. It then starts the first load. URLs that
 * look like a single http link to a PDF are sent to a bundled asset viewer page instead of being
 * loaded directly. Most other public methods pass straight through to the WebView, and release
 * tears it down.
 */
package com.tc.flutter.webview.flutter_tc_webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TcFlutterWebView implements PlatformView {

    private Context _flutterContext;
    private MethodChannel _channel;
    /**
     * Added to every channel event so Dart can tell which view raised it; the factory also uses it
     * as the lookup key.
     */
    public int _id;
    private WebView _webView;
    private TcWebViewChromeClient _webViewChromeClient;
    /**
     * URL prefixes that overrideUrlLoad swallows (returns true for) without loading; assigned only
     * in initLoad.
     */
    private List<String> _jsBridgeHeaders;
    /**
     * True from onPageStarted until onPageFinished or onReceivedError; read back through
     * isLoading().
     */
    private boolean _isLoading = false;
    /**
     * Governs non-http URLs in overrideUrlLoad: while false they are blocked, when true the
     * WebView handles them itself.
     */
    private boolean _canLoadExternalLinks = false;

    public TcFlutterWebView(Context flutterContext,
                            int id,
                            MethodChannel channel) {
        _flutterContext = flutterContext;
        _id = id;
        _channel = channel;

        _webView = new WebView(_flutterContext);

        // Enable JavaScript.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);

        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Starts off; loadPdf switches it on for the PDF viewer page and it is never switched
        // back.
        _webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        WebSettings webSettings = _webView.getSettings();
        // Allow JavaScript to open windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Enable zooming
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        // Safe Browsing (API 26+): WebView checks URLs against Google's Safe Browsing service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }
        // Setting Media
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(true);
        // Sets the default agent explicitly so that initLoad appends its suffix to a known base
        // string.
        webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(flutterContext));
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Allow loading content URLs
        webSettings.setAllowContentAccess(true);
        // Allow access to local files
        webSettings.setAllowFileAccess(true);
        // JavaScript in file URLs may not read other file URLs
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        // Set the cursive font family
        webSettings.setCursiveFontFamily("cursive");
        // Set the default fixed font size
        webSettings.setDefaultFixedFontSize(16);
        // Set the default font size
        webSettings.setDefaultFontSize(16);
        // Set default text encoding name
        webSettings.setDefaultTextEncodingName("UTF-8");
        _webView.setVerticalScrollBarEnabled(false); // 去掉滚动条
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setOffscreenPreRaster(false);
        webSettings.setSaveFormData(true);
        // Configure the geolocation database path
        webSettings.setGeolocationDatabasePath(_flutterContext.getDir("database", Context.MODE_PRIVATE).getPath());

        webSettings.setGeolocationEnabled(true);

        _webViewChromeClient = new TcWebViewChromeClient(_channel, _id, flutterContext);
        _webView.setWebChromeClient(_webViewChromeClient);
        _webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                HashMap<String, Object> arguments = new HashMap<>();
                arguments.put("value", url);
                // Dart receives {"value": url, "id": _id} before the base class runs.
                sendChannelMethod("onLoadStart", arguments);
                _isLoading = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view,  String url) {
                super.onPageFinished(view, url);
                _isLoading = false;
                HashMap<String, Object> arguments = new HashMap<>();

                arguments.put("value", url);
                sendChannelMethod("onLoadStop", arguments);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors also clear the loading flag, so isLoading() does not stay true after a
                // failed load.
                _isLoading = false;
                HashMap<String, Object> arguments = new HashMap<>();

                arguments.put("url", failingUrl);
                arguments.put("code", errorCode);
                arguments.put("message", description);
                sendChannelMethod("onLoadError", arguments);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load outright; no event is sent to Dart for
                // it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Get targetUrl
                String url = request.getUrl().toString();
                return overrideUrlLoad(url);
            }

            // Both overloads funnel into overrideUrlLoad; this String form is the one older
            // Android versions call.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoad(url);
            }
        });
    }


    /**
     * Empty: teardown happens only through release.
     */
    @Override
    public void dispose() {
    }

    boolean overrideUrlLoad(String url) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("value", url);
        sendChannelMethod("onShouldStartLoad", arguments);
        for (String header : _jsBridgeHeaders) {
            if (url.startsWith(header))
                return true;
        }
        try {
            if (url.startsWith("http") && url.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(url, "http") == 1) {
                loadPdf(url);
                return true;
            } else if (url.startsWith("http")) {
                return false;
            } else {
                return !_canLoadExternalLinks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * initialUrlRequest, initUserAgent and every boolean key must be present, since toString() and
     * the unboxing casts throw on null.
     */
    public void initLoad(HashMap map) {
        String url = map.get("initialUrlRequest").toString();
        boolean hasOnProgressChanged = (boolean) map.get("hasOnProgressChanged");
        boolean debugEnable = (boolean) map.get("debugEnable");
        boolean isLoadHtml = (boolean) map.get("isLoadHtml");
        String initUserAgent = map.get("initUserAgent").toString();
        boolean isTransparent = (boolean) (map.get("isTransparent"));
        String localFileHtmlId= (String) map.get("localFileHtmlId");
        String localFileHtmlRoute= (String) map.get("localFileHtmlRoute");

        // The suffix is appended with no separator, so the caller supplies any leading space.
        if (initUserAgent != null && initUserAgent.length() > 0) {

            String userAgent = getUserAgent();
            if (userAgent != null) {
                setUserAgent(userAgent + initUserAgent);
            }
        }

        if (debugEnable == true) {
            // This is a static, process-wide switch affecting every WebView in the app; it is only
            // ever turned on here.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // These are assigned before any load below starts, so the first navigation callbacks see
        // them.
        _jsBridgeHeaders = (List<String>) map.get("jsBridgeHeaders");
        _canLoadExternalLinks = (boolean)map.get("canLoadExternalLinks");
        _webViewChromeClient.isSendProgress = hasOnProgressChanged;

        // The PDF check takes precedence over both isLoadHtml and the local-file route.
        if (url.startsWith("http") && url.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(url, "http") == 1) {
            loadPdf(url);
            return;
        } else {
            if(isLoadHtml) {
                String htmlString = map.get("htmlString").toString();
                // A null base URL gives the inline HTML no origin for resolving relative links.
                _webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
            }else if (!TextUtils.isEmpty(localFileHtmlId) && !TextUtils.isEmpty(localFileHtmlRoute)) {
                try {
                    String fileUrl = "file://" + _flutterContext.getApplicationContext().getCacheDir().getPath() + "/webapp/" + localFileHtmlId + "/" + localFileHtmlRoute.split("file:///")[1];
                    _webView.loadUrl(fileUrl);
                } catch (Exception e) {
                    Log.e("web", "解析本地html报错！！error：" + e);
                }
            } else {
                _webView.loadUrl(url);
            }
        }
        // The background is set after the load call, so it only affects painting, not the request.
        if (isTransparent == true) {
            // transparent webview background
            _webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public View getView() {
        return _webView;
    }

    /**
     * Blanks the page and clears history before destroy. Setting _webView to null makes a second
     * call do nothing, and evaluateJavascript checks for it.
     */
    public void release() {
        if (_webView != null) {
            _webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            _webView.clearHistory();
            _webView.destroy();
            _webView = null;
            _webViewChromeClient.dispose();
        }
    }

    /**
     * invoke flutter method handler
     */
    void sendChannelMethod(String method, HashMap<String, Object> arguments) {
        // Mutates the caller's map by adding the id before sending.
        arguments.put("id", _id);
        _channel.invokeMethod(method, arguments);
    }

    public boolean canGoBack() {
        return _webView.canGoBack();
    }

    public void goBack() {
        _webView.goBack();
    }

    public boolean canGoForward() {
        return _webView.canGoForward();
    }

    public void goForward() {
        _webView.goForward();
    }

    public boolean isLoading() {
        return _isLoading;
    }

    public void stopLoading() {
        _webView.stopLoading();
    }

    public void reload() {
        _webView.reload();
    }

    public String getUrl() {
        return _webView.getUrl();
    }

    public String getTitle() {
        if(_webView.getTitle() != null && _webView.getTitle().startsWith("http://") || _webView.getTitle() != null && _webView.getTitle().startsWith("https://")){
            return null;
        }else{
            return _webView.getTitle();
        }
    }

    public int getProgress() {
        return _webView.getProgress();
    }

    /**
     * Load a new url
     */
    public void loadUrl(HashMap map) {
        boolean isLoadHtml = (boolean)map.get("isLoadHtml");
        if(isLoadHtml) {
            String htmlString = map.get("htmlString").toString();
            if (htmlString.startsWith("http") && htmlString.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(htmlString, "http") == 1) {
                loadPdf(htmlString);
            } else {
                _webView.loadDataWithBaseURL( null, htmlString, "text/html", "utf-8", null);
            }
        }else {
            String strURL = map.get("url").toString();
            if (strURL.startsWith("http") && strURL.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(strURL, "http") == 1) {
                loadPdf(strURL);
            } else {
                HashMap<String, String> headers = (HashMap<String, String>) map.get("headers");
                // A missing headers entry becomes an empty map, because loadUrl here takes a
                // non-null header map.
                if(headers == null)
                    headers = new HashMap<>();
                _webView.loadUrl(strURL, headers);
            }
        }
    }

    public void loadPdf(String strURL) {
        // The PDF page in the assets fetches the PDF from another origin; kept from here on, since
        // the history may bring the page back
        _webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        _webView.loadUrl("file:///android_asset/index.html?"+strURL);
    }

    public int countSubstring(String str, String findStr)
    {
        int count = 0;
        Pattern p = Pattern.compile(findStr);
        Matcher m = p.matcher( str );
        while (m.find()) {
            count++;
        }
        return count;
    }

    public void clearCache() {
        // Cookies and web storage are app-wide singletons, so this clears them for every WebView
        // in the app, not just this one.
        CookieManager.getInstance().removeAllCookie();
        WebStorage.getInstance().deleteAllData();
        // Clear the WebView resource cache
        _webView.clearCache(true);
    }

    public void clearFocus() {
        _webView.clearFocus();
    }

    public float getScale() {
        return _webView.getScale();
    }

    /**
     * The scale is a percentage; 0 leaves the WebView's default.
     */
    public void setInitialScale(int scale) {
        _webView.setInitialScale(scale);
    }

    public String getUserAgent() {
        return _webView.getSettings().getUserAgentString();
    }

    public void setUserAgent(String userAgent) {
        _webView.getSettings().setUserAgentString(userAgent);
    }

    public void evaluateJavascript(String source, ValueCallback<String> callback) {
        if (_webView != null) {
            _webView.evaluateJavascript(source, callback);
        }
    }
}
