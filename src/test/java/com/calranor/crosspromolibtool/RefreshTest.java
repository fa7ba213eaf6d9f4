/*
 * Checks that the refresh timer and manual fetches reach fetchDataOnIntervalPassedNative.
 */
package com.calranor.crosspromolibtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RefreshTest extends CrossPromoBase {
	private static final String FETCH = "fetchDataOnIntervalPassedNative()";

	@Test
	public void timerReachesTheNativeFetch() throws Exception {
		start("google", "en", "US");
		m_crossPromo.SetUpdateTimeIntervalNative(1);
		// The timer fires on another thread, so the record is polled every 100 ms for up to 10
		// seconds.
		for (int i = 0; i < 100 && !calls().contains(FETCH); i++)
			Thread.sleep(100);
		assertTrue(calls().contains(FETCH));
	}

	@Test
	public void manualFetchWithinTheIntervalIsHeldBackButResumeIsNot() {
		start("google", "en", "US");
		m_crossPromo.SetUpdateTimeIntervalNative(3600);
		m_crossPromo.fetchDataManuallyNative();
		m_crossPromo.fetchDataManuallyNative();
		CrossPromoNative.resumeDownload();
		// Three requests within a 3600-second interval are expected to give two fetches.
		assertEquals(Arrays.asList(FETCH, FETCH), calls());
	}
}
