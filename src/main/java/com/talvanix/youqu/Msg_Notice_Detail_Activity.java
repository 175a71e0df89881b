/*
 * Shows a notice in a WebView with JavaScript enabled, loading the URL passed as the "Url" extra
 * of the starting intent; the back view closes the page.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hongdiangame.youqu.R;

/**
 * 系统消息详情：在 WebView 中打开消息的链接
 */
public class Msg_Notice_Detail_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_notice_detail_activity);
        findViewById(R.id.btngoback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView id_webview = (WebView) findViewById(R.id.id_webview);
        id_webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        id_webview.setWebViewClient(new WebViewClient());
        id_webview.loadUrl(getIntent().getStringExtra("Url"));
    }
}
