/*
 * Checks what start takes from the game and from the device: language, country, store and the page
 * placeholders.
 */
package com.calranor.crosspromolibtool;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

public class StartTest extends CrossPromoBase {
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void startTakesTheGameSettingsAndMakesThePagePaths() throws Exception {
		start("google", "fr", "CA");
		assertEquals("https://cp-mob.example/?product=g&language=fr&country=CA", m_crossPromo.getURLParams("g"));

		show(CrossPromoNative.CPContentTypes_MOREGAMES, "__STORE__ __APPNAME__ __APPVERSION__ __SCREENDPI__ __PATH_HACK__");
		// The density is Robolectric's default of 160 dpi, and __PATH_HACK__ points at the data
		// folder under the files directory.
		assertEquals("google MyGame 1.0 160 file://" + m_activity.getFilesDir() + "/data/", loadedPage());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalChineseDeviceGivesZhHant() {
		// With an empty language and a three-letter country, the device locale decides, so
		// Traditional Chinese from Taiwan gives zh-Hant and TW.
		start("google", "", "USA");
		assertEquals("https://cp-mob.example/?product=g&language=zh-Hant&country=TW", m_crossPromo.getURLParams("g"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void otherChineseDeviceGivesZhHans() {
		start("google", "zh-CN", "");
		assertEquals("https://cp-mob.example/?product=g&language=zh-Hans&country=CN", m_crossPromo.getURLParams("g"));
	}

	@Test
	public void amazonDeviceAndStoredLaunchesReachThePage() throws Exception {
		// An Amazon manufacturer overrides the google store passed to start.
		ShadowBuild.setManufacturer("Amazon");
		long now = System.currentTimeMillis();
		SharedPreferences.Editor launches = m_activity.getSharedPreferences("CROSS_PROMO_2", Context.MODE_PRIVATE).edit();
		// Each gap is a whole number of days plus one minute, which gives install days 5 and
		// retention 2.
		launches.putLong("crosspromotion.firstLaunch", now - 5 * DAY - 60000);
		launches.putLong("crosspromotion.lastLaunch", now - 2 * DAY - 60000).commit();

		start("google", "en", "US");
		show(CrossPromoNative.CPContentTypes_MOREGAMES, "__STORE__ __GAME_PARAMS__");
		assertEquals("amazon {\"level\":3,\"__INSTALL_DAYS__\":5,\"__RETENTION__\":2}", loadedPage());
	}
}
