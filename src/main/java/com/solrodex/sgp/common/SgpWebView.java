/*
 * WebView used as the game screen, with JavaScript turned on from construction. setListener must
 * be called before non-web links can leave the view; openUrl sets the cache mode before each load,
 * and the inner Lifecycle object forwards pause, resume and release to this view.
 */
package com.solrodex.sgp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ゲーム画面のWebView
 */
public class SgpWebView extends WebView {

	/**
	 * 画面のライフサイクルに合わせてJavaScriptのタイマーを止める・動かす
	 */
	public class Lifecycle {
		public void pause() {
			// pauseTimers acts on every WebView in the process, not only this one.
			pauseTimers();
		}

		public void resume() {
			resumeTimers();
		}

		public void release() {
			clearHistory();
			removeAllViews();
		}
	}

	public Lifecycle lifecycle = new Lifecycle();

	public SgpWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * http(s) はこのビューで開き、他のスキームは端末のアプリに渡す
	 */
	public void setListener(final Activity activity) {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				// Other schemes go to whichever app handles ACTION_VIEW; if none does,
				// startActivity throws ActivityNotFoundException.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
	}

	public void openUrl(String url) {
		openUrl(url, false);
	}

	/**
	 * @param reload true ならキャッシュを使わずに読み込む
	 */
	public void openUrl(String url, boolean reload) {
		// The cache mode stays on the settings, so a reload also affects later loads until openUrl
		// is called again.
		getSettings().setCacheMode(reload ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
		loadUrl(url);
	}
}
