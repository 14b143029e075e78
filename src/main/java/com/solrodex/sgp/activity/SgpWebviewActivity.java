/*
 * Hosts the launch flow and the game web view. onCreate checks the network; startLaunch then opens
 * the web view directly, shows a launch-error screen, shows a menu layout, or sends a start
 * request through SgpPlay. The shared int actionState blocks repeat taps on the menu buttons while
 * a start path runs. It also decides whether a finished start counts as a new user for the ad
 * manager. Start results return through startListener or facebookStartListener, which save the
 * login and call openWebView, or pass errors to showErrorDialog. Facebook login runs through a
 * UiLifecycleHelper that this activity forwards onCreate, onResume, onPause, onSaveInstanceState,
 * onDestroy and the authorize result to.
 */
package com.solrodex.sgp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.igaworks.IgawCommon;
import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpLog;
import com.solrodex.sgp.SgpPlay;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.billing.SgpBillingRecovery;
import com.solrodex.sgp.common.SgpWebView;

import java.lang.reflect.Method;
import java.util.Locale;

public class SgpWebviewActivity extends SgpBaseActivity {

    /**
     * Created in onCreate before any launch step runs. Every start request in this class goes
     * through it, with startListener or facebookStartListener passed as the callback.
     */
    SgpPlay play = null;

    /**
     * Assigned in openWebView from the inflated layout and set back to null in onDestroy. It stays
     * null while the title, wait or menu screens are shown, which is why the lifecycle methods
     * check it before use.
     */
    private SgpWebView webView = null;

    /**
     * 0 means idle and lets the menu buttons act. A button sets a non-zero value before it starts
     * work, so further taps are ignored until a result, an error or a new menu layout resets it. 1
     * or FB_STATE_PLAY_LOGIN marks a new-user start for ad tracking. 3 makes request code 2 send
     * the stored auth code.
     */
    int actionState = FB_STATE_NO_ACTION;
    /**
     * onLongPress opens the options menu only while this is true. startLaunch and both menu
     * layouts set it true; the title and web view layouts set it false.
     */
    boolean inWaitScreen = false;        //WaitScreen状態
    /**
     * Checked and cleared in onResume. There it causes a web view reload only if the ad manager
     * exists and reports ready.
     */
    private boolean reloadPending = false;
    /**
     * Set on each resume and cleared by the first window focus gain after it.
     * ScreenCorrectionHandler is therefore posted once per resume, not on every focus change.
     */
    private boolean focusPending = false;

    /**
     * Stays null when config disables Facebook, so every forwarding call checks it first.
     */
    private UiLifecycleHelper facebookHelper;
    /**
     * Created lazily by recoverBilling and then reused for later calls.
     */
    private SgpBillingRecovery billingRecovery = null;

    /**
     * Only three actionState values are named here. The values 1, 3, 4 and 5 are written as
     * literals in the button handlers, each with a trailing tag comment.
     */
    private static final int FB_STATE_NO_ACTION = 0;
    private static final int FB_STATE_PLAY_LOGIN = 2;
    private static final int FB_STATE_MYPAGE_LOGIN = 6;

    /**
     * [コンストラクタ]<BR>
     */
    public SgpWebviewActivity() {
    }

    /**
     * 長押しでオプションメニューを開く<BR>
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // Only the wait and menu screens allow the options menu. On the web view or title screen a
        // long press does nothing.
        if (inWaitScreen) {
            activity.openOptionsMenu();
        }
    }

    /**
     * The body is empty, so super.onLowMemory is not called.
     */
    @Override
    public void onLowMemory() {
    }

    /**
     * Facebook authorize results go to super and then to the helper. Any other result with a code
     * of zero or more is dispatched on its request code. Activity.RESULT_OK is -1, so a plain OK
     * result takes the else branch and only resets actionState. Any exception ends on the title
     * screen through showError with AP and 500, which formats as CODE:AP500.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
                super.onActivityResult(requestCode, resultCode, data);
                if (facebookHelper != null) {
                    facebookHelper.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode >= 0) {
                switch (requestCode) {
                case 1:
                    // The current URL is logged and reloaded for every returned code except 1.
                    if (resultCode != 1) {
                        log(webView.getUrl());
                        webView.openUrl(webView.getUrl(), true);
                    }
                    break;
                case 2:
                    // actionState 3 is set by the second menu's MD button before it opens Google
                    // login. In that case the request also carries the stored auth code and the
                    // extra true argument.
                    if (actionState == 3) {
                        String googleId = data.getStringExtra("googleId");
                        play.start(startListener, userManager.getTermId(), userManager.getAuthCode(), googleId, null, true);
                    } else {
                        String googleId = data.getStringExtra("googleId");
                        play.start(startListener, userManager.getTermId(), null, googleId, null);
                    }
                    break;
                case 3:
                    // Clears the user manager and any open Facebook session, then starts again
                    // with the terminal id and the returned Google id, and no auth code.
                    userManager.clear();
                    closeFacebookSession();
                    String googleId = data.getStringExtra("googleId");
                    play.start(startListener, userManager.getTermId(), null, googleId, null, true);
                    break;
                case 5:
                    webView.openUrl(webView.getUrl(), true);
                    break;
                case 4:
                    // Only result codes 200 and 201 show the account-linked message; any other
                    // code does nothing.
                    if (resultCode == 200 || resultCode == 201) {
                        String message = getString(R.string.SGP_MSG_INFO_ACCOUNT_LINKED);
                        SgpUtility.showMessage(activity, message);
                    }
                    break;
                default:
                    break;
                }
            } else {
                actionState = FB_STATE_NO_ACTION;
            }
        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.onActivityResult: error :" + e.getMessage());
            }
            showError("AP", 500);
        }
    }

    /**
     * Order matters here. play must exist before checkNetworkAndStart, because startLaunch can
     * call play.start before this method returns. The helper is given the saved state before any
     * layout is built. The ad manager is created on the first launch and re-initialised with this
     * activity on later ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        play = new SgpPlay(this);

        if (config.isFacebookEnabled()) {
            facebookHelper = new UiLifecycleHelper(this, sessionCallback);
            facebookHelper.onCreate(savedInstanceState);
        }

        checkNetworkAndStart();

        if (userManager.getAdManager() == null) {
            userManager.initAdManager(this);
            SgpLog.log(tag, "create setAdManager");
        } else {
            userManager.getAdManager().init(this);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: release the lifecycle object, stop loading, detach both clients,
        // unregister the context menu, destroy the view and drop the reference. The Facebook
        // helper is told next, and super runs last.
        if (webView != null && webView.lifecycle != null) {
            webView.lifecycle.release();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            webView.destroy();
            webView = null;
        }
        if (facebookHelper != null) {
            facebookHelper.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * バックキーやホームキーなど各イベントを処理する<BR>
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only the back key's ACTION_UP is handled, and only when config enables back and a web
        // view exists. The matching ACTION_DOWN, and every other key, still go to super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) &&
           (config.isBackEnabled()) && (webView != null)) {
            webView.goBack();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Pause状態で呼び出される<BR>
     */
    @Override
    public void onPause() {
        if (webView != null) {
            try {
                // WebView.onPause is looked up by reflection. If the lookup or the call fails, the
                // stack trace is printed and the rest of onPause still runs.
                Method paused = webView.getClass().getMethod("onPause");
                paused.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webView != null && webView.lifecycle != null) {
            webView.lifecycle.pause();
        }
        if (facebookHelper != null) {
            facebookHelper.onPause();
        }
        // super runs last, after the web view, its lifecycle object and the Facebook helper have
        // been paused.
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onResume follows onRestart and calls lifecycle.resume again, so after a restart the
        // lifecycle object is resumed twice.
        if (webView != null && webView.lifecycle != null) {
            webView.lifecycle.resume();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Resume状態で呼び出される<BR>
     */
    @Override
    public void onResume() {
        // super runs first. The lifecycle object is then resumed before the pending reload is
        // checked, and the web view's own onResume is reached by reflection.
        super.onResume();
        if (webView != null && webView.lifecycle != null) {
            webView.lifecycle.resume();
        }
        if (reloadPending) {
            reloadPending = false;
            // The flag is cleared even when the ad manager is missing or not ready, so in that
            // case the reload is dropped, not deferred.
            if (userManager.getAdManager() != null && userManager.getAdManager().isReady()) {
                webView.reload();
            }
        }
        // Sets up onWindowFocusChanged to post the screen correction once after this resume.
        focusPending = true;
        if (webView != null) {
            try {
                // Same reflection pattern as onPause. A failure is printed and the Facebook helper
                // still gets its onResume.
                Method unpaused = webView.getClass().getMethod("onResume");
                unpaused.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (facebookHelper != null) {
            facebookHelper.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (facebookHelper != null) {
            facebookHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // super is not called here. After a resume, the first focus gain posts
        // ScreenCorrectionHandler 500 ms later on a Handler bound to the calling thread's looper.
        if (hasFocus && focusPending) {
            focusPending = false;
            new Handler().postDelayed(new ScreenCorrectionHandler(), 500);
        }
    }

    //**************************************************************************

    private void showMessageRes(int msgKey) {
        // Swaps in the title layout with its image hidden, then shows the given string resource as
        // an alert. Dismissing the alert always leads to showFallback. The background colour is
        // applied only for a non-null, non-empty colour string.
        setContentView(R.layout.sgp_title_activity_layout);
        inWaitScreen = false;

        String color = config.getTitleBgColor();
        if (color != null && color.length() > 0) {
            RelativeLayout base = (RelativeLayout) findViewById(R.id.sgpTitleBase);
            base.setBackgroundColor(Color.parseColor(color));
        }
        ((ImageView)findViewById(R.id.sgpTitleImageView)).setVisibility(View.GONE);

        SgpUtility.showAlert(activity, new SgpUtility.onDialogFinishedListener() {

            @Override
            public void a(int result) {
                showFallback();
            }
        }, activity.getString(msgKey));
    }

    /**
     * Called through sessionCallback on each Facebook session change. A cancelled operation, a
     * closed session, or an error on a session that is not open all reset actionState to idle; the
     * error case also shows its message. An opened session changes nothing here; the start request
     * comes from userInfoCallback instead.
     */
    final void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (exception instanceof FacebookOperationCanceledException) {
            actionState = FB_STATE_NO_ACTION;
        } else {
            if (state.isOpened()) {
            } else if (state.isClosed()) {
                actionState = FB_STATE_NO_ACTION;
            } else if (exception != null) {
                actionState = FB_STATE_NO_ACTION;
                SgpUtility.showMessage(this, exception.getMessage());
            }
        }
    }

    /**
     * Shorthand for an error with neither restart nor Facebook handling. Most codes end in
     * showFallback. Code 433 opens Google login instead, and after 404, 432 or 434 dismissing the
     * alert does nothing further.
     */
    private void showError(String prefix, int errorCode) {
        showErrorDialog(prefix, errorCode, false, false);
    }

    /**
     * Always shows the title screen first, then maps errorCode to a message and to what dismissal
     * does. Dismissal opens Google login when dialog is set, otherwise shows the fallback layout
     * while fallback is still true, otherwise reruns startLaunch when restart is set. Code 499
     * skips the message and shows the new-version dialog instead.
     */
    final void showErrorDialog(String prefix, int errorCode, boolean restart, boolean facebook) {
        boolean fallback = true;
        boolean dialog = false;
        String msg = null;

        showTitleScreen();

        switch (errorCode) {
        case 404:
            msg = activity.getString(R.string.SGP_MSG_ERR_ACCOUNT_UNKNOWN);
            fallback = false;
            break;
        case 432:
            msg = activity.getString(R.string.SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT);
            fallback = false;
            break;
        case 433:
            msg = activity.getString(R.string.SGP_MSG_ERR_NOT_REGISTER_GOOGLEID);
            if (!facebook) {
                dialog = true;
            }
            fallback = false;
            break;
        case 434:
            msg = activity.getString(R.string.SGP_MSG_ERR_INVALID_INVITATION_CODE);
            fallback = false;
            break;
        case 0:
            msg = activity.getString(R.string.SGP_MSG_ERR_NETWORK);
            // Network errors carry a fixed 000 suffix, so prefix GS gives the line CODE:GS000.
            msg = msg + String.format("\nCODE:%s000", prefix);
            // fallback is cleared here only for a restart while actionState is still non-zero. In
            // that case the alert leads to startLaunch instead of the fallback layout.
            if (restart && actionState != FB_STATE_NO_ACTION) {
                fallback = false;
            }
            break;
        case 499:
            showNewVersionDialog();
            return;
        default:
            msg = activity.getString(R.string.SGP_MSG_ERR_OTHER);
            if (errorCode > 0) {
                // Positive codes are zero-padded to three digits, and Locale.US keeps the digits
                // ASCII. Prefix GS with code 7 gives CODE:GS007, and with code 500 gives
                // CODE:GS500. Negative codes get the fixed line CODE:SGPWA01 instead.
                msg = msg + String.format(Locale.US, "\nCODE:%s%03d", prefix, errorCode);
            } else {
                msg = msg + String.format("\nCODE:%s01", "SGPWA");
            }
            break;
        }

        if (restart) {
            // A restart discards any pending intent held by the user manager.
            userManager.setPendingIntent(null);
        }

        if (msg != null) {
            // This rebuild runs only when none of the title, first-menu or web view base views is
            // found. Unlike showTitleScreen, it sets the title image from the top_img drawable and
            // hides the tap image.
            if (findViewById(R.id.sgpTitleBase) == null &&
                findViewById(R.id.sgpFirstBase) == null &&
                findViewById(R.id.sgpWebviewBase) == null) {
                setContentView(R.layout.sgp_title_activity_layout);
                inWaitScreen = false;

                String color = config.getTitleBgColor();
                if (color != null) {
                    RelativeLayout base = (RelativeLayout) findViewById(R.id.sgpTitleBase);
                    base.setBackgroundColor(Color.parseColor(color));
                }
                ((ImageView)findViewById(R.id.sgpTitleImageView)).setImageDrawable(config.loadDrawable("top_img"));
                ((ImageView)findViewById(R.id.sgpTitleImageTap)).setVisibility(View.GONE);
            }
            // Copied into final locals so the anonymous listener can read them; restart is already
            // a final parameter.
            final boolean googleLogin = dialog;
            final boolean fallbackLayout = fallback;
            SgpUtility.showAlert(activity, new SgpUtility.onDialogFinishedListener() {

                @Override
                public void a(int result) {
                    if (googleLogin) {
                        SgpUtility.openGoogleLogin(activity);
                    } else if (fallbackLayout) {
                        showFallback();
                    } else if (restart) {
                        startLaunch();
                    }
                }
            }, msg);
        }
    }

    /**
     * Codes 97, 98 and 99 show their message, and dismissing it leads to the fallback layout. Any
     * other code, including 0 passed by startLaunch, shows the second menu layout. Exceptions are
     * logged only when config.isDebug is true.
     */
    private void handleLaunchError(int err) {
        try {
            switch (err) {
            case 97:
                showMessageRes(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE);
                break;
            case 98:
                showMessageRes(R.string.SGP_MSG_ERR_LIMIT_PLAY);
                break;
            case 99:
                showMessageRes(R.string.SGP_MSG_ERR_UNSUPPORTED);
                break;
            default:
                showSecondFirstLayout();
                break;
            }
        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.viewTitle: error :" + e.getMessage());
            }
        }
    }

    private void showFirstLayout(int urlKey) {
        // Builds the first menu. Each image button shows its configured drawable or is hidden,
        // actionState is reset, and click handlers are attached. The bottom margin then goes on
        // either the Facebook button or the apps button.
        setContentView(R.layout.sgp_first_activity_layout);
        inWaitScreen = true;
        try {
            // buttonId and fileNames are parallel arrays: entry i of one must describe the same
            // button as entry i of the other. A null or empty file name hides that button.
            int[] buttonId = {R.id.sgpFirstInfo, R.id.sgpFirstBtnApps, R.id.sgpFirstBtnMovie, R.id.sgpFirstBtnTop, R.id.sgpFirstBtnMypage};
            String[] fileNames = {config.getInfoImage(), config.getAppsImage(), config.getMovieImage(), config.getTopImage(), config.getMypageImage()};
            String color = config.getFirstBgColor();

            if (color != null) {
                RelativeLayout base = (RelativeLayout) findViewById(R.id.sgpFirstBase);
                base.setBackgroundColor(Color.parseColor(color));
            }

            for (int i = 0; i < buttonId.length; i++) {
                ImageView image = (ImageView) findViewById(buttonId[i]);
                if (fileNames[i] != null && fileNames[i].length() > 0) {
                    image.setImageDrawable(config.loadDrawable(fileNames[i]));
                } else {
                    image.setVisibility(View.GONE);
                    image.invalidate();
                }
            }

            // Reset before the listeners are attached, so a freshly shown menu accepts the first
            // tap even if an earlier flow left a state behind.
            actionState = FB_STATE_NO_ACTION;
            ((ImageButton) findViewById(R.id.sgpFirstBtnMypage)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets state 4 and shows the wait layout. It then stores the mypage URL, with
                    // the user query string appended, as the scene before the start request, so
                    // openWebView opens that page once the start succeeds.
                    if (actionState == FB_STATE_NO_ACTION) {
                        actionState = 4; /* FB_STATE_MYPAGE */
                        setContentView(R.layout.sgp_wait_activity_layout);
                        ImageView image = (ImageView) activity.findViewById(R.id.sgpWaitImageView);

                        String fileName = config.getInfoImage();
                        if (fileName != null && fileName.length() > 0) {
                            image.setImageDrawable(config.loadDrawable(fileName));
                        } else {
                            image.setVisibility(View.GONE);
                        }
                        image.invalidate();
                        inWaitScreen = false;
                        showWaitScreen();
                        String url = config.getMypageUrl() + userManager.buildQueryString("?");
                        userManager.setScene(url);
                        play.start(startListener, userManager.getTermId(), userManager.getAuthCode(), null, null);
                    }
                }
            });

            ((ImageButton) findViewById(R.id.sgpFirstBtnTop)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // State 5 blocks repeat taps while the start request with the stored auth code
                    // runs. The scene stays as startLaunch set it.
                    if (actionState == FB_STATE_NO_ACTION) {
                        actionState = 5; /* FB_STATE_TOP */
                        showWaitScreen();
                        play.start(startListener, userManager.getTermId(), userManager.getAuthCode(), null, null);
                    }
                }
            });

            ((ImageButton) findViewById(R.id.sgpFirstBtnApps)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the store URL without keeping it in the back stack. A bad URL or a
                    // missing handler is only logged, and actionState is not changed.
                    if (actionState == FB_STATE_NO_ACTION) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getStoreUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            if (config.isDebug()) {
                                logError("SgpWebviewActivity.playNew: error :" + e.getMessage());
                            }
                        }
                    }
                }
            });

            ((ImageButton) findViewById(R.id.sgpFirstBtnMovie)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionState == FB_STATE_NO_ACTION) {
                        // Launched with startActivity, not for a result, so the request_code extra
                        // is passed only as intent data.
                        Intent intent = new Intent(SgpWebviewActivity.this, SgpMovieActivity.class);
                        intent.putExtra("request_code", 1);
                        startActivity(intent);
                    }
                }
            });

            LoginButton button = (LoginButton) findViewById(R.id.sgpFirstBtnFacebook);
            // When Facebook is enabled, the click handler sets FB_STATE_MYPAGE_LOGIN only if the
            // active session is already OPENING at click time. userInfoCallback then sends the
            // Facebook start request only for that state or FB_STATE_PLAY_LOGIN.
            if (config.isFacebookEnabled()) {
                button.setReadPermissions("user_friends");
                button.setUserInfoChangedCallback(userInfoCallback);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Session activeSession = Session.getActiveSession();
                        if (activeSession != null && activeSession.getState().equals(SessionState.OPENING)) {
                            actionState = FB_STATE_MYPAGE_LOGIN;
                        }
                    }
                });
                button.setOnErrorListener(loginErrorListener);
            } else {
                button.setVisibility(View.GONE);
                button.invalidate();
            }

            float scale = config.getDensityScale();

            // The cast assumes the Facebook button sits in a RelativeLayout. If it does not, the
            // exception skips the margin step and is logged below.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) button.getLayoutParams();
            int[] rules = param.getRules();

            // The ALIGN_PARENT_BOTTOM rule is nonzero when the Facebook button is pinned to the
            // bottom; the bottom margin goes on that button, otherwise on the apps button. Scale 8.0
            // at density 1.5 gives a 12 pixel margin.
            if (config.isFacebookEnabled() && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
                log("Facebook連携有 且つ Facebookのログインボタンが最下部の場合: " + rules[RelativeLayout.ALIGN_PARENT_BOTTOM] + " : " + (int) (scale * SgpUtility.getDensity(activity)));
                MarginLayoutParams margin = (MarginLayoutParams) button.getLayoutParams();
                margin.bottomMargin = (int) (scale * SgpUtility.getDensity(activity));
                button.invalidate();
            } else {
                log("Facebook連携無 又は Facebook連携有でFacebookログインボタンが最下部で無い場合: " + rules[RelativeLayout.ALIGN_PARENT_BOTTOM] + " : " + (int) (scale * SgpUtility.getDensity(activity)));
                ImageButton appsButton = (ImageButton)findViewById(R.id.sgpFirstBtnApps);
                MarginLayoutParams margin = (MarginLayoutParams) appsButton.getLayoutParams();
                margin.bottomMargin = (int) (scale * SgpUtility.getDensity(activity));
                appsButton.invalidate();
            }
        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.playNew: error :" + e.getMessage());
            }
        }
    }

    final void reportGameStart(String userId) {
        // Counts a start as a new user for the ad manager only when actionState is 1 or
        // FB_STATE_PLAY_LOGIN, the states set by the second menu's start and Facebook buttons.
        // startListener repeats the same check inline.
        if (actionState == 1 || actionState == FB_STATE_PLAY_LOGIN) {
            activity.log("new Play");
            if (userManager.getAdManager() != null) {
                activity.log("call AdManager");
                userManager.getAdManager().trackNewUser(this, userId);
            }
        }
    }

    private void showTitleScreen() {
        try {
            // Used as the backdrop for the error and new-version dialogs. It swaps in the title
            // layout and applies the title colour and the info image when they are configured.
            // Failures, such as a colour string that Color.parseColor rejects, are logged only in
            // debug.
            setContentView(R.layout.sgp_title_activity_layout);
            inWaitScreen = false;

            String color = config.getTitleBgColor();
            if (color != null) {
                RelativeLayout base = (RelativeLayout) findViewById(R.id.sgpTitleBase);
                base.setBackgroundColor(Color.parseColor(color));
            }
            ImageView image = (ImageView) activity.findViewById(R.id.sgpTitleImageView);
            String fileName = config.getInfoImage();
            if (fileName != null && fileName.length() > 0) {
                image.setImageDrawable(config.loadDrawable(fileName));
            }

        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.viewTitle: error :" + e.getMessage());
            }
        }
    }

    /**
     * ネットワークを確認して起動処理を開始<BR>
     */
    final void checkNetworkAndStart() {
        // Launch type 1 skips the network check entirely. Otherwise an offline device gets a
        // retry-or-cancel choice. Retry re-enters this method, so the prompt repeats until the
        // network is up or the user cancels to the fallback layout.
        if (config.getLaunchType().compareTo("1") == 0) {
            startLaunch();
        } else if (SgpUtility.isNetworkAvailable(this)) {
            startLaunch();
        } else {
            String listItems[] = {
                getApplicationContext().getResources().getString(R.string.SGP_CAPTION_RERTY),
                getApplicationContext().getResources().getString(android.R.string.cancel) };

            SgpUtility.showChoiceDialog(this, new SgpUtility.onDialogFinishedListener() {

                @Override
                public void a(int result) {
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        checkNetworkAndStart();
                    } else {
                        showFallback();
                    }
                }
            }, activity.getString(R.string.SGP_MSG_ERR_NETWORK), null, listItems);
        }
    }

    final void startLaunch() {
        try {
            // Shows the wait layout, then chooses where to go. An external storage failure gives
            // code 97. An empty or zero launch param opens the web view. A recorded network error
            // goes to handleLaunchError with 0. Otherwise either the first menu or a direct start
            // request follows.
            setContentView(R.layout.sgp_wait_activity_layout);
            inWaitScreen = true;

            // For launch types other than 1, this shows the info image and, when offline, a retry
            // dialog. The dialog is shown without returning, so the steps below still run while it
            // is up.
            if (config.getLaunchType().compareTo("1") != 0) {
                ImageView image = (ImageView) findViewById(R.id.sgpWaitImageView);
                String fileName = config.getInfoImage();
                if (fileName != null && fileName.length() > 0) {
                    image.setImageDrawable(config.loadDrawable(fileName));
                } else {
                    image.setVisibility(View.GONE);
                }
                image.invalidate();

                if (!SgpUtility.isNetworkAvailable(this)) {
                    String listItems[] = {
                        getApplicationContext().getResources().getString(R.string.SGP_CAPTION_RERTY),
                        getApplicationContext().getResources().getString(android.R.string.cancel) };

                    SgpUtility.showChoiceDialog(this, new SgpUtility.onDialogFinishedListener() {

                        @Override
                        public void a(int result) {
                            if (result == DialogInterface.BUTTON_POSITIVE) {
                                startLaunch();
                            } else {
                                showFallback();
                            }
                        }
                    }, activity.getString(R.string.SGP_MSG_ERR_NETWORK), null, listItems);
                }
            }

            try {
                // Any failure here stops the launch and shows the external storage message through
                // code 97.
                SgpUtility.checkExternalStorage(this);
            } catch (Exception e) {
                handleLaunchError(97);
                return;
            }

            String url = null;
            Intent i = getIntent();

            try {
                url = i.getStringExtra("url");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The url extra becomes the scene even when it is null. openWebView then falls back to
            // the default URL.
            userManager.setScene(url);

            if (config.getLaunchParam().length() == 0) {
                openWebView();
            } else {
                int code;
                try {
                    // A non-numeric param falls back to 0 through the catch. So "abc" and "0" both
                    // open the web view directly, while "1" continues to the network and billing
                    // checks.
                    code = Integer.parseInt(config.getLaunchParam());
                } catch (Exception e) {
                    code = 0;
                }
                if (code == 0) {
                    openWebView();
                } else if (userManager.isNetworkError()) {
                    handleLaunchError(0);
                } else {
                    // A pending billing clears the buying SKU. Only launch type 2 also starts
                    // billing recovery, with no listener.
                    if (userManager.hasBillingPending()) {
                        userManager.setBuyingSku(null);
                        if ("2".equals(config.getLaunchType())) {
                            recoverBilling(null);
                        }
                    }

                    // from stays 0 when the intent has a non-empty from extra, so the start
                    // request is sent directly. Without that extra, from becomes the id looked up
                    // for the gametop_btn_mypage drawable, and the first menu is shown only when
                    // that id is positive.
                    int from = 0;
                    try {
                        String f = i.getStringExtra("from");
                        if (f != null && f.length() != 0) {
                            from = 0;
                        } else {
                            from = config.getResourceId("gametop_btn_mypage", "drawable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (from > 0) {
                        showFirstLayout(1);
                    } else {
                        play.start(startListener, userManager.getTermId(), userManager.getAuthCode(), null, null);
                    }
                }
            }
        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.onCreate: error :" + e.getMessage());
            }
        }
    }

    final void showSecondFirstLayout() {
        // Second menu, shown when a start returns no user id or when a launch error is not 97, 98
        // or 99. It follows the same parallel-array pattern as showFirstLayout. Its start button
        // sets state 1 and its Facebook button sets FB_STATE_PLAY_LOGIN, and those are the states
        // reportGameStart treats as new users.
        setContentView(R.layout.sgp_first2_activity_layout);
        inWaitScreen = true;
        try {
            int[] buttonId = {R.id.sgpFirst2Info, R.id.sgpFirst2BtnMD, R.id.sgpFirst2BtnMovie, R.id.sgpFirst2BtnFFT, R.id.sgpFirst2BtnApps};
            String[] fileNames = {config.getInfoImage(), config.getMdImage(), config.getMovieImage(), config.getFftImage(), config.getApps2Image()};
            String color = config.getFirstBgColor();

            if (color != null) {
                RelativeLayout base = (RelativeLayout) findViewById(R.id.sgpFirst2Base);
                base.setBackgroundColor(Color.parseColor(color));
            }

            for (int i = 0; i < buttonId.length; i++) {
                ImageView image = (ImageView) findViewById(buttonId[i]);
                if (fileNames[i] != null && fileNames[i].length() > 0) {
                    image.setImageDrawable(config.loadDrawable(fileNames[i]));
                } else {
                    image.setVisibility(View.GONE);
                    image.invalidate();
                }
            }

            actionState = FB_STATE_NO_ACTION;

            ((ImageButton) findViewById(R.id.sgpFirst2BtnFFT)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets state 1 and sends the start request with only the terminal id, without
                    // the stored auth code.
                    if (actionState == FB_STATE_NO_ACTION) {
                        actionState = 1; /* FB_STATE_FFT */
                        showWaitScreen();
                        play.start(startListener, userManager.getTermId(), null, null, null);
                    }
                }
            });

            ((ImageButton) findViewById(R.id.sgpFirst2BtnMD)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Does not start play itself. State 3 is the value onActivityResult checks for
                    // request code 2 to include the stored auth code.
                    if (actionState == FB_STATE_NO_ACTION) {
                        actionState = 3; /* FB_STATE_MD */
                        SgpUtility.openGoogleLogin(activity);
                    }
                }
            });

            ((ImageButton) findViewById(R.id.sgpFirst2BtnMovie)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionState == FB_STATE_NO_ACTION) {
                        Intent intent = new Intent(SgpWebviewActivity.this, SgpMovieActivity.class);
                        intent.putExtra("request_code", 1);
                        startActivity(intent);
                    }
                }
            });

            ((ImageButton) findViewById(R.id.sgpFirst2BtnApps)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionState == FB_STATE_NO_ACTION) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getStoreUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            if (config.isDebug()) {
                                logError("SgpWebviewActivity.playNew: error :" + e.getMessage());
                            }
                        }
                    }
                }
            });

            LoginButton button = (LoginButton) findViewById(R.id.sgpFirst2BtnFacebook);
            if (config.isFacebookEnabled()) {
                button.setReadPermissions("user_friends");
                button.setUserInfoChangedCallback(userInfoCallback);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Session activeSession = Session.getActiveSession();
                        if (activeSession != null && activeSession.getState().equals(SessionState.OPENING)) {
                            actionState = FB_STATE_PLAY_LOGIN;
                        }
                    }
                });
                button.setOnErrorListener(loginErrorListener);
            } else {
                button.setVisibility(View.GONE);
                button.invalidate();
            }

            float scale = config.getDensityScale();

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) button.getLayoutParams();
            int[] rules = param.getRules();

            // Same margin rule as the first menu, except that when the Facebook button is not at
            // the bottom, the margin goes on the MD button.
            if (config.isFacebookEnabled() && (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0)) {
                log("Facebook連携有 且つ Facebookのログインボタンが最下部の場合: " + rules[RelativeLayout.ALIGN_PARENT_BOTTOM] + " : " + (int) (scale * SgpUtility.getDensity(activity)));
                MarginLayoutParams margin = (MarginLayoutParams) button.getLayoutParams();
                margin.bottomMargin = (int) (scale * SgpUtility.getDensity(activity));
                button.invalidate();
            } else {
                log("Facebook連携無 又は Facebook連携有でFacebookログインボタンが最下部で無い場合: " + rules[RelativeLayout.ALIGN_PARENT_BOTTOM] + " : " + (int) (scale * SgpUtility.getDensity(activity)));
                ImageButton mdButton = (ImageButton)findViewById(R.id.sgpFirst2BtnMD);
                MarginLayoutParams margin = (MarginLayoutParams) mdButton.getLayoutParams();
                margin.bottomMargin = (int) (scale * SgpUtility.getDensity(activity));
                mdButton.invalidate();
            }
        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.playNew: error :" + e.getMessage());
            }
        }
    }

    /**
     * WaitScreenを表示<BR>
     */
    final void showWaitScreen() {
        // Unlike startLaunch, this wait layout always hides its image and leaves inWaitScreen
        // unchanged.
        setContentView(R.layout.sgp_wait_activity_layout);
        ImageView image = (ImageView) findViewById(R.id.sgpWaitImageView);
        image.setVisibility(View.GONE);
        image.invalidate();
    }

    /**
     * Play再開<BR>
     */
    final void openWebView() {
        try {
            // Resets actionState and clears the saved state first, so any button flow is over once
            // the web view opens.
            actionState = FB_STATE_NO_ACTION;

            userManager.clearSavedState();

            // Launch type 1 hands control to the activity class named in config and finishes this
            // one, so no web view is created here.
            if (config.getLaunchType().compareTo("1") == 0) {
                Intent intent = new Intent();
                intent.setClassName(activity.getApplication().getPackageName(), config.getActivityClassName());
                activity.startActivity(intent);
                finish();
            } else {
                String url = userManager.getScene();

                // With a null scene and launch param "1", the URL is the default URL followed by
                // buildQueryString("?"). With an empty launch param, the default URL is used
                // unchanged.
                if (url == null || url.length() == 0) {
                    if (config.getLaunchParam().length() == 0) {
                        url = config.getDefaultUrl();
                    } else {
                        url = config.getDefaultUrl() + userManager.buildQueryString("?");
                    }
                }

                userManager.setScene(url);

                // Landscape and portrait use different layouts, but both must contain the
                // sgpWebView id.
                if (isLandscape()) {
                    setContentView(R.layout.land_webview_activity_layout);
                } else {
                    setContentView(R.layout.sgp_webview_activity_layout);
                }
                inWaitScreen = false;

                webView = (SgpWebView) findViewById(R.id.sgpWebView);
                // A layout without that view leaves webView null and shows the fallback layout
                // instead.
                if (webView == null) {
                    showFallback();
                } else {
                    // Registered with the user manager and given this activity as listener before
                    // the first URL load.
                    userManager.setWebView(webView);
                    webView.setListener(this);
                    // Fully transparent background, so the layout's own background shows through
                    // transparent page areas.
                    webView.setBackgroundColor(Color.parseColor("#00000000"));
                    webView.openUrl(url);
                }
            }
        } catch (Exception e) {
            if (config.isDebug()) {
                logError("SgpWebviewActivity.playContinue: error :" + e.getMessage());
            }
        }
    }

    final void closeFacebookSession() {
        // Closes the active session and clears its cached token. A missing or already closed
        // session is left alone.
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && !activeSession.isClosed()) {
            activeSession.closeAndClearTokenInformation();
        }
    }

    public void recoverBilling(SgpBillingRecovery.BillingRecoveryListener listener) {
        // Creates the recovery helper on the first call and reuses it afterwards. The listener may
        // be null, as startLaunch passes.
        if (this.billingRecovery == null) {
            this.billingRecovery = new SgpBillingRecovery(activity);
        }
        if (this.billingRecovery != null) {
            this.billingRecovery.recover(listener);
        }
    }

    @SuppressWarnings("deprecation")
    public void showNewVersionDialog() {
        showTitleScreen();

        String message = activity.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION);
        SgpUtility.showAlertWithTitle(activity, new SgpUtility.onDialogFinishedListener() {

            @Override
            public void a(int result) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                prepareExit();
                finish();
                if (userManager.getAdManager() != null) {
                    if (userManager.getAdManager().isIgawEnabled()) {
                        IgawCommon.endSession();
                    }
                }
                // killProcess comes last, so the store intent, finish and session end are all
                // issued before the process exits.
                Process.killProcess(Process.myPid());
            }
        }, message, config.getNewVersionTitle());
    }

    /**
     * The error and cancel paths in this class end here. It only delegates to the base class's
     * default layout.
     */
    public void showFallback() {
        showDefaultLayout();
    }

    /**
     * Clears the user manager, then reruns the full launch from the wait screen.
     */
    public void restartLaunch() {
        userManager.clear();
        startLaunch();
    }

    /**
     * Shows a message dialog and dismisses it at once. It is posted 500 ms after the first focus
     * gain that follows a resume.
     */
    class ScreenCorrectionHandler implements Runnable {

        @Override
        public void run() {
            Dialog dialog = SgpUtility.showMessage(activity, "Resume!");
            dialog.dismiss();
        }
    }

    /**
     * Passed to UiLifecycleHelper in onCreate. Field initialisers run before onCreate, so the
     * field is already set when onCreate uses it.
     */
    private SessionStatusCallback sessionCallback = new SessionStatusCallback();

    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChanged(session, state, exception);
        }
    }

    /**
     * Stores the fetched user, which may be null. It sends a Facebook-linked start request only
     * when a user is present and a login button has set a login state. The request carries the
     * auth code, the stored Google id and the Facebook id.
     */
    private LoginButton.UserInfoChangedCallback userInfoCallback = new LoginButton.UserInfoChangedCallback()
    {
        public void onUserInfoFetched(GraphUser user)
        {
            userManager.setFacebookUser(user);

            if (userManager.getFacebookUser() != null)
            {
                if (actionState == FB_STATE_PLAY_LOGIN || actionState == FB_STATE_MYPAGE_LOGIN)
                {
                    config.log(tag, "GraphUser: " + userManager.getFacebookUser().getInnerJSONObject());
                    play.start(facebookStartListener, userManager.getTermId(),
                            userManager.getAuthCode(), userManager.getGoogleId(),
                            userManager.getFacebookUser().getId(), true);
                }
            }
        }
    };

    /**
     * Only logs the failure; actionState is not reset on a login error.
     */
    private LoginButton.OnErrorListener loginErrorListener = new LoginButton.OnErrorListener() {

        @Override
        public void onError(FacebookException exception) {
            if (exception != null) {
                config.log(tag, "Exception: " + exception.getMessage());
            }
        }
    };

    SgpPlay.OnStartFinishedListener startListener = new SgpPlay.OnStartFinishedListener() {
        /**
         * エラーで呼び出される
         */
        public void a(int err) {
            actionState = FB_STATE_NO_ACTION;
            // Code 555 is handled like a success and opens the web view. Any other code shows the
            // GS error with restart: 404, 432 and 434 rerun the launch, 433 opens Google login,
            // 499 shows the new-version dialog, and the rest go to the fallback layout.
            if (err == 555) {
                openWebView();
            } else {
                showErrorDialog("GS", err, true, false);
            }
        }

        /**
         * Start処理完了で呼び出される
         */
        public void a(String response, String userId, String token, String userName) {
            try {
                // An empty user id means the server returned no account, so the second menu is
                // shown. A positive status blocks play with code 98. Otherwise the new-user check
                // runs, the login is saved, the ad manager is initialised and the web view opens.
                if (userId == null || userId.length() == 0) {
                    showSecondFirstLayout();
                } else {
                    if (userManager.getStatus() > 0) {
                        handleLaunchError(98);
                    } else {
                        // Same new-user check as reportGameStart, written inline here.
                        if (actionState == 1 || actionState == FB_STATE_PLAY_LOGIN) {
                            activity.log("new Play");
                            if (userManager.getAdManager() != null) {
                                activity.log("call AdManager");
                                userManager.getAdManager().trackNewUser(SgpWebviewActivity.this, userId);
                            }
                        }

                        userManager.saveLogin(userId, token, userName);

                        if (userManager.getAdManager() != null) {
                            activity.getLogger().log("SgpWebviewActivity", "GameStartボタンタップ時のTapjoy接続");
                            userManager.getAdManager().initTapjoy();
                        }
                        openWebView();
                    }
                }
            } catch (Exception e) {
                if (config.isDebug()) {
                    logError("SgpWebviewActivity->OnStartFinishedListener.onStart: error :" + e.getMessage());
                }
            }
        }
    };

    SgpPlay.OnStartFinishedListener facebookStartListener = new SgpPlay.OnStartFinishedListener() {
        /**
         * エラーで呼び出される
         */
        public void a(int err) {
            // A 404 retries instead of failing. With a stored auth code, startFacebookLogin is
            // called with the Facebook id; without one, a plain start is sent with only the
            // Facebook id. Both retries pass this same listener, so a repeated 404 retries again.
            if (err == 555) {
                actionState = FB_STATE_NO_ACTION;
                openWebView();
            } else if (err == 404) {
                if (userManager.getAuthCode() != null && userManager.getAuthCode().length() != 0) {
                    play.startFacebookLogin(facebookStartListener, userManager.getTermId(), userManager.getAuthCode(),
                            null, userManager.getFacebookUser().getId());
                } else {
                    play.start(facebookStartListener, userManager.getTermId(), null, null,
                            userManager.getFacebookUser().getId());
                }
            } else {
                // Other errors close the Facebook session and show the GS error with the Facebook
                // flag set, so code 433 does not offer Google login here.
                actionState = FB_STATE_NO_ACTION;
                closeFacebookSession();
                showErrorDialog("GS", err, true, true);
            }
        }

        /**
         * Start処理完了で呼び出される
         */
        public void a(String response, final String userId, final String token, final String userName) {
            try {
                if (userId == null || userId.length() == 0) {
                    showSecondFirstLayout();
                } else {
                    if (userManager.getStatus() > 0) {
                        handleLaunchError(98);
                    } else {
                        // With no local auth code, the login is saved and the web view opens at
                        // once. A local auth code equal to the returned id does the same. A
                        // different id asks for confirmation first, and declining only closes the
                        // Facebook session.
                        if (userManager.getAuthCode() == null || userManager.getAuthCode().length() == 0) {
                            reportGameStart(userId);
                            userManager.saveLogin(userId, token, userName);
                            if (userManager.getAdManager() != null) {
                                activity.getLogger().log("SgpWebviewActivity", "Facebook連携:ローカルAuth無しのTapjoy接続");
                                userManager.getAdManager().initTapjoy();
                            }
                            openWebView();
                        } else {
                            // compareTo returns 0 only for equal strings: a stored auth code "u1"
                            // with user id "u1" takes this branch, while "u2" goes to the confirm
                            // dialog.
                            if (userManager.getAuthCode() != null && userManager.getAuthCode().compareTo(userId) == 0) {
                                reportGameStart(userId);
                                userManager.saveLogin(userId, token, userName);
                                if (userManager.getAdManager() != null) {
                                    activity.getLogger().log("SgpWebviewActivity", "Facebook連携:ローカルAuth同じのTapjoy接続");
                                    userManager.getAdManager().initTapjoy();
                                }
                                openWebView();
                            } else {
                                SgpUtility.showConfirmDialog(activity, new SgpUtility.onDialogFinishedListener() {

                                    @Override
                                    public void a(int result) {
                                        // Only the positive button accepts the returned account;
                                        // any other choice closes the Facebook session and leaves
                                        // the current screen.
                                        if (result == DialogInterface.BUTTON_POSITIVE) {
                                            reportGameStart(userId);
                                            userManager.saveLogin(userId, token, userName);
                                            if (userManager.getAdManager() != null) {
                                                activity.getLogger().log("SgpWebviewActivity", "Facebook連携:Auth不一致時のTapjoy接続");
                                                userManager.getAdManager().initTapjoy();
                                            }
                                            openWebView();
                                        } else {
                                            closeFacebookSession();
                                        }
                                    }
                                }, activity.getString(R.string.SGP_MSG_CONFIRM_FACEBOOK),
                                   activity.getString(R.string.SGP_TITLE_CONFIRM_FACEBOOK));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (config.isDebug()) {
                    logError("SgpWebviewActivity->OnStartFinishedListener.onStart(Facebook): error :" + e.getMessage());
                }
            }
        }
    };
}
