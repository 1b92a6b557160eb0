/*
 * Hosts the refund list, a page from the app's bundled assets, in a dsbridge DWebView and exposes
 * a small JavaScript API to it. onCreate sizes the top spacer and calls initWebView. initWebView
 * builds the parameters object from stored preferences, registers JsApi, loads the page, and wires
 * the back key, link handling and the loading dialog. onPageStarted records the page URL, which
 * JsApi reads so that it hands out the parameters only while a local asset page is showing. The
 * script can also ask to contact customer service or to close the screen.
 */
package com.altania.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altania.caruu.R;
import com.altania.entity.ProductParams;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.Utils;

import wendu.dsbridge.DWebView;

/**
 * 退货退货
 */
public class RefundActivity extends BaseStatusBarActivity{
    /**
     * Prefix that every bundled asset URL starts with; isLocalPage compares the recorded page URL
     * against it.
     */
    private static final String LOCAL_PAGE_PREFIX = "file:///android_asset/";
    private DWebView webView;
    /**
     * onPageStarted writes this on the UI thread, and the JsApi methods read it on the WebView's
     * own thread, so volatile makes each read see the latest page. It starts empty, so isLocalPage
     * is false before any page starts loading.
     */
    private volatile String currentPageUrl = "";
    private String productId="";//产品id
    private ProductParams productParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_webview);
        View topView=findViewById(R.id.view_top);
        topView.setLayoutParams(Utils.getTopViewParams(this));
        initWebView();
    }


    private void initWebView(){
        // The dialog stays up until onProgressChanged reports 100.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        webView = (DWebView)this.findViewById(R.id.dwebview);

        String token=preferences.getString("token","");
        String proportion="";
        int level = preferences.getInt("level", 1);
        // Maps the stored membership level to a discount constant: 2 gives gold and 3 gives
        // diamond. 1, a missing key or any other value, such as 5, falls to ordinary.
        switch (level){
            case 1:default:
                proportion=ConstantUtils.DISCOUNT_ORDINARY;
                break;
            case 2:
                proportion=ConstantUtils.DISCOUNT_GOLDMEMBER;
                break;
            case 3:
                proportion=ConstantUtils.DISCOUNT_DIAMONDMEMBER;
                break;
        }
        productParams=new ProductParams(productId,token,proportion);

        // An empty namespace lets the page call the JsApi methods by their bare names.
        webView.addJavascriptObject(new JsApi(), "");
        webView.loadUrl("file:///android_asset/dist/index.html#/RefundList");

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // 这是物理键盘的回退键
                        case KeyEvent.KEYCODE_BACK:
                            // Back first steps through the WebView's own history. Only when no
                            // history is left does returning false let the activity handle the
                            // key.
                            if (webView.canGoBack()) {
                                webView.goBack();// 返回前一个页面
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the local shop page is loaded in this WebView, and onPageStarted records each
                // URL that the local-page check relies on; other links go to the system.
                Utils.openShopLink(RefundActivity.this, view, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url == null ? "" : url;
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    ShowLoadDialog.stopDialog();
                }
            }

        });
    }

    class JsApi{
        //联系客服
        @JavascriptInterface
        public void  callCustomerService(Object arg){
            // Any exception, for example from a null arg, is swallowed, so the script call simply
            // does nothing.
            try {
                Utils.callCustomerService(RefundActivity.this,arg.toString());
            }catch (Exception e){}
        }
        //获取js要的参数
        @JavascriptInterface
        public Object getProductParams(Object arg){
            // Returns null instead of the token-bearing parameters whenever the WebView is on a
            // page outside the bundled assets.
            if (!isLocalPage()) {
                return null;
            }
            return FastJsonUtils.toJSONInfo(productParams);
        }

        private boolean isLocalPage(){
            String url = currentPageUrl;
            return url != null && url.startsWith(LOCAL_PAGE_PREFIX);
        }
        //返回
        @JavascriptInterface
        public void goBack(Object arg){
            finish();
        }
    }
}
