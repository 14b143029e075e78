/*
 * Client for the game server named by SERVER_URL. request builds the URL from a path, the term ID,
 * the app's version code and any non-null credentials; send fetches it on a new thread and posts
 * the outcome to the main looper, where finish parses the JSON, stores play_limit on the app bean
 * and calls the listener. Listeners therefore always run on the main thread, getting either an
 * error code or the parsed account fields.
 */
package com.solrodex.sgp;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ゲームサーバーのクライアント：開始要求を別スレッドで送り、結果をUIスレッドで返す
 */
public class SgpPlay {

	/**
	 * 開始処理の結果
	 */
	public interface OnStartFinishedListener {
		/** エラー（0 はサーバーに繋がらない、他はサーバーのコード） */
		void a(int err);

		/** 成功（userId が空ならアカウント無し） */
		void a(String response, String userId, String token, String userName);
	}

	private final SgpBaseActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SgpPlay(SgpBaseActivity activity) {
		this.activity = activity;
	}

	public void start(OnStartFinishedListener l, String userId, String token, String googleId, String facebookId) {
		start(l, userId, token, googleId, facebookId, false);
	}

	/**
	 * @param login true なら Google / Facebook の ID でログインする（未登録ならエラー）
	 */
	public void start(OnStartFinishedListener l, String userId, String token, String googleId, String facebookId, boolean login) {
		send(l, request("start", userId, token, googleId, facebookId).appendQueryParameter("login", login ? "1" : "0"));
	}

	/**
	 * Facebook の ID を保存中のアカウントに連携する
	 */
	public void startFacebookLogin(OnStartFinishedListener l, String userId, String token, String googleId, String facebookId) {
		send(l, request("link", userId, token, googleId, facebookId));
	}

	private Uri.Builder request(String path, String userId, String token, String googleId, String facebookId) {
		Uri.Builder query = Uri.parse(activity.getConfig().getServerUrl()).buildUpon().appendPath(path)
				.appendQueryParameter("term", userId).appendQueryParameter("version", String.valueOf(versionCode()));
		// A null token starts a new account; an empty one asks whether the device has one.
		String[][] optional = { { "auth", token }, { "gid", googleId }, { "fid", facebookId },
				{ "invite", activity.getAppBean().getInvitationCode() } };
		// Null entries are left out of the query entirely, while an empty string is still sent as
		// a parameter with an empty value.
		for (String[] param : optional) {
			if (param[1] != null) {
				query.appendQueryParameter(param[0], param[1]);
			}
		}
		return query;
	}

	private int versionCode() {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// A failed lookup sends version 0.
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void send(final OnStartFinishedListener l, final Uri.Builder query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(query.build().toString()).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// Any status other than 200 leaves body null, so finish reports that status; a
					// connection or read failure, including either 10-second timeout, reports 0.
					code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						body = read(connection.getInputStream());
					}
					connection.disconnect();
				} catch (Exception e) {
					code = 0;
				}
				final int err = code;
				final String response = body;
				// The result is handed to the main looper so the listener can work with views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(l, err, response);
					}
				});
			}
		}).start();
	}

	private void finish(OnStartFinishedListener l, int code, String response) {
		if (response == null) {
			l.a(code);
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// Absent fields fall back to defaults: play_limit to 0 and the strings to empty, so an
			// empty user_id means no account. A body that is not valid JSON is reported as error
			// 0.
			activity.getAppBean().setStatus(json.optInt("play_limit"));
			l.a(response, json.optString("user_id"), json.optString("token"), json.optString("user_name"));
		} catch (Exception e) {
			l.a(0);
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until the stream ends, then decodes the whole body as UTF-8.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
