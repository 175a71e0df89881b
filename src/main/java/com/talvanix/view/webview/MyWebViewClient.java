package com.talvanix.view.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * When the page has loaded, every <img> gets an onclick that calls window.imagelistener.openImage(src)
 * (MyJavascriptInterface, added by the activity). Links keep loading in the WebView.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished page. Images a script inserts after this point get no click
        // handler.
        view.loadUrl("javascript:(function(){var objs=document.getElementsByTagName('img');"
                + "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){window.imagelistener.openImage(this.src);};}})()");
    }
}
