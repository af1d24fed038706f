/*
 * Decodes images either from the app's assets or from absolute file paths. getBitMapData returns
 * the raw pixel bytes of an asset image, and createWithFile returns a Bitmap in ARGB_8888. Both
 * methods catch every exception and return null on failure.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapTool {

	// TAG
	private static final String TAG = "BitMapTool";

	public byte[] getBitMapData(String pFilePath) {
		byte[] _result = null;
		// Asset Manager
		AssetManager asm = FileTool.getAssetManager();
		try (InputStream is = asm.open(pFilePath)) {
			// Bitmap
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// Bitmap to Byte Array
			ByteBuffer fcbuffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getWidth() * 4);
			bitmap.copyPixelsToBuffer(fcbuffer);
			// The array returned below is the whole backing array, which has the same size as the
			// buffer allocated above.
			fcbuffer.flip();
			Log.d(TAG, "getBitMapData:" + bitmap + "," + fcbuffer);
			_result = fcbuffer.array();
		} catch (Exception e) {
		}
		return _result;
	}

	public static Bitmap createWithFile(final String pFilePath) {
		Bitmap bitmap = null;
		AssetManager asm = FileTool.getAssetManager();
		try {
			// A leading "/" means a filesystem path. Any other path is opened relative to the
			// assets.
			if (pFilePath.startsWith("/")) {
				InputStream is = new FileInputStream(new File(pFilePath));
				Log.d("java_BitmapTool", "createWithFile ios = " + is);
				BufferedInputStream _bis = new BufferedInputStream(is);
				BitmapFactory.Options _options = new BitmapFactory.Options();
				Log.d("java_BitmapTool", "createWithFile size=" + _bis.available() + " ios = " + is);
				// ARGB_8888 is requested so that every pixel takes four bytes.
				_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeStream(_bis, null, _options);

				is.close();
				_bis.close();

			} else {
				InputStream is = asm.open(pFilePath);

				// Bitmap
				BitmapFactory.Options _options = new BitmapFactory.Options();
				_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeStream(is, null, _options);

				// Close
				is.close();
			}

			// BitmapFactory returns null without throwing when it cannot decode the data, so this
			// branch is how a failure gets logged.
			if (bitmap == null) {
				Log.e(TAG, "image createWithFile fail: " + pFilePath);
			} else {
				Log.d(TAG, "image createWithFile success: " + bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
