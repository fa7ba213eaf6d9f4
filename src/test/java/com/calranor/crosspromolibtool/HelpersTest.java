/*
 * Exercises the helpers used around a data download: the server URL, reading info.json, whether to
 * download, comparing server dates, free space, and copying, reading and deleting files. Each test
 * starts the library first and works in the activity's files directory.
 */
package com.calranor.crosspromolibtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class HelpersTest extends CrossPromoBase {
	@Test
	public void urlParamsEncodeTheProductAndTakeTheDevHostFromMetaData() {
		start("google", "en", "US");
		// The product is form-encoded, so the space becomes + and the ampersand becomes %26.
		assertEquals("https://cp-mob.example/?product=my+game%26co&language=en&country=US", m_crossPromo.getURLParams("my game&co"));
		Bundle metaData = new Bundle();
		metaData.putBoolean("CP2_use_dev", true);
		// Setting the CP2_use_dev meta-data on the installed package after start still switches
		// the host to the dev one on the next call.
		shadowOf(m_activity.getPackageManager()).getInternalMutablePackageInfo(m_activity.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("https://dev-cp-mob.example/?product=g&language=en&country=US", m_crossPromo.getURLParams("g"));
	}

	@Test
	public void infoJsonGivesSizeUrlAndKeysAndNothingWhenMissingOrEmpty() throws Exception {
		start("google", "en", "US");
		String info = write(new File(m_activity.getFilesDir(), "tmp/info.json"),
				"{\"filesize\":1234,\"filenames\":\"https://cdn.example/data.zip\",\"date\":\"today\"}").getPath();
		assertEquals(Integer.valueOf(1234), m_crossPromo.getZipSizeOnServer(info));
		assertEquals("https://cdn.example/data.zip", m_crossPromo.getZipDownloadURL(info));
		assertEquals("today", m_crossPromo.getInfoFromJson(info, "date"));
		assertNull(m_crossPromo.getInfoFromJson(info, "version"));

		String empty = write(new File(m_activity.getFilesDir(), "tmp/empty.json"), "").getPath();
		// An empty file and a missing file give the same fallbacks: size 0, an empty URL and no
		// value.
		for (String path : new String[] { empty, info + ".missing" }) {
			assertEquals(Integer.valueOf(0), m_crossPromo.getZipSizeOnServer(path));
			assertEquals("", m_crossPromo.getZipDownloadURL(path));
			assertNull(m_crossPromo.getInfoFromJson(path, "date"));
		}
	}

	@Test
	public void shouldDownloadUntilTheUrlIsKept() throws Exception {
		start("google", "en", "US");
		String info = write(new File(m_activity.getFilesDir(), "tmp/info.json"), "{\"filenames\":\"https://cdn.example/2.zip\"}").getPath();
		// No URL is kept yet, so the callback reports an empty last URL and true; once the server
		// URL is kept, the answer turns false.
		assertTrue(m_crossPromo.shouldDownload(info));
		m_crossPromo.updateZipDownloadURL("https://cdn.example/2.zip");
		assertFalse(m_crossPromo.shouldDownload(info));
		assertEquals(Arrays.asList("shouldDownloadCallbackNative(, https://cdn.example/2.zip, true)",
				"shouldDownloadCallbackNative(https://cdn.example/2.zip, https://cdn.example/2.zip, false)"), calls());
	}

	@Test
	public void newDataIsAServerDateAfterTheKeptOneInEitherFormat() {
		start("google", "en", "US");
		// With no kept date, any server date counts as new; once a date is kept, only a later one
		// does, with or without the weekday in front.
		assertTrue(m_crossPromo.IsNewDataAvailable("Thu, 05 Dec 2013 08:48:55 GMT"));
		m_crossPromo.SetFileModificationTime("Thu, 05 Dec 2013 08:48:55 GMT");
		assertTrue(m_crossPromo.IsNewDataAvailable("Fri, 06 Dec 2013 08:00:00 GMT"));
		assertFalse(m_crossPromo.IsNewDataAvailable("Wed, 04 Dec 2013 08:00:00 GMT"));
		assertTrue(m_crossPromo.IsNewDataAvailable("05 Dec 2013 08:48:56 GMT"));
		assertFalse(m_crossPromo.IsNewDataAvailable("05 Dec 2013 08:48:54 GMT"));
	}

	@Test
	public void spaceIsTwiceTheZipPlusOneMebibyte() {
		start("google", "en", "US");
		ShadowStatFs.registerStats(m_activity.getFilesDir(), 1000, 1000, 1000); // 1000 blocks of 4096 bytes
		// 1000 available blocks of 4096 bytes make 4,096,000 bytes, and 2 × 1,523,712 + 1,048,576
		// is exactly that, so one more byte of zip needs 4,096,002 and fails.
		assertTrue(m_crossPromo.checkSpaceAvailable("1523712"));
		assertFalse(m_crossPromo.checkSpaceAvailable("1523713"));
	}

	@Test
	public void filesAreCopiedReadAndDeleted() throws Exception {
		start("google", "en", "US");
		File files = m_activity.getFilesDir();
		File zip = new File(files, "data.zip");
		assertFalse(m_crossPromo.copyDefaultZip(zip.getPath()));

		write(new File(files, "data/img/a.png"), "a");
		write(new File(files, "tmp/b.json"), "b");
		write(zip, "zip");
		assertEquals("zip", m_crossPromo.getStringFromFile(zip.getPath()));
		m_crossPromo.deleteOldData();
		m_crossPromo.deleteOldTmpData();
		assertTrue(m_crossPromo.deleteZipfile(zip.getPath()));
		assertFalse(m_crossPromo.deleteZipfile(zip.getPath()));
		// The data and tmp directories are removed along with the zip, which leaves the files
		// directory empty.
		assertEquals(Arrays.asList(), Arrays.asList(files.list()));
	}
}
