/*
 * Shows one web page in a WebView, taking the title from the "titleVal" extra and the address from
 * the "url" extra, with JavaScript enabled before loading.
 */
package com.soldetia.oka;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 网页页面：标题取"titleVal"，加载"url"（本地assets或服务器页面）
 */
@EActivity(R.layout.activity_web_app)
@NoTitle
@Fullscreen
public class WebAppActivity extends BaseActivity {
	@Extra
	String titleVal;
	@Extra
	String url;
	@ViewById
	WebView webView;

	@AfterViews
	public void init() {
		initTitle(titleVal);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接和提交留在本页打开
		webView.setWebViewClient(new WebViewClient());
		// Loaded last, so the first page already uses the settings and the client set above.
		webView.loadUrl(url);
	}
}
