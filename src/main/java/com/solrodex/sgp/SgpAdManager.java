/*
 * Connects the game's advertising and attribution SDKs (Facebook, PartyTrack, AppAdForce, Adjust,
 * IGAWorks, Tapjoy) to one host activity and forwards lifecycle, conversion and offerwall calls to
 * them. init must run first. It stores the activity that later methods read config from, and it
 * starts each SDK only when that SDK's keys are present in config, recording this in enabled flags
 * or non-null handles. onResume and onPause then open and close sessions for the SDKs that were
 * started. trackConversion sends one purchase or new-user event to each of them. Tapjoy is started
 * separately through initTapjoy, whose connect listener creates the offerwall placement that
 * showOfferwall later displays.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.solrodex.sgp.activity.SgpMovieActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import it.partytrack.sdk.Track;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Locale;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

/**
 * 広告出稿コールクラス
 */
public class SgpAdManager {
	/**
	 * Created once in init when an AppAdForce app ID is configured. It stays null otherwise, which
	 * turns off the AppAdForce steps in onResume and trackConversion.
	 */
	private AdManager adForceManager = null;

	/**
	 * This flag and adjustEnabled are set in init once the PartyTrack or Adjust keys are present,
	 * even if the SDK start call threw. They gate every later call into those SDKs.
	 */
	private boolean partyTrackEnabled = false;
	private boolean adjustEnabled = false;
	/**
	 * Non-null only when a Facebook app ID is configured. trackConversion logs registrations and
	 * purchases through it.
	 */
	private AppEventsLogger facebookLogger = null;
	/**
	 * Assigned only by init, so it is null until then, which isReady reports.
	 */
	protected SgpBaseActivity activity = null;
	private boolean offerwallAvailable = false;
	/**
	 * Created only by connectListener after a successful Tapjoy connect, so it stays null while
	 * Tapjoy is not connected.
	 */
	TJPlacement offerwallPlacement = null;
	private boolean igawEnabled = false;
	
	/**
	 * コンストラクタ
	 */
	public SgpAdManager() {
	}

	/**
	 * Callbacks for the connect started in initTapjoy. On success the player's auth code becomes
	 * the Tapjoy user ID, and offerwall content is requested right away so that showOfferwall can
	 * find it available.
	 */
	private TJConnectListener connectListener = new TJConnectListener() {
		@Override
		public void onConnectSuccess() {
			activity.getConfig().log("SgpAdManager", "Tapjoy SDK connected");

			activity.getConfig().log("SgpAdManager", "Tapjoy_setUserID");
			Tapjoy.setUserID(activity.getAppBean().getAuthCode());
			offerwallPlacement = new TJPlacement(activity, "offerwall", placementListener);
			offerwallPlacement.requestContent();

		}

		@Override
		public void onConnectFailure() {
			activity.getConfig().log("SgpAdManager", "Tapjoy connect failed!");
		}
	};

	/**
	 * Tapjoyオファーウォールのリスナ
	 */
	TJPlacementListener placementListener = new TJPlacementListener() {

		@Override
		public void onRequestSuccess(TJPlacement placement) {
			activity.getConfig().log("SgpAdManager", "Tapjoy on request success, contentAvailable: " + placement.isContentAvailable());
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			activity.getConfig().log("SgpAdManager", "Tapjoy send event 'offerwall' failed with error: " + error.message);
		}

		@Override
		public void onContentReady(TJPlacement placement) {
			activity.getConfig().log("SgpAdManager", "Tapjoy show event: " + placement.getName());
		}

		@Override
		public void onContentShow(TJPlacement placement) {
		}

		@Override
		public void onContentDismiss(TJPlacement placement) {
			activity.getConfig().log("SgpAdManager", "Tapjoy offerwall content did disappear");
		}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		}

		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		}

	};
	
	/**
	 * 初期化処理
	 * @param actvt 呼び出し元のアクティビティ
	 */
	public void init(SgpBaseActivity actvt) {
		this.activity = actvt;
		// Facebook
		String fbAppId = activity.getConfig().getString("FACEBOOK_APPID");
		
		// A blank or missing ID leaves facebookLogger null, so no registrations or purchases are
		// sent to Facebook.
		if (fbAppId != null && fbAppId.trim().length() > 0) {
			//Facebook広告コンバージョン
			facebookLogger = AppEventsLogger.newLogger(activity);
		}

		// パーティトラック
		int ptAppId = 0;
		String ptAppIdWord = activity.getConfig().getString("PARTYTRACK_APP_ID");
		if (ptAppIdWord != null && ptAppIdWord.trim().length() > 0) {
			try {
				// A non-numeric ID such as "abc" is caught here and leaves ptAppId at 0, which
				// skips PartyTrack setup below.
				ptAppId = Integer.parseInt(ptAppIdWord);
			} catch (NumberFormatException numberFormatException) {
			}
		}
		String ptAppKey = activity.getConfig().getString("PARTYTRACK_KEY");
		if (ptAppId > 0 && ptAppKey != null && ptAppKey.trim().length() > 0) {
			//partytrackセットアップ
			try {
				if (activity.getConfig().isDebug()) {
					Track.setDebugMode(true);
				}
				Track.start(actvt, ptAppId, ptAppKey);
				
			} catch (Exception e) {
			}
			partyTrackEnabled = true;
		}

		// AppAdForce
		String afAppIdWord = activity.getConfig().getString("APPADFORCE_APP_ID");
		// Unlike the other keys, this check does not trim, so a whitespace-only ID still enables
		// AppAdForce.
		if (afAppIdWord != null && afAppIdWord.length() > 0) {
			// The guard keeps a repeated init from building a second AdManager.
			if (adForceManager == null) {
				try {
					AdManager.updateFrom2_10_4g();
					adForceManager = new AdManager(actvt);
				} catch (Exception e) {
				}
			}
			// パッケージ名末尾からスキーム名を作成
			String packageName = activity.getPackageName();
			// Takes the text after the last dot of the package name. For example, "a.b.quest"
			// gives "quest", and for any cooperation ID other than "2" the next step turns it into
			// "appquest".
			String schemeName = packageName.substring(packageName.lastIndexOf(".")+1);
			if (!"2".equals(activity.getConfig().getCooperationId())) {
				schemeName = "app" + schemeName;
			}
			
			String campaignWord = schemeName+"://game.solrodex.com/fox";
			
			// getAuthCode loads the stored code on first use and returns an empty string when none
			// exists, so players who have not logged in yet go through the shorter sendConversion
			// overload.
			String authCode = activity.getAppBean().getAuthCode();
			
			try {
				if (authCode != null && authCode.length() > 0) {
					adForceManager.sendConversion(campaignWord, authCode);
				} else {
					adForceManager.sendConversion(campaignWord);
				}
				
			} catch (Exception e) {
			}
		}
		
		// Adjust
		String ajAppTokenWord = activity.getConfig().getString("ADJUST_APP_TOKEN");
		if (ajAppTokenWord != null && ajAppTokenWord.trim().length() > 0) {
			try {
				// Environment 0 selects the production Adjust environment and any other value the
				// sandbox. Logging is verbose only while a debugger is attached; otherwise it is
				// assert-level in production and error-level elsewhere.
				String adjustEnv = (activity.getConfig().getEnvironment() == 0) ?
						AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
				LogLevel adjustLogLevel = (Debug.isDebuggerConnected()) ?
						LogLevel.VERBOSE : (activity.getConfig().getEnvironment() == 0) ?
								LogLevel.ASSERT : LogLevel.ERROR;
				
				//Adjustの設定
				AdjustConfig adjustConfig = new AdjustConfig(activity, ajAppTokenWord, adjustEnv);
				adjustConfig.setLogLevel(adjustLogLevel);
				
				Adjust.onCreate(adjustConfig);
			} catch (Exception e) {
			}
			adjustEnabled = true;
		}
		
		// IGAWorks Adbrix／Adpopcorn
		String igawKey = activity.getConfig().getString("IGAW_APP_KEY");
		String igawHashKey = activity.getConfig().getString("IGAW_HASH_KEY");
		// Both the app key and the hash key must be non-blank. Only then are IGAWorks sessions
		// opened in onResume and closed in onPause.
		if (igawKey != null && igawKey.trim().length() > 0 && igawHashKey != null && igawHashKey.trim().length() > 0) {
			try {
				activity.getConfig().log("SgpAdManager", "IGAWorks/Adbrix: startApplication");
				IgawCommon.startApplication(activity);
			} catch (Exception e) {
			}
			
			igawEnabled = true;
		}
		
	}
	
	/**
	 * init済みかどうか
	 */
	public boolean isReady() {
		return activity != null;
	}

	public void onStart(Context context) {
	}

	public void onResume(Context context) {

		// AppAdForce
		if (adForceManager != null && context != null) {
			// Starts an AppAdForce session on every resume, but only if init created the manager.
			try {
				AnalyticsManager.sendStartSession(context);
			} catch (Exception e) {
			}
		}

		// Facebook コンバージョン
		String fbAppId = activity.getConfig().getString("FACEBOOK_APPID");
		// This reads the stored activity, so onResume must not be called before init. The Facebook
		// app ID is looked up again from config on each resume.
		if (fbAppId != null && fbAppId.trim().length() > 0) {
			try {
				AppEventsLogger.activateApp(context, fbAppId);
			} catch (Exception e) {
			}
		}
		
		// Adjust
		if (adjustEnabled) {
			Adjust.onResume();
		}
		
		//IGAW
		if (igawEnabled) {
			activity.getConfig().log("SgpAdManager", "IGAWorks/Adbrix: startSession");
			IgawCommon.startSession(activity);
		}
		
	}

	public void onPause(Context context) {
		
		// Adjust
		if(adjustEnabled){
			// Pairs with the Adjust and IGAWorks calls in onResume. The other SDKs need nothing on
			// pause.
			Adjust.onPause();
		}
		
		//IGAW
		 if (igawEnabled) {
			activity.getConfig().log("SgpAdManager", "IGAWorks/Adbrix: endSession");
			IgawCommon.endSession();
		 }
		
	}
	
	public void onStop(Context context) {
	}
	
	public void onDestroy(Context context) {
	} 

	/*
	 * コンバージョン
	 */
	public void trackConversion(Context context, String account, String item, int price, String description, String paymentAlt, String currency) {
		// A missing context, account or item drops the whole conversion for every SDK.
		if (context == null || account == null || item == null) {
			return;
		}
		
		// Only the exact item "NewUser" (case-sensitive) marks a registration. Any other item is
		// treated as a purchase of price yen.
		boolean isNewUser = (item.compareTo("NewUser") == 0);

		// AdForce (LTV)
		if (adForceManager != null) {
			Integer ltvIdWord = activity.getConfig().getInteger("APPADFORCE_LTV_ID");
			if (ltvIdWord != null) {
				int ltvId = ltvIdWord;
				// The LTV ID must be present and positive; 0 or a negative value skips AdForce.
				if (ltvId > 0) {
					try {
						LtvManager ltvManager = new LtvManager(adForceManager); 
						
						//追加パラメータ
						ltvManager.addParam("_sku", item);
						ltvManager.addParam("_price", price);
						
						ltvManager.sendLtvConversion(ltvId, account);
						
					} catch (Exception e) {
					}
				}
			}
		}

		// パーティトラック
		if (partyTrackEnabled) {
			// Each SDK block has its own try, so a failure in one SDK does not stop the reports to
			// the SDKs after it.
			try {
				Track.setOptionalparam("client_id", account);
				
				if (isNewUser) {
					String partyTrackEventId = activity.getConfig().getString("PARTYTRACK_EVENT_NEWUSER");
					if (partyTrackEventId != null && partyTrackEventId.length() > 0) {
						// A non-numeric event ID throws here and is swallowed by the surrounding
						// catch, so nothing is sent to PartyTrack for that registration.
						Track.event(Integer.parseInt(partyTrackEventId));
					}
				} else {
					// Purchases are always reported in JPY with quantity 1.
					Track.payment(item, price, "JPY", 1);
				}
			} catch (Exception e) {
			}
		}
		
		// Facebook コンバージョン
		if (facebookLogger != null) {
			try {
				// Registrations go out as the standard complete-registration event. Purchases use
				// the currency of Locale.JAPAN, which is the yen.
				if (isNewUser) {
					
					//会員登録完了イベント
					facebookLogger.logEvent("fb_mobile_complete_registration");
					
				} else {
					
					//購入イベント
					facebookLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(Locale.JAPAN));
					
				}
			} catch (Exception e) {
			}
		}

		// Adjust
		if (adjustEnabled) {
			try {
				AdjustEvent adjustEvent = null;
				// Registration and purchase use separate event tokens from config. The
				// registration carries the account as the auth_code callback parameter, and the
				// purchase carries price as JPY revenue.
				if (isNewUser) {
					
					String ajToken = activity.getConfig().getString("ADJUST_NEWUSER_EVENT_TOKEN");
					adjustEvent = new AdjustEvent(ajToken);
					if (adjustEvent != null) {
						// AuthCodeを送信
						adjustEvent.addCallbackParameter("auth_code", account);
						Adjust.trackEvent(adjustEvent);
					}
				} else {
					String ajToken = activity.getConfig().getString("ADJUST_CUSTOM_EVENT_TOKEN");
					adjustEvent = new AdjustEvent(ajToken);
					if (adjustEvent != null) {
						// 購入金額を送信
						adjustEvent.setRevenue(price, "JPY");
						Adjust.trackEvent(adjustEvent);
					}
				}

			} catch (Exception e) {
			}
		}

	}

	/**
	 * 新規ユーザのコンバージョン
	 */
	public void trackNewUser(SgpWebviewActivity activity, String authCode) {
		// Reports a registration with price 0. The debug toast is shown on the activity passed in
		// as a parameter, while the debug check reads the activity stored by init.
		trackConversion(activity, authCode, "NewUser", 0, null, null, null);
		
		if(this.activity.getConfig().isDebug())Toast.makeText(activity, "LTV Call NewUser", Toast.LENGTH_LONG).show();
	}
	
	/*
	 * Adjustへチュートリアル終了を知らせる
	 */
	public void sendTutorialEndEvent() {
		if(adjustEnabled){
			
			String adjustEventToken = activity.getConfig().getString("ADJUST_TUTORIAL_CLEAR");
			// Sent only when Adjust is enabled and the tutorial event token is non-empty;
			// otherwise the call does nothing.
			if (adjustEventToken != null && adjustEventToken.length()>0){
				AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
				if (adjustEvent != null) {
					Adjust.trackEvent(adjustEvent);
					SgpLog.log("SgpAdManager", "AjustSendTutorialEndEvent send");
				}
			}
			
		}
	}

	/*
	 * Adjustへスタートイベントを知らせる
	 */
	public void sendAdjustLaunchEvent(){
		if(adjustEnabled){
			String adjustEventToken = activity.getConfig().getString("ADJUST_LAUNCH");
			// Uses the same gating as sendTutorialEndEvent, with the launch token.
			if (adjustEventToken != null && adjustEventToken.length()>0){
				AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
				if (adjustEvent != null) {
					Adjust.trackEvent(adjustEvent);
					SgpLog.log("SgpAdManager", "AjustSendLaunchEvent send");
				}
			}
			
		}
	}
	
	/*
	 * 起動インテントの処理
	 */
	public void handleLaunchIntent(Activity context, Intent intent) {
		// The app bean and config come from the passed context. The cooperation check and the
		// activity launch below use the activity stored by init, so init must have run first.
		SgpAppBean appBean = SgpAppBean.from(context);
		SgpConfig cfg = SgpConfig.getInstance(context);
		
		if(intent != null){
			Uri uri = intent.getData();
			if(uri!=null){
				// The _xuniq query parameter of the launch URI is only logged, and is also shown
				// as a toast in debug builds.
				String xuniq = uri.getQueryParameter("_xuniq");
				Log.d("FOX", "_xuniq=" + xuniq);
				if (cfg.isDebug()) {
					Toast.makeText(context, "FOX _xuniq=" + xuniq, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		//プラットフォームだけは起動時の処理がある。
		if("2".equals(activity.getConfig().getCooperationId())){

			// 認証コードが無くオープニング動画が設定されていれば動画へ
			String strOpeningUrl = cfg.getString("OPENING_MOVIE");
			Intent nextScene;
			// A player without an auth code goes to the opening movie when one is configured.
			// Everyone else goes straight to the web view.
			if(appBean.isAuthCodeEmpty() && strOpeningUrl != null && strOpeningUrl.trim().length() > 0){
				nextScene = new Intent(this.activity.getApplication(), SgpMovieActivity.class);
			}else{
				nextScene = new Intent(this.activity.getApplication(), SgpWebviewActivity.class);
			}
			// CLEAR_TOP finishes any activities above an existing instance of the target, so
			// repeated launches do not stack scenes.
			nextScene.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			activity.startActivity(nextScene);

		}
	}

	/**
	 * Tapjoy初期化
	 */
	public void initTapjoy() {
		// Requires a non-blank Tapjoy SDK key and SgpUtility.isTapjoyEnabled. Otherwise Tapjoy is
		// never connected and no offerwall placement is created.
		String tjKey = activity.getConfig().getString("TAPJOY_SDK_KEY");
		if (tjKey != null && tjKey.trim().length() > 0) {
			Hashtable<String, String> tjParams = new Hashtable<String, String>();
			tjParams.put("TJC_OPTION_ENABLE_LOGGING", "true");
			if(SgpUtility.isTapjoyEnabled(activity)){
				
					try {
						activity.getConfig().log("SgpAdManager", "Tapjoy.connected : " + Tapjoy.isConnected());
						
						// When Tapjoy is not yet connected, the user ID is set later by
						// connectListener. When it is already connected, the ID is set here
						// directly, so either way the ID follows the current auth code.
						if(!Tapjoy.isConnected()){
							
							activity.getConfig().log("SgpAdManager", "*****Tapjoy未接続*****");
							
							Tapjoy.connect(activity.getApplicationContext(), tjKey, tjParams, connectListener);
						
							// Tapjoy debug output follows whether a debugger is attached.
							if (Debug.isDebuggerConnected())
							{
								Tapjoy.setDebugEnabled(true);
							}
							else{
								Tapjoy.setDebugEnabled(false);
							}
						}
						else{
							//接続済み
							activity.getConfig().log("SgpAdManager", "*****Tapjoy接続済み*****");
							activity.getConfig().log("SgpAdManager", "Tapjoy_setUserID");
							Tapjoy.setUserID(activity.getAppBean().getAuthCode());
							
						}
						
					} catch (Exception e) {
					}

			}
			
		}
	}
	
	public void showOfferwall() {

		// The placement must exist, have content available and be ready. When content is available
		// but not ready, only a log line is written.
		if (offerwallPlacement != null && offerwallPlacement.isContentAvailable()) {
			// displays the offerwall
			if (offerwallPlacement.isContentReady()) {
				activity.getConfig().log("SgpAdManager", "display the offerwall");
				offerwallPlacement.requestContent();
				offerwallPlacement.showContent();
			} else {
				activity.getConfig().log("SgpAdManager", "offerwall not ready to show");
			}
			
		} else {
			//現在表示可能なオファーウォールのコンテンツがありません！
			activity.getConfig().log("TAG", "No offerwall to show" + "|Tapjoy.isConnected: " + Tapjoy.isConnected());
		}

	}

	public boolean isOfferwallAvailable() {
		return offerwallAvailable;
	}

	/**
	 * IGAWorks
	 */
	
	public boolean isIgawEnabled() {
		return igawEnabled;
	}
	
	public void showIgawOfferwall(){
		activity.getConfig().log("SgpAdManager", "IGAWorks/Adbrix: offerwall");
		try {
			// The auth code is passed as the IGAWorks user ID before the offerwall opens. The
			// close listener does nothing.
			IgawCommon.setUserId(activity.getAppBean().getAuthCode());
			IgawAdpopcorn.openOfferWall(activity);
			IgawAdpopcorn.setSensorLandscapeEnable(activity, false);
			IgawAdpopcorn.setEventListener(activity, new IAdPOPcornEventListener() {
				public void OnClosedOfferWallPage(){

				}
			});
		
		} catch (Exception e) {
		}
	}
	
}
