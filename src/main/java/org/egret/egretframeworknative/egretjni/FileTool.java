/*
 * Keeps one static AssetManager for other code to read back, and deletes a file or folder tree
 * depth first.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;

import java.io.File;
import java.nio.file.Files;

public class FileTool {

	private static AssetManager _assetManager = null;

	public static void setAssetManager(AssetManager assetManager) {
		_assetManager = assetManager;
	}

	public static AssetManager getAssetManager() {
		return _assetManager;
	}

	/**
	 * Deletes the file or the folder tree at path, links but not what they point at; returns
	 * whether nothing is left there.
	 */
	public static boolean DeleteFolder(String path) {
		File file = new File(path);
		// Folders are not entered through a symbolic link, so only the link itself is removed. A
		// plain file lists as null and is deleted directly.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFolder(child.getPath());
			}
		}
		// The result of delete is ignored and the exists check decides instead, so a path that was
		// already missing returns true.
		file.delete();
		return !file.exists();
	}
}
