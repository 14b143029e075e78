/*
 * Reads the app's settings from the manifest's application meta-data. The constructor makes sure
 * the metaData bundle is attached to the context's ApplicationInfo, and every getter reads it
 * afresh through getString, so a missing key gives null and each typed wrapper supplies its own
 * default. Resource names, such as the image-name settings, are resolved to IDs and drawables here
 * too.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * 環境設定（マニフェストの meta-data）
 */
public class SgpConfig {

	private final Context context;

	public SgpConfig(Context context) {
		this.context = context;
		// The settings are kept on the app's own ApplicationInfo, where getString reads them.
		ApplicationInfo info = context.getApplicationInfo();
		// The ApplicationInfo from the context may come without metaData; it is then loaded once
		// with GET_META_DATA and stored back so getString can see it. If the package lookup fails,
		// metaData stays null and every setting reads as null.
		if (info.metaData == null) {
			try {
				info.metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	public static SgpConfig getInstance(Context context) {
		return SgpAppBean.from(context).getConfig();
	}

	/**
	 * 設定値の取得（未設定ならnull）。値は毎回読むので、画面の開始前に変えたものも効く。
	 */
	public String getString(String key) {
		Bundle settings = context.getApplicationInfo().metaData;
		Object value = (settings == null) ? null : settings.get(key);
		// Meta-data values can be stored as numbers or booleans, so any value is turned into text;
		// for example an integer 2 comes back as "2".
		return (value == null) ? null : String.valueOf(value);
	}

	public Integer getInteger(String key) {
		try {
			// A missing key makes getString return null and trim throw, and a non-number throws
			// NumberFormatException; both end as null. Surrounding spaces are allowed, so " 3 "
			// gives 3.
			return Integer.valueOf(getString(key).trim());
		} catch (Exception e) {
			return null;
		}
	}

	public void log(String tag, String msg) {
		if (isDebug()) {
			SgpLog.log(tag, msg);
		}
	}

	public boolean isDebug() {
		// parseBoolean is true only for "true" in any letter case; null or any other text means
		// false.
		return Boolean.parseBoolean(getString("DEBUG"));
	}

	public String getCooperationId() {
		return getString("COOPERATION_ID");
	}

	public int getEnvironment() {
		Integer environment = getInteger("ENVIRONMENT");
		return (environment == null) ? 0 : environment;
	}

	public String getMarketType() {
		return getString("MARKET_TYPE");
	}

	public boolean isFacebookEnabled() {
		String appId = getString("FACEBOOK_APPID");
		// A value made only of spaces counts as unset.
		return appId != null && appId.trim().length() > 0;
	}

	public boolean isBackEnabled() {
		return Boolean.parseBoolean(getString("BACK_ENABLED"));
	}

	public String getLaunchType() {
		String launchType = getString("LAUNCH_TYPE");
		// Unlike most getters these never return null: launch type defaults to the text "0" and
		// the launch parameter to an empty string.
		return (launchType == null) ? "0" : launchType;
	}

	public String getLaunchParam() {
		String launchParam = getString("LAUNCH_PARAM");
		return (launchParam == null) ? "" : launchParam;
	}

	public String getServerUrl() {
		return getString("SERVER_URL");
	}

	public String getDefaultUrl() {
		return getString("DEFAULT_URL");
	}

	public String getMypageUrl() {
		return getString("MYPAGE_URL");
	}

	public String getStoreUrl() {
		return getString("STORE_URL");
	}

	public String getActivityClassName() {
		return getString("ACTIVITY_CLASS_NAME");
	}

	public String getNewVersionTitle() {
		return getString("NEW_VERSION_TITLE");
	}

	public String getTitleBgColor() {
		return getString("TITLE_BG_COLOR");
	}

	public String getFirstBgColor() {
		return getString("FIRST_BG_COLOR");
	}

	public float getDensityScale() {
		try {
			// parseFloat throws on null or unparsable text, and both cases give 0f.
			return Float.parseFloat(getString("DENSITY_SCALE"));
		} catch (Exception e) {
			return 0f;
		}
	}

	//画像名
	public String getInfoImage() {
		return getString("INFO_IMAGE");
	}

	public String getAppsImage() {
		return getString("APPS_IMAGE");
	}

	public String getMovieImage() {
		return getString("MOVIE_IMAGE");
	}

	public String getTopImage() {
		return getString("TOP_IMAGE");
	}

	public String getMypageImage() {
		return getString("MYPAGE_IMAGE");
	}

	public String getMdImage() {
		return getString("MD_IMAGE");
	}

	public String getFftImage() {
		return getString("FFT_IMAGE");
	}

	public String getApps2Image() {
		return getString("APPS2_IMAGE");
	}

	/**
	 * リソースIDの取得（無ければ0）
	 */
	public int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public Drawable loadDrawable(String name) {
		int id = getResourceId(name, "drawable");
		return (id == 0) ? null : context.getResources().getDrawable(id, null);
	}
}
