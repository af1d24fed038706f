package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;

import java.io.File;

public class FileTool {

	private static AssetManager _assetManager = null;

	public static void setAssetManager(AssetManager assetManager) {
		_assetManager = assetManager;
	}

	public static AssetManager getAssetManager() {
		return _assetManager;
	}

	/**
	 * Deletes the file or the folder tree at path; returns whether nothing is left there.
	 */
	public static boolean DeleteFolder(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFolder(child.getPath());
			}
		}
		file.delete();
		return !file.exists();
	}
}
