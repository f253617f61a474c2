/*
 * Turns a stored image path into the URL of a sized variant by appending "-", a width-by-height
 * code and ".1", with one public method per size; an empty or null path gives null.
 */
package com.talmetra.app.utils;

import cn.yohoutils.StringUtil;

public class ImageUrlUtil
{
	public static String get324x222Url(String urlStr)
	{
		return getImgUrl(urlStr, "0324x0222");
	}

	public static String get750x320Url(String urlStr)
	{
		return getImgUrl(urlStr, "0750x0320");
	}

	public static String get750x560Url(String urlStr)
	{
		return getImgUrl(urlStr, "0750x0560");
	}

	public static String get750x536Url(String urlStr)
	{
		return getImgUrl(urlStr, "0750x0536");
	}

	public static String get320Url(String urlStr)
	{
		return getImgUrl(urlStr, "0320x0320");
	}

	public static String get210Url(String urlStr)
	{
		return getImgUrl(urlStr, "0210x0210");
	}

	public static String get272x200Url(String urlStr)
	{
		return getImgUrl(urlStr, "0272x0200");
	}

	public static String get750x600Url(String urlStr)
	{
		return getImgUrl(urlStr, "0750x0600");
	}

	public static String get750x280Url(String urlStr)
	{
		return getImgUrl(urlStr, "0750x0280");
	}

	public static String get550x300Url(String urlStr)
	{
		return getImgUrl(urlStr, "0550x0300");
	}

	public static String get376x280Url(String urlStr)
	{
		return getImgUrl(urlStr, "0376x0280");
	}

	public static String get700Url(String urlStr)
	{
		return getImgUrl(urlStr, "0700x9999");
	}

	public static String get750x400Url(String urlStr)
	{
		return getImgUrl(urlStr, "0750x0400");
	}

	private static String getImgUrl(String urlStr, String size)
	{
		// Example: "abc" with the size "0210x0210" becomes "abc-0210x0210.1".
		return (StringUtil.isEmpty(urlStr) ? null : urlStr + "-" + size + ".1");
	}
}
