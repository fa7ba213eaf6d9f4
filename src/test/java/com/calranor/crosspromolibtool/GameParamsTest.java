/*
 * Checks how game parameters and saved cpedata are put into a page, and how setCountry picks the
 * country.
 */
package com.calranor.crosspromolibtool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameParamsTest extends CrossPromoBase {
	@Test
	public void gameParamsGetInstallDaysAndRetentionAndReachThePage() throws Exception {
		start("google", "en", "US");
		m_crossPromo.setGameParamNative("{\"level\":4,\"__RETENTION__\":9}");
		// Neither this empty object nor the broken JSON below replaces the parameters: the page
		// still shows level 4, with __INSTALL_DAYS__ 0 added after the given __RETENTION__.
		m_crossPromo.setGameParamNative("{}");
		m_crossPromo.setGameParamNative("{level:");

		show(CrossPromoNative.CPContentTypes_BANNER, "<script>var p = __GAME_PARAMS__;</script>");
		assertEquals("<script>var p = {\"level\":4,\"__RETENTION__\":9,\"__INSTALL_DAYS__\":0};</script>", loadedPage());
	}

	@Test
	public void dollarsAndEscapesInTheJsonReachThePageAsTheyAre() throws Exception {
		start("google", "en", "US");
		show(CrossPromoNative.CPContentTypes_BANNER, "<p>promo</p>");
		finishLoad();
		handler().setResult("{\"cpedata\":\"{\\\"price\\\":\\\"$5\\\"}\",\"isThereContentToDisplay\":false}");
		// The $ and the escaped quotes must reach the page unchanged, and the cpedata from an
		// answer with no content still fills __CPEDATA__.
		m_crossPromo.setGameParamNative("{\"name\":\"Cash $1 \\\"Rush\\\"\"}");

		show(CrossPromoNative.CPContentTypes_BANNER, "__GAME_PARAMS__ __CPEDATA__");
		assertEquals("{\"name\":\"Cash $1 \\\"Rush\\\"\",\"__INSTALL_DAYS__\":0,\"__RETENTION__\":0} {\"price\":\"$5\"}", loadedPage());
	}

	@Test
	public void setCountryTakesTwoLettersElseTheDevice() {
		start("google", "en", "FR");
		m_crossPromo.setCountry("DE");
		assertEquals("https://cp-mob.example/?product=g&language=en&country=DE", m_crossPromo.getURLParams("g"));
		// An empty country falls back to the device's, US here.
		m_crossPromo.setCountry("");
		assertEquals("https://cp-mob.example/?product=g&language=en&country=US", m_crossPromo.getURLParams("g"));
	}
}
