package com.calranor.crosspromolibtool;

import android.webkit.JavascriptInterface;

// The object registered as the page's "MyHandler": hands the page's answers back to CrossPromoNative.
public class JavaScriptHandler {
	private CrossPromoNative m_crossPromo = null;

	public JavaScriptHandler(CrossPromoNative crossPromo) {
		m_crossPromo = crossPromo;
	}

	// answer of isThereContentToDisplay()
	@JavascriptInterface
	public void setResult(String val) {
		m_crossPromo.javascriptCallFinished(val);
	}

	// answer of display()
	@JavascriptInterface
	public void updateParamsOnDisplay(String val) {
		m_crossPromo.displayJSCallFinished(val);
	}
}
