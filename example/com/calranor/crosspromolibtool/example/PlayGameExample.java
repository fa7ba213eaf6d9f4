package com.calranor.crosspromolibtool.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.calranor.crosspromolibtool.CrossPromoNative;
import com.calranor.crosspromolibtool.JavaScriptHandler;
import com.calranor.crosspromolibtool.stubs.ShadowCrossPromoNative;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/*
 * Example: plays the game's part. The game's activity starts the library, its native side asks for the
 * page paths and shows "more games"; the web engine (Robolectric's ShadowWebView) is played by hand:
 * the page load finishes and the page's two script calls are answered through "MyHandler".
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGameExample {
	@Test
	public void playMoreGames() throws Exception {
		ShadowCrossPromoNative.m_calls.clear();
		ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
		CrossPromoNative crossPromo = CrossPromoNative.getInstance();
		crossPromo.SetActivity(game.get(), "google", "MyGame", "1.0.3", "{\"level\":12}", "en", "US");

		// the native side asks for the paths first, then has the promotion data under <files>/data/
		File data = new File(crossPromo.getFilePath(), "data");
		data.mkdirs();
		try (FileWriter page = new FileWriter(new File(data, "moregames.html"))) {
			page.write("<html><body>__APPNAME__ __APPVERSION__ on __OS__ (__STORE__), __LANG__-__COUNTRY__, "
					+ "__SCREENWIDTH__x__SCREENHEIGHT__, params __GAME_PARAMS__</body></html>");
		}

		crossPromo.showWebview(CrossPromoNative.CPContentTypes_MOREGAMES);

		// the web engine: the page as loaded, its load finished, then its answers
		Field field = CrossPromoNative.class.getDeclaredField("m_webView");
		field.setAccessible(true);
		WebView view = (WebView) field.get(crossPromo);
		ShadowWebView engine = shadowOf(view);
		System.out.println("page loaded: " + engine.getLastLoadDataWithBaseURL().data);
		engine.getWebViewClient().onPageFinished(view, "about:blank");

		JavaScriptHandler myHandler = (JavaScriptHandler) engine.getJavascriptInterface("MyHandler");
		// isThereContentToDisplay(): 50% wide, 40% high, at the bottom right (VBOTTOM | HRIGHT)
		myHandler.setResult("{\"cpedata\":\"{}\",\"isThereContentToDisplay\":true,\"version\":\"2.5\","
				+ "\"width\":\"50\",\"height\":\"40\",\"position\":\"36\",\"MoreGamesID\":\"42\"}");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WindowManager.LayoutParams place = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		System.out.println("popup shown: " + popup.isShowing() + ", " + popup.getWidth() + "x" + popup.getHeight()
				+ " at " + place.x + "," + place.y + " on a screen of "
				+ game.get().getWindow().getDecorView().getWidth() + "x" + game.get().getWindow().getDecorView().getHeight());
		// display()
		myHandler.updateParamsOnDisplay("{\"cpedata\":\"{\\\"seen\\\":1}\",\"displaying\":true}");

		// the player follows the page's exit link
		engine.getWebViewClient().shouldOverrideUrlLoading(view, "exit://");

		System.out.println("native callbacks, in order:");
		for (String call : ShadowCrossPromoNative.m_calls)
			System.out.println("  " + call);
		game.destroy();
	}
}
