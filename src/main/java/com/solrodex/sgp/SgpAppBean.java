/*
 * Holds the app-wide session state shared by every activity: config, current scene, shared
 * WebView, terminal ID, auth code with its linked Google and Facebook IDs, the SKU being bought,
 * and the ad and sound managers. Activities reach it through from, which casts the application
 * context. The auth code, IDs and terminal ID are loaded lazily from storage through SgpUtility on
 * first read, and the setters write back only when a value actually changes. saveState snapshots
 * and clears the session fields, and restoreState puts the snapshot back. clearSavedState must run
 * before another saveState can take a new snapshot.
 */
package com.solrodex.sgp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.model.GraphUser;
import com.solrodex.sgp.billing.SkuDetails;
import com.solrodex.sgp.common.SgpSoundManager;

import java.util.HashMap;

/**
 * SGP共通の状態を保持するアプリケーションクラス
 */
public class SgpAppBean extends Application {

	/*
	 * 環境設定
	 */
	SgpConfig config = null;

	//シーン指定子
	private String scene = null;

	//共通WebViewオブジェクト
	private WebView webView = null;

	//端末ID
	private String termId = null;
	//認証コード
	private String authCode = null;
	//アカウント紹介コード
	private String invitationCode = null;
	//アカウント用のGoogleアカウントID
	private String googleId = null;
	//アカウント用のFacebookアカウントID
	private String facebookId = null;
	//Facebook情報
	private GraphUser user = null;
	//ステータス
	private int status = 0;

	//起動済みフラグ
	private boolean launched = false;

	//状態の退避用ワーク
	private HashMap<String, Object> savedState = null;
	
	//その他任意パラメータ
	private HashMap<String, Object> extras = null;

	//広告出稿サービス
	private SgpAdManager adManager = null;

	//保持するインテント
	private Intent pendingIntent = null;

	//SKU
	private SkuDetails buyingSku = null;

	//サウンド
	private SgpSoundManager soundManager = null;

	private String reserved = null;


	/**
	 * 環境設定の取得
	 * @return
	 */
	public SgpConfig getConfig() {
		// Built in onCreate, so this is null before the application has been created.
		return config;
	}

	/**
	 * 各種設定値の退避とクリア
	 */
	public void saveState() {
		// Only the first call after clearSavedState takes a snapshot. A later call keeps the older
		// snapshot but still clears the live fields below.
		if (savedState == null) {
			savedState = new HashMap<String, Object>();
			savedState.put("mScene", scene);
			savedState.put("mWebView", webView);
			savedState.put("mTermId", termId);

			savedState.put("mAuthCode", authCode);
			savedState.put("mInvitationCode", invitationCode);
			savedState.put("mGoogleId", googleId);
			savedState.put("mFacebookId", facebookId);
			savedState.put("mStatus", status);
			savedState.put("mBuyingSku", buyingSku);
		}

		// Setting authCode and termId to null makes the next getAuthCode or getTermId reload them
		// from storage.
		scene = null;
		webView = null;
		termId = null;
		authCode = null;
		invitationCode = null;
		googleId = null;
		facebookId = null;
		status = 0;
		// extras and pendingIntent are reset here but are not part of the snapshot, so
		// restoreState does not bring them back.
		extras = new HashMap<String, Object>();
		pendingIntent = null;
		buyingSku = null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		if (config == null) {
			config = new SgpConfig(this);
		}

		//クラッシュハンドラをセット（既定のハンドラへ委譲）
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The installed handler only forwards to the handler that was current before; if there was
		// none, it does nothing.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if (oldHandler != null) {
					oldHandler.uncaughtException(thread, ex);
				}
			}
		});
		
		if (extras == null) {
			extras = new HashMap<String, Object>();
		}
	}

	/**
	 * インスタンスの取得
	 */
	public static synchronized SgpAppBean from(Context context) {
		// Returns null instead of throwing when the application object is not an SgpAppBean and
		// the cast fails.
		try {
			return (SgpAppBean)context.getApplicationContext();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 状態の復帰処理
	 */
	public void restoreState() {
		if(savedState != null){
			scene = (String)savedState.get("mScene");
			webView = (WebView)savedState.get("mWebView");
			termId = (String)savedState.get("mTermId");
			authCode = (String)savedState.get("mAuthCode");
			invitationCode = (String)savedState.get("mInvitationCode");
			googleId = (String)savedState.get("mGoogleId");
			facebookId = (String)savedState.get("mFacebookId");

			// A missing status entry unboxes null and throws. The catch leaves status at its
			// current value, which is 0 after saveState.
			try {
				status = (Integer)savedState.get("mStatus");
			} catch (Exception e) {
			}
			buyingSku = (SkuDetails)savedState.get("mBuyingSku");
		}
	}

	/**
	 * 保存状態のクリア
	 */
	public void clearSavedState() {
		// Drops the snapshot so that the next saveState records the current fields again.
		savedState = null;
	}

	
	//-----------------------------------------------------------------------------
	//以下　シーン情報のgetter/setter
	//-----------------------------------------------------------------------------

	/**シーン指定子
	 * @return scene
	 */
	public String getScene() {
		return scene;
	}

	/**シーン指定子
	 * @param scene
	 */
	public void setScene(String scene) {
		this.scene = scene;
	}

	/**
	 * 任意パラメータの設定（valueがnullなら削除）
	 * @param key
	 * @param value
	 */
	public void putExtra(String key, Object value) {
		if (extras == null) {
			extras = new HashMap<String, Object>();
		}
		// A null value removes the key, so getExtra returns null for both unset and removed keys.
		if (value == null) {
			extras.remove(key);
		} else {
			extras.put(key, value);
		}
	}

	/***
	 * 認証コードの設定と保存
	 * @param authCode 認証コード
	 * @param googleId
	 * @param facebookId
	 */
	public void setAuthCode(String authCode, String googleId, String facebookId) {
		// A null or blank auth code is ignored entirely: nothing changes and nothing is saved.
		if (authCode == null || authCode.trim().length() == 0) {
			return;
		}else{
			// The stored values are read first. For the same auth code, only non-empty incoming IDs
			// replace stored ones, so empty or null input never erases a stored ID. Saving happens
			// only when something changed.
			if (getAuthCode().compareTo(authCode) == 0) { //認証コードが同じ場合の処理
				boolean changed = false;
				if (this.googleId != null && this.googleId.length() != 0) {
					if (googleId != null && googleId.length() != 0) {
						if (this.googleId.compareTo(googleId) != 0) {
							this.googleId = googleId;
							changed = true;
							
						} else {
							//変更なし
							
						}
						
					} else {
						//無視
						
					}
				} else {
					if (googleId != null && googleId.length() != 0) {
						this.googleId = googleId;
						changed = true;
						
					}else{
						//無視
						
					}
				}
				
				//フェイスブックID
				if (this.facebookId != null && this.facebookId.length() != 0) {
					if (facebookId != null && facebookId.length() != 0) {
						if (this.facebookId.compareTo(facebookId) != 0) {
							this.facebookId = facebookId;
							changed = true;
							
						} else {
							//変更なし
						}
						
					} else {
						//処置しない
						
					}
				} else {
					if (facebookId != null && facebookId.length() != 0) {
						this.facebookId = facebookId;
						changed = true;
						
					}else{
						//処置しない
						
					}
				}
				
				//変更が無ければ保存しない
				if (!changed) {
					return;
				}
				
			} else {
				// A different auth code replaces all three values, including with null. For
				// example, setAuthCode("B", null, "f1") over a stored "A" yields googleId "" after
				// the null check below, and facebookId "f1".
				this.authCode = authCode;
				this.googleId = googleId;
				this.facebookId = facebookId;
			}
			// Empty strings replace null here, so storage always receives non-null IDs.
			if (this.googleId == null) {
				this.googleId = "";
			}
			
			if (this.facebookId == null) {
				this.facebookId = "";
			}
			
			try {
				config.log(this.getClass().getSimpleName(), "setAuthCode:set: gid:" + this.googleId + " fid:" + this.facebookId);
				//保存
				SgpUtility.saveAuthCode(this, this.authCode, this.googleId, this.facebookId);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 端末IDの更新
	 * @param termId
	 */
	public void setTermId(String termId) {
		// Blank input is ignored, and storage is written only when the value differs from the one
		// held, so repeating the same ID causes no write.
		if (termId != null && termId.trim().length() != 0) {
			if (this.termId == null || this.termId.compareTo(termId) != 0) {
				this.termId = termId;
				if (this.termId == null) this.termId = "";
				try {
					SgpUtility.saveTermId(this, this.termId);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * 招待コードの設定
	 * @param invitationCode
	 */
	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	/**
	 * googleIdの設定
	 * @param googleId
	 */
	public void setGoogleId(String googleId) {
		if (googleId != null && googleId.trim().length() != 0) {
			// Saves together with the stored authCode and facebookId, which getAuthCode reads first.
			getAuthCode();
			// Compares against the googleId that getAuthCode has just loaded. An unchanged ID
			// writes nothing.
			if (this.googleId == null || this.googleId.compareTo(googleId) != 0) {
				this.googleId = googleId;
				if (this.googleId == null) this.googleId = "";
				try {
					SgpUtility.saveAuthCode(this, this.authCode, this.googleId, this.facebookId);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * ステータスの設定
	 * @param status ステータス
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * ステータス情報の取得
	 * @return status
	 */
	public int getStatus() {
		return this.status;
	}


	//-----------------------------------------------------------------------------
	//以下　facebook情報のgetter/setter
	//-----------------------------------------------------------------------------
	/**
	 * @return user
	 */
	public GraphUser getFacebookUser() {
		return user;
	}
	/**
	 * @param user
	 */
	public void setFacebookUser(GraphUser user) {
		this.user = user;
	}


	//-----------------------------------------------------------------------------
	//以下　SGPイベント設定のgetter/setter
	//-----------------------------------------------------------------------------

	/**
	 * 初回起動かどうか
	 * @return
	 */
	public boolean isFirstLaunch() {
		// launched is held only in memory, so a new process reports a first launch again.
		return !launched;
	}

	/**
	 * 起動済みにする
	 */
	public void markLaunched() {
		launched = true;
	}

	/**
	 * 端末IDの取得
	 * @return 端末ID
	 */
	public String getTermId() {
		// Loaded once from storage. A failed or empty load caches "", so storage is not read again
		// until termId is set back to null.
		if (termId == null) {
			try {
				termId = SgpUtility.loadTermId(this);
			} catch (Exception e) {
				termId = null;
			}
			if (termId == null) termId = "";
		}
		return termId;
	}

	/**
	 * 認証コードの取得
	 * @return 認証コード
	 */
	public String getAuthCode() {
		// Lazy load of the stored triple: index 0 is the auth code, 1 is the Google ID and 2 is
		// the Facebook ID. A shorter array leaves the missing IDs null, and any exception resets
		// all three to null.
		if (authCode == null) {
			try {
				String[] authCodes = SgpUtility.loadAuthCode(this);
				this.authCode = authCodes[0];
				if (authCodes.length > 1) {
					this.googleId = authCodes[1];
				} else {
					this.googleId = null;
				}
				if (authCodes.length > 2) {
					this.facebookId = authCodes[2];
				} else {
					this.facebookId = null;
				}
			} catch (Exception e) {
				this.authCode = null;
				this.googleId = null;
				this.facebookId = null;
			}
			// Caching "" means a player with no stored code is not reloaded on every call, and
			// callers always get a string rather than null.
			if (authCode == null) this.authCode = "";
		}
		return authCode;
	}

	/**
	 * getter 招待コード
	 * @return invitationCode
	 */
	public String getInvitationCode() {
		return invitationCode;
	}
	/**
	 * GoogleIdの取得
	 * @return googleId
	 */
	public String getGoogleId() {

		// Loads the same way as getAuthCode, but only while authCode is null. If authCode is
		// already set, the held googleId is returned as is, which may be null. On an exception,
		// facebookId keeps its previous value.
		if (authCode == null) {
			try {
				String[] authCodes = SgpUtility.loadAuthCode(this);
				this.authCode = authCodes[0];
				if (authCodes.length > 1) {
					this.googleId = authCodes[1];
				} else {
					this.googleId = null;
				}
				if (authCodes.length > 2) {
					this.facebookId = authCodes[2];
				} else {
					this.facebookId = null;
				}
			} catch (Exception e) {
				this.authCode = null;
				this.googleId = null;
			}
			if (googleId == null) this.googleId = "";
		}
		return googleId;
	}

	/**
	 * 認証コードの有無
	 * @return true:認証コードが無い
	 */
	public boolean isAuthCodeEmpty() {
		// getAuthCode never returns null, so in practice only an empty code makes this true.
		String actualAuthCode = getAuthCode();
		if (actualAuthCode == null || actualAuthCode.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 共通クエリパラメータの作成
	 * @param scheme 先頭に付ける文字列
	 * @return クエリ文字列
	 */
	public String buildQueryString(String scheme) {
		// For example, scheme "?", auth code "abc" and terminal ID "t1" give
		// "?opensocial_owner_id=abc&sgp_term_id=t1&sgp_market_type=" followed by the config market
		// type. A null or empty scheme adds no prefix.
		String id = getAuthCode();
		String termId = getTermId();
		StringBuffer queryParams = new StringBuffer();
		if (scheme != null && scheme.length() > 0) {
			queryParams.append(scheme);
		}

		//SGPオープンソーシャル互換仕様パラメータ
		queryParams.append("opensocial_owner_id=").append(id);
		queryParams.append("&sgp_term_id=").append(termId);
		queryParams.append("&sgp_market_type=").append(this.config.getMarketType());
		return queryParams.toString();
	}

	/**
	 * 広告マネージャーの取得
	 * @return adManager
	 */
	public SgpAdManager getAdManager() {
		return adManager;
	}


	/**
	 * 広告マネージャーの初期化
	 * @param activity
	 */
	public void initAdManager(SgpBaseActivity activity) {
		// Each call builds a fresh manager and runs its init with the given activity, replacing
		// any earlier manager.
		adManager = new SgpAdManager();
		adManager.init(activity);
	}

	/**
	 * @return webView
	 */
	public WebView getWebView() {
		return this.webView;
	}

	/**
	 * webViewのセット
	 * @param webView
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * 任意パラメータの取得
	 * @param extra
	 * @return 未格納ならnull
	 */
	public Object getExtra(String extra) {
		// Returns null both when the key is absent and when extras has not been created yet.
		return (extras == null ? null : extras.get(extra));
	}

	/**
	 * サウンドマネージャーの取得
	 * @param activity
	 * @return
	 */
	public SgpSoundManager getSoundManager(SgpBaseActivity activity) {
		// Created once with the first activity passed. Later calls return that instance and ignore
		// their argument.
		if (soundManager == null) {
			soundManager = new SgpSoundManager(activity);
		}
		return soundManager;
	}

	/**
	 * インテントの設定
	 * @param intent
	 */
	public void setPendingIntent(Intent intent) {
		pendingIntent = intent;
	}

	/**
	 * 保存中のアカウントを消す
	 */
	public void clear() {
		// Writes empty values to storage so the next load finds no account. termId and the launch
		// flag are kept.
		authCode = "";
		googleId = "";
		facebookId = "";
		user = null;
		SgpUtility.saveAuthCode(this, authCode, googleId, facebookId);
	}

	/**
	 * ゲームサーバーが返したログインの保存
	 * @param userId 認証コード
	 * @param token 端末ID
	 * @param userName ユーザー名（保存しない）
	 */
	public void saveLogin(String userId, String token, String userName) {
		// Goes through setAuthCode with null IDs. The same user ID changes and saves nothing,
		// while a new one stores empty Google and Facebook IDs. userName is not used.
		setAuthCode(userId, null, null);
		setTermId(token);
	}

	/**
	 * ネットワークに繋がっていないか
	 */
	public boolean isNetworkError() {
		return !SgpUtility.isNetworkAvailable(this);
	}

	/**
	 * 購入中のSKUがあるか
	 */
	public boolean hasBillingPending() {
		// Set by setBuyingSku and cleared to null by saveState.
		return buyingSku != null;
	}

	/**
	 * 課金情報のセッター
	 * @param sku
	 */
	public void setBuyingSku(SkuDetails sku) {
		buyingSku = sku;
	}
}
