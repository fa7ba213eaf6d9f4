/*
 * Records every call to the shown CrossPromoNative native methods as a line such as
 * "showErrorCallback(2)", made of the name and the arguments joined by ", ". Each line is added to
 * the shared synchronized m_calls list and printed, and nothing else is done, so the tests read
 * the order of callbacks from that list.
 */
package com.calranor.crosspromolibtool.stubs;

import com.calranor.crosspromolibtool.CrossPromoNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * STAND-IN for the game's native side (C/C++ over JNI), which is not part of this library.
 * A Robolectric shadow of CrossPromoNative, registered for every run in robolectric.properties:
 * each `native` method only records its call (name and arguments, in order) in m_calls and prints it.
 */
@Implements(CrossPromoNative.class)
public class ShadowCrossPromoNative {
	public static final List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append("(");
		for (int i = 0; i < args.length; i++)
			call.append(i > 0 ? ", " : "").append(args[i]);
		call.append(")");
		m_calls.add(call.toString());
		System.out.println("native side: " + call);
	}

	@Implementation
	protected static void fetchDataOnIntervalPassedNative() { record("fetchDataOnIntervalPassedNative"); }
	@Implementation
	protected void moreGamesOpenedCallback(String crossPromoCampainID) { record("moreGamesOpenedCallback", crossPromoCampainID); }
	@Implementation
	protected void interstitialOpenedCallback(String crossPromoCampainID) { record("interstitialOpenedCallback", crossPromoCampainID); }
	@Implementation
	protected void bannerOpenedCallback(String crossPromoCampainID) { record("bannerOpenedCallback", crossPromoCampainID); }
	@Implementation
	protected void moreGamesContinuedToURLCallback(String url) { record("moreGamesContinuedToURLCallback", url); }
	@Implementation
	protected void interstitialContinuedToURLCallback(String url) { record("interstitialContinuedToURLCallback", url); }
	@Implementation
	protected void bannerContinuedToURLCallback(String url) { record("bannerContinuedToURLCallback", url); }
	@Implementation
	protected void moreGamesClosedCallback(String crossPromoCampainID) { record("moreGamesClosedCallback", crossPromoCampainID); }
	@Implementation
	protected void interstitialClosedCallback(String crossPromoCampainID) { record("interstitialClosedCallback", crossPromoCampainID); }
	@Implementation
	protected void bannerClosedCallback(String crossPromoCampainID) { record("bannerClosedCallback", crossPromoCampainID); }
	@Implementation
	protected void inGameLocationTriggeredCallback(String inGameLocation) { record("inGameLocationTriggeredCallback", inGameLocation); }
	@Implementation
	protected void trackCrossPromoActionCallBack(String url, String contentType, String campainId) { record("trackCrossPromoActionCallBack", url, contentType, campainId); }
	@Implementation
	protected void shouldDownloadCallbackNative(String lastURL, String serverURL, boolean result) { record("shouldDownloadCallbackNative", lastURL, serverURL, result); }
	@Implementation
	protected void connectivityIssueCallback(String text) { record("connectivityIssueCallback", text); }
	@Implementation
	protected void showErrorCallback(int key) { record("showErrorCallback", key); }
}
