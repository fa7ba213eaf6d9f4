/*
 * Shared setup for the library's tests: each test gets a freshly set-up activity and an emptied
 * call record, start hands that activity to the CrossPromoNative singleton, and a page is then
 * played by hand with show, finishLoad and the two handler answers, which open does all at once.
 * view, handler and popup are looked up again on every call, so they follow whatever the library
 * holds at that moment.
 */
package com.calranor.crosspromolibtool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.calranor.crosspromolibtool.stubs.ShadowCrossPromoNative;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The game's part, as the example plays it: its activity, the library started for it, the pages played by hand.
@RunWith(RobolectricTestRunner.class)
public abstract class CrossPromoBase {
	/**
	 * Indexed by content type: show writes PAGES[type] under files/data/, so slot 0 names no page.
	 */
	protected static final String[] PAGES = { null, "moregames.html", "interstitial.html", "banner.html" };
	protected static final String SHOWN = "{\"cpedata\":\"{}\",\"displaying\":true}";

	protected ActivityController<Activity> m_game;
	protected Activity m_activity;
	protected CrossPromoNative m_crossPromo;

	@Before
	public void startGame() {
		// m_calls is static and outlives each test, so it is emptied before anything can call into
		// it.
		ShadowCrossPromoNative.m_calls.clear();
		m_game = Robolectric.buildActivity(Activity.class).setup();
		m_activity = m_game.get();
	}

	@After
	public void endGame() {
		// LifecycleTest destroys the game itself, and this check keeps the teardown from
		// destroying it a second time.
		if (!m_activity.isDestroyed())
			m_game.destroy();
	}

	protected void start(String store, String language, String country) {
		m_crossPromo = CrossPromoNative.getInstance();
		m_crossPromo.SetActivity(m_activity, store, "MyGame", "1.0", "{\"level\":3}", language, country);
		m_crossPromo.getFilePath();
	}

	protected static File write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write(content);
		}
		return file;
	}

	// writes the page of that type and shows it; the page is loaded, not yet finished
	protected WebView show(int type, String page) throws IOException {
		// The page is written before showWebview because a page that is missing at that moment
		// gives the showErrorCallback of its type (see ShowTest).
		write(new File(m_activity.getFilesDir(), "data/" + PAGES[type]), page);
		m_crossPromo.showWebview(type);
		return view();
	}

	// shows a page, finishes its load and answers its two script calls: the popup is shown
	protected WebView open(int type, String setResult) throws IOException {
		WebView view = show(type, "<p>promo</p>");
		finishLoad();
		handler().setResult(setResult);
		handler().updateParamsOnDisplay(SHOWN);
		return view;
	}

	/**
	 * Builds the isThereContentToDisplay() answer, with every value sent as a string; idKey is the
	 * campaign key of the type, e.g. answer("BannerID", "9", "100", "10", "4", "") for a
	 * full-width banner 10% high.
	 */
	protected static String answer(String idKey, String id, String width, String height, String position, String version) {
		return "{\"cpedata\":\"{}\",\"isThereContentToDisplay\":true,\"version\":\"" + version + "\",\"width\":\"" + width
				+ "\",\"height\":\"" + height + "\",\"position\":\"" + position + "\",\"" + idKey + "\":\"" + id + "\"}";
	}

	protected WebView view() {
		try {
			// m_webView is private, and reading it by reflection gives the view the library holds
			// now, or null once it has removed it.
			Field field = CrossPromoNative.class.getDeclaredField("m_webView");
			field.setAccessible(true);
			return (WebView) field.get(m_crossPromo);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected String loadedPage() {
		return shadowOf(view()).getLastLoadDataWithBaseURL().data.trim();
	}

	protected void finishLoad() {
		// After this the library asks the page for isThereContentToDisplay(), as ShowTest checks.
		shadowOf(view()).getWebViewClient().onPageFinished(view(), "about:blank");
	}

	protected JavaScriptHandler handler() {
		return (JavaScriptHandler) shadowOf(view()).getJavascriptInterface("MyHandler");
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static List<String> calls() {
		return ShadowCrossPromoNative.m_calls;
	}
}
