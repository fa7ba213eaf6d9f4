/*
 * Checks that the activity's lifecycle reaches the library: pause and resume are passed to the
 * shown view, and destroy takes everything down.
 */
package com.calranor.crosspromolibtool;

import static com.calranor.crosspromolibtool.CrossPromoNative.CPContentTypes_BANNER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

public class LifecycleTest extends CrossPromoBase {
	@Test
	public void pauseAndResumeReachTheView() throws Exception {
		start("google", "en", "US");
		WebView view = open(CPContentTypes_BANNER, answer("BannerID", "9", "100", "10", "4", ""));
		m_game.pause();
		assertTrue(shadowOf(view).wasOnPauseCalled());
		m_game.resume();
		assertTrue(shadowOf(view).wasOnResumeCalled());
	}

	@Test
	public void destroyCancelsTheTimerRemovesTheViewsAndDropsTheInstance() throws Exception {
		start("google", "en", "US");
		open(CPContentTypes_BANNER, answer("BannerID", "9", "100", "10", "4", ""));
		ViewGroup content = m_activity.findViewById(android.R.id.content);
		// While the banner is shown, the library has added one view to the activity's content
		// frame.
		assertEquals(1, content.getChildCount());
		m_crossPromo.SetUpdateTimeIntervalNative(1);

		m_game.pause().stop().destroy();
		// Callbacks fired during destroy are cleared away here, so an empty record after the sleep
		// shows that the 1-second timer was cancelled.
		calls().clear();
		assertFalse(popup().isShowing());
		assertEquals(0, content.getChildCount());
		// After destroy, getInstance makes a new instance instead of returning the old one.
		assertNotSame(m_crossPromo, CrossPromoNative.getInstance());
		Thread.sleep(1500);
		assertTrue(calls().isEmpty());
	}
}
