/*
 * Adds app settings on top of the SDK's AppHandler: a language code taken from the SDK's default
 * rendering language, plus switches for images and YouTube.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.Context;

import lk.bhasha.sdk.SettRenderingEngine;

/**
 * The app's helpers on top of the SDK's (getBoldString, getHtmlString, getString... come from there).
 */
public class AppHandler extends lk.bhasha.sdk.util.AppHandler {

	/**
	 * english maps to en and tamil to ta. Any other value, including null, gives si.
	 */
	public static String getSelelctedLanguage(Context context) {
		SettRenderingEngine.Language language = SettRenderingEngine.getDefaultLanguage(context);
		if (language == SettRenderingEngine.Language.english) {
			return "en";
		} else if (language == SettRenderingEngine.Language.tamil) {
			return "ta";
		}
		return "si";
	}

	/**
	 * This switch and loadYouTube both return true for any context.
	 */
	public static boolean loadImages(Context context) {
		return true;
	}

	public static boolean loadYouTube(Context context) {
		return true;
	}

	public static int getDisplayWidth(Context context) {
		return getWidth(context);
	}
}
