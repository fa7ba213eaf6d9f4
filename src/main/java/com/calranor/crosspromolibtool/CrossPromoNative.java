package com.calranor.crosspromolibtool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that registers itself for the application's activity lifecycle events, so that its
 * WebViews pause, resume and are torn down together with the activity given to SetActivity.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CrossPromoNative implements Application.ActivityLifecycleCallbacks {
	/**
	 * Gates printCrossPromoLogs; while it is true every log line goes to verbose logcat.
	 */
	public static final boolean DEBUG_CROSSPROMO = true;

	/**
	 * Injected into pages as __CPLIB_VERSION__ and compared with the page's own "version" to set
	 * m_fullscreenFromHtml.
	 */
	public static final String VERSION = "2.5";

	// URL STARTS
	private static final String URL_ACTION_HTTP = "http://";
	private static final String URL_ACTION_HTTPS = "https://";
	private static final String URL_ACTION_EXTERNAL = "external://";
	private static final String URL_ACTION_EXTERNALS = "externals://";
	private static final String URL_ACTION_PURCHASE = "purchase://";
	private static final String URL_ACTION_BACK = "back://";
	private static final String URL_ACTION_EXIT = "exit://";
	private static final String URL_ACTION_INGAME_LOCATION = "ingamelocation://";

	// POSITION CONSTANTS
	private static final int VTOP = 1 << 0;
	/**
	 * Position bits are read from the page's "position" number and OR-ed together, e.g. 18 =
	 * VCENTER (2) | HCENTER (16), which centres the popup. VTOP and HLEFT are never tested, so
	 * they act the same as having no vertical or horizontal bit: the offset stays 0.
	 */
	private static final int VCENTER = 1 << 1;
	private static final int VBOTTOM = 1 << 2;
	private static final int HLEFT = 1 << 3;
	private static final int HCENTER = 1 << 4;
	private static final int HRIGHT = 1 << 5;

	/**
	 * Values stored in m_contentType; -1 there means nothing is being shown.
	 */
	public static final int CPContentTypes_MOREGAMES = 1;
	public static final int CPContentTypes_INTERSTITIAL = 2;
	public static final int CPContentTypes_BANNER = 3;
	/**
	 * Error kinds passed to showErrorCallback; the "not available" kind is chosen from the current
	 * content type.
	 */
	public static final int CPErrorType_MOREGAMES_NA = 1;
	public static final int CPErrorType_INTERSTITIAL_NA = 2;
	public static final int CPErrorType_BANNER_NA = 3;

	public static final int CPErrorType_NET_NA = 4;

	private static final String TAG = "CrossPromoNative";
	/**
	 * Preference file holding launch times, the page's CPE data, and the last zip URL and server
	 * date, each keyed by package name.
	 */
	private static final String PREFS_NAME = "CROSS_PROMO_2";
	/**
	 * JSON text returned by the page in "cpedata", saved here and injected back into the next page
	 * as __CPEDATA__.
	 */
	private static final String CPEDataKey = "crosspromotion.CPEData";
	
	/**
	 * Both keys store epoch milliseconds; firstLaunch is written once and lastLaunch on each
	 * calculateStaticGameData call.
	 */
	private static final String firstLaunchKey = "crosspromotion.firstLaunch";
	private static final String lastLaunchKey = "crosspromotion.lastLaunch";

	/**
	 * Cleared in onActivityDestroyed, so the next getInstance builds a fresh object.
	 */
	private static CrossPromoNative m_instance = null;
	/**
	 * Used to post work to the UI thread, read the window size, add the anchor layout and check
	 * connectivity; null until SetActivity.
	 */
	public static Activity m_currentActivity = null;

	/**
	 * Campaign ids start as "1" and are replaced by SetWebViewParams for the type being shown;
	 * they go out with tracking, opened and closed callbacks.
	 */
	private static String m_interstitialID = "1";
	private static String m_moreGamesID = "1";
	private static String m_bannerID = "1";

	/**
	 * Compared case-insensitively with "google" and "amazon" when a purchase link is tapped.
	 */
	private static String m_store = "google";
	private static String m_language = null;
	private static String m_country = null;
	private static String m_appName = null;
	private static String m_appVersion = null;
	/**
	 * Whole days derived in calculateStaticGameData and added to the game params as
	 * __INSTALL_DAYS__ and __RETENTION__.
	 */
	private static long m_daysSinceInstall = 0;
	private static long m_daysSinceLastlaunch = 0;
	private static String m_cpedata = null;


	/**
	 * Decor view size read in injectHTMLParameter; stays 0 until the first injection, so popup
	 * sizes depend on injection having run.
	 */
	private static int m_width = 0;
	private static int m_height = 0;
	/**
	 * True only while an interstitial is being prepared, set as a side effect of
	 * injectHTMLParameter.
	 */
	private static boolean m_fullscreen = false;
	/**
	 * Read by path lookup, tracking, callbacks and error choice; reset to -1 only by
	 * removeWebViewAndTriggerClosedCallBack.
	 */
	private static int m_contentType = -1;


	/**
	 * Application context taken from the activity in SetActivity, used for preferences, files,
	 * assets and system services.
	 */
	private static Context m_context = null;

	// ********************** PATHES ****************************************************
	private static String m_filePath = null;
	private static String m_datafilePath = null;
	/**
	 * The three page paths are plain filesystem paths set by getFilePath and null until it runs.
	 */
	private static String m_moreGamesfilePath = null;
	private static String m_interstitialfilePath = null;
	private static String m_bannerfilePath = null;
	/**
	 * Percent width and height and position bits returned by the page; the defaults mean full
	 * width, full height, centred (18 = VCENTER | HCENTER).
	 */
	private static String m_strWidthFromHtml = "100";
	private static String m_strHeightFromHtml = "100";
	private static String m_strPositionFromHtml = "18";
	/**
	 * True when the page's version is at least VERSION; together with m_fullscreen it makes the
	 * popup cover the whole window.
	 */
	private static Boolean m_fullscreenFromHtml = false;
	/**
	 * Screen density set in SetActivity; m_orientation is the display rotation index (0 to 3) read
	 * during injection.
	 */
	private int m_dpi = 0;
	private int m_orientation =0;

	// ******************** JSON ****************************
	private JSONObject m_gameParam = null;

	// **************** LIFE CYCLE IMPLEMENTATION **********************************
	private WebView m_webView = null;
	private WebView m_externalView = null;
	/**
	 * Transparent layout added to the activity's content once, used only as the anchor for
	 * showAtLocation of both popups.
	 */
	private LinearLayout m_mainLayout = null;
	/**
	 * Holds m_webView at the computed size and position.
	 */
	private PopupWindow m_popUp = null;
	private PopupWindow m_popUpExternal = null;
	/**
	 * Drives periodic fetchDataFromServer calls; replaced by SetUpdateTimeIntervalNative and
	 * cancelled on destroy.
	 */
	private Timer m_timer = null;
	/**
	 * m_lastUpdate is the time of the last fetch that passed the throttle; m_updateInterval is
	 * compared directly with millisecond differences.
	 */
	private long m_lastUpdate = 0;
	private long m_updateInterval = 600;
	/**
	 * Prefix for the ".datetime" and ".lastURL" preference keys and the package looked up for
	 * meta-data.
	 */
	private String m_packageName = null;

	/**
	 * Makes the fetchParams page call happen on the first onPageFinished of a new page only; it is
	 * cleared right after that call.
	 */
	private boolean m_isJavaCalled = false;
	/**
	 * Busy flag raised by showWebview and lowered when a display ends or fails; while it is set,
	 * showWebview and removeWebview return at once.
	 */
	private boolean m_isComputingDisplay = false;
    


	/**
	 * The statics outlive the instance, so a new instance puts them back to their start values.
	 */
	private CrossPromoNative() {
		printCrossPromoLogs(TAG,"----CrossPromotionWrapper called..");

        m_interstitialID = "1";
        m_moreGamesID = "1";
        m_bannerID = "1";

        m_store = "google";
        m_language = null;
        m_country = null;
        m_appName = null;
        m_appVersion = null;
        m_daysSinceInstall = 0;
        m_daysSinceLastlaunch = 0;
        m_cpedata = null;


        
        m_width = 0;
        m_height = 0;
        m_fullscreen = false;
        m_contentType = -1;


        m_context = null;

        // ********************** PATHES ****************************************************
        m_filePath = null;
    	m_datafilePath = null;
    	m_moreGamesfilePath = null;
    	m_interstitialfilePath = null;
    	m_bannerfilePath = null;
    	m_strWidthFromHtml = "100";
    	m_strHeightFromHtml = "100";
    	m_strPositionFromHtml = "18";
    	m_fullscreenFromHtml = false;
	}

	/**
	 * Lazily builds the shared instance; callers get the same object until onActivityDestroyed
	 * clears it.
	 */
	public static CrossPromoNative getInstance() {
		printCrossPromoLogs(TAG,"----CrossPromotion getInstance() called..");
		if (null == m_instance) {
			m_instance = new CrossPromoNative();
		}
		return m_instance;
	}

	// PARAMS AS PROPERTIES ******************************************************
	private void calculateStaticGameData() {
		// Computes day counts in whole days by truncating division: 36 hours since first launch
		// gives 1, 20 hours gives 0.
		final SharedPreferences settings = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		long curDateMilli = new Date().getTime();
		// A stored firstLaunch of 0 means none was ever saved, so the current time becomes the
		// install time and the result is 0 days.
		long firstLaunch = settings.getLong(firstLaunchKey, 0);
		// With no stored last launch the default is now, so retention starts at 0.
		long lastLaunch = settings.getLong(lastLaunchKey, curDateMilli);
		if (firstLaunch == 0) {
			firstLaunch = curDateMilli;
			editor.putLong(firstLaunchKey, curDateMilli);
		}
		m_daysSinceInstall = (curDateMilli - firstLaunch) / (24 * 3600 * 1000);
		m_daysSinceLastlaunch = (curDateMilli - lastLaunch) / (24 * 3600 * 1000);
		// Last launch is overwritten on every call (SetActivity and each resume), so retention
		// counts days since the previous call.
		editor.putLong(lastLaunchKey, curDateMilli);
		editor.commit();
		printCrossPromoLogs(TAG,"calculateStaticGameData: m_daysSinceInstall: " + m_daysSinceInstall + " ; m_daysSinceLastlaunch: " +m_daysSinceLastlaunch ); 
	}

	// PATH METHOD High level method
	public String getCurrentFilePath() {
		// Picks the page file for the current content type; returns null when m_contentType is -1
		// or the paths were never set.
		String retvalue = null;
		switch (m_contentType) {
		case CPContentTypes_MOREGAMES:
			retvalue = m_moreGamesfilePath;
			break;
		case CPContentTypes_INTERSTITIAL:
			retvalue = m_interstitialfilePath;
			break;
		case CPContentTypes_BANNER:
			retvalue = m_bannerfilePath;
			break;
		default:
			break;
		}

		return retvalue;
	}

	//REMOVE THE WEB VIEW
	public void removeWebview(final int type) {

		// Nothing is removed while a display is being prepared, so the views being built survive a
		// removal request.
		if (isComputingDisplay("removeWebview") == true)
			return;

		printCrossPromoLogs(TAG, "-----removeWebview start with type: " +type);

		// Teardown runs on the UI thread in this order: in-app view, main WebView, popups, then
		// the anchor layout.
		m_currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				printCrossPromoLogs(TAG, "-----removeWebview run");

				if(m_externalView != null)
				{
					m_externalView.onPause();
					m_externalView.stopLoading();
					// Loading a blank page and dropping the client stops the discarded view from
					// calling back into this class.
					m_externalView.loadUrl("about:blank");
					m_externalView.setWebViewClient(null);
					m_externalView = null;
					printCrossPromoLogs(TAG, "-----removeWebview m_externalView removed");
				}

				if (m_webView != null) {
					m_webView.onPause();
					m_webView.stopLoading();
					m_webView.loadUrl("about:blank");
					m_webView.setWebViewClient(null);
					m_webView = null;
					printCrossPromoLogs(TAG, "-----removeWebview m_webView removed");
				}
				// The main popup is dismissed and released only when it is showing; otherwise the
				// reference is kept.
				if (m_popUp != null && m_popUp.isShowing()) {
					m_popUp.dismiss();
					m_popUp = null;
					printCrossPromoLogs(TAG, "-----removeWebview m_popUp removed");
				}
				if (m_popUpExternal != null ) {
					m_popUpExternal.dismiss();
					m_popUpExternal = null;
					printCrossPromoLogs(TAG, "-----removeWebview m_popUpExternal removed");
				}
				// The anchor layout is removed from the parent that addContentView attached it to,
				// so the next display builds a new one.
				if (m_mainLayout != null) {
					m_mainLayout.removeAllViewsInLayout();
					((ViewGroup) m_mainLayout.getParent())
							.removeView(m_mainLayout);
					m_mainLayout = null;
					printCrossPromoLogs(TAG, "-----removeWebview m_mainLayout removed");
				}
				printCrossPromoLogs(TAG, "-----removeWebview end");
			}
		});
	}

	/**
	 * Closes only the in-app browser and its popup, on the UI thread; unlike removeWebview it
	 * ignores the busy flag.
	 */
	public void removeExternalWebview() {

		printCrossPromoLogs(TAG, "-----removeExternalWebview start -");
		m_currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				printCrossPromoLogs(TAG, "-----removeExternalWebview run");
				
				if(m_popUpExternal != null )
				{
					m_popUpExternal.dismiss();
					m_popUpExternal = null;
				}
				
				if(m_externalView != null)
				{
					m_externalView.stopLoading();
					m_externalView.loadData("", "text/html", "utf-8");
					m_externalView.setWebViewClient(null);
					m_externalView = null;
				}
			}
		});

	}

	/**
	 * Lowers the busy flag; when it is already down it only logs, so calling it twice is harmless.
	 */
	private void setComputingDisplayToFalse(String fromWhere)
	{
		if (m_isComputingDisplay == true) {
			m_isComputingDisplay = false;
			printCrossPromoLogs(TAG, "-----"+fromWhere+" m_isComputingDisplay is " + m_isComputingDisplay + " -> SOMETHING WAS COMPUTING -> m_isComputingDisplay should be true: " + m_isComputingDisplay);
		}
		else
			printCrossPromoLogs(TAG, "-----"+fromWhere+" m_isComputingDisplay is NOT COMPUTING -> SHOULD IGNORE THIS REQUEST");
	}

	/**
	 * Raises the busy flag; when it is already up it only logs and does not report failure to the
	 * caller.
	 */
	private void setComputingDisplayToTrue(String fromWhere)
	{
		if (m_isComputingDisplay == true)
			printCrossPromoLogs(TAG, "-----"+fromWhere+" m_isComputingDisplay is " + m_isComputingDisplay + " -> SOMETHING COMPUTING -> IGNORE THIS REQUEST");
		else {
			m_isComputingDisplay = true;
			printCrossPromoLogs(TAG, "-----"+fromWhere+" m_isComputingDisplay is NOT COMPUTING -> SHOULD PROCESS THIS REQUEST and m_isComputingDisplay should be true: " + m_isComputingDisplay);
		}

	}

	/**
	 * Returns the busy flag and logs whether the caller should go on.
	 */
	private boolean isComputingDisplay(String fromWhere)
	{
		if (m_isComputingDisplay == true)
			printCrossPromoLogs(TAG, "-----"+fromWhere+" m_isComputingDisplay is SOMETHING COMPUTING -> SHOULD IGNORE THIS REQUEST");
		else
			printCrossPromoLogs(TAG, "-----"+fromWhere+" m_isComputingDisplay is NOT COMPUTING -> SHOULD PROCESS THIS REQUEST");
		return m_isComputingDisplay;
	}

	/**
	 * Starts a display of the given content type; the result arrives later through the page calls,
	 * not as a return value.
	 */
	public void showWebview(final int type) {

		if (isComputingDisplay("showWebview") == true)
			return;

		// The previous view is removed first, under the old content type, before the busy flag
		// goes up; the removal itself runs later on the UI thread.
		removeWebview(m_contentType);
		setComputingDisplayToTrue("showWebview");
		// The content type is set before CheckHtmlContent because the path lookup, injection,
		// tracking and callbacks all read it.
		m_contentType = type;
		printCrossPromoLogs(TAG, "-----showWebview start");
		logAsNiceContenteType("showWebview");

		// When the file exists CheckHtmlContent has already started the page fetch, so nothing
		// more is done here.
		if (CheckHtmlContent(m_contentType) == true) {
			printCrossPromoLogs(TAG, "-----showWebview CheckHtmlContent(m_contentType) -> return TRUE");
			//fetchWebviewParams is called from CheckHtmlContent
		}
		else {
			printCrossPromoLogs(TAG, "-----showWebview FILE NOT EXISTS AT PATH: " +getCurrentFilePath());
			printCrossPromoLogs(TAG, "-----showWebview !CheckHtmlContent(m_contentType)");
			// The busy flag is lowered before the error so a later showWebview call is accepted.
			setComputingDisplayToFalse("showWebview");
			removeWebViewAndTriggerNAError();
		}
	}

	/**
	 * Builds and shows the popup on the UI thread from the size and position set by
	 * SetWebViewParams, then asks the page's display().
	 */
	public void showWebviewRunnable() {
		printCrossPromoLogs(TAG, "-----showWebviewRunnable()");

		m_currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				printCrossPromoLogs(TAG, "-----showWebview START run");

				int x=0, y=0, width, height;
								// Fullscreen only when the content is an interstitial and the page
								// version is new enough; the popup then covers the window at 0,0.
								if (m_fullscreen && m_fullscreenFromHtml){
					width = m_width;
					height = m_height;
				} else {

					// Worked example: m_width 1080 and width "80" gives floor(1080*80/100) = 864;
					// with position "18", x = (1080-864)/2 = 108.
					width = (int) Math.floor(m_width *Float.parseFloat( m_strWidthFromHtml) / 100);
					height = (int) Math.floor(m_height *Float.parseFloat( m_strHeightFromHtml) / 100);

					int pos = Integer.parseInt(m_strPositionFromHtml);
					
					printCrossPromoLogs(TAG, "-----showWebview m_width = " + m_width + " && m_height = " + m_height);
					printCrossPromoLogs(TAG, "-----showWebview m_strWidthFromHtml = " + m_strWidthFromHtml + " &&  m_strHeightFromHtml = " + m_strHeightFromHtml+ " && m_strPositionFromHtml = " + m_strPositionFromHtml);
					printCrossPromoLogs(TAG, "-----showWebview width = " + width + " && height = " + height);
					
					// Centre is tested before bottom and before right, so when both bits of an
					// axis are set, centring wins.
					if ((pos & VCENTER) == VCENTER) {
						printCrossPromoLogs(TAG, "-----showWebview VCENTER");
						y = (m_height - height) / 2;
					} else if ((pos & VBOTTOM) == VBOTTOM) {
						printCrossPromoLogs(TAG, "-----showWebview BOTTOM");
						y = m_height - height;
					}
					if ((pos & HCENTER) == HCENTER) {
						printCrossPromoLogs(TAG, "-----showWebview HCENTER");
						x = (m_width - width) / 2;
					} else if ((pos & HRIGHT) == HRIGHT) {
						printCrossPromoLogs(TAG, "-----showWebview RIGHT");
						x = m_width - width;
					}
				}

				printCrossPromoLogs(TAG, "----showWebview x:" + x + " y:" + y + " width:" + width + " height:" + height);

				// The anchor layout is created once per display and reused by the in-app popup.
				if (m_mainLayout == null) {
					MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					params.setMargins(0, 0, 0, 0);

					m_mainLayout = new LinearLayout(m_context);
					m_mainLayout.setLayoutParams(params);
					m_mainLayout.setPadding(0, 0, 0, 0);
					m_mainLayout.setBackgroundColor(Color.TRANSPARENT);
					m_mainLayout.setFocusable(false);
					m_mainLayout.setGravity(Gravity.NO_GRAVITY);

					m_currentActivity.addContentView(m_mainLayout, params);
				}

				// Clipping is off so the window can be placed without being pushed back inside the
				// screen.
				m_popUp = new PopupWindow(m_webView, width, height);
				m_popUp.setClippingEnabled(false);
				m_popUp.setBackgroundDrawable(null);

				// Banners stay non-focusable so the game keeps input; other types take focus so
				// the back key reaches the WebView's onKeyPreIme.
				if (m_contentType != CPContentTypes_BANNER) {
					m_popUp.setFocusable(true);
					
					// For an interstitial whose page is too old for fullscreen, touches outside
					// the popup's own rectangle (coordinates relative to the popup) are consumed
					// and logged instead of being passed on.
					if (m_fullscreen && !m_fullscreenFromHtml) {
						m_popUp.setTouchInterceptor(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								printCrossPromoLogs(TAG, "----clic view: " + v + ", x: "+ event.getX() +", y: "+ event.getY());
								if(event.getX() < 0 || event.getX() > width || event.getY() < 0 || event.getY() > height)
								{
									printCrossPromoLogs(TAG, "ignored");
									return true;
								}
								return false;
							}
						});
					}
				}
				
				m_popUp.showAtLocation(m_mainLayout, Gravity.NO_GRAVITY, x, y);
				m_isJavaCalled = true;
				// Replaces the fetch-time client, so from here on page navigation is handled by
				// the routing below.
				m_webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {

						printCrossPromoLogs(TAG, "----m_webView: onReceivedError type:" + description + " " + failingUrl);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						printCrossPromoLogs(TAG, "----m_webView: onPageFinished url:" + url);
						// Finished loads other than the data folder URL are reported: http,
						// external or back URLs as "continued" (only when online), any other as a
						// tracked action.
						boolean requestOnLocalData = false;
						if (m_datafilePath == null)
							getFilePath();
						requestOnLocalData = url.equals(m_datafilePath);

						if (!requestOnLocalData)
						{
							if (url.startsWith(URL_ACTION_HTTP) 
									|| url.startsWith(URL_ACTION_EXTERNAL) || url.startsWith(URL_ACTION_EXTERNALS)|| url.startsWith(URL_ACTION_BACK))
							{
								if (hasNetworkConnection()) {
									countinuedToURLCallBack(url);
								}
							}
							else {
								callTrackingCallBack(url);
							}
						}

						if (m_isJavaCalled == true) {
							printCrossPromoLogs(TAG, "---- m_webView.setWebViewClient onPageFinished call callJavaScriptFunctionAndGetResultBack for type:" + m_contentType);
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						printCrossPromoLogs(TAG, "----shouldOverrideUrlLoading url is:" + url);

						// Routing order: exit or data folder closes; ingamelocation tracks, closes
						// and reports the location; http, https and purchase need a network first,
						// and offline they show the network error and leave the popup open.
						if (url.startsWith(URL_ACTION_EXIT) || url.equalsIgnoreCase(m_datafilePath)) {
							printCrossPromoLogs(TAG, "----Exit url");							
							removeWebViewAndTriggerClosedCallBack();
							return true;		
						} else if (url.startsWith(URL_ACTION_INGAME_LOCATION)) {
							printCrossPromoLogs(TAG, "----InGameLocation url");
							callTrackingCallBack(url);
							removeWebViewAndTriggerClosedCallBack();
							// The close happens before the location callback, so the native side
							// sees the popup already closed.
							inGameLocationTriggeredCallback(url.substring(URL_ACTION_INGAME_LOCATION.length()));
							return true; 
						} 
						else if (url.startsWith(URL_ACTION_HTTP) || url.startsWith(URL_ACTION_HTTPS) || url.startsWith(URL_ACTION_PURCHASE) ) 
						{
							printCrossPromoLogs(TAG, "----URL_ACTION: " +url);

							if (!hasNetworkConnection())
							{
								displayError(CPErrorType_NET_NA);
								return true;
							}
						}

						if (url.startsWith(URL_ACTION_PURCHASE)) {
							printCrossPromoLogs(TAG, "----Purchase View opened");

							if (m_store
									.equalsIgnoreCase("google")) {
								printCrossPromoLogs(TAG, "----Purchase View opened: Store is google");

								String productId_ = url.substring(
										URL_ACTION_PURCHASE.length()).toString();

								printCrossPromoLogs(TAG, "----Purchase View opened: Google productId = " +productId_);

								int indX = productId_.indexOf("&");
								if (indX > -1) 
								{
									printCrossPromoLogs(TAG, "----Purchase View opened: Google indX = " + indX);
									productId_ = productId_.substring(0,
											productId_.indexOf("&"));

									String urlNew = "market://details?id=" + productId_;

									printCrossPromoLogs(TAG, "----Purchase View opened 2");

									PackageManager pm = m_currentActivity.getPackageManager();

									// The intent targets the store app's URL handler activity with
									// the market URI.
									Intent i = pm.getLaunchIntentForPackage("com.android.vending"); //play store application package name
									ComponentName comp = new ComponentName(
											"com.android.vending",
											"com.google.android.finsky.activities.LaunchUrlHandlerActivity");
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									i.setComponent(comp);
									i.setData(Uri.parse(urlNew));

									// The continued callback is sent before the store activity
									// starts.
									countinuedToURLCallBack(url);

									m_currentActivity.startActivity(i);
								} 
								else
								{
									printCrossPromoLogs(TAG, "----Purchase View NOT opened: Google indX = " + indX + " productID = " + productId_);
									removeWebViewAndTriggerClosedCallBack();
									return true;
								}
							} 
							else if (m_store.equalsIgnoreCase("amazon")) 
							{
								final String productId = url.substring(URL_ACTION_PURCHASE.length()).toString();

								String urlNew = "http://www.amazon.com/gp/mas/dl/android?" + productId;

								printCrossPromoLogs(TAG, "----Purchase View opened 3");
								printCrossPromoLogs(TAG, "----Purchase View opened 4");

								Uri uri = Uri.parse(urlNew);
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(uri);

								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

								countinuedToURLCallBack(url);

								m_currentActivity.startActivity(intent);
							}
							else
							{
								printCrossPromoLogs(TAG, "----Invalid store ???????? Defined STORE = " + m_store);
							}
							
							// Every purchase branch, an unknown store included, ends by closing
							// the popup and sending the closed callback.
							printCrossPromoLogs(TAG, "----Closing View After Purchase");
							removeWebViewAndTriggerClosedCallBack();
					
							return true;
						} 
						else if (url.startsWith(URL_ACTION_HTTP) || url.startsWith(URL_ACTION_HTTPS))
						{
							printCrossPromoLogs(TAG, "----HTTP View opened url:" +url);
						
							countinuedToURLCallBack(url);
							removeWebViewAndTriggerClosedCallBack();

							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(uri);

							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

							m_currentActivity.startActivity(intent);

							return true;
						}
						else if (url.startsWith(URL_ACTION_EXTERNAL) || url.startsWith(URL_ACTION_EXTERNALS))
						{
							printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL:" + url);

							if (!hasNetworkConnection())
							{
								displayError(CPErrorType_NET_NA);
								return true;
							}

							countinuedToURLCallBack(url);
							
							printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL after hasNetworkConnection() :" +url);

							// Load the url in an in-app web view.
							String urlchanged = ""; 
							if (url.startsWith(URL_ACTION_EXTERNAL))
								urlchanged = url.replaceFirst(URL_ACTION_EXTERNAL, URL_ACTION_HTTP);
							else
								urlchanged = url.replaceFirst(URL_ACTION_EXTERNALS, URL_ACTION_HTTPS);

							// A link that is only the bare scheme, with nothing after it, closes
							// the popup instead of opening an empty page.
							if (!urlchanged.isEmpty() && !urlchanged.equalsIgnoreCase(URL_ACTION_HTTP) && !urlchanged.equalsIgnoreCase(URL_ACTION_HTTPS) )
							{
								printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL changed:" +urlchanged);

								// On back release the in-app view first hides the keyboard if it
								// was open, else steps back in history, else closes both views
								// with the closed callback.
								m_externalView = new WebView(m_context) {
									@Override
									public boolean onKeyPreIme(int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
											printCrossPromoLogs(TAG, "External: Back press detected.");
											InputMethodManager imm = ((InputMethodManager)m_currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
											if(imm.hideSoftInputFromWindow(this.getWindowToken(), 0)){
												printCrossPromoLogs(TAG, "External: Keyboard was closed");
												return true; 
											}
											else if (m_externalView.canGoBack()) {
												printCrossPromoLogs(TAG, "External: Going back");
												m_externalView.goBack();
											}
											else{
												printCrossPromoLogs(TAG, "External: Closing the views");
												removeWebViewAndTriggerClosedCallBack();
											}
											return true;
										}
										return false;
									}
								};

								m_externalView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								m_externalView.setVerticalScrollBarEnabled(false);
								m_externalView.setHorizontalScrollBarEnabled(false);

								WebSettings settings = m_externalView.getSettings();
								settings.setJavaScriptEnabled(true);							
								settings.setDomStorageEnabled(true);
								settings.setBuiltInZoomControls(false);
								settings.setDisplayZoomControls(false);
								settings.setUseWideViewPort(false);							

								LinearLayout externalLinearLayout = new LinearLayout(m_context);
								externalLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
								externalLinearLayout.addView(m_externalView);


								// The in-app popup takes the full window size from the last
								// injection and is anchored on the same layout as the main popup.
								m_popUpExternal = new PopupWindow(externalLinearLayout, m_width, m_height);
								m_popUpExternal.setClippingEnabled(false);
								m_popUpExternal.setBackgroundDrawable(null);
								m_popUpExternal.setFocusable(true);

								m_popUpExternal.showAtLocation(m_mainLayout,Gravity.FILL, 0, 0);
								m_popUpExternal.update();

								m_externalView.setWebViewClient(new WebViewClient() {

									@Override
									public void onReceivedError(WebView view, int errorCode,
											String description, String failingUrl) {

										// Host, file, URL and connection errors close everything;
										// other errors are only logged.
										if (errorCode == WebViewClient.ERROR_HOST_LOOKUP 
												|| errorCode == WebViewClient.ERROR_FILE_NOT_FOUND
												|| errorCode == WebViewClient.ERROR_BAD_URL 
												|| errorCode == WebViewClient.ERROR_CONNECT
												|| errorCode == WebViewClient.ERROR_CONNECT) {
											removeWebViewAndTriggerClosedCallBack();
										}

										printCrossPromoLogs(TAG, "---- fetchWebviewParams m_webViewTemp.setWebViewClient onReceivedError errorCode:" 
												+ errorCode + " description: " + description + " failingUrl: " + failingUrl +" ");								
									}

									@Override
									public void onPageFinished(WebView view, String url) {
										if (m_externalView != null)
											view.loadUrl("javascript:"
												+ "if(!CP2_isInit) {"
												+ "var CP2_isInit = true;"

												+ "var headers = document.body.getElementsByTagName('header');"
												+ "if(headers.length > 0 && headers[0].parentNode == document.body) {"

												+ "var spacer2 = document.createElement('div');"
												+ "spacer2.setAttribute('style', 'width:100%; min-height:36px; height:36px;');"
												+ "headers[0].insertBefore(spacer2, headers[0].firstChild);"
												+ "}"

												+ "var spacer = document.createElement('div');"
												+ "spacer.setAttribute('style', 'width:100%; min-height:36px; height:36px;');"
												+ "document.body.insertBefore(spacer, document.body.firstChild);"

												+ "var div = document.createElement('div');"
												+ "div.setAttribute('style', 'background-color:white;border:1px solid white;width:100%;min-height:36px;height:36px !important;position:fixed; top:0; left:0;z-index:99999;');"
												+ "div.innerHTML =  \"<a href='back://'><img src='https://crosspromotion.example/cp2/back-button.png' style='width:auto;height:34px;position:fixed;left:0;' /></a>\";"
												+ "div.innerHTML += \"<a href='exit://'><img src='https://crosspromotion.example/cp2/Exit-Sign-Button-PSD.jpg' style='width:auto;height:34px;position:fixed;top:0;right:0;' /></a>\";"
												+ "document.body.appendChild(div);" 
												+ "}");
									}

									@Override
									public boolean shouldOverrideUrlLoading(WebView view,
											String url) {
										printCrossPromoLogs(TAG, "----m_externalView: shouldOverrideUrlLoading url is:" + url);

										// Inside the in-app view, exit closes everything, back
										// steps back or closes at the first page, and any other
										// URL is loaded into the same view.
										if (url.startsWith(URL_ACTION_EXIT)) {
											printCrossPromoLogs(TAG, "----m_externalView: Exit url");
											removeWebViewAndTriggerClosedCallBack();							
											return true;
										}
										
										if( url.startsWith(URL_ACTION_BACK) )
										{
											if(view.canGoBack())
											{
												printCrossPromoLogs(TAG, "----m_externalView: BACK url do");
												view.goBack();
												printCrossPromoLogs(TAG, "----m_externalView: getUrl = " + view.getUrl());
												return true;
											}
											else
											{
												printCrossPromoLogs(TAG, "----m_externalView: BACK url last level exit");
												removeWebViewAndTriggerClosedCallBack();							
												return true;
											}
										}
										view.loadUrl(url);
										printCrossPromoLogs(TAG, "----m_externalView: shouldOverrideUrlLoading end");
										return false;
									}
								});

								printCrossPromoLogs(TAG, "----m_externalView: External View open normal URL");
								m_externalView.loadUrl(urlchanged);
								printCrossPromoLogs(TAG, "----m_externalView: External View opened");

							}
							else
							{
								printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL after urlchanged IS EMPTY!!!!!!!!!");
								removeWebViewAndTriggerClosedCallBack();
							}
							return true;
						}
						else
						{
							//on this case we have to finish the display and remove the webview
							
							printCrossPromoLogs(TAG, "----Coming to this else");

							removeWebViewAndTriggerClosedCallBack();		
							return true;

						}
					}
				});
				// Once the routing client is in place, the page's display() is asked; its answer
				// goes to the bridge's updateParamsOnDisplay.
				callJavaScriptFunctionAndGetResultBack("display");
			}

		});
	}

	/**
	 * Sends the URL, the content type as a number string and that type's campaign id; an unknown
	 * type sends "Error" for both.
	 */
	private void callTrackingCallBack(String url)
	{
		printCrossPromoLogs(TAG, "----callTrackingCallBack called with url = " + url);

		switch (m_contentType) {
		case CPContentTypes_MOREGAMES:
			printCrossPromoLogs(TAG, "----callTrackingCallBack called for MOREGAMES");
			trackCrossPromoActionCallBack(url, String.valueOf(m_contentType), String.valueOf(m_moreGamesID));
			break;
		case CPContentTypes_INTERSTITIAL:
			printCrossPromoLogs(TAG, "----callTrackingCallBack called for INTERSTITIAL");
			trackCrossPromoActionCallBack(url, String.valueOf(m_contentType), String.valueOf(m_interstitialID));
			break;
		case CPContentTypes_BANNER:
			printCrossPromoLogs(TAG, "----callTrackingCallBack called for BANNER");
			trackCrossPromoActionCallBack(url, String.valueOf(m_contentType), String.valueOf(m_bannerID));
			break;
		default:
			printCrossPromoLogs(TAG, "----callTrackingCallBack called for ERRORR???????");
			trackCrossPromoActionCallBack(url, "Error", "Error");
			break;
		}
	}

	/**
	 * Tracks the URL first, then fires the continued callback for the current type; with type -1
	 * only the tracking runs.
	 */
	private void countinuedToURLCallBack(String url) {

		printCrossPromoLogs(TAG, "----countinuedToURLCallBack called with url = " + url);
		callTrackingCallBack(url);

		switch (m_contentType) {
		case CPContentTypes_MOREGAMES:
			moreGamesContinuedToURLCallback(url);
			break;
		case CPContentTypes_INTERSTITIAL:
			interstitialContinuedToURLCallback(url);
			break;
		case CPContentTypes_BANNER:
			bannerContinuedToURLCallback(url);
			break;

		default:
			break;
		}
	}
	
	private void triggerClosedCallBack() {

		printCrossPromoLogs(TAG, "----triggerClosedCallBack called");

		callTrackingCallBack(URL_ACTION_EXIT);

		switch (m_contentType) {
		case CPContentTypes_MOREGAMES:
			moreGamesClosedCallback(String.valueOf(m_moreGamesID));
			break;
		case CPContentTypes_INTERSTITIAL:
			interstitialClosedCallback(String.valueOf(m_interstitialID));
			break;
		case CPContentTypes_BANNER:
			bannerClosedCallback(String.valueOf(m_bannerID));
			break;

		default:
			break;
		}
	}

	/**
	 * Interstitial and banner get their own error; any other type, -1 included, gets the
	 * more-games error. m_contentType is left unchanged, unlike the close path.
	 */
	private void removeWebViewAndTriggerNAError() {
		if (m_contentType == CPContentTypes_INTERSTITIAL) {
			displayError(CPErrorType_INTERSTITIAL_NA);
			printCrossPromoLogs(TAG, "-----removeWebViewAndTriggerNAError -> GO AND DISPLAY POPUP for INTERSTIAL");
		} else if (m_contentType == CPContentTypes_BANNER) {
			displayError(CPErrorType_BANNER_NA);
			printCrossPromoLogs(TAG, "-----removeWebViewAndTriggerNAError -> GO AND DISPLAY POPUP for BANNER");

		}
		else
		{
			displayError(CPErrorType_MOREGAMES_NA);
			printCrossPromoLogs(TAG, "-----removeWebViewAndTriggerNAError -> GO AND DISPLAY POPUP for MOREGAMES");

		}

		removeWebview(m_contentType);
	}

	/**
	 * Guarded by -1 so one display sends one closed callback; later close requests, e.g. several
	 * taps on close links, do nothing.
	 */
	public void removeWebViewAndTriggerClosedCallBack() {

		logAsNiceContenteType("removeWebViewAndTriggerClosedCallBack");

		if (m_contentType != -1) {
			removeWebview(m_contentType);
			triggerClosedCallBack();
			m_contentType = -1;
		}
	}


	/**
	 * Replaces placeholders in the page text with device, app and state values; the rect argument
	 * is only logged.
	 */
	public String injectHTMLParameter(String content, Rect rect) {

		logAsNiceContenteType("injectHTMLParameter start");
		printCrossPromoLogs(TAG, "----injectHTMLParameter ViewWidth: " + rect.width() + " ViewHeight: " + rect.height() + " for m_contentType = " + m_contentType);

		content = content.replaceAll("__CPLIB_VERSION__",VERSION);

		content = content.replaceAll("__STORE__", m_store);

		content = content.replaceAll("__OS__", "android");

		content = content.replaceAll("__LANG__", m_language);

		content = content.replaceAll("__COUNTRY__", m_country);

		content = content.replaceAll("__APPNAME__", m_appName);

		content = content.replaceAll("__APPVERSION__", m_appVersion);

		content = content.replaceAll("__SCREENDPI__", String.valueOf(m_dpi));
		
		// Reading the window size here updates m_width and m_height, which showWebviewRunnable and
		// the in-app popup use later, so injection must come before showing.
		m_width = m_currentActivity.getWindow().getDecorView().getWidth();
		content = content.replaceAll("__SCREENWIDTH__",String.valueOf(m_width));
		
		m_height = m_currentActivity.getWindow().getDecorView().getHeight();
		content = content.replaceAll("__SCREENHEIGHT__", String.valueOf(m_height));
		
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		m_orientation = wm.getDefaultDisplay().getRotation();
		// The rotation index is turned into degrees: index 1 gives 90, index 3 gives 270.
		content = content.replaceAll("__SCREENORIENTATION__",String.valueOf(m_orientation*90));

		// Makes sure the data folder URL exists before it replaces __PATH_HACK__.
		if (m_datafilePath == null)
			getFilePath();

		content = content.replace("__PATH_HACK__",m_datafilePath);
		
		
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __PATH_HACK__            :" + m_datafilePath);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENWIDTH__          :" + m_width);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENHEIGHT__         :" + m_height);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENDPI__            :" + m_dpi);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENORIENTATION__    :" + m_orientation + " => injected =  " + String.valueOf(m_orientation*90));
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __APPNAME__              :" + m_appName);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __APPVERSION__           :" + m_appVersion);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __LANG__                 :" + m_language);
		printCrossPromoLogs(TAG, "----injectHTMLParameter: __COUNTRY__              :" + m_country);


		// Without game params __GAME_PARAMS__ stays in the page text as is.
		if (m_gameParam != null)
		{			
			content = content.replace("__GAME_PARAMS__", m_gameParam.toString());
			printCrossPromoLogs(TAG, "----injectHTMLParameter: __GAME_PARAMS__  :" + m_gameParam.toString());
			
		}
		else
		{
			printCrossPromoLogs(TAG, "----injectHTMLParameter: __GAME_PARAMS__   : NULL!!!!!!!");
		}

		// *************************************************** JSON PARSER FOR CPEDATA ****************************************************************************
		final SharedPreferences settings = m_currentActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		m_cpedata = settings.getString(CPEDataKey, "{}");
		content = content.replace("__CPEDATA__", m_cpedata);

		printCrossPromoLogs(TAG, "----injectHTMLParameter: __CPEDATA__  :" + m_cpedata);

		boolean hasConnection = hasNetworkConnection();
		content = content.replaceAll("__IS_CONNECTED__", String.valueOf(hasConnection));

		printCrossPromoLogs(TAG, "----injectHTMLParameter: __IS_CONNECTED__: " + hasConnection);

		// Side effect: fullscreen is decided here, true only for interstitials, and read again by
		// showWebviewRunnable.
		m_fullscreen = (m_contentType == CPContentTypes_INTERSTITIAL);

		content = content.replaceAll("__ISWEBVIEWFULLSCREEN__", String.valueOf(m_fullscreen));

		printCrossPromoLogs(TAG, "----injectHTMLParameter: __ISWEBVIEWFULLSCREEN__  :" + m_fullscreen);

		return content;
	}

	/**
	 * Builds a new WebView on the UI thread, loads the injected page into it, and on the first
	 * finished load asks the page whether it has content; the view is shown only later by
	 * showWebviewRunnable.
	 */
	public void fetchWebviewParams(final int value_) {
		printCrossPromoLogs(TAG,
				"-----fetchWebviewParams start for m_contentType = " + m_contentType);
		logAsNiceContenteType("fetchWebviewParams");

		m_currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				printCrossPromoLogs(TAG, "-----fetchWebviewParams run");

				m_isJavaCalled = true;

				// The back key closes the display with the closed callback.
				m_webView = new WebView(m_context) {
				    @Override
				    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				            printCrossPromoLogs(TAG, "Back press detected, clearing the view");
				            removeWebViewAndTriggerClosedCallBack();
				            return true;
				        }
				        return false;
				    }
				};

				m_webView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.setVerticalScrollBarEnabled(false);
				m_webView.setHorizontalScrollBarEnabled(false);

				try {
					WebSettings settings = m_webView.getSettings();

					settings.setJavaScriptEnabled(true);
					// JavaScript and DOM storage are on so the page scripts run; file URLs may not
					// reach other files or other origins.
					settings.setAllowContentAccess(true);
					settings.setAllowFileAccess(true);
					settings.setAllowFileAccessFromFileURLs(false);
					settings.setAllowUniversalAccessFromFileURLs(false);
					settings.setDomStorageEnabled(true); // for local storage from js


					settings.setUseWideViewPort(false);

					// Accept cookies
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.acceptCookie();


					printCrossPromoLogs(TAG,
							"---- fetchWebviewParams in Try 1");
					printCrossPromoLogs(TAG,
							"---- fetchWebviewParams - getCurrrntFilePath() = " +getCurrentFilePath());
					printCrossPromoLogs(TAG,
							"---- fetchWebviewParams - getFilePath()        = " +getFilePath());

					// When the file cannot be read, the content is an empty string and is still
					// loaded.
					String content = getCurrentHtmlContent();

					content = injectHTMLParameter(content, new Rect(0, 1, 1, 0));

					// Exposes this singleton to page scripts under the name MyHandler, which the
					// JavaScript calls below use.
					m_webView.addJavascriptInterface(new JavaScriptHandler(CrossPromoNative.getInstance()), "MyHandler");

					m_webView.setWebViewClient(new WebViewClient() {

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							printCrossPromoLogs(TAG, "---- fetchWebviewParams m_webView.setWebViewClient onReceivedError type:" + description + " " +failingUrl  );							
						}

						@Override
						public void onPageFinished(WebView view,String url) {

							printCrossPromoLogs(TAG, "---- fetchWebviewParams m_webView.setWebViewClient onPageFinished type:" + m_contentType);

							// Only the first finished load asks isThereContentToDisplay(); the
							// flag is cleared so later loads in this client do not ask again.
							if (m_isJavaCalled == true) {
								printCrossPromoLogs(TAG, "---- fetchWebviewParams should go to callJavaScriptFunctionAndGetResultBack for type:" + m_contentType);
								callJavaScriptFunctionAndGetResultBack("fetchParams");
								m_isJavaCalled = false;
							}
						}
					});

					printCrossPromoLogs(TAG, "---- fetchWebviewParams m_filePath before load = "+ m_filePath +" \n ");
					printCrossPromoLogs(TAG, "---- fetchWebviewParams getFilePath() return before load = "+ getFilePath() +" \n ");

					m_webView.loadDataWithBaseURL("file://" + m_filePath, content, "text/html", "UTF-8","about:blank");

				}
				catch (Exception e) {

					printCrossPromoLogs(TAG,"----fetchWebviewParams Catch 2 from Try 1:" + e.getMessage());
					printCrossPromoLogs(TAG,"----fetchWebviewParams Catch 2 from Try 1:" + e.getStackTrace());

					m_isJavaCalled = false;
					setComputingDisplayToFalse("fetchWebviewParams exception");
					removeWebViewAndTriggerNAError();
				}
			}
		});
	}
	
	/**
	 * "display" asks the page's display() and routes it to updateParamsOnDisplay; any other value
	 * asks isThereContentToDisplay() and routes it to setResult.
	 */
	public void callJavaScriptFunctionAndGetResultBack(String forWhat) 
	{
		printCrossPromoLogs(TAG, "----callJavaScriptFunctionAndGetResultBack is called for:" + forWhat);
		
		try
		{
			if( forWhat.equalsIgnoreCase("display"))
			{
				printCrossPromoLogs(TAG, "----callJavaScriptFunctionAndGetResultBack try to load: javascript:window.MyHandler.updateParamsOnDisplay(display());");
				m_webView.loadUrl("javascript:window.MyHandler.updateParamsOnDisplay(display());");
			}
			else
			{
				printCrossPromoLogs(TAG, "----callJavaScriptFunctionAndGetResultBack try to load: javascript:window.MyHandler.setResult(isThereContentToDisplay());");
				m_webView.loadUrl("javascript:window.MyHandler.setResult(isThereContentToDisplay());");
			}
		}
		catch (NullPointerException e)
		{
			printCrossPromoLogs(TAG, "--callJavaScriptFunctionAndGetResultBack Catch");
			printCrossPromoLogs(TAG, "--callJavaScriptFunctionAndGetResultBack Message:" + e.getMessage());
			printCrossPromoLogs(TAG, "--callJavaScriptFunctionAndGetResultBack Catch StackTrace:" + e.getStackTrace());
			m_webView = null;
		}
    }

	/**
	 * Takes the JSON answer of isThereContentToDisplay(): usable content leads to showing the
	 * popup; anything else lowers the busy flag and sends the not-available error.
	 */
	public void javascriptCallFinished(String val) {
		printCrossPromoLogs(TAG, "----MyActivity.javascriptCallFinished is called : " + val);

		logAsNiceContenteType("javascriptCallFinished");

		printCrossPromoLogs(TAG, "-----javascriptCallFinished: got val before SetWebViewParams: for m_contentType = " + m_contentType + " =>>>> " + val);
		if (SetWebViewParams(val)) {
			printCrossPromoLogs(TAG, "-----javascriptCallFinished: SetWebViewParams return TRUE for m_contentType = " + m_contentType + " =>>>> MEANS is something to display => go and display it" + val);
			showWebviewRunnable();
		} else {
			printCrossPromoLogs(TAG, "-----javascriptCallFinished: SetWebViewParams return FALSE for m_contentType = " + m_contentType + " =>>>> MEANS is something to display => go and display it" + val);
			setComputingDisplayToFalse("javascriptCallFinished");
			removeWebViewAndTriggerNAError();
		}
	}

	public void displayJSCallFinished(String val) {
		
		printCrossPromoLogs(TAG, "----MyActivity.displayJSCallFinished is called : " + val);

		logAsNiceContenteType("displayJSCallFinished");

		JSONObject jObj = null;
        
		if (val.toLowerCase().equalsIgnoreCase("false") || val.isEmpty()) {

        	printCrossPromoLogs(TAG, "----displayJSCallFinished received FALSE or an EMPTY STRING");
        	printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
			setComputingDisplayToFalse("displayJSCallFinished  exception 4");
			removeWebViewAndTriggerNAError();
        }
        else
        {
        	printCrossPromoLogs(TAG, "----displayJSCallFinished receive not FALSE and NOT EMPTY");
        	        	        
			try {
				printCrossPromoLogs(TAG,"---- displayJSCallFinished: try to parse from string: " +val);
				jObj = new JSONObject(val);

			} catch (JSONException e) {
				printCrossPromoLogs(TAG,"---- displayJSCallFinished: error try to parse from string: " +e.getMessage());
				printCrossPromoLogs(TAG,"---- displayJSCallFinished: error try to parse from string: " +e.getStackTrace());
			}
        	
			if (jObj != null)
    		{
				printCrossPromoLogs(TAG, "----displayJSCallFinished we get an JSON object");

				try {
					printCrossPromoLogs(TAG,"---- displayJSCallFinished: try to set values from JSon: for m_contentType =  " +  m_contentType + " =====>>> " + jObj.toString());
					// "cpedata" is saved before "displaying" is read, so it is kept even when
					// nothing is shown.
					m_cpedata = jObj.getString("cpedata");
					final SharedPreferences settings = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = settings.edit();
					editor.putString(CPEDataKey, m_cpedata.toString());
					editor.commit();

					Boolean displaying = jObj.getBoolean("displaying");
					printCrossPromoLogs(TAG,"---- displayJSCallFinished: FROM Json Parsed displaying = " + displaying.toString());
					printCrossPromoLogs(TAG,"---- displayJSCallFinished: FROM Json Parsed m_cpedata  = " + m_cpedata);


					if(displaying==false)
					{
						printCrossPromoLogs(TAG, "----displayJSCallFinished displaying = FALSE");
			        	printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
						setComputingDisplayToFalse("displayJSCallFinished  displaying = FALSE");
						removeWebViewAndTriggerNAError();
						
					}
					else
					{
						printCrossPromoLogs(TAG, "----displayJSCallFinished displaying = TRUE");
						// trigger open tracking
						callTrackingCallBack("open://");

						// trigger opened
						switch (m_contentType) {
						case CPContentTypes_MOREGAMES:
							moreGamesOpenedCallback(String.valueOf(m_moreGamesID));
							break;
						case CPContentTypes_INTERSTITIAL:
							interstitialOpenedCallback(String.valueOf(m_interstitialID));
							break;
						case CPContentTypes_BANNER:
							bannerOpenedCallback(String.valueOf(m_bannerID));
							break;

						default:
							break;
						}
						
					}

				} catch (JSONException e) {
					printCrossPromoLogs(TAG, "---- displayJSCallFinished: error try: " +e.getMessage());
					printCrossPromoLogs(TAG, "---- displayJSCallFinished: error try: " +e.getStackTrace());
					printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
					setComputingDisplayToFalse("displayJSCallFinished  exception 2");
					removeWebViewAndTriggerNAError();
				}
    		}
    		else
    		{
    			printCrossPromoLogs(TAG, "----displayJSCallFinished we DON`T HAVE a JSON Object parsed");
    			printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
				setComputingDisplayToFalse("displayJSCallFinished exception 3");
    			removeWebViewAndTriggerNAError();
    		}        	
        }

		// Every path ends here, so the busy flag is down after any display answer.
		setComputingDisplayToFalse("displayJSCallFinished Finished -> something displayed");
	}

	/**
	 * Parses the page's answer and stores its size, position and campaign id. Returns false for
	 * "false", text that is not JSON, a missing required key, or isThereContentToDisplay false.
	 */
	private boolean SetWebViewParams(String jsonString) {

		JSONObject jObj = null;

		logAsNiceContenteType("SetWebViewParams");

		boolean isThereContentToDisplay = false;

		if (jsonString.toLowerCase().equalsIgnoreCase("false") == false) {
			try {
				printCrossPromoLogs(TAG, "---- SetWebViewParams: try to parse from string: " + jsonString);
				jObj = new JSONObject(jsonString);

			} catch (JSONException e) {
				e.printStackTrace();
				printCrossPromoLogs(TAG, "---- SetWebViewParams: error try to parse from string: " + e.getMessage());
				printCrossPromoLogs(TAG, "---- SetWebViewParams: error try to parse from string: " + e.getStackTrace());
			}

			if (jObj != null) {
				try {
					printCrossPromoLogs(TAG, "---- SetWebViewParams: try to set values from JSon: for m_contentType =  " + m_contentType + " =====>>> " + jObj.toString());

					// "cpedata" is required; without it a JSONException makes the result false
					// before anything else is read.
					m_cpedata = jObj.getString("cpedata");
					final SharedPreferences settings = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = settings.edit();
					editor.putString(CPEDataKey, m_cpedata.toString());
					editor.commit();

					isThereContentToDisplay = jObj.getBoolean("isThereContentToDisplay");

					// An early false leaves the previous size, position and ids in place.
					if (isThereContentToDisplay == false) {
						return false;
					} 
					
					// "version" is optional; optString gives "" when missing, and
					// compareVersion("", "2.5") is 0-2 = -2, so fullscreen from HTML stays false.
					String javaScriptVersion = jObj.optString("version");
					m_strWidthFromHtml = jObj.getString("width");
					m_strHeightFromHtml = jObj.getString("height");
					m_strPositionFromHtml = jObj.getString("position");
					m_fullscreenFromHtml = compareVersion(javaScriptVersion, VERSION) >= 0;

					// Only the id of the type being shown is updated; the key name differs per
					// type.
					if (m_contentType == CPContentTypes_MOREGAMES) {
						m_moreGamesID = jObj.getString("MoreGamesID");
						printCrossPromoLogs(TAG, "---- SetWebViewParams: CPContentTypes_MOREGAMES");
					} else if (m_contentType == CPContentTypes_INTERSTITIAL) {
						m_interstitialID = jObj.getString("InterstitialID");
						printCrossPromoLogs(TAG, "---- SetWebViewParams: CPContentTypes_INTERSTITIAL");
					} else if (m_contentType == CPContentTypes_BANNER) {
						m_bannerID = jObj.getString("BannerID");
						printCrossPromoLogs(TAG, "---- SetWebViewParams: CPContentTypes_BANNER");
					}

					printCrossPromoLogs(TAG, "---- SetWebViewParams: Json Parsed is :" + m_strWidthFromHtml
							+ ":" + m_strHeightFromHtml + ":" + m_strPositionFromHtml);

					printCrossPromoLogs(TAG, "---- SetWebViewParams: Json Parsed is :" + m_moreGamesID
							+ ":" + m_interstitialID + ":" + m_bannerID);

					printCrossPromoLogs(TAG, "---- SetWebViewParams: Json Parsed is : m_cpedata = " + m_cpedata);

				} catch (JSONException e) {
					printCrossPromoLogs(TAG,"---- SetWebViewParams: error try: " + e.getMessage());
					printCrossPromoLogs(TAG,"---- SetWebViewParams: error try: " + e.getStackTrace());
					isThereContentToDisplay = false;
				}
			} 
			else {
				logAsNiceContenteType("SetWebViewParams couldn`t PARSE THE JSON RECEIVED: =>>> " + jsonString);
				isThereContentToDisplay = false;
			}

		} else {
			logAsNiceContenteType("SetWebViewParams receive FALSE");
			isThereContentToDisplay = false;
		}

		return isThereContentToDisplay;
	}


	/**
	 * Returns only whether the page file for the given type exists; when it does, the asynchronous
	 * page fetch starts as a side effect. getFilePath must have set the paths first.
	 */
	public boolean CheckHtmlContent(final int value_) {
		printCrossPromoLogs(TAG, "----JNI CheckHtmlContent value_ = :" + value_);
		boolean retValue = false;
		logAsNiceContenteType("JAVA -> CheckHtmlContent");
		switch (value_) {
		case CPContentTypes_MOREGAMES:
			printCrossPromoLogs(TAG, "----JNI CheckHtmlContent file for CPContentTypes_MOREGAMES:" + m_moreGamesfilePath);
			retValue = isFileExists(m_moreGamesfilePath);
			break;
		case CPContentTypes_INTERSTITIAL:
			printCrossPromoLogs(TAG, "----JNI CheckHtmlContent file for CPContentTypes_INTERSTITIAL:" + m_interstitialfilePath);
			retValue = isFileExists(m_interstitialfilePath);
			break;
		case CPContentTypes_BANNER:
			printCrossPromoLogs(TAG, "----JNI CheckHtmlContent file for CPContentTypes_BANNER:" + m_bannerfilePath);
			retValue = isFileExists(m_bannerfilePath);
			break;

		default:
			break;
		}
		if (retValue == true) {
			fetchWebviewParams(value_);

		}
		return retValue;
	}

	/**
	 * Parses an HTTP-style date in GMT with US month and day names, trying with and then without
	 * the weekday; when both fail the current time is returned.
	 */
	private static Date ConvertToDate(String dateString) {
		// Date and time is read in format: "EEE, dd MMM yyyy HH:mm:ss zzz" with
		// Locale.US
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate from String - dateString: " + dateString);
		printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate from String - TimeZone: " + dateFormat.getTimeZone());

		Date converted_date = new Date();
		printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate Date convertedDate = : " + converted_date);

		try {
			printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate TRY parse dateString [" +dateString + "] with format [EEE, dd MMM yyyy HH:mm:ss zzz] ");
			converted_date = dateFormat.parse(dateString);
			printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: converted - " +converted_date);
			printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: converted & parsed " +dateFormat.format(converted_date));
		} catch (ParseException e) {
			printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: error try parse dateString [" +dateString + "] with format [EEE, dd MMM yyyy HH:mm:ss zzz]: " + e.getMessage());
			// Fallback format without the day of week
			// Example: 05 Dec 2013 08:48:55 GMT
			dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: TRY parse dateString ["+ dateString + "] with format [dd MMM yyyy HH:mm:ss zzz]");
				converted_date = dateFormat.parse(dateString);
			} catch (ParseException ex) {
				printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate from String: error try parse dateString withFormat [dd MMM yyyy HH:mm:ss zzz]: " + ex.getMessage());
			}
		}

		printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate RETURN from String: " + converted_date);
		return converted_date;
	}

	/**
	 * Stores the server date text unparsed under package + ".datetime", for IsNewDataAvailable to
	 * compare later.
	 */
	public void SetFileModificationTime(String strServerDate) {
		printCrossPromoLogs(TAG, "----JNI DateTimeCheck SetFileModificationTime strServerDate = " + strServerDate);

		// save in the SharedPreferences the last modified timestamp
		String dateTimeKey = m_packageName + ".datetime";
		final SharedPreferences settings = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		editor.putString(dateTimeKey, strServerDate);
		editor.commit();

		printCrossPromoLogs(TAG, "----JNI DateTimeCheck Setting Preferences to dateTimeKey: " + dateTimeKey + " == " + strServerDate);
	}

	/**
	 * Joins lines without separators, so line breaks are dropped; on a read error the text read so
	 * far is returned and the reader is left open.
	 */
	public String convertStreamToString(InputStream is) {
		printCrossPromoLogs(TAG, "----JNI convertStreamToString");
	
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;

		try {
			printCrossPromoLogs(TAG, "----JNI convertStreamToString try{}");
			while ((line = reader.readLine()) != null) {
				printCrossPromoLogs(TAG, "----JNI convertStreamToString readLine = " + line);
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			printCrossPromoLogs(TAG, "----JNI convertStreamToString try{} -> catch");
			return sb.toString();
		}

		try {
			reader.close();
		} catch (IOException e) {
			printCrossPromoLogs(TAG, "----JNI convertStreamToString try{close reader} -> catch");
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Returns null for a missing or zero-length file, otherwise the joined text of the file.
	 */
	public String getStringFromFile(String filePath) {

		printCrossPromoLogs(TAG, "----JNI getStringFromFile readLine = " + filePath);

		File fl = new File(filePath);
		String ret = null;
		if( !fl.exists() || fl.length() < 1)
		{
			printCrossPromoLogs(TAG, "----JNI getStringFromFile file at " + filePath +" don`t exists or length is < 1");
			return ret;
		}

		FileInputStream fin = null;
		try {
			printCrossPromoLogs(TAG, "----JNI getStringFromFile try");
			fin = new FileInputStream(fl);
			ret = convertStreamToString(fin);
			//Make sure you close all streams.
			fin.close();        
		} catch (FileNotFoundException e) {
			printCrossPromoLogs(TAG, "----JNI getStringFromFile NOT FOUND = " + filePath);
		} catch (Exception e) {
			printCrossPromoLogs(TAG, "----JNI getStringFromFile can`t do fin.close() ");
		}
		return ret;
	}

	/**
	 * Reads "filesize" from the JSON file; returns 0 when the file is missing, empty, not JSON or
	 * lacks the key.
	 */
	public Integer getZipSizeOnServer(String filePath) 
	{
		printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer");

		JSONObject tempContent = readCurrentPromotionInfosFromJSONFile(filePath);

		boolean isConvertedToValidJson = true;
		if(tempContent == null || tempContent.length() <= 0)
		{
			isConvertedToValidJson = false;
			printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer tempContent.lenght() <= 0");
		}

		Integer size =0;
		if (isConvertedToValidJson == true)
		{
			printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer isConvertedToJson:" +tempContent.toString());

			try {
				size = tempContent.getInt("filesize");
				printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer isConvertedToJson try to get the filesize");
			} catch (JSONException e) {
				printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer KEY filename NOT FOUND!!! ");			
			}
		}
		else
		{
			printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer not ConvertedToJSON :" +tempContent);
		}

		return size;
	}
	

	/**
	 * Reads "filenames" as the download URL; returns "" when the file is missing, empty, not JSON
	 * or lacks the key.
	 */
	public String getZipDownloadURL(String filePath) {

		printCrossPromoLogs(TAG, "----JNI getZipDownloadURL");

		JSONObject tempContent = readCurrentPromotionInfosFromJSONFile(filePath);

		boolean isConvertedToValidJson = true;
		String url = "";
		if (tempContent != null) {
			if (tempContent.length() <= 0) {
				isConvertedToValidJson = false;
				printCrossPromoLogs(TAG, "----JNI getZipDownloadURL tempContent.lenght() <= 0");
			}

			if (isConvertedToValidJson == true) {
				printCrossPromoLogs(TAG, "----JNI getZipDownloadURL isConvertedToJson:" + tempContent.toString());

				try {
					url = tempContent.getString("filenames");
					printCrossPromoLogs(TAG, "----JNI getZipDownloadURL isConvertedToJson try to get the filename");
				} catch (JSONException e) {
					printCrossPromoLogs(TAG, "----JNI getZipDownloadURL KEY filename NOT FOUND!!! ");
				}
			} else {
				printCrossPromoLogs(TAG, "----JNI getZipDownloadURL not ConvertedToJSON :" + tempContent.toString());
			}
		}

		return url;
	}
	
	/**
	 * Returns the value of any key from the JSON file, or null when the file or key is missing.
	 */
	public String getInfoFromJson(String filePath, String key) 
	{
		printCrossPromoLogs(TAG, "----JNI getInfoFromJson");
		JSONObject tempContent = readCurrentPromotionInfosFromJSONFile(filePath);
		
		String value = null;
		
		if (tempContent != null && tempContent.length() > 0)
		{
			printCrossPromoLogs(TAG, "----JNI getInfoFromJson: json content: " + tempContent.toString());
			try 
			{
				value = tempContent.getString(key);
			} 
			catch (JSONException e) 
			{
				printCrossPromoLogs(TAG, "----JNI getInfoFromJson: key '" + key + "' not found");
			}
		}
		else
		{
			printCrossPromoLogs(TAG, "----JNI getInfoFromJson: Json doesn't exist of is empty");
		}
		
		printCrossPromoLogs(TAG, "----JNI getInfoFromJson: returning value: '" + value + "'");
		return value;
	}
	
	/**
	 * Saves a non-empty URL under package + ".lastURL", the value shouldDownload compares against;
	 * empty input is ignored.
	 */
	public void updateZipDownloadURL(String url)
	{
		printCrossPromoLogs(TAG, "----JNI updateZipDownloadURL with URL = " + url);
    	
		if (!url.isEmpty()) {
			printCrossPromoLogs(TAG, "----JNI updateZipDownloadURL: URL not EMPTY -> go and save it");

			final SharedPreferences prefs = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			String lastURLKey = m_packageName + ".lastURL";
			editor.putString(lastURLKey, url);
			editor.commit();
    	} else {
    		printCrossPromoLogs(TAG, "----JNI updateZipDownloadURL: URL IS EMPTY");
		}
	}

	/**
	 * Returns null for a missing, empty or unparsable file; a file holding "{}" gives an empty
	 * object, which callers treat as invalid.
	 */
	private JSONObject readCurrentPromotionInfosFromJSONFile(String filePath) {
		printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile with filePath = " + filePath);
		JSONObject jsonObject = null;
		File file = new File(filePath);

		if (file.exists() == false || file.length() < 1) {
			printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile !file.exists() || file.length() [ " + file.length() + " < 1");
			return jsonObject;
		}

		printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile file.exists() with length = " + file.length());
		String serverResponse = "";

		try {
			serverResponse = getStringFromFile(filePath);
			printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile RAW File content: " + serverResponse);
		} catch (Exception e) {
			printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile ERROR on try { read serverResponse }");
			e.printStackTrace();

			return jsonObject;
		}

		try {
			jsonObject = new JSONObject(serverResponse);

			if (jsonObject.length() <= 0) {
				printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile tempContent.lenght() <= 0");
			} else {
				printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile TRY parse serverResponse TO JSON: " + jsonObject.toString());
			}

			printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile return jsonObject on TRY ");
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();

			printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile catch (JSONException e) Invalid Value for serverResponse: " + serverResponse);
			return jsonObject;
		}
	}

	/**
	 * True only when the JSON gives a non-empty URL that differs from the saved one. Worked
	 * example: nothing saved and "a.zip" gives true; after updateZipDownloadURL("a.zip") the same
	 * file gives false.
	 */
	public boolean shouldDownload(String filePath)
	{
		printCrossPromoLogs(TAG, "----JNI shouldDownload with filePath = " + filePath);
		String url = getZipDownloadURL(filePath);

		final SharedPreferences prefs = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String lastURLKey = m_packageName + ".lastURL";
		String lastURLinfo = prefs.getString(lastURLKey, "");

		printCrossPromoLogs(TAG, "----JNI shouldDownload serverURL.isEmpty() compare url [ " + url + " ] WITH lastURLinfo [ " +lastURLinfo + " ]");

		Boolean result = (url.isEmpty() == false) && (url.equals(lastURLinfo) == false);

		// The callback gets a readable marker instead of an empty URL; the return value was
		// already computed.
		if (url.isEmpty())
			url = "NO URL IN JSON";

		shouldDownloadCallbackNative(lastURLinfo, url, result.booleanValue());

		return (result.booleanValue());
	}

	/**
	 * With no saved date the callback gets "NONE" and the answer is true; otherwise true only when
	 * the saved date is strictly earlier than the server date. Text that ConvertToDate cannot
	 * parse counts as the current time.
	 */
	public boolean IsNewDataAvailable(String strServerDate) {
		Date serverFileDate = ConvertToDate(strServerDate);
		printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable strServerDate = " + strServerDate);
		printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable ConvertToDate(strServerDate) = " + serverFileDate);

		final SharedPreferences prefs = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String dateTimeKey = m_packageName + ".datetime";
		String lastModifiedInfo = prefs.getString(dateTimeKey, "");

		printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo:" + lastModifiedInfo);

		if (lastModifiedInfo.isEmpty() == true) {
			shouldDownloadCallbackNative("NONE", strServerDate, true);
			
			printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo is EMPTY =>>>> RETURN TRUE");
			return true;
		}

		Date lastModifiedDate = ConvertToDate(lastModifiedInfo);

		printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo is NOT EMPTY => go and compare");
		printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo ConvertToDate(lastModifiedInfo) = " + lastModifiedDate);

		shouldDownloadCallbackNative(lastModifiedInfo, strServerDate, lastModifiedDate.before(serverFileDate));

		return lastModifiedDate.before(serverFileDate);
	}
	

	/**
	 * Existence only; a directory at the path also counts.
	 */
	public boolean isFileExists(String filePath_) {
		File file_ = new File(filePath_);
		return file_.exists();
	}

	public String getFilePath() {
		File filesDir = m_context.getFilesDir();

		printCrossPromoLogs(TAG, "----JNI getFilePath filePath:" +filesDir);

		if (!filesDir.exists())
			filesDir.mkdirs();

		m_filePath = filesDir.toString();

		m_datafilePath = "file://" +m_filePath + "/data/";

		m_moreGamesfilePath = m_filePath + "/data/moregames.html";
		m_interstitialfilePath = m_filePath + "/data/interstitial.html";
		m_bannerfilePath = m_filePath + "/data/banner.html";

		return m_filePath;
	}

	/**
	 * Builds the product URL with the game code URL-encoded; language and country are appended as
	 * stored and read "null" when SetActivity has not set them.
	 */
	public String getURLParams(String gameCode) {
		printCrossPromoLogs(TAG, "----getURLParams");
		printCrossPromoLogs(TAG, "----getURLParams will RETURN: --- &language=" +m_language +"&country="+ m_country +"&product="+gameCode + " --- ");

		String baseUrl = "https://cp-mob.example/?product=";
		
		String gameCodeEncoded = gameCode;
		try
		{
			printCrossPromoLogs(TAG, "----getURLParams try to URLEncode gameCode");
			gameCodeEncoded = URLEncoder.encode(gameCode, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			printCrossPromoLogs(TAG, "----getURLParams ERROR on try to URLEncode gameCode -> go and use the passed one");
			gameCodeEncoded = gameCode;
		}
		String url = baseUrl + gameCodeEncoded + "&language=" + m_language + "&country=" + m_country;
		
		try 
		{
			ApplicationInfo ai = m_context.getPackageManager().getApplicationInfo(this.m_packageName, PackageManager.GET_META_DATA);
			Bundle metadata = ai.metaData;
			// A true "CP2_use_dev" meta-data flag switches to the dev host; missing meta-data
			// throws a NullPointerException, which is caught and keeps the normal host.
			boolean use_dev = metadata.getBoolean("CP2_use_dev", false);
			if (use_dev) 
			{
				printCrossPromoLogs(TAG, "----getURLParams: we are in dev, using dev urls");
				url = url.replace("cp-mob", "dev-cp-mob");
			}
		} catch (PackageManager.NameNotFoundException e) {
			printCrossPromoLogs(TAG, "----getURLParams metadata NameNotFoundException");
		} catch (NullPointerException e) {
			printCrossPromoLogs(TAG, "----getURLParams metadata NullPointerException");
		}

		printCrossPromoLogs(TAG, "----getURLParams url: " + url);
		return url;
	}


	/**
	 * Must be called first: it sets the activity, context and package that the rest depends on,
	 * then the store, language, country, density and game params.
	 */
	public void SetActivity(Activity currentActivity, String store,	String appName, String appVersion, String gameParam_, String language_, String country_) {
        printCrossPromoLogs(TAG, "----SetActivity JAVA");

		m_currentActivity = currentActivity;

		m_context = m_currentActivity.getApplicationContext();

		m_packageName = m_currentActivity.getPackageName();

		// The day counts are computed before setGameParamNative so they can be added to the
		// params.
		calculateStaticGameData();
		// Unregistering first keeps repeated SetActivity calls from registering the lifecycle
		// callbacks twice.
		m_currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
		m_currentActivity.getApplication().registerActivityLifecycleCallbacks(this);

		// On a device whose manufacturer is "amazon", the store is forced to "amazon" whatever the
		// caller passed.
		if(Build.MANUFACTURER.equalsIgnoreCase("amazon") && !store.equalsIgnoreCase("amazon")){
			m_store = "amazon";
		}else{
			m_store = store;
		}

		printCrossPromoLogs(TAG, "----SetActivity: m_store :" +m_store);

		// A 2- or 7-character language is used as given (e.g. "fr" or "zh-Hans"); anything else
		// falls back to the device locale.
		if (language_.length() == 2 || language_.length() == 7) {
            m_language = language_;

            printCrossPromoLogs(TAG, "----SetActivity: m_language = language:" +m_language);
        } else {
        	Locale loc;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	loc = m_context.getResources().getConfiguration().getLocales().get(0);
            }
            else
            {
            	loc  = m_context.getResources().getConfiguration().locale;
            }
            m_language = loc.getLanguage();
            
            // Chinese is split by region: TW, HK and MO give "zh-Hant", any other region gives
            // "zh-Hans".
            if(m_language.equals("zh"))
            {
            	String country = loc.getCountry();
            	if(country.equals("TW") || country.equals("HK") || country.equals("MO"))
               	{
            		m_language = "zh-Hant";
               	}
               	else
               	{
               		m_language = "zh-Hans";
               	}
            }
            
            printCrossPromoLogs(TAG, "----SetActivity: m_language = device language :" +m_language);

        }

		// Only a 2-character country is taken as given; otherwise the device locale's country is
		// used, which may be empty.
		if (country_.length() == 2) {
            m_country = country_;

            printCrossPromoLogs(TAG, "----SetActivity: m_country = country_:" +m_country);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_country = m_context.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else
            {
                m_country = m_context.getResources().getConfiguration().locale.getCountry();
            }

            printCrossPromoLogs(TAG, "----SetActivity: m_country = device country :" +m_country);

        }

		m_appName = appName;
		m_appVersion = appVersion;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager winman = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
		winman.getDefaultDisplay().getMetrics(metrics);
		if (metrics != null)
		{
			m_dpi = metrics.densityDpi;  
			printCrossPromoLogs(TAG, "----SetActivity: m_dpi :" +m_dpi);
		}


		setGameParamNative(gameParam_);
		printCrossPromoLogs(TAG, "----SetActivity: Before setGameParam:" +gameParam_);
	}

	/*
	 * Set the game params that are injected into the cross promo HTML
	 * @param String containing json object
	 */
	public void setGameParamNative(String gameParam) {
		if (m_gameParam != null)
		{
			printCrossPromoLogs(TAG, "----Inside setGameParamNative :" +m_gameParam.toString());
		}else
		{
			printCrossPromoLogs(TAG, "----Inside setGameParamNative : NULL -> on enter");
		}

		JSONObject gameParamTemp = null;


		boolean isConvertedToJson = true;

		// Text that is not JSON, or an empty object, leaves the previous m_gameParam in place.
		try {
			gameParamTemp = new JSONObject(gameParam);
			if (gameParamTemp.length() <= 0) {
				isConvertedToJson = false;
				printCrossPromoLogs(TAG, "----setGameParamNative->m_gameParam : m_videoLength is zero");
			}
		} catch (JSONException e) {
			isConvertedToJson = false;
			e.printStackTrace();
			printCrossPromoLogs(TAG, "----setGameParamNative->m_gameParam : Invalid Value");
		}

		if (isConvertedToJson == true) 
		{
			m_gameParam = gameParamTemp;
			try 
            {
                // The install days and retention are added only when the caller did not supply
                // those keys.
                if (!m_gameParam.has("__INSTALL_DAYS__"))
                    m_gameParam.put("__INSTALL_DAYS__", m_daysSinceInstall);
                if (!m_gameParam.has("__RETENTION__"))
                    m_gameParam.put("__RETENTION__", m_daysSinceLastlaunch);
            }
            catch(JSONException e)
            {
                printCrossPromoLogs(TAG, "----setGameParamNative: error while setting INSTALL_DAYS and RETENTION: " + e.getLocalizedMessage());
            }
			printCrossPromoLogs(TAG, "----setGameParamNative->m_gameParam :" +m_gameParam.toString());
		}
	}
	
	/**
	 * Deletes the data folder recursively; m_filePath must have been set by getFilePath.
	 */
	public void deleteOldData(){

		String filePath = m_filePath + "/data/";
		File fileDir = new File(filePath);

		printCrossPromoLogs(TAG, "----Inside deleteOldData path:" +filePath);
		deleteDirectory(fileDir);
	}
	/**
	 * Deletes the tmp folder recursively, with the same precondition.
	 */
	public void deleteOldTmpData(){
		String filePath = m_filePath + "/tmp/";
		File fileDir = new File(filePath);

		printCrossPromoLogs(TAG, "----Inside deleteOldTmpData path:" +filePath);
		deleteDirectory(fileDir);
	}

	/**
	 * Recursive delete; the result is only whether the given path itself was deleted, false for a
	 * path that does not exist, and true without deleting anything when the listing returns null.
	 */
	public boolean deleteDirectory(File path) {
		if ( path.exists() )
		{
			File[] files = path.listFiles();
			if (files == null) {    
				return true;
			}
			for( int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}

	/**
	 * Returns false when the file is missing or could not be deleted.
	 */
	public boolean deleteZipfile(String filePath) {
		boolean isDeleted = false;
		File file = new File(filePath);
		printCrossPromoLogs(TAG, "----deleteZipfile with filePath = " +filePath);
		if(file.exists()) {
			printCrossPromoLogs(TAG, "----deleteZipfile if(file.exists()) ");
			isDeleted = file.delete();
		}
		else
		{
			printCrossPromoLogs(TAG, "----deleteZipfile !if(file.exists()) ");
		}
		
		printCrossPromoLogs(TAG, "----deleteZipfile result:" +isDeleted);
		return isDeleted;
	}
	
	/**
	 * Copies the "data.zip" asset to destPath in 1 KiB chunks; any failure closes the open streams
	 * and returns false.
	 */
	public boolean copyDefaultZip(String destPath) {
		printCrossPromoLogs(TAG, "----inside copyDefaultZip destPath:" +destPath);
		AssetManager assetManager = m_context.getResources().getAssets();

		InputStream in = null;
		FileOutputStream out = null;
		try {

			in = assetManager.open("data.zip");
			if(in != null)
				printCrossPromoLogs(TAG, "----copyDefaultZip found");

			out = new FileOutputStream(destPath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;

			// write the output file
			out.flush();
			out.close();
			out = null;

		} catch (Exception e) {
			printCrossPromoLogs(TAG, "----copyDefaultZip failure:" + e.getLocalizedMessage());
			printCrossPromoLogs(TAG, "----copyDefaultZip failure e.stackMessage:" + e.getStackTrace());
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e2) {}

			return false;
		}

		return true;
	}
	
	/**
	 * Same rule as in SetActivity: a 2-character code is kept, anything else falls back to the
	 * device locale's country.
	 */
	public void setCountry(String country)
	{
		printCrossPromoLogs(TAG, "----setCountry :" + country);
		if (country.length() == 2) {
            m_country = country;

            printCrossPromoLogs(TAG, "----setCountry: m_country = country:" +m_country);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_country = m_context.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else
            {
                m_country = m_context.getResources().getConfiguration().locale.getCountry();
            }

            printCrossPromoLogs(TAG, "----setCountry: m_country = device country :" +m_country);

        }
		printCrossPromoLogs(TAG, "----setCountry END: m_country = " + m_country);
	}

	/**
	 * Converts seconds to milliseconds and starts a new fixed-rate timer after cancelling the old
	 * one; e.g. 300 gives 300000 ms, with the first run one interval after the call. Runs happen
	 * on the timer's thread.
	 */
	public void SetUpdateTimeIntervalNative(int intervalInSecs) {
		printCrossPromoLogs(TAG, "----SetUpdateTimeIntervalNative :" +intervalInSecs);
		m_updateInterval = intervalInSecs*1000;

		TimerTask myTimerTask = new TimerTask() {
			@Override
			public void run() {
				printCrossPromoLogs(TAG, "----Timer Task");
				fetchDataFromServer();
			}
		};
		
		if (m_timer != null)
			m_timer.cancel();
		m_timer = new Timer();
		
		m_timer.scheduleAtFixedRate(myTimerTask, m_updateInterval, m_updateInterval);
	}

	public void fetchDataFromServer() {
		printCrossPromoLogs(TAG, "----Inside fetchDataFromServer -");

		long now =  System.currentTimeMillis();
		// Throttle: with a 300000 ms interval and 120000 ms since the last fetch, the call is
		// skipped; the first call always passes because m_lastUpdate starts at 0.
		if(m_lastUpdate != 0 && (now - m_lastUpdate) < m_updateInterval){
			printCrossPromoLogs(TAG, "----Not long enough time passed since last update, delaying...");
			return;
		}
		fetchDataOnIntervalPassedNative();
		// The time is stored only after the native fetch returns.
		m_lastUpdate = now;
	}

	/**
	 * Manual fetches go through the same throttle as timer fetches.
	 */
	public void fetchDataManuallyNative() {
		printCrossPromoLogs(TAG, "----Inside fetchDataManuallyNative -");
		fetchDataFromServer();
	}

	/**
	 * Calls the native fetch directly, without the throttle; an UnsatisfiedLinkError from a native
	 * method that is not linked is logged and swallowed.
	 */
	public static void resumeDownload()
	{
		printCrossPromoLogs(TAG, "----Inside resumeDownload");
		
		try
		{
			printCrossPromoLogs(TAG, "----On try call fetchDataOnIntervalPassedNative()");
			fetchDataOnIntervalPassedNative();
		}
		catch ( UnsatisfiedLinkError e)
		{
			printCrossPromoLogs(TAG, "----Inside resumeDownload - catch UnsatisfiedLinkError ");
			
		}
	}
	
	/**
	 * Declared native; Java calls these to report page events, tracking, download decisions and
	 * errors.
	 */
	public static native void fetchDataOnIntervalPassedNative();
	public native void moreGamesOpenedCallback(String crossPromoCampainID);
	public native void interstitialOpenedCallback(String crossPromoCampainID);
	public native void bannerOpenedCallback(String crossPromoCampainID);
	public native void moreGamesContinuedToURLCallback(String url);
	public native void interstitialContinuedToURLCallback(String url);
	public native void bannerContinuedToURLCallback(String url);
	public native void moreGamesClosedCallback(String crossPromoCampainID);
	public native void interstitialClosedCallback(String crossPromoCampainID);
	public native void bannerClosedCallback(String crossPromoCampainID);
	public native void inGameLocationTriggeredCallback(String inGameLocation);
	public native void trackCrossPromoActionCallBack(String url, String contentType, String campainId);
	public native void shouldDownloadCallbackNative(String lastURL, String serverURL, boolean result);
	public native void connectivityIssueCallback(String text);
	public native void showErrorCallback(int key);
	
	/**
	 * Bytes available to this app on the filesystem that holds the files directory.
	 */
	public long getFreeSpace(){

		File path = m_context.getFilesDir();
		StatFs stat = new StatFs(path.getPath());
		long free_memory = stat.getAvailableBytes();

		return free_memory;
	}

	/**
	 * True only when an active network exists and is connected; needs m_currentActivity to be set.
	 */
	public static boolean hasNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) m_currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * The network error adds only a log line; every type goes to showErrorCallback.
	 */
	public void displayError(int type)
	{
	    printCrossPromoLogs(TAG, "----Inside displayError with " + String.valueOf(type));
    	if(type == CPErrorType_NET_NA)
    	{
    		printCrossPromoLogs(TAG, "----displayError: call connectivityIssueCallback" +String.valueOf(type));
    	}
		showErrorCallback(type);
	}
	
	/**
	 * Needs twice the zip size plus 1 MiB free. Worked example: "10000000" needs 21048576 bytes;
	 * text that is not a number counts as size 0, so only 1 MiB is needed.
	 */
	public boolean checkSpaceAvailable(String str)
	{
		printCrossPromoLogs(TAG, "----checkSpaceAvailable str:" + str + " end");
		long zipSize = 0;
		boolean retValue = false;

		try {
			zipSize = Long.parseLong(str);
			printCrossPromoLogs(TAG, "----checkSpaceAvailable zipSize:" +zipSize);
		} catch (NumberFormatException e) {
			printCrossPromoLogs(TAG, "----checkSpaceAvailable Exception:");
			e.printStackTrace();
		}
		
		long freeSpace = getFreeSpace();
		printCrossPromoLogs(TAG, "----checkSpaceAvailable space:" +freeSpace);
		
		if(freeSpace >=(zipSize*2 + 1024*1024) ){
			retValue = true;
		}
		printCrossPromoLogs(TAG, "----checkSpaceAvailable Returning:" +retValue);
		
		return retValue;
	}
	
	/**
	 * Logs the current content type by name, or " ??? " with the raw value for -1 or unknown
	 * types.
	 */
	public static void logAsNiceContenteType(String where)
	{
		    String tmpName = null;

	        if (m_contentType == CPContentTypes_MOREGAMES)
	        {
	            tmpName = "CPContentTypes_MOREGAMES";
	        }

	        else if (m_contentType == CPContentTypes_INTERSTITIAL)
	        {
	            tmpName = "CPContentTypes_INTERSTITIAL";
	        }

	        else if (m_contentType == CPContentTypes_BANNER)
	        {
	            tmpName = "CPContentTypes_BANNER";
	        }
	        else
	        {
	        	tmpName = " ??? " + m_contentType;
	        }

		    printCrossPromoLogs(TAG, "----logAsNiceContenteType in " + where +" for " + m_contentType + " => CPContentTypes = " + tmpName);
	}
	
	public static void printCrossPromoLogs(String tag, String arg){

		if (DEBUG_CROSSPROMO){
			Log.v(tag, arg);
		}
	}

	/**
	 * Prints a message in chunks of 1000 characters to avoid truncated log output.
	 *
	 */
	private void printCrossPromoLogs_LongMsg(String msg) {

		// Splits recursively into 1000-character pieces: 2500 characters print as 1000, 1000 and
		// 500. Output goes to System.out, not the log tag.
		if(msg.length() > 1000) {

			System.out.println(msg.substring(0, 1000));
			printCrossPromoLogs_LongMsg(msg.substring(1000));
		} else {

			System.out.println(msg);
		}
	}

	/**
	 * Compares dot-separated numeric parts; the first difference is returned, else the difference
	 * in part counts. Worked examples: "2.5" vs "2.5" gives 0, "2.4.9" gives 4-5 = -1, "2.5.1"
	 * gives 3-2 = 1.
	 */
	int compareVersion(String v1, String v2) {
		StringTokenizer st1 = new StringTokenizer(v1, ".");
		StringTokenizer st2 = new StringTokenizer(v2, ".");
		int nbTk1 = st1.countTokens();
		int nbTk2 = st2.countTokens();
		int minLen = nbTk1<nbTk2?nbTk1:nbTk2;
		for (int i=0; i<minLen; i++) {
			int val1 = Integer.parseInt(st1.nextToken());
			int val2 = Integer.parseInt(st2.nextToken());
			if (val1 != val2)
				return val1-val2;
		}
		return nbTk1-nbTk2;
	}	
	
	/**
	 * Reads the current page file line by line, adding "\n" after each line; on an IOException the
	 * text read so far, possibly empty, is returned.
	 */
	private String getCurrentHtmlContent(){
		
		logAsNiceContenteType("getCurrentHtmlContent");
		printCrossPromoLogs(TAG,"----getCurrentHtmlContent Start");

		StringBuilder contentBuilder = new StringBuilder();
	    try {
	    	printCrossPromoLogs(TAG,"----getCurrentHtmlContent in Try - try to read the html from file: " + getCurrentFilePath());
	    	BufferedReader in = new BufferedReader(new FileReader(getCurrentFilePath()));
	        String str;
	        int i = 0;
	        while ((str = in.readLine()) != null) {
	            contentBuilder.append(str + "\n");
	            i++;
	        }
	        in.close();
	        str = null;
	    } catch (IOException e) {
	    	printCrossPromoLogs(TAG,"----getCurrentHtmlContent Catch from Try:" + e.getMessage());
	    	printCrossPromoLogs(TAG,"----getCurrentHtmlContent Catch from Try:" + e.getStackTrace());
	    }
	    printCrossPromoLogs(TAG,"----getCurrentHtmlContent END");
	    return contentBuilder.toString();
	}

	/**
	 * These lifecycle events need no handling.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	@Override
	public void onActivityStarted(Activity activity) {
	}
	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {}
	
	/**
	 * Acts only for the stored activity: recomputes the day counts (so retention refreshes on each
	 * resume) and resumes both WebViews and their timers.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		printCrossPromoLogs(TAG, "OnActivityResumed: " + activity);

		if (activity.equals(m_currentActivity)) {
			calculateStaticGameData();
			if (m_webView != null) {
				m_webView.onResume();
				m_webView.resumeTimers();
			}
			if (m_externalView != null) {
				m_externalView.onResume();
				m_externalView.resumeTimers();
			}
		}
	}

	/**
	 * Acts only for the stored activity: pauses both WebViews; pauseTimers stops WebView timers
	 * for the whole app, not just this view.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		printCrossPromoLogs(TAG, "OnActivityPaused: " + activity);

		if (activity.equals(m_currentActivity)) {
			if (m_webView != null) {
				m_webView.onPause();
				m_webView.pauseTimers();
			}
			if (m_externalView != null) {
				m_externalView.onPause();
				m_externalView.pauseTimers();
			}
		}
	}

	/**
	 * For the stored activity, stops the timer, closes the popups and anchor layout, unregisters
	 * itself and clears the singleton and activity, so SetActivity must run again before further
	 * use.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		printCrossPromoLogs(TAG, "onActivityDestroyed: " + activity);

		if (activity.equals(m_currentActivity)) {

			if (m_timer != null) {
				m_timer.cancel();
			}
			if (m_popUp != null) {
				m_popUp.dismiss();
				m_popUp = null;
			}
			removeExternalWebview();

			if (m_mainLayout != null) {
				m_mainLayout.removeAllViewsInLayout();
				((ViewGroup) m_mainLayout.getParent())
						.removeView(m_mainLayout);
				m_mainLayout = null;
			}
			activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			m_instance = null;
			m_currentActivity = null;
		}
	}
}
