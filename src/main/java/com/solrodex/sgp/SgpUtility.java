/*
 * Static helpers shared by the screens: alert, confirm and two-choice dialogs that report the
 * pressed button to an onDialogFinishedListener, checks for network and external storage, the
 * Google sign-in launch, and storage in private SharedPreferences of the auth code, the linked
 * Google and Facebook IDs and the term ID. The auth code and both IDs are always written together,
 * so saving a null ID removes the one stored before.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 共通ユーティリティ（ダイアログ、端末の状態、認証情報の保存）
 */
public class SgpUtility {

	/** Google サインインのアクション（応答のインテントに "googleId"） */
	public static final String ACTION_GOOGLE_LOGIN = "com.solrodex.sgp.GOOGLE_LOGIN";

	/**
	 * Name of the preferences file that holds every saved credential; changing it loses the values
	 * already saved.
	 */
	private static final String PREFS = "sgp";

	/**
	 * ダイアログ終了の通知
	 */
	public interface onDialogFinishedListener {
		void a(int result);
	}

	private static DialogInterface.OnClickListener notify(final onDialogFinishedListener l) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the DialogInterface button constant, such as BUTTON_POSITIVE (-1) for
				// OK or yes and BUTTON_NEGATIVE (-2) for no.
				l.a(which);
			}
		};
	}

	public static void showAlert(Activity activity, onDialogFinishedListener l, String msg) {
		showAlertWithTitle(activity, l, msg, null);
	}

	public static void showAlertWithTitle(Activity activity, onDialogFinishedListener l, String msg, String title) {
		// Not cancelable, so the back key cannot dismiss it and the listener is reached only
		// through the OK button.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(android.R.string.ok, notify(l)).show();
	}

	public static Dialog showMessage(Context context, String msg) {
		// Unlike the other dialogs this one can be cancelled and reports nothing; the caller gets
		// the Dialog if it needs to dismiss it.
		return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showConfirmDialog(Activity activity, onDialogFinishedListener l, String msg, String title) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(android.R.string.yes, notify(l)).setNegativeButton(android.R.string.no, notify(l)).show();
	}

	/**
	 * 選択ダイアログ：先頭の項目が BUTTON_POSITIVE、次が BUTTON_NEGATIVE
	 */
	public static void showChoiceDialog(Context context, onDialogFinishedListener l, String msg, String title, String[] items) {
		// items needs at least two entries or indexing throws; entries past the second are
		// ignored.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(items[0], notify(l)).setNegativeButton(items[1], notify(l)).show();
	}

	/**
	 * Google サインインを開く（結果はリクエストコード2で戻る）
	 */
	public static void openGoogleLogin(Activity activity) {
		Intent intent = new Intent(ACTION_GOOGLE_LOGIN).setPackage(activity.getPackageName());
		// Setting the package limits the intent to this app's own activities.
		activity.startActivityForResult(intent, 2);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, both count as unavailable.
		return info != null && info.isConnected();
	}

	public static void checkExternalStorage(Context context) throws Exception {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// The message carries the state, for example "external storage: removed".
			throw new Exception("external storage: " + state);
		}
	}

	/**
	 * Tapjoy はネットワークに繋がっている時だけ使う
	 */
	public static boolean isTapjoyEnabled(Context context) {
		return isNetworkAvailable(context);
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveAuthCode(Context ctx, String code, String googleId, String facebookId) {
		prefs(ctx).edit().putString("authCode", code).putString("googleId", googleId).putString("facebookId", facebookId).apply();
	}

	/**
	 * @return 認証コード、GoogleId、FacebookId
	 */
	public static String[] loadAuthCode(Context ctx) {
		SharedPreferences p = prefs(ctx);
		// Keys never saved give null elements, so callers check each slot.
		return new String[] { p.getString("authCode", null), p.getString("googleId", null), p.getString("facebookId", null) };
	}

	public static void saveTermId(Context ctx, String termId) {
		prefs(ctx).edit().putString("termId", termId).apply();
	}

	public static String loadTermId(Context ctx) {
		return prefs(ctx).getString("termId", null);
	}
}
