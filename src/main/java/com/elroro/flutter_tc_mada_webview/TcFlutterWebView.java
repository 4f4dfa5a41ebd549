/*
 * Hosts an Android WebView as a Flutter platform view, configured in the constructor and started
 * by initLoad. A WebViewClient reports page start, finish and errors to Flutter over the shared
 * channel, and sendChannelMethod tags each map with this view's id. Every navigation passes
 * through overrideUrlLoad. It notifies Flutter, swallows URLs that start with a JS bridge prefix,
 * and sends single-http PDF links to a bundled asset viewer. It also blocks non-http schemes
 * unless external links are allowed. initLoad must set the bridge prefixes before any navigation.
 * After dispose, _webView is null and the wrappers from canGoBack on return a default or do
 * nothing.
 */
package com.elroro.flutter_tc_mada_webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class TcFlutterWebView implements PlatformView {
    /**
     * Added to every channel message so Flutter can tell which view sent it.
     */
    public int _id;
    private WebView _webView;
    private MethodChannel _channel;// 与flutter通信的通道
    private Context _flutterContext;//上下文
    /**
     * True from page start until finish or error; isLoading reports this flag rather than querying
     * the WebView.
     */
    private boolean _isLoading = false;
    /**
     * Prefixes whose navigations are cancelled silently; must be non-null before overrideUrlLoad
     * runs, or its loop throws.
     */
    private List<String> _jsBridgeHeaders;//js bridge主机
    private TcWebViewChromeClient _webViewChromeClient;
    /**
     * When false, non-http navigations are cancelled; set from initLoad.
     */
    private boolean _canLoadExternalLinks = false;
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public TcFlutterWebView(
            Context context,
            int id,
            MethodChannel channel,
            TcWebViewDelegate webViewDelegate) {
        _flutterContext = context;
        _id = id;
        _channel = channel;

        _webView = new WebView(_flutterContext);
        _webView.setBackgroundColor(Color.parseColor("#ffffff"));
        _webView.getSettings().setJavaScriptEnabled(true);// 启用JS
        _webView.getSettings().setDomStorageEnabled(true); // 开启DOM存储
        _webView.getSettings().setSupportZoom(true);//是否可以缩放
        // Compatibility mode lets an https page load some insecure subresources.
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Kept off here; loadPdf turns it on.
        _webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true); // 设置WebView是否使用其内置的缩放机制
        settings.setDisplayZoomControls(false); // 设置WebView是否显示缩放控件
        settings.setSupportMultipleWindows(false);//是否可以打开多窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 启用或禁用安全浏览
            settings.setSafeBrowsingEnabled(true);
        }
        settings.setMediaPlaybackRequiresUserGesture(true);//多媒体是否明确要求手势启动播放
        settings.setDatabaseEnabled(false);//是否启用数据库
        settings.setDomStorageEnabled(true);//DOM存储API是否可用
        // Set explicitly so initLoad can append its suffix to a known base.
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(context));//默认浏览器UA

        settings.setLoadWithOverviewMode(true);//页面缩放到适合屏幕
        settings.setUseWideViewPort(true);//是否支持viewport属性
        settings.setTextZoom(100);//文本缩放率
        settings.setAllowContentAccess(true);//是否允许访问内容URL
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setBlockNetworkImage(false);//网络图像
        settings.setBlockNetworkLoads(false);//阻止网络加载
        settings.setCursiveFontFamily( "cursive" );//草书字体系列
        settings.setDefaultFixedFontSize(16);//默认固定大小字体
        settings.setDefaultFontSize(16);//默认字体大小
        settings.setDefaultTextEncodingName("UTF-8");//默认的文本编码名称
        _webView.setVerticalScrollBarEnabled(false);//是否启用垂直滚动条
        settings.setLoadsImagesAutomatically(true);//自动加载新图像
        settings.setOffscreenPreRaster(false);//启用屏幕外呈现器
        settings.setSaveFormData(true);//保存表单数据


        //允许开启地理定位
        settings.setGeolocationDatabasePath(_flutterContext.getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);//开启地理定位

        _webViewChromeClient = new TcWebViewChromeClient(_channel, _id);
        _webView.setWebChromeClient(_webViewChromeClient);

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                HashMap<String, Object> arguments = new HashMap<>();
                arguments.put("value", url);
                sendChannelMethod("onLoadStart", arguments);
                _isLoading = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _isLoading = false;
                HashMap<String, Object> arguments = new HashMap<>();
                arguments.put("value", url);
                sendChannelMethod("onLoadStop", arguments);
            }

            // Payload uses url, code and message keys, unlike the value key of start and stop.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                _isLoading = false;
                HashMap<String, Object> arguments = new HashMap<>();
                arguments.put("url", failingUrl);
                arguments.put("code", errorCode);
                arguments.put("message", description);
                sendChannelMethod("onLoadError", arguments);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时中止加载
                handler.cancel();
            }
            // Both overloads funnel into overrideUrlLoad; the request variant serves newer API
            // levels, the string one older devices.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return TcFlutterWebView.this.overrideUrlLoad(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return TcFlutterWebView.this.overrideUrlLoad(url);
            }
        });
    }

    /**
     * Returns true to cancel the WebView's own navigation. onShouldStartLoad is sent for every
     * URL, including bridge ones. Traces: an http(s) address containing ".pdf" once is loaded
     * through loadPdf and gives true. An address with two "http" occurrences gives false and loads
     * normally. "tel:123" gives true unless external links are allowed.
     */
    boolean overrideUrlLoad(String url){
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("value", url);
        sendChannelMethod("onShouldStartLoad", arguments);
        // Checked first, so a bridge prefix beats the PDF and scheme rules.
        for(String jsBridgeHeader : _jsBridgeHeaders){
            if(url.startsWith(jsBridgeHeader)) return true;
        }
        //PDF截断
        try {
            // "http" also matches "https"; requiring one occurrence excludes addresses that embed
            // a second address, such as a viewer carrying a PDF link in its query.
            if(url.startsWith("http") && url.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(url, "http") == 1){
                loadPdf(url);
                return true;
            }else if(url.startsWith("http")){
                return false;
            }else{
                // For non-http schemes, true cancels; with external links enabled, false lets the
                // WebView try them itself.
                return !_canLoadExternalLinks;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception above, letting the WebView proceed.
        return false;
    }

    /**
     * The unboxing casts throw if a boolean key is missing, and toString throws if
     * initialUrlRequest or initUserAgent is null. User agent and bridge settings are applied
     * before the first load so it uses them.
     */
    public void initLoad( final HashMap call){
        String url = call.get("initialUrlRequest").toString();
        boolean hasOnProgressChanged = (boolean) call.get("hasOnProgressChanged");
        boolean debugEnable = (boolean) call.get("debugEnable");
        boolean isLoadHtml = (boolean) call.get("isLoadHtml");
        //UserAgent
        String initUserAgent = call.get("initUserAgent").toString();
        boolean isTransparent = (boolean) call.get("isTransparent");
        String localFileHtmlId = (String) call.get("localFileHtmlId");
        String localFileHtmlRoute = (String) call.get("localFileHtmlRoute");
        // The suffix is joined with no separator, so any space must be part of initUserAgent.
        if(initUserAgent != null && initUserAgent.length() > 0) {
            String userAgent = getUserAgent();
            if (userAgent != null) {
                setUserAgent(userAgent + initUserAgent);
            }

        }
        if(debugEnable){
            // Static: affects every WebView in the process, and nothing here turns it back off.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this._jsBridgeHeaders = (List<String>) call.get("jsBridgeHeaders");
        this._canLoadExternalLinks = (boolean) call.get("canLoadExternalLinks");
        _webViewChromeClient.isSendProgress=hasOnProgressChanged;
        // The PDF rule wins over isLoadHtml and local files, and transparency is not applied on
        // this branch.
        if(url.startsWith("http") && url.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(url, "http") == 1){
            loadPdf(url);
        }else {
            if(isLoadHtml){
                String htmlString = call.get("htmlString").toString();
                _webView.loadDataWithBaseURL(null, htmlString,"text/html", "utf-8",null);
                //本地html文件
            } else if (!TextUtils.isEmpty(localFileHtmlId) && !TextUtils.isEmpty(localFileHtmlRoute)) {
                try {
                    String path = "file://" + _flutterContext.getApplicationContext().getCacheDir().getPath() +"/webapp/"+localFileHtmlId+"/"+localFileHtmlRoute.split("file:///")[1];
                    _webView.loadUrl(path);
                } catch (Exception e) {
                    Log.e("web","解析本地html报错！！error："+e);
                }
            } else{
                _webView.loadUrl(url);
            }
            // Applied after the load has started.
            if(isTransparent == true){
                //透明化
                _webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public View getView() {
        return _webView;
    }

    @Override
    public void dispose() {
        // The chrome client is disposed inside this check, so a second dispose does nothing;
        // nulling _webView turns the wrappers into no-ops.
        if(_webView != null){
            _webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            _webView.clearHistory();
            _webView.destroy();
            _webView = null;
            _webViewChromeClient.dispose();
        }
    }

    void sendChannelMethod(String method, HashMap<String, Object> arguments) {
        // Mutates the caller's map by adding the id.
        arguments.put("id", _id);
        _channel.invokeMethod(method, arguments);
    }

    public boolean canGoBack(){
        if(_webView == null) return false;
        return this._webView.canGoBack();
    }

    public void goBack(){
        if(_webView == null) return;
        this._webView.goBack();
    }

    public boolean canGoForward(){
        if(_webView == null) return false;
        return this._webView.canGoForward();
    }

    public void goForward(){
        if(_webView == null) return;
        this._webView.goForward();
    }

    public boolean isLoading() {
        if(_webView == null) return false;
        return this._isLoading;
    }

    public void stopLoading(){
        if(_webView == null) return;
        this._webView.stopLoading();
    }

    //刷新
    public void reload(){
        if(_webView == null) return;
        this._webView.reload();
    }

    //获取地址
    public String getUrl(){
        if(_webView == null) return "";
        return this._webView.getUrl();
    }

    /**
     * 获取当前页面标题，标题为http(s)地址时返回null
     */
    public String getTitle() {
        if (_webView == null) return "";
        String webTitle = _webView.getTitle();
        // A null title falls through and is returned as null.
        if (( webTitle!=null && webTitle.startsWith("http://") ) || (webTitle!=null && webTitle.startsWith("https://") )) {
            return null;
        } else {
            return _webView.getTitle();
        }
    }

    //获取当前页面加载的百分比，100为全部加载完毕
    public int getProgress(){
        if(_webView == null) return 0;
        return this._webView.getProgress();
    }

    /**
     * The same PDF rule also applies to htmlString when it holds an address rather than markup.
     */
    public void loadUrl(HashMap call){
        if(_webView == null) return;
        boolean isLoadHtml = (boolean) call.get("isLoadHtml");
        if(isLoadHtml){
            String htmlString = call.get("htmlString").toString();
            if(htmlString.startsWith("http") && htmlString.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(htmlString, "http") == 1){
                loadPdf(htmlString);
                return;
            }
            this._webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        }else{
            String url = call.get("url").toString();
            if(url.startsWith("http") && url.toLowerCase(Locale.ROOT).contains(".pdf") && countSubstring(url, "http") == 1){
                loadPdf(url);
                return;
            }
            HashMap<String, String> headers = (HashMap<String, String>) call.get("headers");
            // A missing headers entry becomes an empty map, so loadUrl always gets a non-null map.
            if(headers == null) headers = new HashMap<String, String>();
            this._webView.loadUrl(url, headers);
        }
    }

    public void loadPdf(@NonNull String url){
        if(_webView == null) return;
        //资源中的PDF页从其他源取PDF；此后保持开启，因历史记录可能回到该页
        this._webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // The PDF address travels as the query string of the bundled asset page.
        this._webView.loadUrl("file:///android_asset/index.html?" + url);
    }

    public int countSubstring(String str, String sub) {
        int count = 0;
        Pattern p = Pattern.compile(sub);
        Matcher m = p.matcher(str);
        while(m.find()) {
            count++;
        }
        return count;
    }

    public void clearCache(){
        if(_webView == null) return;
        // CookieManager and WebStorage are process-wide singletons, so cookies and web storage are
        // cleared for all WebViews, not just this one.
        CookieManager.getInstance().removeAllCookie();

        WebStorage.getInstance().deleteAllData();
        // true also deletes the disk cache, not only memory.
        this._webView.clearCache(true);
    }

    public void clearFocus(){
        if(_webView == null) return;
        this._webView.clearFocus();
    }

    public float getScale(){
        if(_webView == null) return 0.0f;
        return this._webView.getScale();
    }

    public void setInitialScale(int scale){
        if(_webView == null) return;
        // Percent; 0 means the WebView default.
        this._webView.setInitialScale(scale);
    }

    public String getUserAgent(){
        if(_webView == null) return "";
        return this._webView.getSettings().getUserAgentString();
    }

    public void setUserAgent(String userAgent){
        if(_webView == null) return;
        this._webView.getSettings().setUserAgentString(userAgent);
    }

    public void evaluateJavascript(String javascript, ValueCallback<String> callback) {
        if(_webView == null) return;
        // When disposed, this is skipped and the callback is never invoked.
        this._webView.evaluateJavascript(javascript, callback);
    }
}
