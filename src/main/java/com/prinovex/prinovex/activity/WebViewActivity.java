/*
 * Hosts the app's web content in a WebView. onCreate sets up the status bar, views and WebView,
 * loads a fixed home page and builds the update popup. It then parses the splash's reply into
 * NetVO, and when that carries update info it keeps the APK and official-site URLs and shows the
 * popup. Confirm downloads the APK and falls back to the official site in a browser if the
 * download fails. File-picker requests from the page are started for a result and answered in
 * onActivityResult through stored callbacks. Back walks the web history before leaving.
 */
package com.prinovex.prinovex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lxj.xpopup.core.BasePopupView;
import com.prinovex.prinovex.HopeApplication;
import com.prinovex.prinovex.R;
import com.prinovex.prinovex.pojo.vo.NetVO;
import com.prinovex.prinovex.tools.ApkDownloader;
import com.prinovex.prinovex.tools.DeviceUtil;
import com.prinovex.prinovex.tools.UpdatePopup;
import com.prinovex.prinovex.tools.WebJsBridge;
import com.prinovex.prinovex.tools.WebUrlConfig;
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

public class WebViewActivity  extends AppCompatActivity {
    /** The update check's reply, handed on by the splash */
    public static final String EXTRA_REPLY = "reply";

    /**
     * Single-URI callback from the openFileChooser variants, request code 1. Cleared once it has
     * been answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, request code 1001. At most one is kept at a time.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebView webView;
    private LinearLayout loadingView;

    /**
     * Set only when the splash reply carries update info, otherwise it stays null.
     */
    private String officialUrl;
    private String apkUrl;

    private UpdatePopup updatePopup;
    private BasePopupView popupView;

    public WebViewActivity() {
        WebUrlConfig.getWebUrl();
    }

    /**
     * Configure WebView settings, support file upload
     */
    private void setupWebView() {
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        //support js opens windows automatically
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //allow content access
        ws.setAllowContentAccess(true);
        //fit content to the screen width
        ws.setLoadWithOverviewMode(true);
        //block file access from file URLs
        ws.setAllowFileAccessFromFileURLs(false);
        //support web storage
        ws.setDomStorageEnabled(true);
        //support viewport
        ws.setUseWideViewPort(true);
        // database storage
        ws.setDatabaseEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setTextZoom(95);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Image auto-loading is switched on only on KitKat and later, and turned off below that.
        ws.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        // mixed content in compatibility mode and set third parties cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Exposes WebJsBridge to the page's JavaScript as the global object nativeApp.
        webView.addJavascriptInterface(new WebJsBridge(this, webView), "nativeApp");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the loading overlay once a page reaches 100 percent. Nothing here shows it
                // again for later pages.
                if (newProgress >= 100){
                    loadingView.setVisibility(View.GONE);
                }
            }
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallbackVar, FileChooserParams fileChooserParams) {
                // WebView waits for every chooser callback to be answered, so an earlier one is
                // cancelled with null before it is replaced.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbackVar;
                Intent intent = null;
                try {
                    // If no activity can serve the chooser intent, returning false tells WebView
                    // that no chooser was shown.
                    intent = fileChooserParams.createIntent();
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    return false;
                }
                startActivityForResult(Intent.createChooser(intent, "Select"), 1001);
                return true;
            }

            // These are not overrides of a public method. They match the hidden callbacks that
            // pre-Lollipop WebViews call by name, and every variant ignores the accept type and
            // asks for images only.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFiles,
                                        String acceptType, String capture) {
                openFileChooser(uploadFiles);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load, so pages with certificate errors do
                // not load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for http and https lets the WebView load those pages itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        // Hand non-http schemes to another app
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        view.loadUrl(url); // no app can handle it, load it in the WebView
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void bindViews() {
        webView = findViewById(R.id.webview);
        loadingView = findViewById(R.id.loadingView);
    }

    private void loadHomePage() {
        // Stores the home URL in DeviceUtil.gaid as well as loading it.
        DeviceUtil.gaid = "https://www.app-portal.example/?source=007";
        webView.loadUrl("https://www.app-portal.example/?source=007");
    }

    /**
     * The view argument is not used. popupView is null when no update popup was ever shown.
     */
    private void dismissPopup(View view) {
        if (popupView!= null) {
            popupView.dismiss();
        }
    }

    private void setupStatusBar() {
        UltimateBarX.statusBarOnly(this)
                .fitWindow(false)
                .colorRes(R.color.transparent)
                .light(false)
                .apply();
        // Because fitWindow(false) draws content under the bar, statusBarView is padded by the
        // status bar height to keep it clear.
        UltimateBarX.addStatusBarTopPadding(findViewById(R.id.statusBarView));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // With no pending callback there is nothing to answer, so the result goes to the default
        // handling.
        if (requestCode == 1001) {
            if (null == filePathCallback) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    // by onShowFileChooser
                    ClipData clipData;
                    // A multi-selection arrives as ClipData, with one URI per item. Picking three
                    // files gives an array of three.
                    if ((clipData = intent.getClipData()) != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else {
                        // A single pick comes back as the intent's data. If there is none, results
                        // stays null.
                        Uri result = intent.getData();
                        if (result != null) {
                            results = new Uri[]{result};
                        }
                    }
                }
            } else {
                // Cancelling still answers the callback with null, so the page learns nothing was
                // chosen and a later chooser can open.
                results = null;
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so the next onShowFileChooser does not cancel a callback that has already
            // been answered.
            filePathCallback = null;
        } else if (requestCode == 1 && uploadMessage != null) {
            // Delivers the picked URI, or null when the pick was cancelled or returned no intent.
            uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null);
            uploadMessage = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }
    @Override
    public void onBackPressed() {
        // Back navigates the page history first and only leaves the activity when there is nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resize webview when keyboard show
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_webview);
        setupStatusBar();
        bindViews();

        setupWebView();
        loadHomePage();

        // Initialize the update window and add the click monitoring event
        updatePopup = new
                UpdatePopup(this);
        updatePopup.setOnConfirmClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                ApkDownloader downloader = new ApkDownloader(WebViewActivity.this);
                downloader.setListener(new ApkDownloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        HopeApplication.getApp().showToast("The update has been completed.");
                    }

                    @Override
                    public void onFailure() {
                        // If the download fails, the official site opens in a browser instead. Any
                        // exception here is ignored, such as officialUrl being null or no browser
                        // being installed.
                        try {
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(officialUrl));
                            startActivity(Intent.createChooser(browserIntent, "Choose a browser"));
                        } catch (Exception e) {

                        }
                    }
                });

                // Downloads from apkUrl and saves the file under this fixed name.
                downloader.download(apkUrl, "luckyximi.apk");
            }
        });

        updatePopup.setOnConfirmClickOfficialListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no official URL, the page shows a toast instead of trying to open an empty
                // link.
                if (TextUtils.isEmpty(officialUrl)) {
                    HopeApplication.getApp().showToast("Official site temporarily unavailable. Please refresh by clicking the button below.");
                    return;
                }

                try {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(officialUrl));
                    startActivity(Intent.createChooser(browserIntent, "Choose a browser"));
                } catch (Exception e) {

                }
            }
        });
        // Cancel only dismisses the popup, leaving the web content usable.
        updatePopup.setOnCancelClickListener(view -> {
            dismissPopup(view);
        });

        NetVO netVO;
        try {
            // Gson returns null for a null string, as when the splash request failed, and throws a
            // JsonParseException subtype for malformed JSON.
            netVO = new Gson().fromJson(getIntent().getStringExtra(EXTRA_REPLY), NetVO.class);
        } catch (JsonParseException e) {
            netVO = null;
        }
        // The popup appears only when the reply includes update info. The URLs are stored first so
        // the popup's buttons can use them.
        if (netVO != null && netVO.getUpdateInfo() != null) {
            apkUrl = netVO.getApkUrl();
            officialUrl = netVO.getOfficialUrl();
            updatePopup.setUpdateContent(netVO.getUpdateInfo());
            // The shown popup view is kept so dismissPopup can close it.
            popupView = updatePopup.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null if onCreate failed before bindViews. Clearing history and form data
        // before destroy drops the page state the WebView kept.
        if (null != webView) {
            webView.clearFormData();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }


}
