/*
 * Serves one thing: any URI opened through openFile gets the file named by IxDialog.saveFileName
 * in the app's files folder, and getType reports it as an APK. Query, insert, delete and update
 * change nothing and return null or 0.
 */
package org.egret.java.GameFrameAndroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the installer read the downloaded update, which lies in the app's own files folder.
 */
public class ApkProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		// Reports success with nothing to set up.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// The uri and the requested mode are ignored, and the file is always opened read-only.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), IxDialog.saveFileName),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
