/*
 * Shows one web page in a WebView, with the title taken from the "title" extra. A "url" extra is
 * loaded as given; without one a news page is built from "newsId", and a request is posted to
 * raise that item's view count. Settings prefer the cache, enable JavaScript and DOM storage,
 * allow zoom and fit the page to the screen, while a progress bar tracks loading. The title-bar
 * back button and the back key both set ConstantUtils.RESULT_RESULTCODE before finishing. The
 * lifecycle callbacks are passed on to the WebView.
 */
package com.altania.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.altania.caruu.R;
import com.altania.entity.ResultCommonMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewWebActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the WebView in the layout is created after this setup.
        Utils.initWebX5(this);
        setContentView(R.layout.activity_web_info);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web);
        progressBar = findViewById(R.id.prog);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        tv_title.setText(title);

        String newsId = intent.getStringExtra("newsId");
        // Settings and clients are applied before loadUrl, so the first load already uses them.
        loadWeb();
        // The other web pages come with their own "url" extra; without one this is the news page.
        String url = intent.getStringExtra("url");
        // For a news item, the newsId is appended as the query parameter of the fixed news page
        // address.
        webView.loadUrl(url != null ? url : "https://news.example/html/news.html?newsId=" + newsId);
        // Only the news page counts a view; pages given their own url do not.
        if (url == null) updateNewsVolumn(newsId);
    }


    private void loadWeb() {
        WebSettings settings = webView.getSettings();
//      优先使用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
//      支持js
        settings.setJavaScriptEnabled(true);
//      设置缓存
        settings.setDomStorageEnabled(true);
//      禁止阻塞网络图像资源
        settings.setBlockNetworkImage(false);
//      支持放大和缩小
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
//      设置适应页面大小
        settings.setUseWideViewPort(true);
//      设置适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With the wide viewport, this opens pages zoomed out to the screen width.
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });

//      加载进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once loading reaches 100 and reappears with the value for any
                // lower progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            returnForResult();
        }
    }

    /**
     * 增加资讯浏览量
     *
     * @param newsId 资讯id
     */
    private void updateNewsVolumn(String newsId) {
        // Sends the same posttime, mark and sign fields as MyPromotionActivity, plus the newsId.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        String token = sp.getString("token", "");
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("newsId", newsId);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATENEWSVOLUMN], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String msg) {
                // A failed call only shows a toast; the page itself stays loaded.
                if (!NetWorkUtil.isNetworkConnect(NewWebActivity.this)) {
                    ToastUtils.showToast(NewWebActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (msg.startsWith("Failed")) {
                        ToastUtils.showToast(NewWebActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        ToastUtils.showToast(NewWebActivity.this, msg);
                    }
                }
            }

            @Override
            public void success(String result) {
                try {
                    ResultCommonMessage bean = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    // An illegal token, an invalid sign and a general error all send the user to
                    // login. Other codes leave the page as it is.
                    switch (bean.getCode()) {
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(NewWebActivity.this, bean.getMsg());
                            Utils.toLoginActivity(NewWebActivity.this);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    private void returnForResult() {
        // The result code tells the starting activity that this page was closed.
        setResult(ConstantUtils.RESULT_RESULTCODE);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时结束页面并返回结果
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnForResult();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        //激活WebView为活跃状态，能正常执行网页的响应
        webView.onResume();
        // JavaScript is switched on again on every resume.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停网页中正在播放的视频
        webView.onPause();
        // Light-touch mode is turned off each time the page pauses.
        webView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
