/*
 * Holds the result of a version check: a success flag, a version string and a URL. All three stay
 * at their defaults until their setters run.
 */
package org.egret.java.GameFrameAndroid;

public class VersionInfo
{
	private boolean success;
	private String ver;
	private String url;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getVer()
	{
		return ver;
	}

	public void setVer(String ver)
	{
		this.ver = ver;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
