/*
 * Shows loan product pages in a web view, starting with the first entry of a serialized loan list
 * passed in the launching intent, and sends an access record for each product that is opened. When
 * the list holds more than one product, a bottom strip of tiles lets the user switch products;
 * each switch updates currentLoan and url, reloads the page and reports again. The web view hands
 * two payment-app URL schemes to external apps and loads every other link in place. Downloads go
 * to the system DownloadManager once storage permission is held, and the page can reach the app
 * through the JSHook bridge, whose user-info call is limited to the current product's host.
 */
package com.zenvetia.app.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvetia.app.R;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.base.ToolBarType;
import com.zenvetia.app.beans.LoanListResponse;
import com.zenvetia.app.beans.LoanMarketAccessRecord;
import com.zenvetia.app.beans.TTBaseResponse;
import com.zenvetia.app.net.TTRetrofitNetHelper;
import com.zenvetia.app.net.TTRetrofitService;
import com.zenvetia.app.others.AndroidBug5497Workaround;
import com.zenvetia.app.utils.DimenUtils;
import com.zenvetia.app.utils.TTToastUtil;
import com.zenvetia.app.utils.TTToolsUtil;
import com.zenvetia.app.utils.TTUserUtils;
import com.zenvetia.app.view.MyWebView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoanListWebView extends BaseActivity {

    /**
     * Request code passed to requestPermissions, so onRequestPermissionsResult can tell the
     * storage request apart from others.
     */
    private static final int WRITE = 111;

    MyWebView webView;
    ProgressBar pbProgress;

    /**
     * Link of the product shown now; besides being loaded, its host is the reference
     * JSHook.getUserInfo compares the live page against.
     */
    String url;
    /** The page the web view shows now, as its engine reports it; read by JSHook on its own thread. */
    private volatile String pageUrl;
    /**
     * Product whose page is shown; uploadAccessRecord reads its uuid and name, so it must be set
     * before each report.
     */
    private LoanListResponse.LoanBean currentLoan;

    private LinearLayout loanListLayout;

    /**
     * Tiles in list order; a tile's position field indexes back into loanLists.
     */
    private List<ViewHolder> viewHolders = new ArrayList<>();

    /**
     * Last vertical scroll offset seen, used to detect downward scrolling of the page.
     */
    private int lastY = 0;
    /**
     * Highlighted tile; set to the first tile when the strip is built and only read when there is
     * more than one product.
     */
    private ViewHolder currentViewHolder;

    private List<LoanListResponse.LoanBean> loanLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_list_web_view, ToolBarType.NO);

        AndroidBug5497Workaround.assistActivity(this);

        webView = (MyWebView) findViewById(R.id.webView);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        // The extra must be a non-empty list: a missing extra or an empty list makes the next line
        // throw.
        loanLists = (List<LoanListResponse.LoanBean>) getIntent().getSerializableExtra("loanList");
        currentLoan = loanLists.get(0);
        //插入状态栏
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // Top margin equal to the status bar height keeps the page below the status bar, since
        // this screen has no toolbar.
        layoutParams.setMargins(0, DimenUtils.getStatusBarHeight(this), 0, 0);
        webView.setLayoutParams(layoutParams);

        url = currentLoan.linkUrl + "&source=APP";
        // Reported before the page loads, so the first product is counted even if loading fails.
        uploadAccessRecord();

        initViews();

        // With a single product the bottom strip stays hidden and none of the tile, scroll or
        // toggle wiring is done.
        if (loanLists.size() > 1) {
            RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
            bottomLayout.setVisibility(View.VISIBLE);
            loanListLayout = (LinearLayout) findViewById(R.id.loan_list_layout);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Splits the screen width, less 32dp of padding, evenly among the tiles: at 1080 px
            // and density 3 with three products, (1080 - 96) / 3 = 328 px each.
            int width = (int) ((metrics.widthPixels - 32 * metrics.density) / loanLists.size());

            for (int i = 0; i < loanLists.size(); i++) {
                LoanListResponse.LoanBean loanBean = loanLists.get(i);
                View view = View.inflate(this, R.layout.loan_list_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);

                ViewHolder viewHolder = new ViewHolder(view, i);
                Glide.with(this).load(loanBean.icon).into(viewHolder.iconIv);
                viewHolder.nameTv.setText(loanBean.name);

                viewHolder.iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the tile already shown does nothing, so the page is not
                        // reloaded and no duplicate record is sent.
                        if (currentViewHolder == viewHolder)
                            return;
                        currentViewHolder.checkedIv.setVisibility(View.GONE);
                        currentViewHolder.nameTv.setTextColor(Color.parseColor("#222222"));
                        currentViewHolder = viewHolder;
                        currentViewHolder.checkedIv.setVisibility(View.VISIBLE);
                        currentViewHolder.nameTv.setTextColor(Color.parseColor("#065ED4"));
                        // Switches in this order: highlight moves, then currentLoan and url
                        // change, then the page loads, then the report goes out with the new loan.
                        currentLoan = loanLists.get(currentViewHolder.position);
                        url = currentLoan.linkUrl + "&source=APP";
                        webView.loadUrl(url);
                        uploadAccessRecord();
                    }
                });

                viewHolders.add(viewHolder);
                if (i == 0) {
                    viewHolder.checkedIv.setVisibility(View.VISIBLE);
                    viewHolder.nameTv.setTextColor(Color.parseColor("#065ED4"));
                    currentViewHolder = viewHolder;
                }
                loanListLayout.addView(view);
            }

            ImageView arrowIv = (ImageView) findViewById(R.id.arrow_iv);
            // Scrolling down the page collapses the tile row and shows the arrow; scrolling up
            // leaves both as they are, and lastY is updated on every event.
            webView.setOnScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY > lastY) {//上滑
                    if (arrowIv.getVisibility() == View.GONE) {
                        arrowIv.setVisibility(View.VISIBLE);
                        loanListLayout.setVisibility(View.GONE);
                    }
                }
                lastY = scrollY;
            });

            View alertLayout = bottomLayout.findViewById(R.id.alert_layout);
            // Tapping the bar toggles between the expanded tile row and the collapsed arrow.
            alertLayout.setOnClickListener(view -> {
                if (loanListLayout.getVisibility() == View.GONE) {
                    arrowIv.setVisibility(View.GONE);
                    loanListLayout.setVisibility(View.VISIBLE);
                } else {
                    arrowIv.setVisibility(View.VISIBLE);
                    loanListLayout.setVisibility(View.GONE);
                }
            });

            LayoutTransition transition = new LayoutTransition();

            // An alpha animator running from 1 to 1 keeps disappearing children fully opaque, so
            // the collapsed row vanishes without a fade.
            ObjectAnimator disappearingAnim = ObjectAnimator.ofFloat(null, "alpha", 1, 1);
            transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnim);

            bottomLayout.setLayoutTransition(transition);
        }
    }

    /**
     * Holds one tile's views and its index in loanLists, which the click handler uses to find the
     * chosen loan.
     */
    private static class ViewHolder {
        ImageView iconIv;
        ImageView checkedIv;
        TextView nameTv;

        int position;

        public ViewHolder(View view, int position) {
            this.position = position;
            iconIv = (ImageView) view.findViewById(R.id.icon_iv);
            checkedIv = (ImageView) view.findViewById(R.id.checked_iv);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
        }
    }

    /**
     * 上报日志
     */
    private void uploadAccessRecord() {
        // Posts a tracking record for currentLoan; both callbacks are empty, so success and
        // failure are ignored and the screen never waits on this call.
        TTRetrofitNetHelper.getInstance(this)
                .RequestByPost()
                .create(TTRetrofitService.class)
                .uploadAccessRecord(new LoanMarketAccessRecord("track",
                        currentLoan.uuid,
                        currentLoan.name,
                        "moreLoan",
                        "sy00003",
                        "更多借款",
                        "android"))
                .enqueue(new Callback<TTBaseResponse>() {
                    @Override
                    public void onResponse(Call<TTBaseResponse> call, Response<TTBaseResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<TTBaseResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Sets up the web view settings, progress bar, link routing, download handling and JSHook
     * bridge, then loads url; it must run after url is set in onCreate.
     */
    protected void initViews() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Exposes JSHook to page scripts under the global name JSHook.
        webView.addJavascriptInterface(new JSHook(), "JSHook");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and is shown again as soon as a new load reports less.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    if (pbProgress.getVisibility() == View.GONE) {
                        pbProgress.setVisibility(View.VISIBLE);
                    }
                    pbProgress.setProgress(newProgress);

                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to the log at error level under a fixed tag, whatever
                // its original level.
                Log.e("+++H5Console+++", cm.message());
                return super.onConsoleMessage(cm);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String loadingUrl, Bitmap favicon) {
                // Records the address each load starts with, which is what getUserInfo checks
                // against url.
                pageUrl = loadingUrl;
                super.onPageStarted(view, loadingUrl, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                // Payment-app links are handed to an external app; if none can take the intent,
                // startActivity throws and the user is told to install it.
                if (loadingUrl.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadingUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(LoanListWebView.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (loadingUrl.startsWith("alipays:") || loadingUrl.startsWith("alipay")) {
                    try {
                        //使用webview时，处理打开支付宝
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadingUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(LoanListWebView.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the install page in whatever app handles the https
                                        // link.
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }

                // Every other link, whatever its host, is loaded in this same web view rather than
                // handed to a browser, and true stops the default handling.
                webView.loadUrl(loadingUrl);
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Stores the request in fields because the permission prompt answers
                // asynchronously, and onRequestPermissionsResult needs them to start the download.
                downUrl = url;
                downContentDisposition = contentDisposition;
                downMimeType = mimetype;
                reaquestPersmision();
            }
        });
        webView.loadUrl(url);
    }
    private String[] permissionsWrite = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts the download at once if storage permission is held; otherwise asks for it and leaves
     * the download to onRequestPermissionsResult.
     */
    private void reaquestPersmision() {
        if (!TTToolsUtil.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            requestPermission();
            return;
        }
        downloadBySystem(downUrl, downContentDisposition, downMimeType);
    }


    private void requestPermission() {
        ActivityCompat.requestPermissions(this, permissionsWrite, WRITE);
    }

    private String downMimeType;
    private String downContentDisposition;
    private String downUrl;
    /**
     * Time of the last accepted download, 0 until one is accepted.
     */
    private long lastClickTime = 0;

    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        long currentClickTime = System.currentTimeMillis();
        //进行时间差判断，两次下载间隔不足5000毫秒则提示并返回

        if ((currentClickTime - lastClickTime) < 5000) {
            TTToastUtil.showLongToast(this, "正在下载，请勿重复，请耐心等待...");
            return;
        }
        lastClickTime = currentClickTime;
        String fileName = null;
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 允许在计费流量下下载
        request.setAllowedOverMetered(true);
        // 允许该记录在下载管理界面可见
        request.setVisibleInDownloadsUi(true);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 允许下载的网路类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 设置下载文件保存的路径和文件名
        fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // A guessed name ending in .bin gets .apk instead: "app.bin" becomes "app.apk".
        if (fileName.endsWith(".bin")) {
            fileName = fileName.substring(0, fileName.length() - 4) + ".apk";
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // 添加一个下载任务
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // DownloadManager runs the transfer itself and shows its own notifications, so this screen
        // keeps no handle on it.
        downloadManager.enqueue(request);
        TTToastUtil.showLongToast(this, "正在下载，请勿重复，请耐心等待...");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays: nothing is decided then.
        if (requestCode == WRITE && grantResults.length > 0) {
            // Below Android M this branch is skipped and nothing happens here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // When the system will no longer show the prompt, the user is only told to
                    // grant the permission in settings; otherwise the prompt is shown again at
                    // once.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {//勾选了不在询问
                        TTToastUtil.showCustomToast(this, "请打开APP的读写权限");
                        return;
                    } else {
                        requestPermission();
                        TTToastUtil.showCustomToast(this, "请先打开读写权限，否则无法完成身份认证");
                        return;

                    }

                } else {
                    // Permission granted: the download stored by the listener starts, subject to
                    // the 5000 ms check.
                    downloadBySystem(downUrl, downContentDisposition, downMimeType);
                }
            }
        }
    }

    /**
     * Bridge object whose public annotated methods page scripts can call; the web view calls them
     * on its own thread, not the UI thread.
     */
    public class JSHook {

        /**
         * 获取用户信息
         *
         * @return JSON String; "{}" to a page outside the chosen product's site
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Before any page has started, or when the page host differs from url's, for example
            // after following a link to another site, the call yields "{}" instead of user data.
            if (pageUrl == null || !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost())) {
                return "{}";
            }
            return TTUserUtils.getUserInfoJson(LoanListWebView.this);
        }

        @JavascriptInterface
        public void close() {
            // finish is posted to the UI thread because bridge calls arrive on the web view's
            // thread.
            LoanListWebView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoanListWebView.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void closeLoading() {

        }

        @JavascriptInterface
        public void logout() {
            TTToolsUtil.reLogin(LoanListWebView.this, true);
        }

        @JavascriptInterface
        public void toHome() {
            // The toHome extra is passed to the home screen, then this screen closes.
            Intent intent = new Intent(LoanListWebView.this, TTHomePageActivity.class);
            intent.putExtra("toHome", true);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void telephone(String tel) {
            // ACTION_DIAL opens the dialer with the number filled in; the call is only placed if
            // the user confirms there.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            startActivity(intent);
        }

    }
}
