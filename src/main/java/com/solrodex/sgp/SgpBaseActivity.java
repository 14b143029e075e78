/*
 * Base screen for the SGP activities. onCreate fetches the shared app bean through SgpAppBean.from
 * and caches its config, so every later method, including each lifecycle callback, relies on
 * onCreate having run first. Every touch passes through a GestureDetector before normal dispatch,
 * and long presses are relayed to the overridable onLongPress hook. Start, resume, pause, stop and
 * destroy are passed to the bean's ad manager, when one exists, after the framework's own
 * handling.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * SGP画面の基底クラス：設定とアプリの状態を持ち、広告マネージャーにライフサイクルを伝える
 */
public class SgpBaseActivity extends Activity {

	protected SgpBaseActivity activity = this;
	protected SgpConfig config = null;
	protected SgpAppBean userManager = null;
	/**
	 * Uses the runtime class name, so a subclass logs under its own name rather than this one.
	 */
	protected String tag = getClass().getSimpleName();

	private GestureDetector gestureDetector = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userManager = SgpAppBean.from(this);
		config = userManager.getConfig();
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				SgpBaseActivity.this.onLongPress(e);
			}
		});
	}

	/**
	 * 長押しの通知
	 */
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event always goes on to normal dispatch, so
		// views still receive every touch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public SgpConfig getConfig() {
		return config;
	}

	public SgpAppBean getAppBean() {
		return userManager;
	}

	public SgpConfig getLogger() {
		return config;
	}

	/**
	 * Prints only while the DEBUG setting is true; logError below prints every time.
	 */
	public void log(String msg) {
		config.log(tag, msg);
	}

	public void logError(String msg) {
		SgpLog.log(tag, msg);
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 終了前に状態を退避してクリア
	 */
	public void prepareExit() {
		userManager.saveState();
	}

	/**
	 * 既定の画面（タイトル）
	 */
	public void showDefaultLayout() {
		setContentView(R.layout.sgp_title_activity_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle hook checks for an ad manager before forwarding, since the bean may not
		// have one.
		if (userManager.getAdManager() != null) {
			userManager.getAdManager().onStart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (userManager.getAdManager() != null) {
			userManager.getAdManager().onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (userManager.getAdManager() != null) {
			userManager.getAdManager().onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (userManager.getAdManager() != null) {
			userManager.getAdManager().onStop(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (userManager.getAdManager() != null) {
			userManager.getAdManager().onDestroy(this);
		}
	}
}
