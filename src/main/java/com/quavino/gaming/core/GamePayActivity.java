/*
 * Shows a charging page in a full-screen WebView and reports back through a PayResult callback.
 * launch puts the page URL and a follow-up URL in the intent and parks the callback in a static
 * field, which onCreate moves into the instance; onCreate then loads the page through onNewIntent.
 * After a page finishes, the WebView client jumps once to the follow-up URL, and payment-app
 * schemes open externally with request code 1. The callback fires once, from the first of
 * onActivityResult, onBackPressed or onDestroy.
 */
package com.quavino.gaming.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.SslErrorHelper;
import com.zy16163.cloudphone.core.StyleResIds;

/**
 * 收费系统页面，用于加载微信等支付。
 */
public class GamePayActivity extends Activity {

  /**
   * The callback is stored after startActivity returns; when launch runs on the main thread, this
   * still precedes the new instance's onCreate, so that instance picks it up.
   */
  public static void launch(Activity ctx, String url, String replace, PayResult result) {
    Intent intent = new Intent(ctx, GamePayActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("replaceUrl", replace);
    ctx.startActivity(intent);
    pendingResult = result;
  }

  private GamePayWebView webView;
  /**
   * Callback owned by this instance; each delivery path calls it and then nulls the field, so it
   * fires at most once.
   */
  private PayResult payResult = null;
  private static PayResult pendingResult;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // requestCode = 1，表示拉起支付页面拉起的回调支付结果的通知
    if (requestCode == 1) {
      // The callback carries no status, so resultCode and data are ignored and the activity
      // finishes either way.
      PayResult result = payResult;
      if (result != null) {
        result.onResult();
        payResult = null;
      }
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    PayResult result = payResult;
    if (result != null) {
      result.onResult();
      payResult = null;
    }
  }

  @Override protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initialized here because cleaning later posts the WebView's destroy through this
    // dispatcher's main handler.
    MainThreadDispatcher.INSTANCE.init(getApplication());

    // Takes over the callback left by launch and clears the static slot, so a later instance does
    // not pick up the same callback.
    payResult = pendingResult;
    pendingResult = null;

    FrameLayout rootLayout = new FrameLayout(this);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the WebView starts INVISIBLE (see
    // applySettings), and the text view, added after it, draws centered on top.
    rootLayout.addView(webView = new GamePayWebView(this), new FrameLayout.LayoutParams(-1, -1));
    TextView textView = new TextView(this);
    textView.setText(StyleResIds.STYLE_PRIMARY);
    rootLayout.addView(textView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    setContentView(rootLayout);

    onNewIntent(getIntent());
  }

  @Override
  protected void onDestroy() {
    // Detaches and schedules destruction of the WebView, then delivers the callback if no earlier
    // path did.
    GamePayWebView wv = webView;
    if (wv != null) {
      wv.cleaning();
    }
    webView = null;
    PayResult result = payResult;
    if (result != null) {
      result.onResult();
      payResult = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Falls back to the configured SERVER_H5 page when the intent is null or has no url extra.
    String loadUrl = NApi.getIns().getConfig().SERVER_H5;

    if (intent != null) {
      String url = intent.getStringExtra("url");
      GamePayWebView wv = webView;
      if (wv != null) {
        // The follow-up URL is set before loadUrl, so the onPageFinished of this load is the one
        // that consumes it; a null extra clears any earlier pending value.
        wv.replace(intent.getStringExtra("replaceUrl"));
      }
      if (url != null && !TextUtils.isEmpty(url)) {
        loadUrl = url;
      }
    }

    WebView wv = webView;
    if (wv != null) {
      wv.loadUrl(loadUrl);
    }
  }

  /**
   * 支付加载页面
   */
  private static class GamePayWebView extends WebView {

    private String pendingUrl;

    /**
     * Constructs a new WebView with a Context object.
     *
     * @param context Context
     */
    public GamePayWebView(Context context) {
      super(context);
      applySettings(this);
    }

    /**
     * Constructs a new WebView with layout parameters.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public GamePayWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      applySettings(this);
    }

    /**
     * Constructs a new WebView with layout parameters and a default style.
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr style info
     */
    public GamePayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      applySettings(this);
    }

    @SuppressLint("SetJavaScriptEnabled") private void applySettings(WebView wv) {
      if (wv == null) {
        return;
      }

      WebSettings settings = wv.getSettings();
      // JavaScript is needed both by the pages and by the javascript: navigation that
      // onPageFinished issues.
      settings.setJavaScriptEnabled(true);
      settings.setUseWideViewPort(true);

      settings.setLoadWithOverviewMode(true);
      settings.setBuiltInZoomControls(true);
      settings.setDomStorageEnabled(true);
      settings.setDisplayZoomControls(false);
      settings.setAllowContentAccess(true);
      settings.setAllowFileAccess(true);
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setDefaultTextEncodingName("utf-8");

      CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);

      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      settings.setSupportZoom(false);
      wv.setWebChromeClient(new NChromeClient());
      wv.setWebViewClient(new NWebViewClient());
      wv.setVisibility(View.INVISIBLE);
    }

    /**
     * 恢复webview到无页面状态
     */
    public final void cleaning() {
      loadUrl("about:blank");
      ViewParent parent = getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(this);
      }
      removeAllViewsInLayout();
      // destroy runs 50 ms later on the main thread, after onDestroy has returned, rather than
      // inline.
      MainThreadDispatcher.INSTANCE.getMainHandler().postDelayed(this::destroy, 50);
    }

    public void replace(String url) {
      pendingUrl = url;
    }

    private final class NWebViewClient extends WebViewClient {

      private String lastUrl;

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after any page finishes, but pendingUrl is nulled after the first jump, so the
        // redirect happens only once per replace call.
        if (!TextUtils.isEmpty(pendingUrl)) {
          // 转义后再放入 JS 字符串字面量
          String escaped = pendingUrl.replace("\\", "\\\\").replace("'", "\\'");
          loadUrl("javascript:window.location.href='" + escaped + "'");
          pendingUrl = null;
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public final void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        reportError(view, errorCode, description, failingUrl);
      }

      @Override
      public final void onReceivedError(WebView view, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(view, request, error);
        int errorCode = -1;
        String description = "";
        int version = Build.VERSION.SDK_INT;
        String url = request.getUrl().toString();
        if (version >= Build.VERSION_CODES.M) {
          errorCode = error.getErrorCode();
          description = String.valueOf(error.getDescription());
        }
        reportError(view, errorCode, description, url);
      }

      @Override
      public void onReceivedSslError(
          WebView view, @SuppressWarnings("SslErrorHandlerIssue") SslErrorHandler handler,
          SslError error) {
        SslErrorHelper.INSTANCE.handle(view, handler, error);
      }

      private void reportError(WebView view, int errorCode, String description, String failingUrl) {
        Logger2.logValues("GamePayActivity", errorCode, description, failingUrl);
        // Only errors for the URL last passed to shouldOverrideUrlLoading trigger handleWebError;
        // others, such as subresource failures, are just logged.
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(lastUrl)) {
          ActivityUtils.handleWebError(view);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        // Recorded before any check, so reportError can match a failure to this navigation even
        // when the URL is handed to another app.
        lastUrl = url;
        if (context == null) {
          return false;
        }
        if (url.startsWith("weixin://")) {
          try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ((Activity) context).startActivityForResult(intent, 1);
          } catch (Exception ignored) {
          }
          return true;
        }
        if (url.startsWith("alipays://")) {
          try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ((Activity) context).startActivityForResult(intent, 1);
          } catch (Exception ignored) {
          }
          return true;
        }
        return false;
      }
    }
  }

  private static final class NChromeClient extends WebChromeClient {

    /**
     * Empty title handler; onJsAlert returning false leaves alerts to the WebView's default
     * handling.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public boolean onJsAlert(
        WebView view, String url, String message, JsResult jsResult) {
      return false;
    }
  }

  public interface PayResult {

    void onResult();
  }
}
