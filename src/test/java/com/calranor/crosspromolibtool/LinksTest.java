/*
 * Checks what each kind of link in a shown more-games page does. follow opens campaign 42, clears
 * the record and returns one link's callbacks joined by "|", and the expected strings are built
 * from CLOSED and continued.
 */
package com.calranor.crosspromolibtool;

import static com.calranor.crosspromolibtool.CrossPromoNative.CPContentTypes_MOREGAMES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

public class LinksTest extends CrossPromoBase {
	private static final String CAMPAIGN_42 = answer("MoreGamesID", "42", "100", "100", "18", "");
	private static final String CLOSED = "trackCrossPromoActionCallBack(exit://, 1, 42)|moreGamesClosedCallback(42)";

	// opens more games (campaign 42), follows the link in the page and returns the calls it made
	private String follow(String url) throws Exception {
		WebView view = open(CPContentTypes_MOREGAMES, CAMPAIGN_42);
		calls().clear();
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		return String.join("|", calls());
	}

	private static String continued(String url) {
		// A link that leaves the page is tracked and reported as continued, and only then is the
		// view closed.
		return "trackCrossPromoActionCallBack(" + url + ", 1, 42)|moreGamesContinuedToURLCallback(" + url + ")|" + CLOSED;
	}

	// the link closes the view after the game heard of it, and the device is asked to view the address
	private void assertViewed(String url, String address) throws Exception {
		assertEquals(continued(url), follow(url));
		// getNextStartedActivity takes the intent off the queue, so each link's intent can be read
		// only once.
		Intent intent = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(address, intent.getDataString());
	}

	@Test
	public void exitInGameLocationAndBackKeyCloseTheView() throws Exception {
		start("google", "en", "US");
		assertEquals(CLOSED, follow("exit://"));
		assertFalse(popup().isShowing());
		assertEquals("trackCrossPromoActionCallBack(ingamelocation://shop, 1, 42)|" + CLOSED
				+ "|inGameLocationTriggeredCallback(shop)", follow("ingamelocation://shop"));

		WebView view = open(CPContentTypes_MOREGAMES, CAMPAIGN_42);
		calls().clear();
		view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(CLOSED, String.join("|", calls()));
	}

	@Test
	public void purchaseOnGoogleOpensThePlayStoreWithTheIdBeforeTheAmpersand() throws Exception {
		ShadowPackageManager packages = shadowOf(m_activity.getPackageManager());
		ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		packages.addActivityIfNotPresent(playStore);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The Play Store app is given a launcher entry so that a purchase link can be sent to it.
		packages.addIntentFilterForActivity(playStore, launcher);
		start("google", "en", "US");

		assertEquals(continued("purchase://com.other.game&referrer=cp"), follow("purchase://com.other.game&referrer=cp"));
		Intent store = shadowOf(m_activity).getNextStartedActivity();
		// The intent goes to the store's URL handler with the id cut at the first &, so
		// referrer=cp is dropped.
		assertEquals("com.android.vending/com.google.android.finsky.activities.LaunchUrlHandlerActivity", store.getComponent().flattenToString());
		assertEquals("market://details?id=com.other.game", store.getDataString());

		// With no & in the link, no store is opened and only the close is recorded.
		assertEquals(CLOSED, follow("purchase://com.other.game"));
		assertNull(shadowOf(m_activity).getNextStartedActivity());
	}

	@Test
	public void purchaseOnAmazonOpensTheAmazonStore() throws Exception {
		start("amazon", "en", "US");
		assertViewed("purchase://p=com.other.game", "http://www.amazon.com/gp/mas/dl/android?p=com.other.game");
	}

	@Test
	public void webLinkOpensTheBrowser() throws Exception {
		start("google", "en", "US");
		assertViewed("https://other.example/game", "https://other.example/game");
	}

	@Test
	public void externalLinkOpensAnInAppViewThatGoesBackOrCloses() throws Exception {
		start("google", "en", "US");
		for (String leave : new String[] { "back://", "exit://" }) {
			assertEquals("trackCrossPromoActionCallBack(externals://other.example/game, 1, 42)"
					+ "|moreGamesContinuedToURLCallback(externals://other.example/game)", follow("externals://other.example/game"));
			WebView external = (WebView) ((ViewGroup) popup().getContentView()).getChildAt(0);
			ShadowWebView engine = shadowOf(external);
			WebViewClient client = engine.getWebViewClient();
			assertEquals("https://other.example/game", engine.getLastLoadedUrl());

			engine.setCanGoBack(true);
			client.shouldOverrideUrlLoading(external, "back://");
			assertEquals(1, engine.getGoBackInvocations());
			engine.setCanGoBack(false);
			calls().clear();
			assertTrue(client.shouldOverrideUrlLoading(external, leave));
			assertEquals(CLOSED, String.join("|", calls()));
			assertFalse(popup().isShowing());
		}
	}

	@Test
	public void linksWithoutNetworkGiveTheNetworkError() throws Exception {
		start("google", "en", "US");
		WebView view = open(CPContentTypes_MOREGAMES, CAMPAIGN_42);
		// With no active network, links that would leave the page each give showErrorCallback(4),
		// nothing else is recorded and the popup stays open.
		shadowOf((ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		calls().clear();
		WebViewClient page = shadowOf(view).getWebViewClient();
		assertTrue(page.shouldOverrideUrlLoading(view, "http://other.example/game"));
		assertTrue(page.shouldOverrideUrlLoading(view, "external://other.example/game"));
		assertEquals(Arrays.asList("showErrorCallback(4)", "showErrorCallback(4)"), calls());
		assertTrue(popup().isShowing());
	}
}
