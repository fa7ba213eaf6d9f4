/*
 * Checks the path from showWebview to a shown popup, and the errors at each step. The page is
 * filled and loaded; finishLoad makes the library ask for isThereContentToDisplay(); that answer
 * sizes and places the popup and asks for display(); the display answer opens it and saves the
 * cpedata.
 */
package com.calranor.crosspromolibtool;

import static com.calranor.crosspromolibtool.CrossPromoNative.CPContentTypes_BANNER;
import static com.calranor.crosspromolibtool.CrossPromoNative.CPContentTypes_INTERSTITIAL;
import static com.calranor.crosspromolibtool.CrossPromoNative.CPContentTypes_MOREGAMES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.junit.Test;

public class ShowTest extends CrossPromoBase {
	private static void assertPopup(int width, int height, int x, int y) {
		PopupWindow popup = popup();
		WindowManager.LayoutParams place = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		assertTrue(popup.isShowing());
		assertEquals(Arrays.asList(width, height, x, y), Arrays.asList(popup.getWidth(), popup.getHeight(), place.x, place.y));
	}

	@Test
	public void moreGamesPageIsFilledPlacedAndOpened() throws Exception {
		start("google", "en", "US");
		WebView view = show(CPContentTypes_MOREGAMES, "__LANG__ __COUNTRY__ __OS__ __CPEDATA__ __IS_CONNECTED__ "
				+ "__ISWEBVIEWFULLSCREEN__ __SCREENWIDTH__x__SCREENHEIGHT__ __SCREENORIENTATION__ __CPLIB_VERSION__");
		// The default screen here is 320×470, and the popup sizes below are percentages of it.
		assertEquals("en US android {} true false 320x470 0 2.5", loadedPage());

		finishLoad();
		assertEquals("javascript:window.MyHandler.setResult(isThereContentToDisplay());", shadowOf(view).getLastLoadedUrl());
		handler().setResult(answer("MoreGamesID", "42", "50", "40", "36", ""));
		// 50% of 320 is 160 and 40% of 470 is 188; at the bottom right this gives x = 320 − 160 =
		// 160 and y = 470 − 188 = 282.
		assertPopup(160, 188, 160, 282);
		assertSame(view, popup().getContentView());

		assertEquals("javascript:window.MyHandler.updateParamsOnDisplay(display());", shadowOf(view).getLastLoadedUrl());
		handler().updateParamsOnDisplay("{\"cpedata\":\"{\\\"seen\\\":1}\",\"displaying\":true}");
		assertEquals(Arrays.asList("trackCrossPromoActionCallBack(open://, 1, 42)", "moreGamesOpenedCallback(42)"), calls());
		// The unescaped cpedata of the display() answer is kept in the CROSS_PROMO_2 preferences.
		assertEquals("{\"seen\":1}", m_activity.getSharedPreferences("CROSS_PROMO_2", Context.MODE_PRIVATE).getString("crosspromotion.CPEData", null));
	}

	@Test
	public void missingPageGivesTheErrorOfItsType() {
		start("google", "en", "US");
		for (int type = CPContentTypes_MOREGAMES; type <= CPContentTypes_BANNER; type++)
			m_crossPromo.showWebview(type);
		assertEquals(Arrays.asList("showErrorCallback(1)", "showErrorCallback(2)", "showErrorCallback(3)"), calls());
	}

	@Test
	public void noContentOrBadAnswerGivesOneErrorAndRemovesTheView() throws Exception {
		start("google", "en", "US");
		String ok = answer("InterstitialID", "5", "50", "50", "18", "");
		// Each pair is a setResult answer and, where the show gets that far, a display() answer.
		// The first two answers are not JSON or are cut off; the last three are display answers
		// that are not JSON, cut off, or say displaying false. Each case ends with one error and
		// no view.
		String[][] answers = { { "false", null }, { "{\"isThere", null }, { ok, "false" }, { ok, "{\"displaying" },
				{ ok, "{\"cpedata\":\"{}\",\"displaying\":false}" } };
		for (String[] pair : answers) {
			calls().clear();
			show(CPContentTypes_INTERSTITIAL, "<p>promo</p>");
			finishLoad();
			handler().setResult(pair[0]);
			if (pair[1] != null) {
				assertTrue(popup().isShowing());
				handler().updateParamsOnDisplay(pair[1]);
				assertFalse(popup().isShowing());
			}
			assertNull(view());
			assertEquals(Arrays.asList("showErrorCallback(2)"), calls());
		}
	}

	@Test
	public void secondShowWhileOneIsComputedIsIgnored() throws Exception {
		start("google", "en", "US");
		WebView first = show(CPContentTypes_MOREGAMES, "<p>promo</p>");
		// The first page has not finished loading, so the second request keeps that view and
		// records nothing.
		m_crossPromo.showWebview(CPContentTypes_INTERSTITIAL);
		assertSame(first, view());
		assertTrue(calls().isEmpty());
	}

	@Test
	public void interstitialFromVersion25TakesTheScreenAndEachTypeItsCampaignId() throws Exception {
		start("google", "en", "US");
		open(CPContentTypes_INTERSTITIAL, answer("InterstitialID", "6", "50", "50", "18", "2.4"));
		// At version 2.4 the interstitial is sized like any page: 160×235, at 80 = (320 − 160) / 2
		// and 117 = (470 − 235) / 2 rounded down.
		assertPopup(160, 235, 80, 117);
		m_crossPromo.removeWebViewAndTriggerClosedCallBack();

		open(CPContentTypes_INTERSTITIAL, answer("InterstitialID", "7", "50", "50", "18", "2.5"));
		// At version 2.5 the same answer gives the whole 320×470 screen.
		assertPopup(320, 470, 0, 0);
		m_crossPromo.removeWebViewAndTriggerClosedCallBack();

		open(CPContentTypes_BANNER, answer("BannerID", "9", "100", "10", "4", "2.5"));
		// The banner is 10% of 470, which is 47 high, at y = 470 − 47 = 423.
		assertPopup(320, 47, 0, 423);
		m_crossPromo.removeWebViewAndTriggerClosedCallBack();

		assertTrue(calls().containsAll(Arrays.asList("interstitialOpenedCallback(7)", "interstitialClosedCallback(7)",
				"bannerOpenedCallback(9)", "trackCrossPromoActionCallBack(exit://, 3, 9)", "bannerClosedCallback(9)")));
	}
}
