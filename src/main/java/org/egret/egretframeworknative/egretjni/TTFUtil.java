/*
 * Finds a system font file by checking a fixed list of names, in order, inside the system fonts
 * folder.
 */
package org.egret.egretframeworknative.egretjni;

import java.io.File;

public class TTFUtil {

	private static final String FONT_FOLDER = "/system/fonts/";
	// Fonts with Chinese glyphs first, then the default Latin ones.
	private static final String[] FONT_NAMES = { "DroidSansFallback.ttf", "NotoSansCJK-Regular.ttc",
			"NotoSansSC-Regular.otf", "DroidSans.ttf", "Roboto-Regular.ttf" };

	/**
	 * Returns the path of the first system font found, or "" where none is there.
	 */
	public static String getSystemFontName() {
		for (String name : FONT_NAMES) {
			if (new File(FONT_FOLDER + name).exists()) {
				return FONT_FOLDER + name;
			}
		}
		// Callers get an empty string, not null, when no listed font exists.
		return "";
	}
}
