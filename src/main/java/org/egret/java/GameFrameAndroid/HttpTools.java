/*
 * Fetches a URL with HttpURLConnection and returns the whole response body decoded as UTF-8.
 */
package org.egret.java.GameFrameAndroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools
{
	public static String getData(String sUrl) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		try
		{
			// Any status other than 200 throws an IOException that carries the code and the URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + sUrl);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) != -1)
				bos.write(buf, 0, numread);
			is.close();
			return bos.toString("UTF-8");
		} finally
		{
			// Runs on success and on every exception, so the connection is always dropped.
			conn.disconnect();
		}
	}
}
